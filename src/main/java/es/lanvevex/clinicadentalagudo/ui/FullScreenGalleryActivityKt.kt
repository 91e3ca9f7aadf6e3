@file:JvmName("FullScreenGalleryActivityKt")

package es.lanvevex.clinicadentalagudo.ui

import android.animation.Animator
import android.support.v7.widget.Toolbar
import android.view.View

import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.visible

fun Toolbar.toggle() {
	if (visibility == View.VISIBLE)
		animate().alpha(0f).setListener(object : SimpleAnimationListener() {
			// Made gone only after the fade ends, so the fade-out stays visible.
			override fun onAnimationEnd(animation: Animator?) = gone()
		})
	else
		animate().alpha(1f).setListener(object : SimpleAnimationListener() {
			override fun onAnimationStart(animation: Animator?) {
				// Alpha is reset to 0 before the view is shown, so the fade-in starts from
				// transparent and does not flash.
				alpha = 0f
				visible()
			}
		})
}
