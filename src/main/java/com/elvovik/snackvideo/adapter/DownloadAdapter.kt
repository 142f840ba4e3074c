/*
 * Plays video files in a RecyclerView, one file per row. onCreateViewHolder inflates the row and
 * also sets the shared context and TinyDB fields. onBindViewHolder passes the file's absolute path
 * to setVideoData. That method wires the row so the video starts as soon as it is prepared, a tap
 * toggles play and pause with a short-lived icon, and share or delete taps go to the
 * GetVideoPosition callback tagged "share" or "delete". markFavorite toggles a path in the TinyDB
 * list stored under "favorite".
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.TinyDB
import java.io.File

class DownloadAdapter(private val mVideoItems: List<File>, val getVideoView: GetVideoPosition) :
    RecyclerView.Adapter<DownloadAdapter.VideoViewHolder>() {

    lateinit var mContext: Context
    lateinit var tinyDB: TinyDB
    /**
     * Holds the last list read from TinyDB in markFavorite; TinyDB stays the stored copy.
     */
    var favoriteList = ArrayList<String>()
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mVideoView: VideoView
        var txtTitle: TextView
        var txtDesc: TextView
        var mainLayout: ConstraintLayout
        var share: ImageView
        var playPause: ImageView
        var delete: ImageView
        fun setVideoData(post: String) {
            // The file name appears twice, joined by a run of spaces.
            txtTitle.text = Constants.getFileName(post) + "        " + Constants.getFileName(post)
            mVideoView.setVideoPath(post)
            // Playback starts once the media is prepared, so every bound row plays without a tap.
            mVideoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    mVideoView.start()
                }

            })
            // The callback gets the absolute path plus a tag naming the action. The receiver tells
            // share from delete only by that tag.
            share.setOnClickListener {
                getVideoView.getCurrentPosition(post, "share")
            }
            delete.setOnClickListener {
                getVideoView.getCurrentPosition(post, "delete")
            }

            // The icon resets to pause because playback starts on its own, which also clears a
            // play icon left on a recycled holder.
            playPause.setImageResource(R.drawable.ic_baseline_pause_24)

            mVideoView.setOnClickListener {
                fadeInFadeOut(playPause)
                // The toggle depends on the live playing state, not on which icon is showing.
                if (mVideoView.isPlaying) {
                    mVideoView.pause()
                    playPause.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                } else {
                    mVideoView.start()
                    playPause.setImageResource(R.drawable.ic_baseline_pause_24)
                }
            }
        }

        init {
            mVideoView = itemView.findViewById(R.id.videoView)
            txtTitle = itemView.findViewById(R.id.txtTitle)
            txtDesc = itemView.findViewById(R.id.txtDesc)
            mainLayout = itemView.findViewById(R.id.mainLayout)
            share = itemView.findViewById(R.id.share)
            playPause = itemView.findViewById(R.id.playPause)
            delete = itemView.findViewById(R.id.delete)
            // Marking the title selected lets it scroll when the layout sets marquee ellipsizing.
            txtTitle.isSelected = true
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context
        // tinyDB is only set here, so markFavorite needs at least one holder created first or the
        // lateinit access throws.
        tinyDB = TinyDB(parent.context)
        return VideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_videos_container_for_download, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // The row's adapter position is stored as the layout's tag.
        holder.mainLayout.tag = position

        val post = mVideoItems.get(position).absolutePath
        holder.setVideoData(post)

    }

    // Shows the play/pause icon for two seconds, then hides it again
    fun fadeInFadeOut(playPause: ImageView) {

        // The timer ticks every 100 ms for 2000 ms, about 20 ticks, and each tick keeps the icon
        // visible. Every tap starts its own timer.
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

    // Adds the link to the stored favorites, or removes it if already there
    private fun markFavorite(link:String, tag:String){
        // Example: with stored favorites ["a", "b"], link "a" is found, removed and ["b"] is
        // written back. Link "c" would be appended instead.
        if (tinyDB.getListString("favorite").contains(link)){
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.remove(link)
            tinyDB.putListString("favorite",favoriteList)
        }else{
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.add(link)
            tinyDB.putListString("favorite",favoriteList)
        }
    }

    /**
     * Implemented by the host to handle row actions for a file path and an action tag.
     */
    interface GetVideoPosition {
        fun getCurrentPosition(link: String, tag: String)
    }

}
