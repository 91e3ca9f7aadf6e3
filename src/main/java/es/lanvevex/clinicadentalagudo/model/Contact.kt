/*
 * Gson model for a contact message, with each exposed property mapped to a Spanish JSON key.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Contact(@Expose @SerializedName("nombre") val name: String,
                   @Expose @SerializedName("telefono") val phone: String,
                   @Expose @SerializedName("email") val email: String,
                   @Expose @SerializedName("fecha") val date: String?,
                   @Expose @SerializedName("texto") val text: String
)
