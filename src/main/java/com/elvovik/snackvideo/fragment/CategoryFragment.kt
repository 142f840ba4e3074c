/*
 * Shows each of the app's categories with its unwatched videos in one vertical list. Once the view
 * is created and a network is connected, it gets a Firebase instance-ID token, then reads the
 * category list for the app package. It then requests each category's videos one at a time, with
 * count indexing the next category and allDataList collecting the results. When every category is
 * done, or a video request fails, setAdapter shows allDataList in recyclerViewForCat through a
 * NewCategoryAdapter.
 */
package com.elvovik.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.elvovik.mypictamil.R
import com.elvovik.snackvideo.adapter.CategoryAdapter
import com.elvovik.snackvideo.adapter.NewCategoryAdapter
import com.elvovik.snackvideo.api.GetVideoResponseService
import com.elvovik.snackvideo.pojo.AllCatResponse
import com.elvovik.snackvideo.pojo.CategoryPojo
import com.elvovik.snackvideo.pojo.ResponseVideoPojo
import com.elvovik.snackvideo.utils.Constants
import com.elvovik.snackvideo.utils.TinyDB
import kotlinx.android.synthetic.main.fragment_category.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CategoryFragment : Fragment() {

    /**
     * Holds one entry per successful category request, in the order of categoryPojo's posts. It is
     * only ever appended to.
     */
    var allDataList = ArrayList<AllCatResponse>()
    /**
     * Set only in the Firebase success listener, before getCatList runs, so every category request
     * can send it.
     */
    lateinit var token: String  // for get firebase token
    lateinit var progressDialog: ProgressDialog

    lateinit var mContext: Context
    lateinit var tinyDB: TinyDB
    /**
     * Holds the device's ANDROID_ID, sent as the user_id query of each category video request.
     */
    var user_id	:	String = ""

    lateinit var categoryAdapter : CategoryAdapter
    lateinit var categoryPojo : CategoryPojo
    /**
     * Index into categoryPojo.data.posts of the next category to request. It advances only after a
     * successful response.
     */
    var count = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_category, container, false)


        // Built in onCreateView so it already exists when onViewCreated and the network callbacks
        // dismiss it.
        progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Loading...")
        progressDialog.setCancelable(false)

        // Dismissed when there is no network, when the first category response arrives, when the
        // list is shown or when a request fails.
        progressDialog.show()


        user_id = Settings.Secure.getString(activity!!.contentResolver,
            Settings.Secure.ANDROID_ID)


        mContext = activity!!
        //SharedPreferences
        tinyDB = TinyDB(mContext)

        return rootView
    }


    private fun getFirebaseToken(){
        FirebaseApp.initializeApp(activity!!)
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The token arrives asynchronously. If getting it fails, the chain stops: only the dialog
        // is dismissed and no list is shown.
        firebaseInstanceId.instanceId
            .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult?> {
                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                    Log.d("token123", instanceIdResult!!.token)

                    token = instanceIdResult.token


                    //get all category
                    getCatList()


                }
            })
            .addOnFailureListener { e ->
                progressDialog.dismiss()
            }

    }

    /**
     * Returns true only when there is an active network and it reports connected. A network that
     * is still connecting counts as none.
     */
    private fun isNetworkAvailable() : Boolean{
        val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //for check the network
        if (isNetworkAvailable()){

            //get the token
            getFirebaseToken()

        } else{
            progressDialog.dismiss()
            Toast.makeText(activity, "No network", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getCatList(){

        // This Retrofit has no call adapter factory, so only Call-returning methods such as
        // readCategory can be used from it.
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val getVideoResponseService = retrofit.create(GetVideoResponseService::class.java)

        //To get app package
        val packageName = resources.getString(R.string.getAppPackage)

        getVideoResponseService.readCategory(packageName).enqueue(object: Callback<CategoryPojo>{
            override fun onResponse(call: Call<CategoryPojo>, response: Response<CategoryPojo>) {
                Log.d("res456", response.body().toString())

                // Assigned before getAllCatResponse, which reads its posts on every step. An error
                // status has no body and ends like a failed request.
                categoryPojo = response.body() ?: return onFailure(call, Throwable(response.message()))

                getAllCatResponse()


            }

            override fun onFailure(call: Call<CategoryPojo>, t: Throwable) {
                Log.d("res456", t.toString())
                progressDialog.dismiss()
            }
        })
    }

    private lateinit var subscription: Subscription

    private fun getAllCatResponse(){

        // Base case of the chain. For example, with 3 categories, indices 0, 1 and 2 are
        // requested, and setAdapter runs once count reaches 3. With no categories, it runs at
        // once.
        if (count < categoryPojo.data.posts.size){

            val catName = categoryPojo.data.posts[count].category_name

            // Needs the RxJava call adapter so that getCatVideoResponse can return an Observable.
            // It is rebuilt for each category.
            val retrofit = Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val getVideoResponseService = retrofit.create(GetVideoResponseService::class.java)

            // subscribeOn(io) runs the request off the main thread. observeOn(mainThread) brings
            // onNext and onError back to the main thread, where the dialog and views are touched.
            // Only the latest subscription is kept.
            subscription = getVideoResponseService.getCatVideoResponse(user_id,
                resources.getString(R.string.getAppPackage), token, catName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseVideoPojo> {
                    // An error ends the chain here: count stays the same, no further category is
                    // requested and the categories loaded so far are shown.
                    override fun onError(e: Throwable?) {
                        Log.d("res4567", e.toString())
                        setAdapter()

                    }

                    override fun onNext(response: ResponseVideoPojo?) {

                        // The dialog closes at the first category's result, so later categories
                        // load while the screen is usable.
                        progressDialog.dismiss()

                        Log.d("res456", response!!.data.posts.getOrNull(0)?.file_name.toString())


                        // Reads the category name at the current count, so this must run before
                        // count is incremented.
                        val allCatResponse = AllCatResponse(categoryPojo.data.posts[count].category_name, response.data.posts)

                        allDataList.add(allCatResponse)

                        count += 1

                        // The next category is requested only from here, so categories load
                        // strictly one after another.
                        getAllCatResponse()

                    }

                    override fun onCompleted() {

                    }

                })


        } else{

            setAdapter()
        }



    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard is needed because subscription is lateinit and is set only once a category
        // request starts. Unsubscribing stops pending callbacks that would reach the destroyed
        // view.
        if (::subscription.isInitialized) subscription.unsubscribe()
    }

    private fun setAdapter(){
        progressDialog.dismiss()

        Log.d("res456", "response.body()!!.data.posts[0].file_name")


        // The GetCategoryPosition callback is empty, so any getCurrentPosition call from the
        // adapter has no effect.
        val categoryAdapter = NewCategoryAdapter(allDataList, object : NewCategoryAdapter.GetCategoryPosition
        {
            override fun getCurrentPosition(link: String, tag: String) {

            }
        })

        // recyclerViewForCat is a synthetic reference into fragment_category, so this needs the
        // fragment's view to still exist.
        recyclerViewForCat.layoutManager = LinearLayoutManager(activity)
        recyclerViewForCat.adapter=categoryAdapter

    }


}
