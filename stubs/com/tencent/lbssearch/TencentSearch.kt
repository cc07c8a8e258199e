// Stand-in for Tencent's search web service (com.tencent.lbssearch): reverse geocoding by the app's Android geocoder.
package com.tencent.lbssearch

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.map.geolocation.appGeocoder
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import java.io.IOException

class TencentSearch(private val context: Context) {
    /** The geocoder's places within the radius of the point, at most a page of them, become the result's pois. */
    @Suppress("DEPRECATION")
    fun geo2address(param: Geo2AddressParam, listener: HttpResponseListener<BaseObject?>) {
        if (!Geocoder.isPresent()) return listener.onFailure(-1, "no geocoder on this device", null)
        val options = param.options
        val places = try {
            appGeocoder(context).getFromLocation(param.location.latitude, param.location.longitude, options.most).orEmpty()
        } catch (e: IOException) {
            return listener.onFailure(-1, e.message.orEmpty(), e)
        }
        val distance = FloatArray(1)
        val pois = places.filter { param.withPois && it.hasLatitude() && it.hasLongitude() }.filter {
            Location.distanceBetween(param.location.latitude, param.location.longitude, it.latitude, it.longitude, distance)
            distance[0] <= options.metres
        }.map { Geo2AddressResultObject.Poi(it.featureName, it.getAddressLine(0), LatLng(it.latitude, it.longitude)) }
        // Answers before geo2address returns, on the caller's thread; the real search answers
        // later, after its web request.
        listener.onSuccess(0, Geo2AddressResultObject(Geo2AddressResultObject.ReverseAddressResult(pois)))
    }
}
