// Stand-in for Tencent's map SDK (com.tencent.tencentmap.mapsdk.maps): a renderer that can't run here, so it draws
// nothing and keeps the map's state; the tests and the start reach its click listeners to tap it.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.location.Location
import android.view.View
import com.tencent.map.geolocation.appGeocoder
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions

class TextureMapView(context: Context) : View(context) {
    val map = TencentMap(context)

    /**
     * Only deactivates the location source, where the real view also destroys the map it renders.
     */
    fun onDestroy() = map.locationSource?.deactivate()
}

class TencentMap internal constructor(private val context: Context) {
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var camera: CameraPosition? = null
    var mapType = 0
    var locationStyle: MyLocationStyle? = null
    var myLocation: Location? = null
    var mapClickListener: OnMapClickListener? = null
    var markerClickListener: OnMarkerClickListener? = null
    internal var locationSource: LocationSource? = null

    var isMyLocationEnabled = false
        set(enabled) {
            field = enabled
            if (enabled) locationSource?.activate(object : LocationSource.OnLocationChangedListener {
                override fun onLocationChanged(location: Location) {
                    myLocation = location
                }
            })
        }

    fun setLocationSource(source: LocationSource) {
        locationSource = source
    }

    fun setMyLocationStyle(style: MyLocationStyle) {
        locationStyle = style
    }

    fun setOnMapClickListener(listener: OnMapClickListener) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun addMarker(options: MarkerOptions) = Marker(options, markers).also { markers += it }

    fun addPolyline(options: PolylineOptions) = Polyline(options.points, polylines).also { polylines += it }

    fun moveCamera(update: CameraUpdate) {
        camera = update.position
    }

    /** The locality that the device's geocoder has for the point, or "" when it has none. */
    @Suppress("DEPRECATION")
    fun getCityName(latLng: LatLng): String =
        appGeocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()?.locality ?: ""

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }
}

interface LocationSource {
    fun activate(onLocationChangedListener: OnLocationChangedListener)
    fun deactivate()

    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
    }
}

class CameraUpdate internal constructor(val position: CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}
