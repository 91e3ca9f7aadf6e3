/*
 * Loads company images with Picasso into an ImageView or a SubsamplingScaleImageView, with a
 * drawable bundled in the app as the fallback. load returns a RequestBuilder whose setters record
 * a size, a RequestCreator transformer and callbacks. into then builds the request from the URL
 * that ImageResolver gives and from any bundled drawable found for the image name. init must run
 * before the first into, since it creates the Picasso instance that every request uses.
 */
package es.lanvevex.clinicadentalagudo.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

object ImageLoader {

    private lateinit var picasso: Picasso

    class RequestBuilder(val companyId: String, val imageName: String) {
        private var transformer: ((RequestCreator) -> RequestCreator)? = null
        private var onSuccess: (()->Unit)? = null
        private var onError: (()->Unit)? = null
        private var px: Int? = null

        fun withSize(px: Int): RequestBuilder {
            this.px = px
            return this
        }

        fun config(transformer: (RequestCreator) -> RequestCreator ) : RequestBuilder {
            this.transformer = transformer
            return this
        }

        fun onSuccess(onSuccess: ()->Unit) : RequestBuilder {
            this.onSuccess = onSuccess
            return this
        }

        fun onError(onError: ()->Unit) : RequestBuilder {
            this.onError = onError
            return this
        }

        fun into(image: ImageView) {
            // imageRessource is the bundled drawable id, or null when the app holds none for this
            // name.
            val (request, imageRessource) = prepareRequest(image.context)

            request.into(image, object: Callback {
                override fun onSuccess() { this@RequestBuilder.onSuccess?.invoke() }

                // When a bundled drawable exists, it was set as the request's error image and is
                // shown in place of the failed download, so onError is reported only when nothing
                // could be shown.
                override fun onError() {
                    if(imageRessource == null) {
                        this@RequestBuilder.onError?.invoke()
                    }
                }
            })
        }

        fun into(image: SubsamplingScaleImageView) {
            val (request, imageRessource) = prepareRequest(image.context)

            // This view cannot take a Picasso request directly, so a Target receives the result
            // and hands it to the view as an ImageSource.
            val target = object: Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}


                override fun onBitmapFailed(error: Drawable?) {

                    // Here the fallback drawable is applied by hand and counted as a success,
                    // matching the ImageView path.
                    if(imageRessource != null) {
                        image.setImage(ImageSource.resource(imageRessource))
                        this@RequestBuilder.onSuccess?.invoke()
                    } else {
                        this@RequestBuilder.onError?.invoke()
                    }

                }
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    image.setImage(ImageSource.bitmap(bitmap!!))
                    this@RequestBuilder.onSuccess?.invoke()
                }
            }

            request.into(target)

        }

        private fun prepareRequest(context: Context): Pair<RequestCreator, Int?> {
            // The network URL asks for the size set by withSize, or the original image without one.
            var request = picasso.load(ImageResolver.network(companyId, imageName, px))

            val imageRessource = ImageResolver.cache(context, imageName)

            if(imageRessource != null) {
                request = request.error(imageRessource)
            }

            // The transformer runs last, after the error image is set, so it receives the whole
            // request and can change any part of it.
            transformer?.let {
                request = it(request)
            }

            return Pair(request, imageRessource)
        }

    }


    fun init(context: Context) {
        picasso = Picasso.Builder(context)
                .indicatorsEnabled(false)
                .loggingEnabled(false)
                .build()

    }

    fun shutdown() {
        picasso.shutdown()
    }

    



    fun load(companyId: String, imageName: String): RequestBuilder = RequestBuilder(companyId, imageName)







}
