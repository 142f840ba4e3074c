/*
 * Two string fields with no behaviour beyond data-class equality and copying.
 */
package com.elvovik.snackvideo.pojo

data class CatNamePojo(
    val mokalvani: String,
    val dekhadvani: String
)
