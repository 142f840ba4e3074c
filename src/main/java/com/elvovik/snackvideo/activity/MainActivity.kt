/*
 * Hosts a screen whose container swaps between home, category and download fragments, chosen by
 * three buttons. fragmentNumber records which one is showing and drives onBackPressed: from home
 * it leaves for PSI_MainActivity, and from any other tab it returns to home. On creation it asks
 * for storage permission. It creates the root directory through FileUtils once access is granted.
 * A banner ad is built and loaded only when PSI_Splash.isFromPlayStore is set, and onDestroy
 * releases it.
 */
package com.elvovik.snackvideo.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.ayoubfletcher.consentsdk.ConsentSDK
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.elvovik.mypictamil.PSI_MainActivity
import com.elvovik.mypictamil.PSI_Splash
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.fragment.CategoryFragment
import com.elvovik.snackvideo.fragment.DownloadFragment
import com.elvovik.snackvideo.fragment.HomeFragment
import com.elvovik.snackvideo.utils.FileUtils
import com.elvovik.snackvideo.utils.SdkHelper

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Created only by loadAdaptiveBanner, so it stays null when no banner is shown; onDestroy uses
    // a safe call for that reason.
    private var adView1: AdView? = null
    var adContainerView: FrameLayout? = null

    // Request code that onRequestPermissionsResult matches before acting on the grant results.
    val PERMISSION_REQUESTS = 24
    private var mStoragePermissionGranted = false
    // 0 is home, 1 is category and 2 is download; the tab click handlers set it and onBackPressed
    // reads it.
    var fragmentNumber:Int =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        checkPermissions()

        // When the flag is false, no ad view is created and the container stays empty.
        if (PSI_Splash.isFromPlayStore) {
            loadAdaptiveBanner()
        }
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // Only this initial transaction and the one in onBackPressed add a "home" back stack
            // entry; the tab clicks below do not.
            fragmentTransaction.addToBackStack("home")
            fragmentTransaction.replace(R.id.container, HomeFragment())
            fragmentTransaction.commit()



        // Each tab click builds a fresh fragment instance and replaces the container without a
        // back stack entry.
        home.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragmentNumber=0
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container, HomeFragment())
                fragmentTransaction.commit()
            }
        })
        search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragmentNumber=1
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container, CategoryFragment())
                fragmentTransaction.commit()
            }
        })
        download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragmentNumber=2
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()

                fragmentTransaction.replace(R.id.container, DownloadFragment())
                fragmentTransaction.commit()
            }
        })

    }



    private fun checkPermissions() {
        // When this check is false, neither the request nor makeRootDir happens here.
        if (SdkHelper.isMarshmallowPlus()) {
            mStoragePermissionGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (!mStoragePermissionGranted) {
                val PERMISSIONS_STORAGE = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                // The result arrives later in onRequestPermissionsResult, which creates the
                // directory if access was granted.
                requestPermissions(
                    PERMISSIONS_STORAGE, PERMISSION_REQUESTS
                )
            } else {
                // Access is already held, so the directory can be created right away.
                FileUtils.makeRootDir(this)
            }
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUESTS) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.makeRootDir(this)
            }
        }
    }
    override fun onBackPressed() {

        // super.onBackPressed is not called, so back presses never pop the fragment back stack.
        if(fragmentNumber==0)
        {
            val intent=Intent(this,PSI_MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        else
        {

            fragmentNumber=0
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.addToBackStack("home")
            fragmentTransaction.replace(R.id.container, HomeFragment())
            fragmentTransaction.commit()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        adView1?.destroy()
    }

    private fun loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container)
        adView1 = AdView(this)
        // The ad unit id comes from a string resource and must be set before loadAd.
        adView1!!.adUnitId = getString(R.string.stutus_snacky_banner)
        adContainerView?.addView(adView1)
        adView1!!.setAdSize(adSize)
        adView1!!.loadAd(ConsentSDK.getAdRequest(this))
    }
    private val adSize: AdSize
        get() {
            val display: Display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels: Float = outMetrics.widthPixels.toFloat()
            val density: Float = outMetrics.density
            // Converts the screen width to dp for the adaptive size. For example, 1080 px at
            // density 2.75 gives 392.7, truncated to 392.
            val adWidth: Int = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }



}
