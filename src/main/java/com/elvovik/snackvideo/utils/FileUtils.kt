package com.elvovik.snackvideo.utils

import android.content.Context
import android.os.Environment
import com.elvovik.mypictamil.R
import java.io.File

/**
 * The download folder, <external storage>/<app_name>, which the Download tab lists.
 */
object FileUtils {
    fun getRootDirPath(context: Context): File {
        return File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
    }

    fun makeRootDir(context: Context) {
        getRootDirPath(context).mkdirs()
    }
}
