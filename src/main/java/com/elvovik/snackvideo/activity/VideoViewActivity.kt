/*
 * Plays the video file named by the "path" intent extra in a loop, with a seek bar and time label
 * kept in sync. A runnable on the handler refreshes them every 100 ms while the video plays. The
 * play/pause button, the prepared listener and the completion listener restart that polling, and
 * pausing removes it. The delete button opens a confirmation dialog that removes the file and
 * closes the screen. The share button sends the file through a FileProvider URI.
 */
package com.elvovik.snackvideo.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.elvovik.mypictamil.R

import kotlinx.android.synthetic.main.activity_video_view.*

import java.io.File
import java.text.ParseException
import java.util.concurrent.TimeUnit

class VideoViewActivity : AppCompatActivity() {
    /**
     * The duration in milliseconds becomes seekBar.max, so the bar's progress equals the playback
     * position in ms.
     */
    var duration=0
    var currentProgress=0
    var isVideoPause=false
    var path=""
    var handler = Handler()
    lateinit var dialog: Dialog
    override fun onResume() {
        super.onResume()
        // Read on every resume and throws if the extra is missing; the video path and both
        // listeners are set again each time.
        path=intent.getStringExtra("path")!!
        videoView.setVideoPath(path)
        videoView.setOnPreparedListener {
            Log.d("duration123",it.duration.toString())
            duration=it.duration
            seekBar.max=duration
            videoView.start()
            // Polling starts only after preparation, when currentPosition and duration are valid.
            handler.postDelayed(seekRunnable, 100)
        }
        // Playback has stopped at completion, so the runnable ended its loop; it must be posted
        // again after restarting.
        videoView.setOnCompletionListener {
            videoView.seekTo(0)
            videoView.start()
            handler.postDelayed(seekRunnable, 100)

        }



    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)



        playPause.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                    if(videoView.isPlaying)
                    {
                        isVideoPause=true
                        videoView.pause()
                        // Removing the callback stops the seek bar updates while paused.
                        handler.removeCallbacks(seekRunnable)

                        playPause.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                    }
                    else{
                        handler.postDelayed(seekRunnable, 100)
                        videoView.start()
                        playPause.setImageResource(R.drawable.ic_baseline_pause_24)
                    }
            }
        })
        seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set by seekRunnable arrives with fromUser false, so only drags seek the
                // video, avoiding a feedback loop.
                if (fromUser) {
                    currentProgress=progress
                    videoView.seekTo(progress)
                    currentDuration.text = formatTimeUnit(progress.toLong())
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                delete()
            }
        })
        share.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                share()
            }
        })

        back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               finish()
            }
        })
    }



    /**
     * Reposts itself only while the video is playing. Once playback stops it ends, which is why
     * every start path posts it again.
     */
    var seekRunnable: Runnable = object : Runnable {
        override fun run() {
            if(videoView!=null && videoView.isPlaying) {
                var currrentPosition = videoView.currentPosition
                seekBar.setProgress(currrentPosition)
                currentDuration.text = formatTimeUnit(currrentPosition.toLong())
                handler.postDelayed(this, 100)
            }
        }
    }



    @Throws(ParseException::class)
    fun formatTimeUnit(millis: Long): String {
        // Minutes are not capped at 60. For example, 125000 ms gives 2 minutes and 125 − 120 = 5
        // seconds, so "02:05", and 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    fun delete(){
        dialog=Dialog(this)
        dialog.setContentView(R.layout.delete_dialog)
        dialog.show()
        var no=dialog.findViewById<Button>(R.id.no)
        var yes=dialog.findViewById<Button>(R.id.yes)
        var alert=dialog.findViewById<TextView>(R.id.alert)
        alert.text="Do you want to delete this image?"
        no.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               dialog.dismiss()
            }
        })
        yes.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var file = File(path)
                // If the file is already gone, nothing happens and the dialog stays open.
                if (file.exists()) {
                    var result = file.delete()
                    // A successful delete closes the player. A failure only closes the dialog.
                    if (result)
                    {
                        finish()
                    }
                    else
                    {
                        dialog.cancel()
                    }
                }
            }
        })

    }

    fun share(){
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"
        // getUriForFile throws IllegalArgumentException unless a FileProvider is registered under
        // this authority with a path covering the file.
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                applicationContext,
                packageName + ".provider",
                File(path)
            )
        )
        startActivity(Intent.createChooser(intent, "Share"))
    }
}
