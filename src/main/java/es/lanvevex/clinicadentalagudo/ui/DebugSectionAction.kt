/*
 * Invoked as a function, it starts the detail screen on its DEBUG section.
 */
package es.lanvevex.clinicadentalagudo.ui

class DebugSectionAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.startActivity(DetailActivity.getIntent(activity, DetailActivity.Section.DEBUG))
}
