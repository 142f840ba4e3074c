/*
 * One video entry; its likes and views counts are kept as strings.
 */
package com.elvovik.snackvideo.fragment

data class saItem(
    val download_url: String,
    val file_name: String,
    val id: String,
    val likes: String,
    val online_url: String,
    val views: String
)
