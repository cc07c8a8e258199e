// Stand-in for Tencent's search SDK (com.tencent.lbssearch.object.param): what a reverse geocoding asks for.
// The geocoder behind the stand-in knows no categories or policies, so those are taken and not used.
package com.tencent.lbssearch.`object`.param

import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class Geo2AddressParam(val location: LatLng) {
    internal var withPois = false
    internal var options = PoiOptions()

    fun getPoi(poi: Boolean) = apply { withPois = poi }
    fun setPoiOptions(options: PoiOptions) = apply { this.options = options }

    class PoiOptions {
        internal var metres = 1000
        internal var most = 10

        fun setRadius(radius: Int) = apply { metres = radius }
        fun setCategorys(categories: String) = this
        fun setPolicy(policy: Int) = this
        fun setPageSize(pageSize: Int) = apply { most = pageSize }
    }
}
