/*
 * Shows the company's addresses as markers on a Google map. Once the map is ready, it subscribes
 * to the application's loader, and each Company delivered asks through Dexter for fine and coarse
 * location. It also installs a camera listener that fires once. On the first camera change with
 * addresses present, the "lat,lng" coordinates are parsed, the camera is fitted to them and one
 * marker per point is drawn. The listener then removes itself, and the loader subscription is
 * dropped in onDestroy.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.App
import es.lanvevex.clinicadentalagudo.model.Company
import rx.Subscription

class MapFragment : SupportMapFragment() {

    /**
     * Set inside the getMapAsync callback and null before it, which is why every later use goes
     * through ?.
     */
    var lanvevexMap: GoogleMap? = null
    /**
     * Kept so onDestroy can cancel it; stays null if the map never became ready.
     */
    var subscription: Subscription? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The loader subscription is made only once the map is ready, so onLoadCompleted always
        // runs with lanvevexMap already set.
        getMapAsync { map ->
            lanvevexMap = map

            subscription = (activity!!.application as App).loader.subscribe { company ->
                onLoadCompleted(company)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further Company deliveries to a fragment that is being torn down.
        subscription?.unsubscribe()
    }

    fun onLoadCompleted(company: Company) {
        Dexter.withActivity(activity!!)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    }

                    @SuppressLint("MissingPermission")
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // True only when both permissions are granted; a partial grant leaves the
                        // my-location layer off.
                        lanvevexMap?.isMyLocationEnabled = report.areAllPermissionsGranted();
                    }

                }).check()

        // The fitting waits for a camera change because newLatLngBounds with padding alone needs a
        // map that has already been laid out.
        lanvevexMap?.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {
                // When addresses is null the listener is not removed, so this check runs again on
                // the next camera change.
                company.addresses?.let {
                    // Each coords string is read as "lat,lng": "40.4,-3.7" becomes LatLng(40.4,
                    // -3.7), and entries with null coords are dropped by filterNotNull.
                    val addresses = it.map {
                        it.coords?.split(',')
                    }.filterNotNull().map {
                        LatLng(it[0].toDouble(), it[1].toDouble())
                    }

                    zoomToMarkers(addresses)
                    drawMarkers(company, addresses)

                    // Dont wanna trigger this again!
                    lanvevexMap?.setOnCameraChangeListener(null)
                }
            }
        })
    }

    private fun zoomToMarkers(addresses: List<LatLng>) {
        // Two or more points fit their bounds with 130 px padding, a single point is centred at
        // zoom 16, and an empty list leaves the camera unchanged.
        if (addresses.size > 1) {
            val builder = LatLngBounds.Builder()
            for (pos in addresses) {
                builder.include(pos)
            }
            val bounds = builder.build()
            lanvevexMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130));
        } else if (addresses.size == 1) {
            lanvevexMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(addresses[0], 16f));
        }
    }

    private fun drawMarkers(company: Company, locations: List<LatLng>) {
        for (address in locations) {
            val opt = MarkerOptions()
                    .position(address)
                    .draggable(false)
                    .title(company.name)

            // Premium companies get the red icon and others the gray one; all markers carry the
            // company name as title.
            opt.icon(BitmapDescriptorFactory.fromResource(if (company.isPremium) R.drawable.ic_marker_red else R.drawable.ic_marker_gray))

            lanvevexMap?.addMarker(opt)
        }
    }
}

private val REQUEST_CODE = 1937173
