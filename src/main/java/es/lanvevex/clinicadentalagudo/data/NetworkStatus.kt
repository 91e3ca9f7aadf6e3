/*
 * Immutable snapshot of connectivity: whether any network is up, and whether it is Wi-Fi or mobile
 * data.
 */
package es.lanvevex.clinicadentalagudo.data

data class NetworkStatus(val isConnected: Boolean, val usingWifi: Boolean, val usingMobileData: Boolean)
