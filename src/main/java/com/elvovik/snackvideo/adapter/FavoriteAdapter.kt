/*
 * Shows a list of video links, one per row, with a title built from each link's file name.
 * Download, share and play/pause taps go to the GetVideoPosition callback given at construction,
 * along with the link and a tag naming the action. onCreateViewHolder sets mContext and tinyDB, so
 * anything that uses them, markFavorite included, needs a view holder to have been created first.
 * markFavorite toggles a link in the list that TinyDB stores under "favorite".
 */
package com.elvovik.snackvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.TinyDB

class FavoriteAdapter(
    videoItems: List<String>,
    getView: GetVideoPosition,
) : RecyclerView.Adapter<FavoriteAdapter.VideoViewHolder>() {
    private val mVideoItems: List<String> = videoItems
    lateinit var mContext: Context
    val getVideoView: GetVideoPosition = getView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context;
        // TinyDB needs a Context, and the adapter has none until a parent view exists;
        // markFavorite reads this field.
        tinyDB = TinyDB(parent.context)
        return VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_videos_container,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Stores the bound position as the layout's tag, and rebinding a recycled holder
        // overwrites it.
        holder.mainLayout.tag = position
        holder.mProgressBar.visibility = View.VISIBLE
        holder.setVideoData(mVideoItems[position])

    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        var mProgressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var mainLayout: ConstraintLayout = itemView.findViewById(R.id.mainLayout)
        var download: ImageView = itemView.findViewById(R.id.download)
        var share: ImageView = itemView.findViewById(R.id.share)
        var playPause: ImageView = itemView.findViewById(R.id.playPause)
        var playPauseView: View = itemView.findViewById(R.id.playPauseView)


        /**
         * A TextView must be selected to run a marquee when its layout sets one up.
         */
        init {
            txtTitle.isSelected = true
        }

        @SuppressLint("SetTextI18n")
        fun setVideoData(post: String) {

            // The file name appears four times with runs of spaces between: if the name is X, the
            // title reads X, six spaces, X, seven spaces, X, six spaces, X.
            txtTitle.text = Constants.getFileName(post) + "      " +
                    Constants.getFileName(post) + "       " +
                    Constants.getFileName(post) + "      " +
                    Constants.getFileName(post)

            mProgressBar.visibility = View.VISIBLE
            // Each button reports the same link with its own tag ("download", "share" or
            // "playPause"), and the callback decides what happens.
            download.setOnClickListener {
                getVideoView.getCurrentPosition(post, "download")
            }
            share.setOnClickListener {
                getVideoView.getCurrentPosition(post, "share")
            }
            // Every bind resets the icon to pause, whatever a recycled holder showed before.
            playPause.setImageResource(R.drawable.ic_baseline_pause_24)
            playPauseView.setOnClickListener {
                fadeInFadeOut(playPause)
                getVideoView.getCurrentPosition(post, "playPause")
            }

        }

    }

    /**
     * The first tick fires at start, so the icon appears at once. Ticks every 100 ms keep it
     * visible, and after 2000 ms onFinish hides it. Repeated taps start overlapping timers, so the
     * icon stays up until the last one finishes, apart from a hide of at most 100 ms when an
     * earlier timer ends.
     */
    fun fadeInFadeOut(playPause: ImageView) {
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                beVisible(playPause)

            }

            override fun onFinish() {
                beGone(playPause)
            }
        }.start()
    }

    fun beVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun beGone(view: View) {
        view.visibility = View.GONE
    }

    /**
     * link is the item's string and tag names the tapped control.
     */
    interface GetVideoPosition {
        fun getCurrentPosition(link: String, tag: String)
    }

    /**
     * Toggles a link: one already in the "favorite" list is removed, otherwise it is appended, and
     * the whole list is written back. With ["a","b"] stored, toggling "a" stores ["b"], and
     * toggling "c" stores ["a","b","c"].
     */
    private fun markFavorite(link: String, tag: String) {
        if (tinyDB.getListString("favorite").contains(link)) {
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.remove(link)
            tinyDB.putListString("favorite", favoriteList)
        } else {
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.add(link)
            tinyDB.putListString("favorite", favoriteList)
        }

    }

    lateinit var tinyDB: TinyDB
    /**
     * Holds the list markFavorite last read and wrote, replaced on each call.
     */
    var favoriteList: ArrayList<String> = ArrayList()

}
