/*
 * Binds a list of Post items to video cards in a RecyclerView, showing the title, like and view
 * counts and a fading play/pause icon. Taps on download, share, like and play/pause are not
 * handled here but reported through the GetVideoPosition callback with a string tag.
 * onCreateViewHolder sets mContext and tinyDB, which setVideoData reads to choose the like icon,
 * so a holder must be created before any bind. Like taps change the item's count in mVideoItems
 * and the icon in place.
 */
package com.elvovik.snackvideo.adapter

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

class CatWiseVideosAdapter(videoItems: List<Post>, getView: GetVideoPosition) : RecyclerView.Adapter<CatWiseVideosAdapter.VideoViewHolder>() {

    private var mVideoItems: List<Post> = videoItems
    lateinit var tinyDB: TinyDB
    var favoriteList = ArrayList<String>()
    /**
     * These three fields are written only by releasePlayer and are not read in this class.
     */
    private var playbackPosition: Long = 0
    private var currentWindow = 0
    private var playWhenReady = true
    lateinit var mContext: Context
    /**
     * Receives the tapped post and an action tag: "download", "share", "likes+", "likes-" or
     * "playPause".
     */
    val getVideoView = getView


    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: ConstraintLayout
        var txtTitle: TextView
        var txtDesc: TextView
        var playerView: PlayerView
        var mProgressBar: ProgressBar
        var share: ImageView
        var download: ImageView
        var likes: ImageView
        var tv_likes: TextView
        var tv_views: TextView
        var playPause: ImageView
        var playPauseView: View
        lateinit var player: SimpleExoPlayer
        var resolution: TextView

        init {
            resolution = itemView.findViewById(R.id.res123)
            txtTitle = itemView.findViewById(R.id.txtTitle)
            // A selected TextView is what lets marquee ellipsizing scroll its text.
            txtTitle.isSelected = true
            tv_likes = itemView.findViewById(R.id.tv_likes)
            tv_views = itemView.findViewById(R.id.tv_views)
            txtDesc = itemView.findViewById(R.id.txtDesc)
            mProgressBar = itemView.findViewById(R.id.progressBar)
            mainLayout = itemView.findViewById(R.id.mainLayout)
            download = itemView.findViewById(R.id.download)
            share = itemView.findViewById(R.id.share)
            likes = itemView.findViewById(R.id.likes)
            playPause = itemView.findViewById(R.id.playPause)
            playerView = itemView.findViewById(R.id.playerView)
            playPauseView = itemView.findViewById(R.id.playPauseView)
        }

        fun setVideoData(post: Post, position: Int) {
            fadeInFadeOut(playPause)
            // The file name is repeated four times, separated by runs of spaces.
            txtTitle.text = Constants.getFileName(post.file_name) + "      " + Constants.getFileName(post.file_name) +
                    "       " + Constants.getFileName(post.file_name) + "      " + Constants.getFileName(post.file_name)
            // Counts are parsed from the post's string fields, so non-numeric text throws here.
            tv_likes.text = withSuffix(post.likes.toLong())
            tv_views.text = withSuffix(post.views.toLong())

            val fileUrl = post.online_url
            Log.d("fileUrl123",fileUrl)
            mProgressBar.visibility = View.VISIBLE
            download.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getVideoView.getCurrentPosition(post, "download")
                }
            })

            share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getVideoView.getCurrentPosition(post, "share")
                }
            })

            // The stored "likes" list holds post ids. Each bind sets both the icon and the tag, so
            // a recycled holder never keeps the state of its previous item.
            if (tinyDB.getListString("likes").contains(post.id)) {
                likes.setImageResource(R.drawable.side_like_press_button)
                likes.setTag(R.drawable.side_like_press_button)
            } else {
                likes.setImageResource(R.drawable.side_like_button)
                likes.setTag(R.drawable.side_like_button)
            }

            likes.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The state lives in the view tag because an ImageView cannot report which
                    // drawable it shows. Each bind sets it to the icon shown.
                    if (likes.getTag() != R.drawable.side_like_press_button) {
                        getVideoView.getCurrentPosition(post, "likes+")
                        // post is the same object as mVideoItems[position], so the change persists
                        // across rebinds: "12" becomes "13" and stays so. The label then shows the
                        // raw number, not the withSuffix form.
                        mVideoItems[position].likes = (post.likes.toInt() + 1).toString()
                        tv_likes.text = mVideoItems[position].likes
                        likes.setImageResource(R.drawable.side_like_press_button)
                        likes.setTag(R.drawable.side_like_press_button)
                    } else {
                        getVideoView.getCurrentPosition(post, "likes-")
                        mVideoItems[position].likes = (post.likes.toInt() - 1).toString()
                        tv_likes.text = mVideoItems[position].likes
                        likes.setImageResource(R.drawable.side_like_button)
                        likes.setTag(R.drawable.side_like_button)
                    }
                }
            })

            // Every bind resets the icon to pause, whatever state the shared player is in.
            playPause.setImageResource(R.drawable.ic_baseline_pause_24)
            playPauseView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    fadeInFadeOut(playPause)
                    getVideoView.getCurrentPosition(post, "playPause")
                }
            })
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context
        // A new TinyDB is built for each holder created, all reading the same "likes" key.
        tinyDB = TinyDB(mContext)
        return VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_videos_container, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // The root layout's tag records which adapter position it shows.
        holder.mainLayout.tag = position
        holder.mProgressBar.visibility = View.VISIBLE
        holder.setVideoData(mVideoItems[position], position)

    }


    /**
     * The exponent is the floor of log base 1000. For 1500 that is 1, giving "1.50 k". For
     * 2,500,000 it is 2, giving "2.50 M". Values under 1000 come back unformatted. Even
     * Long.MAX_VALUE gives exponent 6, which stays inside "kMGTPE". String.format uses the default
     * locale, so the decimal separator can vary.
     */
    fun withSuffix(count: Long): String {
        if (count < 1000) return "" + count
        val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
        return String.format("%.2f %c", count / 1000.0.pow(exp.toDouble()), "kMGTPE"[exp - 1])
    }



    /**
     * Saves the play flag, position and window index before releasing, so playback could resume
     * there. A null player leaves all three unchanged.
     */
    private fun releasePlayer(player: SimpleExoPlayer?) {

        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()

        }
    }

    interface GetVideoPosition {
        fun getCurrentPosition(link: Post, tag: String)
    }


    /**
     * Toggles the id in the stored "likes" list and shows the icon for the new state. The list is
     * reread from TinyDB on each call, so favoriteList is only a copy of the last write.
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

    fun fadeInFadeOut(playPause: ImageView) {
        // Keeps the play/pause icon visible for two seconds, then hides it
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                playPause.beVisible()

            }

            override fun onFinish() {
                playPause.beGone()
            }
        }.start()
    }


    /**
     * Declared inside the adapter, so these View extensions can only be called from within it.
     */
    fun View.beVisible() {
        setVisibility(View.VISIBLE)
    }

    fun View.beGone() {
        setVisibility(View.GONE)
    }
}
