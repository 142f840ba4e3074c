/*
 * Shows a thumbnail for each given file, which Glide loads from the file's absolute path. Tapping
 * a thumbnail opens VideoViewActivity for that file.
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.activity.VideoViewActivity

import java.io.File

class GetVideoAdapter(list: List<File>) : RecyclerView.Adapter<GetVideoAdapter.MyViewHolder>() {
    var myList: List<File> = list
    lateinit var mContext: Context

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.image)
    }

    /**
     * mContext is captured here for onBindViewHolder, which RecyclerView calls only after a holder
     * exists.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        return MyViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.screenshot_adapter_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return myList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(mContext).load(myList[position].absolutePath).into(holder.image)
        holder.image.setOnClickListener {
            // The file's absolute path is the only extra, under the key "path".
            mContext.startActivity(
                Intent(mContext, VideoViewActivity::class.java)
                    .putExtra("path", myList[position].absolutePath)
            )
        }
    }

}
