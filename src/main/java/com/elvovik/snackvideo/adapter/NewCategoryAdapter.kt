/*
 * Shows one row per category response. Each row has a heading made from the category title, a
 * horizontal list of its posts through NewSubCatAdapter, and a see-all link that opens
 * CategoryVideoPlayerActivity with all of the category's posts, starting at position 0.
 */
package com.elvovik.snackvideo.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.activity.CategoryVideoPlayerActivity
import com.elvovik.snackvideo.pojo.AllCatResponse
import com.elvovik.snackvideo.pojo.Post
import com.elvovik.snackvideo.utils.TinyDB

class NewCategoryAdapter(
    videoItems: List<AllCatResponse>,
    getView: GetCategoryPosition,
) : RecyclerView.Adapter<NewCategoryAdapter.MyViewHolder>() {
    private val mVideoItems: List<AllCatResponse> = videoItems
    lateinit var tinyDB: TinyDB
    lateinit var videoAdapter: SubCatAdapter
    lateinit var mContext: Context
    val getVideoView: GetCategoryPosition = getView

    fun beVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun beGone(view: View) {
        view.visibility = View.GONE
    }

    /**
     * mContext is set here for onBindViewHolder, which needs it for the layout manager and the
     * see-all intent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        return MyViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.category_adapter_layout,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Strip the common prefix from the category title
        holder.catName.text = mVideoItems[position].title.replace("Acme_Tamil_Snack_video_","")
        // If the title is the fixed prefix followed by Comedy, the heading reads "#Comedy Videos".
        // A title without the prefix keeps its full text.
        holder.catName.text = "#" + holder.catName.text + " Videos"
        val myList = mVideoItems[position].myList
        val adapter = NewSubCatAdapter(myList)
        Log.d("res4567", mVideoItems[position].title)

        // Each bind gives the inner list a fresh layout manager and adapter, so a recycled row
        // never keeps the previous category's posts.
        holder.listViewHorizontal.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        holder.listViewHorizontal.adapter = adapter

        // The posts are copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type, which also means Post must be Parcelable.
        var array = ArrayList<Post>()
        array.addAll(mVideoItems[position].myList)

        holder.seeAll.setOnClickListener {
            mContext.startActivity(
                Intent(mContext,
                    CategoryVideoPlayerActivity::class.java).putExtra("position", 0)
                    .putParcelableArrayListExtra("data", (array))
            )
        }

    }


    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    /**
     * The id is just the position (row 3 has id 3), so ids follow positions rather than
     * categories.
     */
    override fun getItemId(position: Int): Long {
        return (position).toLong()
    }

    interface GetCategoryPosition {
        fun getCurrentPosition(link: String, tag: String)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var catName: TextView = itemView.findViewById(R.id.catName)
        var listViewHorizontal: RecyclerView = itemView.findViewById(R.id.listViewHorizontal)
        var seeAll: TextView = itemView.findViewById(R.id.seeAll)
    }

}
