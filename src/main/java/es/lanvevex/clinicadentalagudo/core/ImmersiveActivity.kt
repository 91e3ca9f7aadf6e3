package es.lanvevex.clinicadentalagudo.core

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View

/**
 * Base [Activity] displayed in fullscreen immersive mode.
 */
abstract class ImmersiveActivity : BaseActivity() {

    /**
     * Open the activity in a fullscreen mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Postponed until the decor view is ready
        window.decorView.post { requestImmersiveMode() }
    }

    /**
     * Restore the fullscreen mode when the window regains focus.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags can be cleared while the window is unfocused, for example behind a dialog, so
        // they are set again when focus returns.
        if (hasFocus) requestImmersiveMode()
    }

    /**
     * Request fullscreen / immersive mode.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected fun requestImmersiveMode() {
        // The LAYOUT flags size the content as if the bars were hidden, so it does not jump when
        // they appear. IMMERSIVE_STICKY hides them again after a swipe reveals them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This work only for android 4.4+
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
}
