/*
 * Gson model for one vote, whose integer rating is sent as valor.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Vote(@Expose @SerializedName("valor") val rating: Int)
