/*
 * Shows the splash for two seconds, then opens MainActivity and finishes. If the delay ends while
 * the activity is paused, the launch waits for the next onResume. If onLoadCompleted has not fired
 * by launch time, cached data is loaded first.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseActivity
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.findView
import java.util.concurrent.TimeUnit

/**
 * A [BaseActivity] subclass to display app splash.
 */

class SplashActivity : BaseActivity() {
  private val splash: ImageView by findView(R.id.splash)

  private var shouldRun = false
  private var hidden = false
  private var downloaded = false

  private val runnable = {
    if (!downloaded) app.loadFromCache()
    startActivity(Intent(this, MainActivity::class.java))
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    // Runs from the view's message queue after SPLASH_DELAY, which is 2000 ms.
    splash.postDelayed({ if (!hidden) runnable() else shouldRun = true }, SPLASH_DELAY)
  }

  override fun onPause() {
    super.onPause()
    hidden = true
  }

  override fun onResume() {
    super.onResume()
    // Checked before hidden is cleared, so a launch put off during a pause runs as soon as the
    // activity is back in front.
    if (shouldRun) runnable()
    hidden = false
  }

  override fun onLoadCompleted(company: Company) {
    downloaded = true
  }
}


private val SPLASH_DELAY = TimeUnit.SECONDS.toMillis(2)
