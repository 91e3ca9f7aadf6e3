/*
 * Stand-in for the model classes of Google Maps (Google Play services), which no registry serves:
 * plain values that the stand-in map keeps.
 */
package com.google.android.gms.maps.model

/**
 * This stub keeps latitude and longitude as given, unlike Google Maps' LatLng, which clamps
 * latitude to -90..90 and wraps longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
            point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder {
            points += point
            return this
        }

        fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }
}

class BitmapDescriptor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var isDraggable = true
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String?) = apply { this.title = title }

    fun draggable(draggable: Boolean) = apply { isDraggable = draggable }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}
