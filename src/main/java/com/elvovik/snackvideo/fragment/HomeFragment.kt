/*
 * Shows a pager of server-supplied videos and plays the selected page's HLS stream through one
 * ExoPlayer at a time. The view setup checks connectivity and gets a Firebase instance ID token.
 * Only after that does it request unwatched videos, using the device ANDROID_ID, the app package
 * string and the token. Each page selection tears down the previous player, binds a new one to
 * that page's PlayerView, and sends view-count and watched-video requests. Adapter callbacks pass
 * download, share, like and play/pause actions back by tag string. The blocking progress dialog
 * covers the initial load and downloads, and is dismissed on every outcome.
 */
package com.elvovik.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.net.Uri

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DebugTextViewHelper
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.adapter.VideosAdapter
import com.elvovik.snackvideo.api.GetVideoResponseService
import com.elvovik.snackvideo.pojo.Post
import com.elvovik.snackvideo.pojo.ResponseVideoPojo
import com.elvovik.snackvideo.pojo.UpdateViewsOrLikes
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.FileUtils
import com.elvovik.snackvideo.utils.TinyDB

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeFragment : Fragment() {

    /**
     * Shown non-cancellable from onCreateView and dismissed on any of these: no network, token
     * failure, response error, response success, download completion or download error.
     */
    lateinit var progressDialog: ProgressDialog
    lateinit var videoAdapter: VideosAdapter
    /**
     * Taken from the host activity with a non-null assertion in onCreateView, so the fragment must
     * be attached when its view is created.
     */
    lateinit var mContext: Context
    /**
     * Stays empty until onViewCreated stores the ANDROID_ID, and is sent as the user identifier in
     * the video and watched-video requests.
     */
    var user_id = ""
    /**
     * Assigned only in the Firebase success callback, which runs before getResponse reads it.
     */
    lateinit var token: String
    var category_package = "XStatus_Funny"
    /**
     * Working copy that markFavorite replaces with a fresh read from TinyDB before every change.
     */
    var favoriteList: ArrayList<String> = ArrayList()

    /**
     * Initialized only when getResponse runs after a token arrives, which is why onDestroyView
     * checks isInitialized first.
     */
    private lateinit var subscription: Subscription

    var tmpList: ArrayList<String> = ArrayList()
    /**
     * At most one live instance: each page selection releases the current one before creating a
     * replacement.
     */
    var player: SimpleExoPlayer? = null
    private var debugViewHelper: DebugTextViewHelper? = null

    /**
     * These three record the state of the most recently released player, written by releasePlayer.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0

    /**
     * Reassigned on every page selection; a page must have been selected before playPauseVideo
     * runs, or this lateinit access throws.
     */
    lateinit var playPause: ImageView

    lateinit var tinyDB: TinyDB

    /**
     * Inflates the layout and immediately blocks the UI with the progress dialog until the first
     * load path ends.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = (inflater.inflate(R.layout.fragment_home, container, false))

        progressDialog = ProgressDialog(getActivity())
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        mContext = getActivity()!!
        tinyDB = TinyDB(mContext)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tmpList.add("http://media.example/Data/bnsyhcgdmgeweweew/M3U8/main.m3u8")
        tmpList.add("http://media.example/Data/bnsyhcgdmgeweweew/Video2/main.m3u8")

        // Without a network the dialog is dismissed and nothing is loaded; this fragment has no
        // retry.
        if (isNetworkAvailable()) {
            getFirebaseToken()
        } else {
            progressDialog.dismiss()
            Toast.makeText(getActivity(), "No network", Toast.LENGTH_SHORT).show()
        }

        // Assigned after the token request starts; the success listener runs later on the main
        // thread, so getResponse still sees this ID.
        val androidId = Settings.Secure.getString(
                getActivity()!!.contentResolver,
                Settings.Secure.ANDROID_ID
        )
        user_id = androidId
    }

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
                getActivity()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * FirebaseApp is initialized before getInstance so the instance ID lookup has an app to use.
     */
    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(getActivity()!!)

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnSuccessListener(object: OnSuccessListener<InstanceIdResult> {
            // The token is stored before getResponse is called because getResponse sends it with
            // the request; a null result throws here.
            override fun onSuccess(result: InstanceIdResult?) {
                Log.d("token123", "token received")
                token = result!!.token
                getResponse()
            }
        }).addOnFailureListener(object: OnFailureListener {
            // On failure only the dialog is dismissed, so the pager stays empty.
            override fun onFailure(e: Exception) {
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Saves a post as file_name plus ".mp4" under the FileUtils root directory, for example
     * "clip1" becomes "<root>/clip1.mp4". The tag decides what happens once the file is present:
     * "share" opens the share chooser and "download" only reports. Both tags reach here from the
     * adapter callback in getResponse.
     */
    fun downloadVideo(post: Post, tag: String) {
        Log.d("papath123", FileUtils.getRootDirPath(mContext).absolutePath)
        // Rejects any file name that would resolve outside the root directory before any download
        // or share happens.
        if (!isInsideDir(FileUtils.getRootDirPath(mContext), post.file_name + ".mp4")) {
            Log.d("error123", "invalid file name")
            return
        }
        var file_path = FileUtils.getRootDirPath(mContext).absolutePath + "/" + post.file_name + ".mp4"
        // An existing file is never downloaded again; only a missing one starts a PRDownloader
        // request.
        if (!File(file_path).exists()) {
            PRDownloader.download(
                    post.download_url,
                    FileUtils.getRootDirPath(mContext).absolutePath,
                    post.file_name + ".mp4"
            )
                    .build()
                    .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                        override fun onStartOrResume() {
                            progressDialog.show()
                        }
                    })
                    .setOnPauseListener(object : OnPauseListener {
                        override fun onPause() {
                        }
                    })
                    .setOnCancelListener(object : OnCancelListener {
                        override fun onCancel() {}
                    })
                    .setOnProgressListener(object : OnProgressListener {
                        override fun onProgress(progress: Progress) {
                        }
                    })
                    .start(object : OnDownloadListener {
                        // The share path here is built from Constants.getFileName of the download
                        // URL, not from file_name as in the already-downloaded branch.
                        override fun onDownloadComplete() {
                            progressDialog.dismiss()
                            Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT).show()

                            if (tag.equals("share")) {
                                share(
                                        FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                                                post.download_url
                                        )
                                )
                            }
                        }

                        // Errors only close the dialog and log the response code; the tag's action
                        // is not performed.
                        override fun onError(error: com.downloader.Error?) {
                            progressDialog.dismiss()
                            Log.d("error123", error!!.responseCode.toString())
                        }
                    })
        } else {
            // Reached when the file already exists: "download" just tells the user, while "share"
            // shares the existing file directly.
            if (tag.equals("download")) {
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT).show()
            }

            if (tag.equals("share")) {
                share(
                        FileUtils.getRootDirPath(mContext).absolutePath + "/" + post.file_name + ".mp4"
                )
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check. For example, with base
     * /data/app/files and name "../x.mp4", the target /data/app/x.mp4 does not start with
     * "/data/app/files/", so the result is false. Appending the separator stops a sibling such as
     * /data/app/files2 from passing. It also rejects a name that resolves to the base itself.
     */
    private fun isInsideDir(dir: File, name: String): Boolean {
        val base = dir.canonicalFile
        val target = File(base, name).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Wraps the file in a FileProvider URI with authority packageName plus ".provider".
     * getUriForFile throws IllegalArgumentException when the path is outside the provider's
     * configured paths.
     */
    fun share(path: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.setType("video/*")
        sharingIntent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                mContext,
                mContext.packageName + ".provider", File(path)
        )
        )
        startActivity(Intent.createChooser(sharingIntent, "Share"))
    }

    private fun getResponse() {
        Log.d("device_id123", user_id)

        // A new Retrofit client with the RxJava call adapter is built on every call.
        val apiInterfaceGetVideo = Retrofit.Builder().baseUrl(Constants.baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(
                        GetVideoResponseService::class.java
                )

        // The request runs on the IO scheduler and delivers results on the main thread, because
        // the callbacks touch views and the dialog.
        subscription =
                apiInterfaceGetVideo.readUnWatchedVideoResponseRxJava(
                        user_id,
                        resources.getString(R.string.getAppPackage),
                        token
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<ResponseVideoPojo> {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable) {
                                Log.d("res123", e.toString())
                                progressDialog.dismiss()
                            }

                            // Builds the adapter from the returned posts, attaches it to the pager
                            // and wires page selection to playback. The posts list captured here
                            // is what later page callbacks index by position.
                            override fun onNext(t: ResponseVideoPojo?) {
                                progressDialog.dismiss()
                                Log.d("res123", t!!.data.posts.getOrNull(0)?.online_url.toString())
                                Log.d("res123", t.data.posts.size.toString())

                                videoAdapter = VideosAdapter(
                                        t.data.posts,
                                        object : VideosAdapter.GetVideoPosition {
                                            // Routes adapter actions by exact tag: "download" and
                                            // "share" both go to downloadVideo with the tag passed
                                            // along, "likes+" and "likes-" change likes,
                                            // "playPause" toggles playback, and any other tag is
                                            // ignored.
                                            override fun getCurrentPosition(
                                                    link: Post,
                                                    tag: String
                                            ) {
                                                if (tag.equals("download")) {
                                                    downloadVideo(link, tag)
                                                }

                                                if (tag.equals("share")) {
                                                    downloadVideo(link, tag)
                                                }

                                                if (tag.equals("likes+")) {
                                                    updateLikes(link)
                                                }

                                                if (tag.equals("likes-")) {
                                                    decrementLikes(link)
                                                }

                                                if (tag.equals("playPause")) {
                                                    playPauseVideo()
                                                }
                                            }
                                        })

                                if (videoAdapter != null) {
                                    requireView().findViewById<ViewPager2>(R.id.viewPagerVideos).adapter =
                                            videoAdapter
                                }

                                requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                                        .registerOnPageChangeCallback(object :
                                                ViewPager2.OnPageChangeCallback() {
                                            // Looks up the page view by a tag equal to its
                                            // position, so the adapter must tag item views with
                                            // their Integer position and the view must already
                                            // exist.
                                            override fun onPageSelected(position: Int) {
                                                super.onPageSelected(position)
                                                val view = requireView().findViewById<ViewPager2>(
                                                        R.id.viewPagerVideos
                                                ).findViewWithTag<View>(position)
                                                val pb = view.findViewById<ProgressBar>(R.id.progressBar)
                                                var res = view.findViewById<TextView>(R.id.res123)

                                                playPause = view.findViewById(R.id.playPause)

                                                val playerView = view.findViewById<PlayerView>(R.id.playerView)
                                                Log.d("pageSelected", position.toString())

                                                // The spinner stays visible until the new player
                                                // reports a state other than buffering.
                                                pb.visibility = View.VISIBLE

                                                // The old player is released before a new one is
                                                // created so only one player holds decoders at a
                                                // time.
                                                if (player != null) {
                                                    releasePlayer(player)
                                                }

                                                pausePlayer()

                                                player = ExoPlayerFactory.newSimpleInstance(mContext, DefaultRenderersFactory(mContext), DefaultTrackSelector(), DefaultLoadControl())
                                                // loop the current video
                                                player!!.repeatMode = Player.REPEAT_MODE_ONE
                                                // playWhenReady is set before prepare, so playback
                                                // starts as soon as the stream is ready.
                                                startPlayer()

                                                playerView.setPlayer(player)

                                                val dataSourceFactory = DefaultDataSourceFactory(mContext,
                                                        Util.getUserAgent(mContext, "RecyclerView VideoPlayer"))

                                                // A post with a null online_url gets a player that
                                                // is never prepared, so the page stays idle.
                                                if (t.data.posts[position].online_url != null) {
                                                    val hlsMediaSource: MediaSource = HlsMediaSource.Factory(dataSourceFactory)
                                                        .createMediaSource(Uri.parse(t.data.posts[position].online_url))


                                                    if (player != null) {
                                                        player!!.prepare(hlsMediaSource)
                                                        player!!.playWhenReady = true
                                                    }
                                                }

                                                // The spinner is shown only in STATE_BUFFERING;
                                                // ready, ended and idle states all hide it.
                                                player!!.addListener(object: Player.EventListener{
                                                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                                                        if(playbackState == Player.STATE_BUFFERING) {
                                                            pb.visibility = View.VISIBLE
                                                        } else {
                                                            pb.visibility = View.INVISIBLE
                                                        }
                                                    }
                                                })

                                                // Tapping the video surface only pauses; resuming
                                                // goes through the adapter's "playPause" action.
                                                playerView.setOnClickListener(object: View.OnClickListener{
                                                    override fun onClick(v: View?) {
                                                        player!!.playWhenReady = false
                                                    }
                                                })

                                                // Every selection, including returning to an
                                                // already-seen page, sends a view increment and a
                                                // watched-video record.
                                                updateViews(t.data.posts[position])
                                                insert_watched_video(t.data.posts[position])

                                                // The previous debug helper is stopped before a new
                                                // one is bound to the new player and this page's
                                                // TextView.
                                                debugViewHelper?.stop()
                                                debugViewHelper = DebugTextViewHelper(player!!, res)
                                                debugViewHelper!!.start()
                                            }
                                        })
                            }
                        })
    }

    /**
     * Records that this user watched the post; the response and any failure are ignored.
     */
    fun insert_watched_video(post: Post) {
        val map = HashMap<String, String>()
        map["user_id"] = user_id
        map["video_id"] = post.id.toString()

        Retrofit.Builder().baseUrl(Constants.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(GetVideoResponseService::class.java).insertWatchedVideoForAll(map).enqueue(object: Callback<UpdateViewsOrLikes> {
                    override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<UpdateViewsOrLikes>, response: Response<UpdateViewsOrLikes>) {

                    }

                })
    }

    /**
     * The new count is worked out on the device: views "41" sends 42. A non-integer views value
     * makes parseInt throw NumberFormatException.
     */
    fun updateViews(post: Post) {
        val map = HashMap<String, String>()
        map["id"] = post.id.toString()
        val views = Integer.parseInt(post.views.toString()) + 1
        map["views"] = views.toString()

        Retrofit.Builder().baseUrl(Constants.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(GetVideoResponseService::class.java).updateViews(map).enqueue(object: Callback<UpdateViewsOrLikes> {
                    override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<UpdateViewsOrLikes>, response: Response<UpdateViewsOrLikes>) {

                    }

                })
    }

    /**
     * Sends the absolute value likes minus one through the same updateLikes call used for
     * increments: likes 10 sends 9.
     */
    fun decrementLikes(post: Post) {
        val map = HashMap<String, String>()
        map["id"] = post.id
        val likes = Integer.parseInt(post.likes.toString()) - 1
        map["likes"] = likes.toString()

        Retrofit.Builder().baseUrl(Constants.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(GetVideoResponseService::class.java).updateLikes(map).enqueue(object: Callback<UpdateViewsOrLikes> {
                    override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<UpdateViewsOrLikes>, response: Response<UpdateViewsOrLikes>) {

                    }

                })
    }

    /**
     * Sends likes plus one as an absolute value. The local Post is not changed, so liking the same
     * post twice with likes 10 sends 11 both times.
     */
    fun updateLikes(post: Post) {
        val map = HashMap<String, String>()
        map["id"] = post.id
        val likes = Integer.parseInt(post.likes.toString()) + 1
        map["likes"] = likes.toString()

        Retrofit.Builder().baseUrl(Constants.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(GetVideoResponseService::class.java).updateLikes(map).enqueue(object: Callback<UpdateViewsOrLikes> {
                    override fun onFailure(call: Call<UpdateViewsOrLikes>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<UpdateViewsOrLikes>, response: Response<UpdateViewsOrLikes>) {

                    }

                })
    }

    /**
     * The icon shows the next action: while playing it switches to the play icon and pauses,
     * otherwise it shows pause and resumes.
     */
    fun playPauseVideo() {
        if (isPlaying()) {
            playPause.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            player!!.playWhenReady = false;
        } else {
            playPause.setImageResource(R.drawable.ic_baseline_pause_24);
            player!!.playWhenReady = true
        }
    }

    /**
     * Buffering with playWhenReady set counts as playing; a missing, idle or ended player does
     * not.
     */
    private fun isPlaying(): Boolean {
        return (player != null
                && player!!.getPlaybackState() != Player.STATE_ENDED
                && player!!.getPlaybackState() != Player.STATE_IDLE
                && player!!.getPlayWhenReady())
    }

    /**
     * Pauses the current player while the fragment is not in the foreground, and onResume resumes
     * the same instance.
     */
    public override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    public override fun onResume() {
        super.onResume()

        startPlayer()
    }

    /**
     * Unsubscribing keeps a late response from reaching onNext after the view is gone, where
     * requireView would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (::subscription.isInitialized) subscription.unsubscribe()
    }

    /**
     * The player outlives the view and is released only when the fragment itself is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            releasePlayer(player)
        }
    }

    fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
        }
    }

    fun startPlayer() {
        if (player != null) {
            player!!.playWhenReady = true
        }
    }

    /**
     * Saves play state, position and window index into the fields before releasing. The player
     * field itself is not cleared here.
     */
    fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()
        }
    }

    /**
     * Toggles a link in the TinyDB "favorite" list: with [a, b] stored, link a leaves [b], and
     * link c gives [a, b, c].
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

    /**
     * Always returns false and does no back handling here.
     */
    fun onBackPressed(): Boolean {
        return false
    }
}
