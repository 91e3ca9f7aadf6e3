/*
 * Shows one zoomable image whose company id and file name arrive as fragment arguments built by
 * newInstance. Once the host activity is created, the fragment reads those arguments, sends taps
 * on the image to the activity's toolbar and passes the name to ImageLoader, which fills the view
 * or shows a Spanish error toast.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.util.findView

/**
 * A [Fragment] subclass to view a single image.
 */
class SingleImageFragment : Fragment() {
  /**
   * Read only from onActivityCreated, which runs after onCreateView has inflated the layout that
   * holds this view.
   */
  private val image: SubsamplingScaleImageView by findView(R.id.imageView)

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_single_image, container, false)

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    val toolbar = activity!!.findViewById<Toolbar>(R.id.toolbar)
    val companyId = arguments!!.getString(ARG_COMPANY_ID)
    val imageName = arguments!!.getString(ARG_IMAGE_NAME)

    image.setOnClickListener { toolbar.toggle() }
    // Caps pinch zoom at a scale of 7.5.
    image.maxScale = 7.5f

    // With no name nothing is loaded, and the view stays empty.
    imageName?.let {
      ImageLoader.load(companyId, it)
          .onError { Toast.makeText(context, "La imagen no está disponible.", Toast.LENGTH_SHORT).show() }
          .into(image)
    }
  }

  companion object {

    val ARG_COMPANY_ID = "ARG_COMPANY_ID"
    val ARG_IMAGE_TITLE = "ARG_IMAGE_TITLE"
    val ARG_IMAGE_NAME = "ARG_IMAGE_NAME"

    fun newInstance(companyId: String, imageTitle: String?, imageName: String?): SingleImageFragment {
      val fragment = SingleImageFragment()

      val args = Bundle()
      args.putString(ARG_COMPANY_ID, companyId)
      args.putString(ARG_IMAGE_TITLE, imageTitle)
      // A null name is left out of the bundle, so getString later returns null and no load starts.
      imageName?.let { args.putString(ARG_IMAGE_NAME, it) }
      fragment.arguments = args

      return fragment
    }
  }
}
