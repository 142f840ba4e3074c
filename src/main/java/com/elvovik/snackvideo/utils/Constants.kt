package com.elvovik.snackvideo.utils

/**
 * Server settings. baseUrl points at the video server: the replacement in stubs/server on this
 * machine, at its default port.
 */
object Constants {
    var baseUrl = "http://localhost:8765/"

    // The last segment of a path or URL, e.g. ".../videos/comedy_1.mp4" gives "comedy_1.mp4"
    fun getFileName(path: String): String {
        return path.substring(path.lastIndexOf('/') + 1)
    }
}
