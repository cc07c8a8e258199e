/*
 * Runs a scripted session against the app's activity with every outside service stubbed, and
 * prints what a Flutter side would receive. The device sits at one point with three places in the
 * shared geocoder, and view 0 is created through the registered factory. Each step runs an action
 * and lets the main looper deliver any posted fix. It then prints the markers, routes and camera.
 * Nothing is asserted; the output is the println text.
 */
package com.example.ysairplane2

import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.tencent.map.geolocation.appGeocoder
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** A place in Beijing as the device's geocoder holds it; the tests use it too. */
fun place(name: String, lat: Double, lng: Double) = Address(Locale.CHINA).apply {
    // featureName becomes a fix's name and a search result's title.
    featureName = name
    setAddressLine(0, "北京市东城区$name")
    // locality is what the map stub's city lookup returns.
    locality = "北京市"
    latitude = lat
    longitude = lng
}

/**
 * The start: Robolectric is the host and this plays the Flutter side, which is not in this repository.
 * Not a test, it asserts nothing: run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val locationManager = activity.getSystemService(LocationManager::class.java)
        // The GPS last known location is what the location stub hands on when the looper runs its
        // request.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9087; longitude = 116.3975 })
        // All three places are returned for any point asked; a map tap keeps only those within the
        // search radius.
        shadowOf(appGeocoder(activity)).setFromLocation(listOf(
            place("天安门广场", 39.9055, 116.3976), place("北京饭店", 39.9097, 116.4075), place("首都机场", 40.0799, 116.6031)))

        val engine = activity.flutterEngine
        val channel = "com.flutter.guide.MyFlutterView_0"
        // Prints each invoke from the native side instead of recording it.
        engine.binaryMessenger.listen(channel) { method, arguments -> println("to Flutter: $method $arguments") }
        // Creating view 0 posts the first fix request, which is delivered in the first step's
        // idle.
        val view = engine.platformViewRegistry.getFactory("plugins.flutter.io/custom_platform_view")!!.create(activity, 0, null)
        val map = (view.getView() as TextureMapView).map
        // Every step idles the main looper after its action, so fixes posted by the action are
        // delivered before the state is printed.
        fun step(what: String, run: () -> Unit) {
            println("-- $what")
            run()
            shadowOf(Looper.getMainLooper()).idle()
            // getResourceEntryName turns the icon's drawable id into its resource name for the
            // printout.
            map.markers.forEach { println("   marker ${it.getOptions().getTitle()} (${activity.resources.getResourceEntryName(it.getOptions().icon!!.resourceId)})") }
            map.polylines.forEach { println("   route ${it.points}") }
            println("   camera ${map.camera}")
        }
        fun send(method: String, arguments: Any?) = step("Flutter calls $method $arguments") {
            engine.binaryMessenger.send(channel, MethodCall(method, arguments))
        }

        // An empty action: the idle alone delivers the fix requested when the view opened.
        step("view 0 opened, the location fix arrives") {}
        step("tap on the map") { map.mapClickListener!!.onMapClick(LatLng(39.9060, 116.3990)) }
        send("setLocation", mapOf("lat" to "39.9087", "lng" to "116.3975", "title" to "北京", "content" to "出发", "type" to 0))
        send("setLocation", mapOf("lat" to "31.2304", "lng" to "121.4737", "title" to "上海", "content" to "到达", "type" to 1))
        // lat, lng and range are numbers here, unlike setLocation's text.
        send("setPoints", mapOf(
            "startPoint" to mapOf("lat" to 39.9087, "lng" to 116.3975, "title" to "北京", "content" to "出发", "range" to 1200),
            "points" to listOf(
                mapOf("id" to 7, "lat" to 31.2304, "lng" to 121.4737, "title" to "上海", "content" to "1088 km"),
                mapOf("id" to 8, "lat" to 22.5431, "lng" to 114.0579, "title" to "深圳", "content" to "1943 km"))))
        step("tap on the marker 深圳") { map.markerClickListener!!.onMarkerClick(map.markers.last()) }
        view.dispose()
        // After dispose the channel has no handler, so send gives null and the line prints it.
        println("-- disposed: the channel answers ${engine.binaryMessenger.send(channel, MethodCall("getLocation", null))}")
    }
}
