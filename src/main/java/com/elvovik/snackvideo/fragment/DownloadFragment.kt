/*
 * Lists the downloaded .mp4 files from the app's root download directory, newest first, both in a
 * three-column grid and in a ViewPager2 of playable videos. Each resume rescans the directory into
 * the shared fileArrayList, builds both adapters over that list, and wires the pager. Pager pages
 * report actions as a link plus a tag string, which are routed to download, share or delete.
 * Sharing goes through downloadVideo, so a missing file is fetched first and shared once it
 * completes. onCreateView must run first, because every other method depends on mContext and
 * progressDialog.
 */
package com.elvovik.snackvideo.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.downloader.OnDownloadListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.adapter.DownloadAdapter
import com.elvovik.snackvideo.adapter.GetVideoAdapter
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DownloadFragment : Fragment() {
    /**
     * The same list instance is cleared and refilled by getDownloadedFiles, then passed to both
     * GetVideoAdapter and DownloadAdapter.
     */
    var fileArrayList: ArrayList<File> = ArrayList()
    lateinit var videoGridAdapter: GetVideoAdapter
    lateinit var dialog: Dialog
    lateinit var progressDialog: ProgressDialog
    lateinit var downloadAdapter: DownloadAdapter
    lateinit var mContext: Context


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Takes the context from the parent container, so a null container makes the non-null
        // assertion throw.
        mContext = container!!.context
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        // The dialog is non-cancelable, so it stays up from download start until
        // onDownloadComplete or onError dismisses it.
        progressDialog = ProgressDialog(mContext)
        progressDialog.setMessage("Downloading...")
        progressDialog.setCancelable(false)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Rescanning on every resume picks up files added or removed while the fragment was in the
        // background.
        getAllDownloadedVideo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setDownloadPager() {
        downloadAdapter =
            DownloadAdapter(fileArrayList, object : DownloadAdapter.GetVideoPosition {
                // Both "download" and "share" go to downloadVideo, which uses the tag to choose
                // between a toast and a share after the file exists; unknown tags do nothing.
                override fun getCurrentPosition(link: String, tag: String) {
                    if(tag=="download")
                        downloadVideo(link, tag)
                    if(tag=="share")
                        downloadVideo(link, tag)
                    if(tag=="delete")
                        delete(link)
                    if(tag=="favorite")
                        markFavorite(link,tag)


                }
            })
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
        viewPager.adapter = downloadAdapter
        requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Finds the selected page by looking up a view whose tag equals the Int
                    // position, which relies on the adapter tagging each page root that way.
                    val view = requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                        .findViewWithTag<View>(position)
                    val videoView = view.findViewById<VideoView>(R.id.videoView)
                    // Loop the video of the selected page
                    videoView.setOnCompletionListener {
                        it.start()
                    }
                }
            })

    }

    private fun markFavorite(link: String, tag: String) {

    }

    fun delete(path: String){
        // A new dialog is built on every call and stored in the dialog field, which the button
        // listeners below close.
        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()

        val no=dialog.findViewById<Button>(R.id.no)
        val yes=dialog.findViewById<Button>(R.id.yes)
        no.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
              dialog.dismiss()
            }

        })
        yes.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
              // The list is refreshed only after a successful delete, by calling onResume directly
              // to rescan. A failed delete just closes the dialog, and a path that no longer
              // exists leaves the dialog open.
              val file=File(path)
                if(file.exists()){
                    if(file.delete()){
                        dialog.cancel()
                        onResume()
                    }else{
                        dialog.cancel()
                    }
                }
            }

        })

    }

    fun downloadVideo(url: String, tag: String) {
        // The same root directory and file name are passed to PRDownloader, so this existence
        // check matches the file the download writes.
        val filepath = FileUtils.getRootDirPath((mContext)).absolutePath + "/" + Constants.getFileName(
            url
        )
        val file = File(filepath)
        if (!file.exists()) {
            PRDownloader.download(
                url,
                FileUtils.getRootDirPath(mContext).absolutePath,
                Constants.getFileName(url)
            )
                .build()
                .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                    // Runs on both a fresh start and a resume, so the blocking dialog reappears if
                    // a paused download continues.
                    override fun onStartOrResume() {
                        progressDialog.show()
                    }
                })
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT)
                            .show()
                        // The shared path is rebuilt the same way as filepath, so it points at the
                        // file just written.
                        if (tag == "share") {
                            share(
                                FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                                    url
                                )
                            )
                        }


                    }

                    fun onError(error: Error?) {

                    }

                    // A failed download only closes the progress dialog and shows no message.
                    override fun onError(error: com.downloader.Error?) {
                        progressDialog.dismiss()
                    }

                })
        } else {
            // When the file already exists there is no network call. "download" only shows a
            // toast, and "share" shares the local copy at once.
            if (tag == "download")
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT)
                    .show()

            if (tag == "share") {
                share(
                    FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                        url
                    )
                )
            }

        }
    }

    fun share(path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"

        // The authority is the package name plus ".provider", and FileProvider.getUriForFile
        // throws unless a provider with that authority covers the file's directory.
        val uri = FileProvider.getUriForFile(
            mContext,
            mContext.packageName + ".provider",
            File(path)
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(shareIntent, "Share"))

    }


    fun getDownloadedFiles() {
        // Clearing first keeps repeated scans from adding duplicates. A missing directory, or a
        // null result from listFiles, leaves the list empty.
        fileArrayList.clear()
        val directory = FileUtils.getRootDirPath(mContext)

        if (directory.exists()) {
            val files = directory.listFiles()
            if (files != null) {
                for (file in files) {
                    Log.d("ext123", file.extension)
                    // The extension comparison is case-sensitive, so a file named "clip.MP4" is
                    // skipped.
                    if (file.extension == "mp4")
                        fileArrayList.add(file)

                }
            }
        }
    }

    /**
     * The work runs on the Main dispatcher because it touches views, so the directory scan also
     * runs on the main thread. Each call starts a fresh scope.
     */
    fun getAllDownloadedVideo(): Job = CoroutineScope(Dispatchers.Main).launch {
        getDownloadedFiles()
        // Newest files first
        java.util.Collections.sort(fileArrayList, object : Comparator<File?> {
            override fun compare(o1: File?, o2: File?): Int {
                val l1: Long = o1!!.lastModified()
                val l2: Long = o2!!.lastModified()
                // Larger timestamps sort first: with l1 = 200 and l2 = 100, the result is -1, so
                // o1 comes before o2.
                return if (l2 < l1) -1 else if (l2 == l1) 0 else 1
            }
        })
        videoGridAdapter = GetVideoAdapter(fileArrayList)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.videoRecyclerView)

        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).adapter =
            videoGridAdapter
        // The pager is set up after sorting, so its pages follow the same newest-first order as
        // the grid.
        setDownloadPager()

    }



}
