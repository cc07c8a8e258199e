// Stand-in for Tencent's map SDK (com.tencent.tencentmap.mapsdk.maps.model): the values that the map keeps.
// A text that was never set reads as "", as the callers put it into maps of non-null values.
package com.tencent.tencentmap.mapsdk.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MyLocationStyle {
    var icon: BitmapDescriptor? = null

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class MarkerOptions(private val position: LatLng) {
    private var title: String? = null
    private var snippet: String? = null
    var icon: BitmapDescriptor? = null
    internal var description: String? = null

    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun contentDescription(description: String) = apply { this.description = description }
    fun getPosition() = position
    fun getTitle() = title.orEmpty()
    fun getSnippet() = snippet.orEmpty()
}

class Marker internal constructor(private val options: MarkerOptions, private val onMap: MutableList<Marker>) {
    val contentDescription get() = options.description.orEmpty()

    fun getOptions() = options

    fun remove() = onMap.remove(this)
}

class PolylineOptions {
    internal val points = mutableListOf<LatLng>()

    fun addAll(points: Iterable<LatLng>) = apply { this.points += points }
    /**
     * Cap, colours and widths are dropped and only the points are kept, where the real options
     * keep them for drawing.
     */
    fun lineCap(round: Boolean) = this
    fun color(color: Int) = this
    fun width(width: Float) = this
    fun borderColor(color: Int) = this
    fun borderWidth(width: Float) = this
}

class Polyline internal constructor(val points: List<LatLng>, private val onMap: MutableList<Polyline>) {
    fun remove() = onMap.remove(this)
}
