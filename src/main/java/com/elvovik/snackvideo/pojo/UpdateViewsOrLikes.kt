package com.elvovik.snackvideo.pojo

/**
 * The video server's answer to an update or a watched-video record.
 */
data class UpdateViewsOrLikes(
    val message: String
)
