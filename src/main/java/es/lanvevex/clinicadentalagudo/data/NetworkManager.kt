/*
 * Declares the Retrofit interface for the panel's company endpoints and hands out an
 * implementation that converts JSON with Gson and returns RxJava Singles. A caller reads service,
 * picks an endpoint and subscribes to the Single. One GET fetches a company by id, and three POSTs
 * send a vote, a comment or a contact to that company's sub-paths; each POST is answered with an
 * IlatinaResponse.
 */
package es.lanvevex.clinicadentalagudo.data

import es.lanvevex.clinicadentalagudo.model.Comment
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Contact
import es.lanvevex.clinicadentalagudo.model.IlatinaResponse
import es.lanvevex.clinicadentalagudo.model.Vote
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Single

/**
 * Client of the clinic's web panel. The base URL is read from the "panel.url" system property on
 * each use, so a run or a test can point the app at another panel.
 */
object NetworkManager {

    /**
     * Used only when panel.url is unset. Retrofit needs a base URL that ends in a slash so that
     * relative paths such as api/anuncios/{id} resolve under it.
     */
    private const val PANEL_URL = "http://clinic-images.example/panel/"

    interface PanelService {

        @GET("api/anuncios/{id}")
        fun getCompanyDetail(@Path("id") companyId: String): Single<Company>

        @POST("api/anuncios/{id}/votos")
        fun postCompanyVote(@Path("id") companyId: String, @Body vote: Vote): Single<IlatinaResponse>

        @POST("api/anuncios/{id}/comentarios")
        fun postCompanyComment(@Path("id") companyId: String, @Body comment: Comment): Single<IlatinaResponse>

        @POST("api/anuncios/{id}/contactos")
        fun postCompanyContact(@Path("id") companyId: String, @Body contact: Contact): Single<IlatinaResponse>
    }

    /**
     * This is a getter, not a stored value, so every read builds a new Retrofit and service. Keep
     * the returned service if several calls should share one.
     */
    val service: PanelService
        get() = Retrofit.Builder()
                .baseUrl(System.getProperty("panel.url", PANEL_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(PanelService::class.java)
}
