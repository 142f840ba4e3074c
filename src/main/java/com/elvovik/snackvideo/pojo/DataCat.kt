/*
 * Holds a read-only reference to a list of PostCat entries.
 */
package com.elvovik.snackvideo.pojo

data class DataCat(
    val posts: List<PostCat>
)
