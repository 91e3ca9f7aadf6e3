/*
 * Holds one company's profile as Gson reads it from JSON, with @Expose and @SerializedName mapping
 * the Spanish keys to these fields. Some raw fields are stored in forms the screens cannot use
 * directly: comma-joined phone, email and web strings, a text flag for the app, and a separate ad
 * image. The helper methods turn these into ready values. They read only the constructor values
 * and keep no other state, so they can be called in any order.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Company information representation.
 */

data class Company (

        @Expose
        val id: String,

        @Expose
        @SerializedName ("denominacion")
        val name: String?,

        @Expose
        @SerializedName ("logotipo")
        val logo: String?,

        @Expose
        @SerializedName ("imagen_anuncio")
        val adImage: String?,

        @Expose
        @SerializedName ("direcciones")
        val addresses: List<Address>?,

        @Expose
        @SerializedName ("texto")
        val text: String?,

        @Expose
        @SerializedName ("descripcion")
        val description: String?,

        @Expose
        @SerializedName ("url_facebook")
        val facebookUrl: String?,

        @Expose
        @SerializedName ("url_twitter")
        val twitterUrl: String?,

        @Expose
        @SerializedName ("url_gplus")
        val gPlusUrl: String?,

        @Expose
        @SerializedName ("url_pinterest")
        val pinterestUrl: String?,

        @Expose
        @SerializedName ("url_instagram")
        val instagramUrl: String?,

        @Expose
        @SerializedName ("url_tienda")
        val storeUrl: String?,

        @Expose
        @SerializedName ("video")
        val videoUrl: String?,

        @Expose
        @SerializedName ("ofertas")
        val deals: List<Deal>?,

        @Expose
        @SerializedName ("comentarios")
        val comments: List<Comment>?,

        @Expose
        @SerializedName ("votaciones")
        val votes: Votes?,

        @Expose
        @SerializedName ("negocio_pago")
        val isPremium: Boolean,

        // Se devuelve un string con varios emails separados por comas
        @Expose
        val email: String?,

        @Expose
        val priority: Int?,

        @Expose
        val headerImageUrl: String?,

        @Expose
        val backgroundImageUrl: String?,

        @Expose
        private val imagenes: List<CompanyImage>?,

        @Expose
        private val appActiva: String?,

        // Se devuelve un string con varias webs separadas por comas
        @Expose
        private val webs: String?,

        // Se devuelve un string con varios teléfonos separados por comas
        @Expose
        private val telefonos_anuncio: String?

) {

        // Puts the ad image first, titled with the company name, and then the gallery images. It
        // returns null rather than an empty list when neither exists, so a null ad image with an
        // empty gallery gives null.
        fun images(): List<CompanyImage>? {
                if (adImage == null && (imagenes == null || imagenes.isEmpty())) {
                        return null
                } else {
                        val r: MutableList<CompanyImage> = ArrayList()
                        if (adImage != null) {
                                r.add(CompanyImage(adImage, name))
                        }
                        if (imagenes != null && imagenes.isNotEmpty()) {
                                r.addAll(imagenes)
                        }
                        return r
                }
        }

        // True only for the exact string "1"; "0", "true" and null all give false.
        val appEnabled: Boolean
                get() = (appActiva != null) && (appActiva == "1")

        // Trims only the ends of the whole string before splitting, so "600, 700 " yields "600"
        // and " 700" with the inner space kept. Blank pieces, such as the one from ",,", are
        // dropped, and a null or empty field gives null. emails() and websList() follow the same
        // steps.
        fun phones(): List<String>? {
                return if (telefonos_anuncio.isNullOrEmpty()) {
                        null
                } else {
                        telefonos_anuncio.trim().split(',').filter { it.isNotBlank() }
                }
        }

        // A string made only of commas, such as ",", passes the empty check and yields an empty
        // list, not null.
        fun emails(): List<String>? {
                return if (email.isNullOrEmpty()) {
                        null
                } else {
                        email.trim().split(',').filter { it.isNotBlank() }
                }
        }

        // Reads the private comma-joined webs field, which has no other accessor.
        fun websList(): List<String>? {
                return if (webs.isNullOrEmpty()) {
                        null
                } else {
                        webs.trim().split(',').filter { it.isNotBlank() }
                }
        }

        // True when at least one of the five network URLs is non-null and non-empty; storeUrl and
        // videoUrl are not counted.
        fun hasSocialNetworks(): Boolean {
                return !(facebookUrl.isNullOrEmpty() && twitterUrl.isNullOrEmpty() && gPlusUrl.isNullOrEmpty()
                                && pinterestUrl.isNullOrEmpty() && instagramUrl.isNullOrEmpty())
        }

}
