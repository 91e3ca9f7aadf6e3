/*
 * Stand-in for Google Maps (Google Play services), which no registry serves. It draws nothing: the
 * map keeps its markers, its camera and its my-location switch, and reports a camera change after
 * it is shown and after each camera move, posted to the main looper as a map does.
 */
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

open class SupportMapFragment : Fragment() {

    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post {
            callback.onMapReady(map)
            map.reportCameraChange()
        }
    }
}

class GoogleMap internal constructor() {

    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition)
    }

    var isMyLocationEnabled = false
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var lastCameraUpdate: CameraUpdate? = null
        private set
    val markers = mutableListOf<MarkerOptions>()
    private var cameraChangeListener: OnCameraChangeListener? = null

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        lastCameraUpdate = update
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
        reportCameraChange()
    }

    fun addMarker(options: MarkerOptions) {
        markers += options
    }

    internal fun reportCameraChange() {
        Handler(Looper.getMainLooper()).post { cameraChangeListener?.onCameraChange(cameraPosition) }
    }
}

/** A bounds update centres the camera on the bounds and keeps its zoom. */
class CameraUpdate internal constructor(val target: LatLng, val zoom: Float?, val bounds: LatLngBounds?, val padding: Int)

object CameraUpdateFactory {
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds.center, null, bounds, padding)

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom, null, 0)
}
