/*
 * Supplies the Company details, preferring the network and falling back to a JSON file in the
 * app's files directory. A successful fetch is written to that file before it is emitted, and a
 * failed fetch is answered from the file instead. When the file does not exist yet, the bundled
 * raw resource is read and copied into it, so later reads use the file. Gson handles both
 * directions.
 */
package es.lanvevex.clinicadentalagudo.data

import android.content.Context
import com.google.gson.Gson
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.model.Company
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import rx.Single

object DataRepository {

    private val gson by lazy { Gson() }

    private var configFile = "cache.json"

    fun loadCompanyDetailsFromNetwork(context: Context): Single<Company> {
        return NetworkManager.service.getCompanyDetail(context.getString(R.string.companyId))
                .map {
                    cache(context, it)
                    it
                }
                .onErrorReturn { loadCache(context) }
    }

    fun loadCompanyDetailsFromCache(context: Context): Single<Company> {
        // The file is read when the Single is subscribed, not when this method is called.
        return Single.create<Company> {
            it.onSuccess(loadCache(context))
        }

    }

    internal fun loadCache(context: Context): Company {
        val dataBasePath = "${context.filesDir.canonicalPath}${File.separatorChar}"

        val configFile = File("$dataBasePath${configFile}")

        // Until a cache file exists, the bundled raw resource is used and then copied to the cache
        val fromAsset = configFile.exists().not()

        val readerConfigFile = if(fromAsset) {
            InputStreamReader(context.resources.openRawResource(R.raw.cache), Charsets.UTF_8)
        } else {
            InputStreamReader(FileInputStream(configFile), Charsets.UTF_8)
        }

        val result = readerConfigFile.use {
            gson.fromJson(it, Company::class.java)
        }

        if(fromAsset) {
            cache(context, result)
        }

        return result
    }

    internal fun cache(context: Context, company: Company) {
        val dataBasePath = "${context.filesDir.canonicalPath}${File.separatorChar}"
        val configFile = File("$dataBasePath${configFile}")

        if(configFile.exists()) {
            configFile.delete()
        }

        val output = FileOutputStream(configFile)
        OutputStreamWriter(output, Charsets.UTF_8).use {

            it.write(gson.toJson(company))
        }
    }
}
