/*
 * Drives the map view through the channel the Flutter side uses, then checks what reaches Flutter
 * and what the stub map holds. Each test builds a fresh activity and engine, feeds the shadowed
 * location manager and the shared geocoder, listens on the view's channel and creates view 0
 * through the registered factory. Fixes are posted to the main looper, so nothing about a fix is
 * told until idle() runs it. Calls made with send() and clicks on the map's listeners act at once.
 * The told list records every invoke in arrival order, and told(method) picks out the arguments of
 * one method.
 */
package com.example.ysairplane2

import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.tencent.map.geolocation.appGeocoder
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowGeocoder

@RunWith(RobolectricTestRunner::class)
class MapPluginTest {
    /**
     * Both names must match the plugin's; the channel is the one that view 0, created in open(),
     * answers on.
     */
    private val viewType = "plugins.flutter.io/custom_platform_view"
    private val channel = "com.flutter.guide.MyFlutterView_0"
    /**
     * A field initializer, so the fresh instance JUnit makes for each test gives every test its
     * own activity, engine and registered factory.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine
    /**
     * Every method the native side invokes, with its arguments, in arrival order.
     */
    private val told = mutableListOf<Pair<String, Any?>>()
    private lateinit var view: PlatformView
    private lateinit var map: TencentMap

    /**
     * Sets the GPS provider's last known location, which the location stub reads only when its
     * posted request runs, so a call made after a request still changes the fix that request
     * delivers.
     */
    private fun deviceAt(lat: Double, lng: Double) = shadowOf(activity.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })

    /** The device at 39.9,116.4 with two places near it and one far; the Flutter side opens view 0. */
    private fun open(located: Boolean = true, places: List<Address> = listOf(
        place("广场", 39.901, 116.4), place("酒店", 39.9, 116.405), place("机场", 40.08, 116.6))) {
        // With located false no location is simulated, so the first fix is the error case.
        if (located) deviceAt(39.9, 116.4)
        // appGeocoder returns the one Geocoder that the fix, the city lookup and the tap search
        // all ask, so this list is what each of them sees; the shadow returns it for any point
        // asked, cut to the asked count.
        shadowOf(appGeocoder(activity)).setFromLocation(places)
        // Registered before the view exists, so every invoke from it is caught.
        engine.binaryMessenger.listen(channel) { method, arguments -> told += method to arguments }
        // The factory opens the view's channel and asks for a fix; the creation args are null.
        view = engine.platformViewRegistry.getFactory(viewType)!!.create(activity, 0, null)
        map = (view.getView() as TextureMapView).map
    }

    /**
     * Runs everything posted to the main looper, which is where the location stub posts each
     * requested fix; Robolectric's paused looper holds those posts until this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns what the handler told its Result, e.g. ["success"], or null when the channel has no
     * handler.
     */
    private fun send(method: String, arguments: Any? = null) = engine.binaryMessenger.send(channel, MethodCall(method, arguments))

    private fun told(method: String) = told.filter { it.first == method }.map { it.second }

    /**
     * Drawable id of the icon on the marker at index, counted in the order the markers were added.
     */
    private fun icon(index: Int) = map.markers[index].getOptions().icon!!.resourceId

    /**
     * range is Any because the plugin takes it both as text, "300", and as a number; the one point
     * has id 7, an Int that reaches Flutter as text.
     */
    private fun setPoints(range: Any) = send("setPoints", mapOf(
        "startPoint" to mapOf("lat" to 39.9, "lng" to 116.4, "title" to "北京", "content" to "出发", "range" to range),
        "points" to listOf(mapOf("id" to 7, "lat" to 31.2, "lng" to 121.5, "title" to "上海", "content" to "1088 km"))))

    @Test
    fun appStartRegistersTheViewFactory() {
        assertTrue(engine.platformViewRegistry.getFactory(viewType) is MyFlutterViewFactory)
    }

    @Test
    fun legacyRegistrationRegistersTheSameViewType() {
        val registry = PlatformViewRegistry()
        // Only the two registrar members the stub declares are given; the fresh registry shows
        // that registerWith itself adds the factory.
        MyPlugin.registerWith(object : PluginRegistry.Registrar {
            override fun messenger() = BinaryMessenger()
            override fun platformViewRegistry() = registry
        })
        assertTrue(registry.getFactory(viewType) is MyFlutterViewFactory)
    }

    @Test
    fun openingTheViewSetsUpTheMapAndAsksForOneFix() {
        open()
        // The view sets map type 1000 and turns my-location on before any fix arrives, which
        // activates its location source in the stub map.
        assertEquals(1000, map.mapType)
        assertTrue(map.isMyLocationEnabled)
        assertEquals(R.drawable.dw, map.locationStyle!!.icon!!.resourceId)
        // Nothing is told before the looper runs, because the fix request is only posted; after
        // idle exactly one coordinate arrives, so opening asks once.
        assertTrue(told.isEmpty())
        idle()
        assertEquals(1, told("coordinate").size)
    }

    @Test
    fun aFixReachesFlutter() {
        open()
        idle()
        // One fix sends city, coordinate and address. The city is the geocoder's locality and the
        // coordinate is "lat,lng" of the fix. The address takes the fix's point as text, the first
        // place's name as title and its first address line as both content and airplaneName.
        assertEquals(listOf("北京市"), told("city"))
        assertEquals(listOf("39.9,116.4"), told("coordinate"))
        assertEquals(listOf(mapOf("lat" to "39.9", "lng" to "116.4", "title" to "广场", "content" to "北京市东城区广场",
            "airplaneName" to "北京市东城区广场")), told("address"))
        // The camera centres on the fix, and the map's own location dot gets it through the
        // location source.
        assertEquals(LatLng(39.9, 116.4), map.camera!!.target)
        assertEquals(116.4, map.myLocation!!.longitude, 0.0)
    }

    @Test
    fun withNoFixFlutterGetsTheFallback() {
        open(located = false)
        idle()
        // With no last known location the city is empty, the coordinate is the fallback "40,116"
        // and no address is sent.
        assertEquals(listOf(""), told("city"))
        assertEquals(listOf("40,116"), told("coordinate"))
        assertTrue(told("address").isEmpty())
    }

    @Test
    fun getLocationSendsAFreshFix() {
        open()
        idle()
        // The device moves after the first fix: getLocation answers success at once, and the new
        // point reaches Flutter only after the next idle.
        deviceAt(31.2, 121.5)
        assertEquals(listOf("success"), send("getLocation"))
        idle()
        assertEquals("31.2,121.5", told("coordinate").last())
    }

    @Test
    fun setLocationPutsStartAndEndAndOneRouteBetween() {
        open()
        // type 0 places the start marker with the cf icon and type 1 the end marker with the fj
        // icon; lat and lng arrive as text here.
        send("setLocation", mapOf("lat" to "39.9", "lng" to "116.4", "title" to "北京", "content" to "出发", "type" to 0))
        send("setLocation", mapOf("lat" to "31.2", "lng" to "121.5", "title" to "上海", "content" to "到达", "type" to 1))
        assertEquals(listOf("北京", "上海"), map.markers.map { it.getOptions().getTitle() })
        assertEquals("到达", map.markers[1].getOptions().getSnippet())
        assertEquals(listOf(R.drawable.cf, R.drawable.fj), listOf(icon(0), icon(1)))
        // One polyline runs from start to end, and the camera moves to the end point.
        assertEquals(1, map.polylines.size)
        assertEquals(listOf(LatLng(39.9, 116.4), LatLng(31.2, 121.5)), map.polylines[0].points)
        assertEquals(LatLng(31.2, 121.5), map.camera!!.target)
        // A second start replaces the first: the old start marker is removed and the new one is
        // added after the end marker, giving 上海 then 广州.
        send("setLocation", mapOf("lat" to "23.1", "lng" to "113.3", "title" to "广州", "content" to "出发", "type" to 0))
        assertEquals(listOf("上海", "广州"), map.markers.map { it.getOptions().getTitle() })
    }

    @Test
    fun setPointsShowsThePointsAndATapSendsTheDestination() {
        open()
        setPoints("300")
        // A range of "300" gives zoom 5, and the camera centres on the start point.
        assertEquals(5f, map.camera!!.zoom)
        assertEquals(LatLng(39.9, 116.4), map.camera!!.target)
        assertEquals(listOf(R.drawable.cf, R.drawable.fj), listOf(icon(0), icon(1)))
        // The point's id 7 is carried on its marker as the content description "7".
        assertEquals("7", map.markers[1].contentDescription)
        // Tapping a point marker consumes the click and sends endPoint with the point's lat and
        // lng as numbers and its id as text.
        assertTrue(map.markerClickListener!!.onMarkerClick(map.markers[1]))
        assertEquals(listOf(mapOf("lat" to 31.2, "lng" to 121.5, "title" to "上海", "content" to "1088 km", "id" to "7")),
            told("endPoint"))
        // Tapping the start marker sends no second endPoint.
        map.markerClickListener!!.onMarkerClick(map.markers[0])
        assertEquals(1, told("endPoint").size)
    }

    @Test
    fun setPointsZoomFollowsTheRangeTable() {
        open()
        // Each pair sits on one side of a step in the table: 5001 gives 1 but 5000 gives 2, 21
        // gives 9 but 20 gives 10, 2 gives 13, and 1 and 0 both give the top zoom 14.
        for ((range, zoom) in listOf(5001 to 1f, 5000 to 2f, 21 to 9f, 20 to 10f, 2 to 13f, 1 to 14f, 0 to 14f)) {
            setPoints(range)
            assertEquals("range $range", zoom, map.camera!!.zoom)
        }
    }

    @Test
    fun aMapTapSendsThePlacesWithinTheRadius() {
        open()
        // A tap at the device's point. 广场, about 110 m north, and 酒店, about 430 m east, come back
        // in the geocoder's order with their coordinates as text. 机场, some 26 km off, lies outside
        // the radius.
        map.mapClickListener!!.onMapClick(LatLng(39.9, 116.4))
        assertEquals(listOf(listOf(
            mapOf("title" to "广场", "content" to "北京市东城区广场", "lat" to "39.901", "lng" to "116.4"),
            mapOf("title" to "酒店", "content" to "北京市东城区酒店", "lat" to "39.9", "lng" to "116.405"))), told("search"))
    }

    @Test
    fun aMapTapWithNoPlaceNearGivesTheUnknownArea() {
        open(places = listOf(place("机场", 40.08, 116.6)))
        map.mapClickListener!!.onMapClick(LatLng(39.9, 116.4))
        // When no place lies within the radius, Flutter still gets one entry, the unknown area, at
        // the tapped point.
        assertEquals(listOf(listOf(mapOf("title" to "未知区域", "content" to "所选位置未获取到任何位置信息", "lat" to "39.9",
            "lng" to "116.4"))), told("search"))
    }

    @Test
    fun aMapTapSearchesNothingAfterSetPointsOrWhenTheSearchFails() {
        open()
        // Without a geocoder the search fails and nothing is sent; after setPoints a tap sends
        // nothing even with the geocoder back.
        ShadowGeocoder.setIsPresent(false)
        map.mapClickListener!!.onMapClick(LatLng(39.9, 116.4))
        ShadowGeocoder.setIsPresent(true)
        setPoints(300)
        map.mapClickListener!!.onMapClick(LatLng(39.9, 116.4))
        assertTrue(told("search").isEmpty())
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        open()
        // A method the handler does not know answers notImplemented.
        assertEquals(listOf("notImplemented"), send("zoomIn"))
    }

    @Test
    fun disposeStopsTheChannelAndTheLocationUpdates() {
        open()
        // dispose removes the channel handler, so send returns null. It also cancels the fix still
        // waiting on the looper, so idle tells nothing.
        view.dispose()
        idle()
        assertNull(send("getLocation"))
        assertTrue(told.isEmpty())
    }
}
