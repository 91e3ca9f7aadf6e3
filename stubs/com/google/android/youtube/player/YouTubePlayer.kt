/*
 * Stand-in for the YouTube Android Player API, which no registry serves. It plays nothing: the
 * fragment's player initializes once the fragment starts, and keeps the style and the video that
 * it is given.
 */
package com.google.android.youtube.player

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

interface YouTubePlayer {

    enum class PlayerStyle { DEFAULT, MINIMAL }

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
    }

    fun setPlayerStyle(style: PlayerStyle)

    fun loadVideo(videoId: String?)
}

enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }

class YouTubePlayerSupportFragment : Fragment(), YouTubePlayer.Provider {

    val player = Player()
    private var listener: YouTubePlayer.OnInitializedListener? = null

    /**
     * This stub ignores the key and reports success only once, at the next onStart; the real
     * fragment connects to the YouTube service and can report failure.
     */
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

    override fun onStart() {
        super.onStart()
        listener?.onInitializationSuccess(this, player, false)
        listener = null
    }

    class Player : YouTubePlayer {
        var style = YouTubePlayer.PlayerStyle.DEFAULT
        var videoId: String? = null

        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {
            this.style = style
        }

        override fun loadVideo(videoId: String?) {
            this.videoId = videoId
        }
    }
}
