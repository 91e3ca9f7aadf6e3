/*
 * Shows a company's star rating and its list of comments, and lets the user cast one vote and send
 * one comment, both posted through NetworkManager.service with Rx work on the io pool and results
 * observed on the main thread. onCreateView reads two default SharedPreferences flags before the
 * view exists, and onLoadCompleted then uses them with the loaded Company to wire the stars, fill
 * the list and show or hide the fab. A successful vote stores the rating, locks the stars and
 * calls app.loadFromNetwork(). CommentDialog validates two fields, posts the comment and stores
 * COMMENT_SENT on success; its dismiss callback lets the fragment re-read that flag and hide the
 * fab.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.data.NetworkManager
import es.lanvevex.clinicadentalagudo.model.Comment
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Vote
import es.lanvevex.clinicadentalagudo.util.RecyclerAdapter
import es.lanvevex.clinicadentalagudo.util.RecyclerHolder
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.visible
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommentsFragment : BaseFragment() {

    private val star1 by findView<ImageButton>(R.id.star1)
    private val star2 by findView<ImageButton>(R.id.star2)
    private val star3 by findView<ImageButton>(R.id.star3)
    private val star4 by findView<ImageButton>(R.id.star4)
    private val star5 by findView<ImageButton>(R.id.star5)
    private val starsText by findView<TextView>(R.id.starsText)
    private val fab by findView<FloatingActionButton>(R.id.fab)
    private val recyclerView by findView<RecyclerView>(R.id.recyclerView)

    /**
     * Built on first access, not at construction. Index 0 to 4 holds the buttons for ratings 1 to
     * 5.
     */
    val starsArray by lazy { arrayOf(star1, star2, star3, star4, star5) }

    private lateinit var adapter: Adapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Null means no vote is stored on this device. A value both redraws the stars and locks them
     * in onLoadCompleted.
     */
    var savedRating: Int? = null
    /**
     * Sum of all ratings, divided by totalVotes for the summary, so 14f over 4 votes shows 3.5.
     */
    var totalRating = 0f
    var totalVotes = 0
    var alreadyCommented = false

    var prefs: SharedPreferences? = null

    private var voteSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The contains check keeps savedRating null when nothing was stored; the getInt default of
        // 0 would otherwise read as a stored zero-star vote and lock the stars.
        if (prefs?.contains(COMMENT_RATING)!!) {
            savedRating = prefs?.getInt(COMMENT_RATING, 0)
        }
        if (prefs?.contains(COMMENT_SENT)!!) {
            alreadyCommented = prefs?.getBoolean(COMMENT_SENT, false)!!
        }

        return inflater.inflate(R.layout.fragment_comments, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A vote reply that comes after the screen is gone has no context left.
        voteSubscription?.unsubscribe()
    }

    override fun onLoadCompleted(company: Company) {

        // The rating is position plus one, so tapping the third button, index 2, posts a rating of
        // 3.
        for (starPos in 0 until starsArray.size) {
            starsArray[starPos].setOnClickListener { setAndSaveStars(starPos + 1) }
        }

        // A stored rating is shown and the buttons are disabled, so the same device cannot vote
        // again.
        savedRating?.let {
            disableStars()
            setStars(it)
        }

        // Missing totals fall back to 0, which setVoteText turns into the no_votes text.
        company.votes?.let {
            totalRating = it.totalRating ?: 0f
            totalVotes = it.totalVotes ?: 0
        }
        setVoteText()

        // With a null or empty list no adapter or layout manager is attached, and both lateinit
        // fields stay unset.
        company.comments?.let {
            if (!it.isEmpty()) {
                layoutManager = LinearLayoutManager(activity)
                recyclerView.layoutManager = layoutManager

                adapter = Adapter(it.toMutableList())
                recyclerView.adapter = adapter
            }
        }

        // The click listener is only set when no comment was sent; otherwise the fab is hidden.
        if (alreadyCommented) {
            fab.hide()
        } else {
            fab.setOnClickListener {
                openCommentDialog()
            }
        }
    }

    /**
     * The stars are drawn at once, before the server answers, and saveStars clears them again if
     * the vote fails.
     */
    fun setAndSaveStars(rating: Int) {
        resetStars()
        setStars(rating)
        saveStars(rating)
    }

    fun resetStars() {
        for (starItem in starsArray) {
            starItem.setImageResource(R.drawable.empty_favorite)
        }
    }

    fun setVoteText() {
        // Dividing only when there are votes avoids a NaN average from 0f divided by 0.
        if (totalVotes > 0) {
            val avg = totalRating / totalVotes
            starsText.text = getString(R.string.votes_summary, avg, totalVotes)
        } else {
            starsText.text = getString(R.string.no_votes)
        }
    }

    /**
     * Clears all five, then fills the first rating buttons: rating 3 fills indices 0, 1 and 2. A
     * rating above 5 would index past the array.
     */
    fun setStars(rating: Int) {
        resetStars()
        for (starPos in 0 until rating) {
            starsArray[starPos].setImageResource(R.drawable.favorite)
        }
    }

    /**
     * Only an "ok" reply stores the rating and locks the stars. Any other reply or a failed
     * request clears the stars but leaves them enabled, so the user can try again. The
     * subscription is kept so onDestroy can cancel it.
     */
    fun saveStars(rating: Int) {
        voteSubscription = NetworkManager.service
                .postCompanyVote(context!!.getString(R.string.companyId), Vote(rating))
                .subscribeOn(Schedulers.io()) //Input, executes on io pool
                .observeOn(AndroidSchedulers.mainThread()) //Output
                .subscribe({
                    // it.sms is shown as the message whether or not the server accepted the vote.
                    if (it.type == "ok") {
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()

                        val editor = prefs?.edit()
                        editor?.putInt(COMMENT_RATING, rating)
                        editor?.apply()

                        app.loadFromNetwork()
                        disableStars()
                    } else {
                        resetStars()
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()
                    }
                }, {
                    resetStars()
                    Toast.makeText(context, "No se ha podido enviar la valoración. La conexión o el servidor ha fallado.", Toast.LENGTH_LONG).show()
                })
    }

    fun disableStars() {
        for (starButton in starsArray) {
            starButton.isEnabled = false
        }
    }

    /**
     * Nothing opens when the fragment has no activity.
     */
    fun openCommentDialog() {
        activity?.supportFragmentManager?.let {
            val newFragment = CommentDialog()
            // The dialog writes COMMENT_SENT itself on success, so the flag is read again from
            // preferences when the dialog closes, whether it was sent or cancelled.
            newFragment.onDismissListener = {
                if (prefs?.contains(COMMENT_SENT)!!) {
                    alreadyCommented = prefs?.getBoolean(COMMENT_SENT, false)!!
                }

                if (alreadyCommented) {
                    fab.hide()
                }
            }
            newFragment.show(it, "send_comment")
        }
    }

    /**
     * Holds a mutable copy of the company's comments and inflates one list_item_comment row per
     * Holder.
     */
    private class Adapter(list: MutableList<Comment>) :
            RecyclerAdapter<Comment, Holder>(list) {

        override fun createHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_comment, parent, false)
            return Holder(view)
        }
    }

    /**
     * Two-field comment form. Validation and sending happen in the positive button's listener
     * installed in onStart, and onDismiss reports back through onDismissListener.
     */
    class CommentDialog : DialogFragment() {

        var prefs: SharedPreferences? = null
        private var commentName: TextInputLayout? = null
        private var commentText: TextInputLayout? = null

        var onDismissListener: (() -> Unit)? = null

        private var subscription: Subscription? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            prefs = PreferenceManager.getDefaultSharedPreferences(context)

            val builder = AlertDialog.Builder(activity!!)
            // The positive button gets no listener here, because a builder listener would close
            // the dialog on every click; onStart installs one that keeps the dialog open while
            // fields are invalid.
            builder.setView(R.layout.dialog_send_comment)
                    .setPositiveButton("Enviar", null)
                    .setNegativeButton("Cancelar") { _, _ ->
                        dialog.cancel()
                    }

            return builder.create()
        }

        override fun onStart() {
            super.onStart()

            // Done in onStart because the dialog's content views are only available once the
            // dialog has been created and shown.
            commentName = dialog.findViewById<TextInputLayout>(R.id.comment_input_name)
            commentText = dialog.findViewById<TextInputLayout>(R.id.comment_input_text)
            commentName?.error = null
            commentText?.error = null

            val positiveButton = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {

                // Both fields are checked before deciding, so both error messages can appear at
                // once.
                var okToSend = true

                val name = commentName?.editText?.text
                // A missing view or null text counts as empty and shows the required-field error.
                if (name?.isNotEmpty() == true) {
                    commentName?.error = null
                } else {
                    commentName?.error = "El campo de nombre es obligatorio"
                    okToSend = false
                }

                val comment = commentText?.editText?.text
                if (comment?.isNotEmpty() == true) {
                    commentText?.error = null
                } else {
                    commentText?.error = "El campo de comentario es obligatorio"
                    okToSend = false
                }

                if (okToSend) {
                    sendComment(name.toString(), comment.toString())
                }
            }
        }

        /**
         * Runs on cancel as well as on a successful send, so the fragment's check of COMMENT_SENT
         * decides whether the fab hides.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            onDismissListener?.invoke()
            // A reply that comes after the dialog is closed has no dialog or context left.
            subscription?.unsubscribe()
            super.onDismiss(dialog)
        }

        /**
         * On an "ok" reply the sent flag is saved and the dialog dismissed, which runs onDismiss
         * and the fragment's listener. Any other reply or an error only shows a toast and keeps
         * the dialog open for another try.
         */
        fun sendComment(name: String, text: String) {
            subscription = NetworkManager.service
                .postCompanyComment(context!!.getString(R.string.companyId), Comment(null, null, null, name, text))
                .subscribeOn(Schedulers.io()) //Input, executes on io pool
                .observeOn(AndroidSchedulers.mainThread()) //Output
                .subscribe({
                    if (it.type == "ok") {
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()

                        val editor = prefs?.edit()
                        editor?.putBoolean(COMMENT_SENT, true)
                        editor?.apply()

                        dialog.dismiss()
                    } else {
                        Toast.makeText(context, it.sms, Toast.LENGTH_LONG).show()
                    }
                }, {
                    Toast.makeText(context, "No se ha podido enviar el comentario. La conexión o el servidor ha fallado.", Toast.LENGTH_LONG).show()
                })
        }
    }

    /**
     * Binds the name, text and date of one comment into its three TextViews.
     */
    private class Holder(itemView: View) : RecyclerHolder<Comment>(itemView) {

        val name by findView<TextView>(R.id.comment_name)
        val comment by findView<TextView>(R.id.comment_text)
        val date by findView<TextView>(R.id.comment_date)

        override fun bind(item: Comment, position: Int) {

            // Each field is hidden when it is null or empty, and shown again for a recycled holder.
            item.name?.run {
                if (isNotEmpty()) {
                    name.text = this
                    name.visible()
                } else {
                    name.gone()
                }
            } ?: run {
                name.gone()
            }

            item.text?.run {
                if (isNotEmpty()) {
                    comment.text = this
                    comment.visible()
                } else {
                    comment.gone()
                }
            } ?: run {
                comment.gone()
            }

            item.date?.run {
                if (isNotEmpty()) {
                    date.text = this
                    date.visible()
                } else {
                    date.gone()
                }
            } ?: run {
                date.gone()
            }
        }
    }

    companion object {

        /**
         * Keys in the default SharedPreferences, which the fragment and the dialog both open, so a
         * flag the dialog writes is seen by the fragment.
         */
        private const val COMMENT_RATING = "rating"
        private const val COMMENT_SENT = "comment_sent"
    }
}
