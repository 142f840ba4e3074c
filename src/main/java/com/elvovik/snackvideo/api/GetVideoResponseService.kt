/*
 * Retrofit interface for the server's PHP endpoints that read videos and categories and record
 * watched videos, likes and views. Methods that return Call are run with enqueue or execute. The
 * two methods that return an rx Observable need a Retrofit built with an RxJava call adapter
 * factory.
 */
package com.elvovik.snackvideo.api

import com.elvovik.snackvideo.pojo.CategoryPojo
import com.elvovik.snackvideo.pojo.ResponseVideoPojo
import com.elvovik.snackvideo.pojo.UpdateViewsOrLikes
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface GetVideoResponseService {

    /**
     * Takes no arguments. The relative path is resolved against the base URL of the Retrofit
     * instance that creates this service.
     */
    @GET("read_all_data.php")
    fun getAllVideoResponse(): Call<ResponseVideoPojo>

    /**
     * The RequestBody is sent as given, so the caller chooses its media type and content.
     */
    @POST("getsnakvideostatus.php")
    fun getVideoResponse(@Body requestBody: RequestBody): Call<ResponseVideoPojo>

    /**
     * The map is serialized by the Retrofit converter. With the Gson converter it becomes a JSON
     * object of string keys and values.
     */
    @POST("insert_watched_video_for_all.php")
    fun insertWatchedVideoForAll(@Body requestBody: HashMap<String, String>): Call<UpdateViewsOrLikes>

    @POST("insert_watched_video_for_cat.php")
    fun insertWatchedVideoForCat(@Body requestBody: HashMap<String, String>): Call<UpdateViewsOrLikes>

    //To read unwatched video for all
    @GET("read_unwatched_video_for_all.php")
    fun readUnWatchedVideoResponse(
        @Query("user_id") userId: String

    ): Call<ResponseVideoPojo>

    //To read the category
    @GET("read_category.php")
    fun readCategory(
        @Query("app_package") packageName: String
    ): Call<CategoryPojo>

    /**
     * Uses the same endpoint as readUnWatchedVideoResponse but also sends package and token, and
     * returns an Observable.
     */
    @GET("read_unwatched_video_for_all.php")
    fun readUnWatchedVideoResponseRxJava(
        @Query("user_id") userId: String,
        @Query("package") appPackage: String,
        @Query("token") token: String
    ): Observable<ResponseVideoPojo>

    //For read_unwatched_video_for_cat
    @GET("read_unwatched_video_for_cat.php")
    fun getCatVideoResponse(
        @Query("user_id") userId: String,
        @Query("package") appPackage: String,
        @Query("token") token: String,
        @Query("category_name") categoryName: String
    ): Observable<ResponseVideoPojo>

    /**
     * updateLikes and updateViews take the same string map body and share the UpdateViewsOrLikes
     * response type.
     */
    @POST("update_likes.php")
    fun updateLikes(@Body requestBody: HashMap<String, String>): Call<UpdateViewsOrLikes>

    @POST("update_views.php")
    fun updateViews(@Body requestBody: HashMap<String, String>): Call<UpdateViewsOrLikes>
}
