/*
 * Lets an implementer handle a back press through one no-argument callback.
 */
package com.elvovik.snackvideo.interface_

interface OnBackPressed {
     fun onBackPressed()
}
