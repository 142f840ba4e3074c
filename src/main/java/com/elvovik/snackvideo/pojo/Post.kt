/*
 * Holds one video's URLs, names, id and counts as mutable strings and makes it Parcelable, so a
 * Post can be written to a Parcel and rebuilt through CREATOR.
 */
package com.elvovik.snackvideo.pojo

import android.os.Parcel
import android.os.Parcelable

data class Post(
    var download_url: String,
    var thumb_url: String,
    var file_name: String,
    var cat_name: String,
    var id: String,
    var likes: String,
    var online_url: String,
    var views: String
):Parcelable{
   override fun describeContents(): Int {
      return  0
    }

    /**
     * The flags are ignored, and reordering these writes without matching createFromParcel would
     * shift every field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(download_url)
        parcel.writeString(thumb_url)
        parcel.writeString(file_name)
        parcel.writeString(cat_name)
        parcel.writeString(id)
        parcel.writeString(likes)
        parcel.writeString(online_url)
        parcel.writeString(views)

    }

    class Creator : Parcelable.Creator<Post> {
        // Fields are read back in the order writeToParcel wrote them
        override fun createFromParcel(parcel: Parcel): Post {
            // Each !! throws NullPointerException if a string read back is null.
            return Post(parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = Creator()
    }
}
