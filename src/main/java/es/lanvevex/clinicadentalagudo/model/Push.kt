/*
 * Holds a push payload's alert and screen, parsed from JSON by fromJson.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.Gson

data class Push(val alert: String?,
                val screen: String?) {
    companion object {
        fun fromJson(json: String): Push? {
            return try {
                Gson().fromJson(json, Push::class.java)
            } catch (e: Exception) {
                // Any parsing exception, such as malformed JSON, becomes a null result.
                null
            }
        }
    }

}
