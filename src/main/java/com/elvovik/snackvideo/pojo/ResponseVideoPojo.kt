package com.elvovik.snackvideo.pojo

/**
 * The video server's answer to the unwatched-video reads: the posts under data.
 */
data class ResponseVideoPojo(
    val data: Data
)
