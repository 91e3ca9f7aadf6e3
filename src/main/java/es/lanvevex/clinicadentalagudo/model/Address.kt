package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * coords comes as "lat,lng", for example "40.4168,-3.7038".
 */
data class Address(@Expose @SerializedName("direccion") val address: String?,
                   @Expose @SerializedName("codigo_postal") val zipCode: String?,
                   @Expose @SerializedName("provincia") val province: String?,
                   @Expose @SerializedName("coordenadas") val coords: String?,
                   @Expose @SerializedName("telefonos") val phones: List<String>?
) {

    // "Calle Mayor 1, 28013 Madrid"; missing parts are left out.
    fun addressWithProvinceAndZipCode(): String =
            listOf(address, listOfNotNull(zipCode, province).joinToString(" "))
                    .filterNot { it.isNullOrBlank() }.joinToString(", ")
}
