/*
 * Pairs a title with the list of Post entries grouped under it.
 */
package com.elvovik.snackvideo.pojo

data class AllCatResponse(
    val title: String,
    val myList:List<Post>
)
