/*
 * Wraps a DataCat payload together with a message string.
 */
package com.elvovik.snackvideo.pojo

data class CategoryPojo(
    val data: DataCat,
    val message: String
)
