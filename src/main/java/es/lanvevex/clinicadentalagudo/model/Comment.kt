package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Spanish JSON keys map to English property names. A comment sent from the app carries only name
 * and text; the panel fills in the rest.
 */
data class Comment(@Expose val id: String?,
                   @Expose @SerializedName("id_negocio") val companyId: String?,
                   @Expose @SerializedName("fecha") val date: String?,
                   @Expose @SerializedName("nombre") val name: String?,
                   @Expose @SerializedName("texto") val text: String?
)
