/*
 * Binds a list of Post items to video cards in a RecyclerView, showing each card's title, like
 * count and view count. Every user action is passed to the host through the GetVideoPosition
 * callback. onCreateViewHolder inflates each card and creates the TinyDB store that setVideoData
 * later reads, so binding relies on a holder having been created first. onBindViewHolder tags the
 * card with its position and hands the Post to VideoViewHolder.setVideoData, which wires download,
 * share, like and play/pause taps to string action tags. The liked state comes from the "likes"
 * string list in TinyDB, matched by post id, while like taps change the count in the adapter's own
 * list.
 */
package com.elvovik.snackvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.pojo.Post
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.TinyDB

import kotlin.math.ln
import kotlin.math.pow

/**
 * The adapter does not play or download anything itself in this code. It reports the chosen Post
 * and an action tag through getView, and the host performs the work.
 */
class VideosAdapter(videoItems: List<Post>, getView: GetVideoPosition) :
    RecyclerView.Adapter<VideosAdapter.VideoViewHolder>() {
    private var mVideoItems: List<Post> = videoItems
    var favoriteList: ArrayList<String> = arrayListOf()
    lateinit var mContext: Context
    val getVideoView: GetVideoPosition = getView
    lateinit var tinyDB: TinyDB

    /**
     * This field, currentWindow and playWhenReady are written only by releasePlayer, which copies
     * the player's state just before releasing it.
     */
    private var playbackPosition: Long = 0

    private var currentWindow = 0

    private var playWhenReady = true


    /**
     * Overwrites mContext and tinyDB on every holder creation. Both lateinit fields must be set
     * here before setVideoData runs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context
        tinyDB = TinyDB(parent.context)
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_videos_container,
            parent,
            false
        ))
    }

    /**
     * Inner class, so its listeners can reach the adapter's list, TinyDB and callback directly.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var player: SimpleExoPlayer
        var resolution: TextView = itemView.findViewById(R.id.res123)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var tv_likes: TextView = itemView.findViewById(R.id.tv_likes)
        var tv_views: TextView = itemView.findViewById(R.id.tv_views)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        var mProgressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var mainLayout: ConstraintLayout = itemView.findViewById(R.id.mainLayout)
        var download: ImageView = itemView.findViewById(R.id.download)
        var share: ImageView = itemView.findViewById(R.id.share)
        var likes: ImageView = itemView.findViewById(R.id.likes)
        var playPause: ImageView = itemView.findViewById(R.id.playPause)
        var playerView: PlayerView = itemView.findViewById(R.id.playerView)
        var playPauseView: View = itemView.findViewById(R.id.playPauseView)

        init {
            txtTitle.isSelected = true
        }

        /**
         * Called on every bind, so each listener is replaced for the new post. The icon fade
         * restarts whenever a card is bound.
         */
        fun setVideoData(post: Post, position: Int) {
            fadeInFadeOut(playPause)
            // The name is repeated so the selected (marquee) title keeps scrolling
            txtTitle.text = Constants.getFileName(post.file_name)
                .plus("      ")
                .plus(Constants.getFileName(post.file_name))
                .plus("       ")
                .plus(Constants.getFileName(post.file_name))
                .plus("      ")
                .plus(Constants.getFileName(post.file_name))

            // Counts arrive as strings and are parsed here. A non-numeric string would throw
            // during binding.
            tv_likes.text = withSuffix(post.likes.toLong())
            tv_views.text = withSuffix(post.views.toLong())
            Log.d("fileUrl123", post.online_url)

            mProgressBar.visibility = View.VISIBLE

            download.setOnClickListener {
                getVideoView.getCurrentPosition(post, "download")
            }

            share.setOnClickListener {
                getVideoView.getCurrentPosition(post, "share")
            }

            // The stored list holds post ids. A post counts as liked only when its exact id is
            // present.
            val favoriteList = tinyDB.getListString("likes")
            if (favoriteList.contains(post.id)) {
                likes.setImageResource(R.drawable.side_like_press_button)
                likes.tag = R.drawable.side_like_press_button
            } else {
                likes.setImageResource(R.drawable.side_like_button)
                likes.tag = R.drawable.side_like_button
            }

            // The view tag holds the drawable currently shown, so it tells the like state
            likes.setOnClickListener {
                // A tag that is not the pressed drawable id is treated as "not liked".
                if (likes.tag != R.drawable.side_like_press_button) {
                    getVideoView.getCurrentPosition(post, "likes+")
                    // The count is updated in the adapter's list and parsed as an Int. For
                    // example, "41" becomes "42". TinyDB is not written here, so keeping the
                    // stored like list in step is left to the callback.
                    mVideoItems[position].likes = (post.likes.toInt() + 1).toString()
                    tv_likes.text = mVideoItems[position].likes
                    tv_likes.text = withSuffix(post.likes.toLong())

                    likes.setImageResource(R.drawable.side_like_press_button)
                    likes.tag = R.drawable.side_like_press_button
                } else {
                    // This mirrors the like branch: it sends "likes-" and lowers the count by one,
                    // so "42" goes back to "41".
                    getVideoView.getCurrentPosition(post, "likes-")
                    mVideoItems[position].likes = (post.likes.toInt() - 1).toString()
                    tv_likes.text = mVideoItems[position].likes
                    tv_likes.text = withSuffix(post.likes.toLong())
                    likes.setImageResource(R.drawable.side_like_button)
                    likes.tag = R.drawable.side_like_button
                }
            }




            // The icon is reset to pause on each bind. Only the tap handler and the fade timer
            // change it afterwards.
            playPause.setImageResource(R.drawable.ic_baseline_pause_24)



            // The tap goes to the transparent overlay rather than the icon, because the icon is
            // hidden for most of the time.
            playPauseView.setOnClickListener {
                fadeInFadeOut(playPause)
                getVideoView.getCurrentPosition(post, "playPause")
            }
        }
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // The position stored in the tag lets code that holds only the layout find which item a
        // card shows.
        holder.mainLayout.tag = position
        holder.mProgressBar.visibility = View.VISIBLE
        holder.setVideoData(mVideoItems[position], position)

    }


    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    // Shortens large counts with a metric suffix, e.g. 1500 -> "1.50 k"
    @SuppressLint("DefaultLocale")
    fun withSuffix(count: Long): String {
        // Negative values also return here unchanged, because the suffix lookup needs an exponent
        // of at least 1.
        if (count < 1000) return "" + count
        // The exponent counts powers of 1000. For 2,500,000 the log ratio is about 2.13, so exp =
        // 2, which selects "M" and gives "2.50 M".
        val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
        return String.format(
            "%.2f %c",
            count / 1000.0.pow(exp.toDouble()), "kMGTPE"[exp - 1]
        )
    }

    /**
     * The saved position, window and play flag are kept so a later player could resume from them.
     * A null player is ignored.
     */
    private fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()
        }

    }

    /**
     * Toggles the link in the stored "likes" list. The current list is read again each time, so
     * the field copy is refreshed before it is edited and saved.
     */
    private fun markFavorite(link: String, likes: ImageView) {
        if (tinyDB.getListString("likes").contains(link)) {
            likes.setImageResource(R.drawable.side_like_button)
            favoriteList = tinyDB.getListString("likes")
            favoriteList.remove(link)
            tinyDB.putListString("likes", favoriteList)
        } else {
            likes.setImageResource(R.drawable.side_like_press_button)
            favoriteList = tinyDB.getListString("likes")
            favoriteList.add(link)
            tinyDB.putListString("likes", favoriteList)
        }
    }

    /**
     * The timer ticks every 100 ms for 2 seconds. Each tick keeps the icon visible, and onFinish
     * hides it.
     */
    fun fadeInFadeOut(playPause: ImageView) {
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                playPause.beVisible()
            }

            override fun onFinish() {
                playPause.beGone()
            }
        }.start()
    }

    fun View.beVisible() {
        visibility = View.VISIBLE
    }

    fun View.beGone() {
        visibility = View.GONE
    }

    /**
     * The tag values used in this adapter are "download", "share", "likes+", "likes-" and
     * "playPause".
     */
    interface GetVideoPosition {
        fun getCurrentPosition(link: Post, tag: String)
    }

}
