/*
 * Turns an image name into either a download URL or the id of a drawable bundled with the app.
 */
package es.lanvevex.clinicadentalagudo.data

import android.content.Context
import es.lanvevex.clinicadentalagudo.util.sha1
import java.util.concurrent.ConcurrentHashMap

object ImageResolver {

    private val baseUrl get() = System.getProperty("images.url", "http://clinic-images.example/panel/imagenes/anuncios")


    private val networkCache = ConcurrentHashMap<String, String>()


    fun network(companyId: String, imageName: String, px: Int? = null): String {
        // A name found in networkCache is returned as it is, and a name containing a slash is
        // returned unchanged. Otherwise, for company "7", name "a.jpg" and px 200, the result is
        // baseUrl + "/7/200px/a.jpg", and without px it is baseUrl + "/7/a.jpg".
        return networkCache[imageName] ?: run {
            if(imageName.contains("/")) {
                return imageName
            }

            var cacheTag = ""
            if(px != null) {
                cacheTag = "/${px}px"
            }

            "$baseUrl/${companyId}${cacheTag}/$imageName"
        }
    }






    fun cache(context: Context, imageName: String): Int? {

        val imageCode = "i${imageName.sha1()}"

        // getIdentifier yields 0 when no drawable of that name exists, and that case is returned
        // as null.
        val imageRessource = context.resources.getIdentifier(imageCode, "drawable", context.packageName)

        return if(imageRessource == 0) null else imageRessource
    }







}
