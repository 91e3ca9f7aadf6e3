/*
 * Gson model of a vote count (votos) and total rating (valoracion), either possibly absent.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Votes(@Expose @SerializedName("votos") val totalVotes: Int?,
                 @Expose @SerializedName("valoracion") val totalRating: Float?)
