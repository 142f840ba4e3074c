/*
 * Holds a mutable reference to a list of Post entries.
 */
package com.elvovik.snackvideo.pojo

data class Data(
    var posts: List<Post>
)
