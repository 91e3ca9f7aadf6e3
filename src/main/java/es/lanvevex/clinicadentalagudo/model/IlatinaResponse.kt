/*
 * Gson model of a reply with a required tipo and optional sms text.
 */
package es.lanvevex.clinicadentalagudo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IlatinaResponse(@Expose @SerializedName("tipo") var type: String,
                           @Expose @SerializedName("sms") var sms: String?)
