package com.elvovik.snackvideo.pojo

/**
 * One category of read_category.php.
 */
data class PostCat(
    val category_name: String
)
