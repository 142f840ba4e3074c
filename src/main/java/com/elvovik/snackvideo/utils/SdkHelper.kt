package com.elvovik.snackvideo.utils

import android.os.Build

object SdkHelper {
    // Runtime permissions start with Marshmallow
    fun isMarshmallowPlus(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
