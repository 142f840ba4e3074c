/*
 * Shows each category in a list row, with the category title in a text view and that category's
 * items handed to a horizontal RecyclerView through a NewSubCatAdapter. The base list calls
 * getCount and getItem for its size and rows, and getView fills each row.
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.pojo.AllCatResponse
import com.elvovik.snackvideo.utils.TinyDB

/**
 * Rows are indexed straight into mVideoItems, so row position and list index always match.
 */
class CategoryAdapter(private val mVideoItems: List<AllCatResponse>, val getVideoView: GetCategoryPosition) :
    BaseAdapter() {

    override fun getCount(): Int {
        return mVideoItems.size
    }

    override fun getItem(position: Int): Any {
        return mVideoItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    lateinit var videoAdapter: SubCatAdapter
    lateinit var mContext: Context
    lateinit var tinyDB: TinyDB
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The parent is force-unwrapped, so a null parent throws here.
        mContext = parent!!.context
        // A recycled convertView is reused as is; otherwise the row layout is inflated without a
        // parent.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.category_adapter_layout, null)
        val catName = view.findViewById<TextView>(R.id.catName)
        val listViewHorizontal = view.findViewById<RecyclerView>(R.id.listViewHorizontal)

        catName.text = mVideoItems[position].title
        // A fresh adapter is built on every getView call, including for recycled rows, so the
        // horizontal list always shows the current category's myList.
        var newSubCatAdapter = NewSubCatAdapter(mVideoItems[position].myList)
        Log.d("res4567", mVideoItems[position].title)
        listViewHorizontal.adapter = newSubCatAdapter
        return view
    }

    fun View.beVisible() {
        visibility = View.VISIBLE
    }

    fun View.beGone() {
        visibility = View.GONE
    }

    interface GetCategoryPosition {
        fun getCurrentPosition(link: String, tag: String)
    }
}
