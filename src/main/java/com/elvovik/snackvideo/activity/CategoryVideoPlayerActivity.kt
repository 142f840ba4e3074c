/*
 * Plays a swipeable list of HLS videos passed in through the intent, one ExoPlayer at a time, and
 * reports views, watches and likes to a backend through Retrofit. onCreate reads the list and the
 * start index, then asks Firebase for an instance ID. Only when that request finishes, whether it
 * succeeds or fails, is the ViewPager2 adapter installed. Each time a page settles, the previous
 * player is released and a new looping player is built, bound to that page's views and prepared
 * with its URL. Adapter callbacks route download, share, like and play/pause actions by string
 * tag, and lifecycle callbacks pause, resume and finally release the single shared player field.
 */
package com.elvovik.snackvideo.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DebugTextViewHelper
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.adapter.VideosAdapter
import com.elvovik.snackvideo.api.GetVideoResponseService
import com.elvovik.snackvideo.pojo.Post
import com.elvovik.snackvideo.pojo.UpdateViewsOrLikes
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.FileUtils
import com.elvovik.snackvideo.utils.TinyDB

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_category_video_player.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Subscription

class CategoryVideoPlayerActivity : AppCompatActivity() {

    lateinit var tinyDB: TinyDB
    lateinit var mContext: Context
    lateinit var videoAdapter: VideosAdapter
    lateinit var playPause: ImageView
    lateinit var progressDialog: ProgressDialog

    var category_package = "XStatus_Funny"
    var startPosition: Int = 0
    var favoriteList = ArrayList<String>()
    var tmpList = ArrayList<String>()
    var dataList = ArrayList<Post>()
    var user_id = ""
    var player: SimpleExoPlayer? = null
    /**
     * Index of the page whose video was last started; -1 means none yet, so the first settled page
     * always differs from it and starts playback.
     */
    private var playingPosition = -1
    private var debugViewHelper: DebugTextViewHelper? = null
    private var subscription: Subscription? = null
    /**
     * Set only in the Firebase success listener; if that request fails it stays uninitialized, and
     * any read throws UninitializedPropertyAccessException.
     */
    lateinit var token: String
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_video_player)

        mContext = this
        progressDialog = ProgressDialog(mContext).apply {
            setMessage("Downloading...")
            setCancelable(false)
        }

        getFirebaseToken()
        user_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Without a "position" extra the pager opens at page 0; without a "data" list the !!
        // throws and the activity crashes here.
        startPosition = intent.getIntExtra("position", 0)
        dataList = intent.getParcelableArrayListExtra<Post>("data")!!
    }

    /**
     * Playback setup waits for the asynchronous instance-ID task, so the pager stays empty until
     * one of the two listeners runs playVideoFromIntent.
     */
    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(applicationContext!!)

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnSuccessListener { instanceIdResult: InstanceIdResult? ->
                token = instanceIdResult!!.token
                playVideoFromIntent()
            }.addOnFailureListener { playVideoFromIntent() }
    }

    /**
     * Downloads a post's video to the app's root directory as file_name.mp4, unless a file with
     * that name already exists. The tag "share" opens the share sheet afterwards, and "download"
     * shows a toast when the file is already there.
     */
    fun downloadVideo(post: Post, tag: String) {
        if (!File("${FileUtils.getRootDirPath(mContext).absolutePath}/${post.file_name}.mp4").exists()) {
            PRDownloader.download(
                post.download_url,
                FileUtils.getRootDirPath(mContext).absolutePath,
                "${post.file_name}.mp4"
            )
                .build()
                .setOnStartOrResumeListener { progressDialog.show() }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT).show()
                        if (tag == "share")
                            // On a fresh download the path for sharing is built from
                            // Constants.getFileName of the download URL, while the existence check
                            // above uses post.file_name.
                            share("${FileUtils.getRootDirPath(mContext).absolutePath}/${Constants.getFileName(post.download_url)}")
                    }

                    fun onError(error: Error?) {}
                    override fun onError(error: com.downloader.Error?) {
                        progressDialog.dismiss()
                    }
                })
        } else {
            if (tag == "download")
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT).show()
            if (tag == "share") {
                share("${FileUtils.getRootDirPath(mContext).absolutePath}/${post.file_name}.mp4")
            }
        }
    }

    /**
     * The authority packageName + ".provider" must match a FileProvider declared for this app, and
     * the file must lie under one of its configured paths, or getUriForFile throws
     * IllegalArgumentException.
     */
    fun share(path: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(mContext, mContext.packageName + ".provider", File(path))
        )
        startActivity(Intent.createChooser(share, "Share"))
    }

    /**
     * Builds the adapter with a callback that dispatches on the tag string. "download" and "share"
     * both go through downloadVideo, which branches on the tag again; unknown tags are ignored.
     */
    private fun playVideoFromIntent() {
        videoAdapter = VideosAdapter(
            dataList,
            object : VideosAdapter.GetVideoPosition {
                override fun getCurrentPosition(link: Post, tag: String) {
                    if (tag == "download") {
                        downloadVideo(link, tag)
                    }
                    if (tag == "share") {
                        downloadVideo(link, tag)
                    }
                    if (tag == "likes+") {
                        updateLikes(link)
                    }
                    if (tag == "likes-") {
                        decrementLikes(link)
                    }
                    if (tag == "playPause") {
                        playPauseVideo()
                    }
                }


            }
        )

        viewPagerVideos.adapter = videoAdapter
        // smoothScroll is false, so the pager jumps straight to the requested page without
        // animating through the pages before it.
        viewPagerVideos.setCurrentItem(startPosition, false)

        viewPagerVideos.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Playback is not started here; it starts from onPageScrolled once the page has
            // settled.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                Log.d("pageSelected123", position.toString())
                // Called many times per swipe; a page plays once, when it has settled.
                if (positionOffsetPixels == 0 && position != playingPosition) {
                    playingPosition = position
                    playVideoOnline(position)
                }
            }

        })

    }

    /**
     * Needs the page view to carry its Int position as the view tag. If no view has that tag, view
     * is null and the findViewById call below throws.
     */
    private fun playVideoOnline(position: Int) {
        val view = viewPagerVideos.findViewWithTag<View>(position)
        val bar: ProgressBar = view.findViewById(R.id.progressBar)
        var resolution = view.findViewById<TextView>(R.id.res123)
        // Kept in a field so playPauseVideo swaps the icon on the page that is currently playing;
        // a toggle before any page has played throws because the field is lateinit.
        playPause = view.findViewById(R.id.playPause)
        val playerView = view.findViewById<PlayerView>(R.id.playerView)

        Log.d("pageSelected", position.toString())

        bar.visibility = View.VISIBLE

        val trackSel = DefaultTrackSelector()

        // Only one player exists at a time, so the previous page's player is released before a new
        // one is made.
        if (player != null) {
            releasePlayer(player!!)
        }

        pausePlayer()
        val renderersFactory = DefaultRenderersFactory(mContext)
        val loadControl = DefaultLoadControl()

        player = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSel, loadControl)
        // REPEAT_MODE_ONE loops the current clip instead of ending.
        player!!.repeatMode = Player.REPEAT_MODE_ONE

        // playWhenReady is set before prepare, so playback starts as soon as enough media has
        // loaded.
        startPlayer()
        playerView.player = player

        val userAgent = Util.getUserAgent(mContext, "RecyclerView VideoPlayer")
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(mContext, userAgent)

        val hlsUrl = dataList[position].online_url
        // When online_url is null nothing is prepared and the player stays idle, but the view and
        // watch reports below are still sent.
        hlsUrl?.let {
            val mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(it))

            if (player != null) {
                player!!.prepare(mediaSource)
                player!!.playWhenReady = true
            }
        }

        player!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The spinner is shown only while buffering and hidden in the idle, ready and
                // ended states.
                if (playbackState == Player.STATE_BUFFERING)
                    bar.visibility = View.VISIBLE
                else
                    bar.visibility = View.INVISIBLE
            }
        })

        playerView.setOnClickListener {
            player!!.playWhenReady = false
        }


        // Both reports run on every settle onto a new page, including returning to one that was
        // seen before.
        updateViews(dataList[position])
        insert_watched_video(dataList[position])

        // Stops the helper bound to the old player before a new one starts writing debug text into
        // this page's res123 view.
        debugViewHelper?.stop()
        debugViewHelper = DebugTextViewHelper(player!!, resolution)
        debugViewHelper!!.start()
    }


    private fun getResponse() {
        Log.d("device_id123", user_id)
        val service = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(GetVideoResponseService::class.java)
    }

    /**
     * Sends user_id (the device's ANDROID_ID), the post id and the category name as a form-style
     * map; the response and any failure are ignored.
     */
    private fun insert_watched_video(post: Post) {
        val services = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(GetVideoResponseService::class.java)

        val hashMap = HashMap<String, String>()
        hashMap["user_id"] = user_id
        hashMap["video_id"] = post.id.toString()
        hashMap["cat_name"] = post.cat_name.toString()

        services.insertWatchedVideoForCat(hashMap).enqueue(object : Callback<UpdateViewsOrLikes> {
            override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<UpdateViewsOrLikes>,
                response: Response<UpdateViewsOrLikes>
            ) {
            }
        })
    }

    /**
     * Sends an absolute view count rather than an increment: views "41" is sent as "42". The Post
     * in dataList is not changed, so every visit sends "42". Integer.parseInt throws
     * NumberFormatException if views is null or not a decimal integer.
     */
    private fun updateViews(post: Post) {
        val services = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(GetVideoResponseService::class.java)

        val hashMap = HashMap<String, String>()
        hashMap["id"] = post.id.toString()
        hashMap["views"] = (Integer.parseInt(post.views) + 1).toString()

        services.updateViews(hashMap).enqueue(object : Callback<UpdateViewsOrLikes> {
            override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<UpdateViewsOrLikes>,
                response: Response<UpdateViewsOrLikes>
            ) {

            }
        })
    }

    /**
     * Sends the stored like count minus one as the new absolute value; likes "10" is sent as "9".
     * The local Post keeps "10".
     */
    private fun decrementLikes(post: Post) {
        val services = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(GetVideoResponseService::class.java)

        val hashMap = HashMap<String, String>()
        hashMap["id"] = post.id
        hashMap["likes"] = (Integer.parseInt(post.likes) - 1).toString()

        services.updateLikes(hashMap).enqueue(object : Callback<UpdateViewsOrLikes> {
            override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<UpdateViewsOrLikes>,
                response: Response<UpdateViewsOrLikes>
            ) {

            }
        })
    }

    /**
     * Sends the stored like count plus one, so likes "10" is sent as "11"; the local Post is
     * unchanged and results are ignored.
     */
    private fun updateLikes(post: Post) {
        val services = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(GetVideoResponseService::class.java)

        val hashMap = HashMap<String, String>()
        hashMap["id"] = post.id
        hashMap["likes"] = (Integer.parseInt(post.likes) + 1).toString()

        services.updateLikes(hashMap).enqueue(object : Callback<UpdateViewsOrLikes> {
            override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<UpdateViewsOrLikes>,
                response: Response<UpdateViewsOrLikes>
            ) {

            }
        })
    }

    /**
     * Sets the icon to the action the next tap will perform (play while playing, pause while
     * paused) and flips playWhenReady. The !! throws if no page has played yet.
     */
    private fun playPauseVideo() {
        if (isPlaying()) {
            playPause.setImageResource(R.drawable.ic_baseline_play_arrow_24)
            player!!.playWhenReady = false
        } else {
            playPause.setImageResource(R.drawable.ic_baseline_pause_24)
            player!!.playWhenReady = true
        }
    }

    /**
     * Buffering counts as playing; only a missing player, the ENDED or IDLE state, or
     * playWhenReady false make this false.
     */
    private fun isPlaying(): Boolean {
        return player != null && player!!.playbackState != Player.STATE_ENDED && player!!.playbackState != Player.STATE_IDLE && player!!.playWhenReady
    }

    /**
     * Pauses without releasing, so the same player and its buffered position resume in onResume.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        startPlayer()
    }

    /**
     * Releases only the current player; earlier ones were already released in playVideoOnline.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            releasePlayer(player!!)
        }
    }

    private fun pausePlayer() {
        player?.playWhenReady = false
    }

    private fun startPlayer() {
        player?.playWhenReady = true
    }

    /**
     * Records play-when-ready, position and window index into the activity fields before release,
     * since a released player cannot be queried again.
     */
    private fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()
        }
    }
}
