/*
 * Feeds up to five post thumbnails into an AdapterView through BaseAdapter, using the same item
 * layout and Glide loading as the RecyclerView version, with no click handling here. Each getView
 * call takes its Context from the parent and reuses the passed-in view when there is one.
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.pojo.Post

class SubCatAdapter (list: List<Post>) : BaseAdapter() {

    var myList: List<Post> = list

    lateinit var mContext : Context

    // Shows at most five items
    override fun getCount(): Int {
        if (myList.size>5){
            return 5
        }
        else{
            return myList.size
        }
    }

    /**
     * Looks up the full list, so indexes beyond the five counted still resolve.
     */
    override fun getItem(position: Int): Any {
        return myList.get(position)
    }

    /**
     * The id is just the position, so it changes if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup?): View {
        // Needs a non-null parent and refreshes the Context on every call.
        this.mContext = viewGroup!!.context
        var cView = view
        // A recycled view is reused and only a null one is inflated.
        if (cView==null){
            cView = LayoutInflater.from(mContext).inflate(R.layout.sub_cat_adapter_layout, viewGroup, false)
        }

        Log.d("thumb123",myList.get(position).thumb_url)

        val imageView = cView!!.findViewById<ImageView>(R.id.imageView)



        Glide.with(mContext).load(myList.get(position).thumb_url).into(imageView)

        return cView
    }

}
