// Stand-in for Tencent's search SDK (com.tencent.lbssearch.object.result): the places that a reverse geocoding found.
package com.tencent.lbssearch.`object`.result

import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class Geo2AddressResultObject(val result: ReverseAddressResult) : BaseObject() {
    class ReverseAddressResult(val pois: List<Poi>)

    class Poi(val title: String?, val address: String?, val latLng: LatLng)
}
