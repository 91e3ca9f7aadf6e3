/*
 * No-op AnimatorListener base class, so subclasses override only the callbacks they need; each
 * method here does nothing.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.animation.Animator

open class SimpleAnimationListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationCancel(animation: Animator?) {}

    override fun onAnimationStart(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {}
}
