/*
 * Plays one YouTube video full screen from an id passed in through newIntent. onCreate places a
 * player fragment over the content view and initializes it with this activity as its listener. On
 * success the video loads with minimal controls; on failure a toast shows and the activity closes.
 * youtubeVideoIdFrom pulls an id out of a link by trying three patterns in order.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.ImmersiveActivity
import es.lanvevex.clinicadentalagudo.model.Company
import java.util.regex.Pattern

/**
 * Fullscreen YouTube video player.
 */
class YouTubeActivity : ImmersiveActivity(), YouTubePlayer.OnInitializedListener {
  private var videoId: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // An intent not built by newIntent fails here with IllegalArgumentException.
    if (!intent.hasExtra(ARG_VIDEO_ID))
      throw IllegalArgumentException("Video ID must not be null.")

    videoId = intent.getStringExtra(ARG_VIDEO_ID)

    val videoFragment = YouTubePlayerSupportFragment()
    supportFragmentManager.beginTransaction().replace(android.R.id.content, videoFragment).commit()
    videoFragment.initialize(DEVELOPER_KEY, this)
  }

  override fun onBackPressed() {
    // Opens MainActivity before the default back handling, so back leads there.
    startActivity(Intent(this, MainActivity::class.java))
    super.onBackPressed()
  }

  companion object {
    private val DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY"
    private val ARG_VIDEO_ID = "arg:videoId"

    fun newIntent(context: Context, videoId: String): Intent {
      return Intent(context, YouTubeActivity::class.java)
          .putExtra(ARG_VIDEO_ID, videoId)
    }
  }

  override fun onLoadCompleted(company: Company) { /* Nothing to do. */
  }

  // region YouTubePlayer.OnInitializedListener implementation

  override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
    player.loadVideo(videoId)
  }

  override fun onInitializationFailure(provider: YouTubePlayer.Provider,
      youTubeInitializationResult: YouTubeInitializationResult) {
    Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT).show()
    finish()
  }

  // endregion
}

/**
 * The first two patterns have no group, so the whole match is the id: the text after v= up to & or
 * the end, or the text after youtu.be/ up to ? or the end.
 */
private val YOUTUBE_PATTERNS = listOf(
    "(?<=v=).*?(?=&|$)",
    "(?<=youtu.be\\/).*?(?=\\?|$)",
    "https?://(?:[0-9a-z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=\\?|&|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*"
).map { Pattern.compile(it, Pattern.CASE_INSENSITIVE) }

/**
 * Returns null when no pattern matches. The last pattern captures the id in its one group.
 */
fun youtubeVideoIdFrom(url: String): String? {
  val matchers = YOUTUBE_PATTERNS.map { it.matcher(url) }
  return (matchers.firstOrNull { it.find() })?.run { group(groupCount()) }
}
