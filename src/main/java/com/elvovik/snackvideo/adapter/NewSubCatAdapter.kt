/*
 * Shows up to five post thumbnails in a RecyclerView, each loaded from its thumb_url with Glide.
 * onCreateViewHolder captures the parent's Context, which binding and the click handler then
 * reuse. Tapping a thumbnail opens CategoryVideoPlayerActivity with the tapped position and a copy
 * of the whole post list.
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.activity.CategoryVideoPlayerActivity
import com.elvovik.snackvideo.pojo.Post

class NewSubCatAdapter(list: List<Post>) : RecyclerView.Adapter<NewSubCatAdapter.MyViewHolder>() {

    var myList: List<Post> = list

    /**
     * Assigned only in onCreateViewHolder, so a holder must be created before any bind or click
     * touches it.
     */
    lateinit var mContext : Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        this.mContext = parent.context
        val view=LayoutInflater.from(mContext).inflate(R.layout.sub_cat_adapter_layout,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Log.d("thumbUrl",myList.get(position).thumb_url)
        Glide.with(mContext).load(myList.get(position).thumb_url).into(holder.imageView)

        // The extras carry every post, not just the five shown, so the position is an index into
        // the full list.
        holder.imageView.setOnClickListener { view ->
            val myList1 = ArrayList<Post>()
            myList1.addAll(myList)
            mContext.startActivity(Intent(mContext,
                CategoryVideoPlayerActivity::class.java).putExtra("position", position)
                .putParcelableArrayListExtra("data", myList1))
        }

    }

    // Shows at most five items
    override fun getItemCount(): Int {
        // For example, 8 posts give 5 rows and 3 posts give 3.
        if(myList.size>5){
            return 5
        }else{
            return myList.size
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
    }
}
