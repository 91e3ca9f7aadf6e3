@file:JvmName("MapFragmentKt")

package es.lanvevex.clinicadentalagudo.ui

/**
 * Top-level private, so visible only within this file.
 */
private val REQUEST_CODE = 1937173
