/*
 * A list of saItem entries that behaves as a plain ArrayList, since each override only forwards to
 * the superclass.
 */
package com.elvovik.snackvideo.fragment

class sa : ArrayList<saItem>(){
    override fun contains(element: saItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    /**
     * Matches by data-class equality, so all six saItem fields must be equal.
     */
    override fun indexOf(element: saItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: saItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: saItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): saItem {
        return super.removeAt(index)
    }
}
