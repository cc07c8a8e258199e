// Stand-in for Tencent's location SDK (com.tencent.map.geolocation), a device: it hands on Android's last known
// fix, named by the app's geocoder. appGeocoder is the stand-ins' own: the one Geocoder that all three ask.
package com.tencent.map.geolocation

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

private var geocoder: Pair<Context, Geocoder>? = null

fun appGeocoder(context: Context): Geocoder {
    val app = context.applicationContext
    return geocoder?.takeIf { it.first === app }?.second ?: Geocoder(app).also { geocoder = app to it }
}

interface TencentLocation {
    fun getProvider(): String
    fun getLatitude(): Double
    fun getLongitude(): Double
    fun getBearing(): Float
    fun getName(): String?
    fun getAddress(): String?

    companion object {
        const val ERROR_OK = 0
        const val ERROR_UNKNOWN = 404
    }
}

interface TencentLocationListener {
    fun onLocationChanged(tencentLocation: TencentLocation, errorNo: Int, reason: String?)
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}

class TencentLocationRequest private constructor() {
    /**
     * The level, indoor mode and GPS flag are dropped here, unlike the real request, which keeps
     * them.
     */
    fun setRequestLevel(level: Int) = this
    fun setIndoorLocationMode(indoor: Boolean) = this
    fun setAllowGPS(allow: Boolean) = this

    companion object {
        fun create() = TencentLocationRequest()
    }
}

class TencentLocationManager private constructor(private val context: Context) {
    private val handlers = mutableMapOf<Looper, Handler>()

    /** Posts the last known fix, or an error when the device has none, to [listener] on [looper]. */
    @Suppress("DEPRECATION")
    fun requestSingleFreshLocation(request: TencentLocationRequest, listener: TencentLocationListener, looper: Looper): Int {
        handlers.getOrPut(looper) { Handler(looper) }.postAtTime({
            val fix = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val place = fix?.let { appGeocoder(context).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull() }
            val location = Fix(fix ?: Location(LocationManager.GPS_PROVIDER), place?.featureName, place?.getAddressLine(0))
            if (fix == null) listener.onLocationChanged(location, TencentLocation.ERROR_UNKNOWN, "no location fix")
            else listener.onLocationChanged(location, TencentLocation.ERROR_OK, "OK")
        }, listener, SystemClock.uptimeMillis())
        return 0
    }

    fun removeUpdates(listener: TencentLocationListener) = handlers.values.forEach { it.removeCallbacksAndMessages(listener) }

    private class Fix(val fix: Location, val placeName: String?, val placeAddress: String?) : TencentLocation {
        override fun getProvider(): String = fix.provider ?: LocationManager.GPS_PROVIDER
        override fun getLatitude() = fix.latitude
        override fun getLongitude() = fix.longitude
        override fun getBearing() = fix.bearing
        override fun getName() = placeName
        override fun getAddress() = placeAddress
    }

    companion object {
        fun getInstance(context: Context) = TencentLocationManager(context.applicationContext)
    }
}
