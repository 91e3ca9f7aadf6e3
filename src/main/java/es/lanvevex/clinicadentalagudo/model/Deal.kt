/*
 * Gson model for a deal record; every field is nullable, so a JSON reply missing any key still
 * maps.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Deal(@Expose val id: String?,
                @Expose @SerializedName("id_negocio") val companyId: String?,
                @Expose @SerializedName("titulo") val title: String?,
                @Expose @SerializedName("fecha") val date: String?,
                @Expose @SerializedName("fecha_caducidad") val expiryDate: String?,
                @Expose @SerializedName("resumen") val summary: String?,
                @Expose @SerializedName("texto") val text: String?,
                @Expose @SerializedName("imagen") val image: String?
)
