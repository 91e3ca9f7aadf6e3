/*
 * After the company data loads, writes the package name and three identifiers read from string
 * resources into a text view. Each value sits under a heading line and is followed by a blank
 * line. The company passed in is not read.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.findView

class DebugFragment : BaseFragment() {

    private val debugText: TextView by findView(R.id.debugText)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_debug, container, false)
    }

    /**
     * The text is appended rather than replaced, so each call adds another full copy.
     */
    override fun onLoadCompleted(company: Company) {
        debugText.append("Package Name\n")
        // activity!! throws if the fragment is not attached when loading completes.
        debugText.append(activity!!.packageName)
        debugText.append("\n\n")
        debugText.append("Company ID\n")
        debugText.append(debugText.resources.getString(R.string.companyId))
        debugText.append("\n\n")
        debugText.append("Analytics ID\n")
        debugText.append(debugText.resources.getString(R.string.analyticsId))
        debugText.append("\n\n")
        debugText.append("Parse App ID\n")
        debugText.append(debugText.resources.getString(R.string.parseAppId))
        debugText.append("\n\n")
    }
}
