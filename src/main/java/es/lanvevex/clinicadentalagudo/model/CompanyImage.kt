/*
 * Pairs an optional image URL with an optional title.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose

data class CompanyImage (
        @Expose
        val url: String?,
        @Expose
        val title: String?
)
