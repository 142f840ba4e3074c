/*
 * Shows an exit confirmation screen where the yes button or the ok text closes every activity in
 * this task's affinity, while no returns to the previous screen. When PSI_Splash.isFromPlayStore
 * is set, a native ad is shown, reusing the ad held in PSI_MainActivity if there is one and
 * otherwise loading a new one. When online, a background task fetches promoted app packages and
 * names, drops those already installed, and stores the rest in the static Java_Grid_Utils lists.
 * SimpleAdapter reads those shared lists at call time to fill a single-row grid whose width is
 * stretched to fit every item.
 */
package com.elvovik.mypictamil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elvovik.onlineicon.Java_AppStatusBanner;
import com.elvovik.onlineicon.Java_ConstantsBanner;
import com.elvovik.onlineicon.Java_Grid_Utils;
import com.elvovik.onlineicon.Java_Request_clickcounter;
import com.elvovik.onlineicon.Java_URLsearchBanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitActivity extends Activity {

    ImageView yes;
    ImageView no;
    List<String> bglist;
    Bitmap OrientationImage;
    ArrayList<String> imgList;
    Uri selectedImageUri;
    TextView text;
    Context ctx;

    public static final int RESULT_FROM_PIP_CAMERA = 1;
    public static final int RESULT_FROM_PIP_GALLERY = 2;
    public static final int RESULT_FROM_INSTA_CAMERA = 3;
    public static final int RESULT_FROM_INSTA_GALLERY = 4;
    public static File mFileTemp;

    ImageView Gallery;
    ImageView camera;
    ImageView my_pip;

    LinearLayout llEditor;
    boolean from_pip;

    /**
     * Rebuilt each time the grid is filled; it holds no data of its own and reads the
     * Java_Grid_Utils lists on every call.
     */
    SimpleAdapter adapter;
    ImageLoader imageLoader;

    private FrameLayout flNativeAds;
    private UnifiedNativeAdView nativeAdView;
    /**
     * Every ad delivered by loadNativeAds is added here so onDestroy can destroy it; the ad reused
     * from PSI_MainActivity is never added.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;

    /**
     * imgLoader is set by initImageLoader and imgoptions by the SimpleAdapter constructor, and
     * getView uses both, so initImageLoader must run before any grid row is drawn.
     */
    ImageLoader imgLoader;
    DisplayImageOptions imgoptions;
    RelativeLayout add_scroll;
    GridView gridViewapps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_exit);

        text = findViewById(R.id.ivok);
        PSI_Help.FS(ExitActivity.this);
        // Records the current display size in the static PSI_Help fields, overwriting any earlier
        // value.
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;
        // Tapping the ok text does the same as the yes button: it ends this activity and every
        // activity below it with the same affinity.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitActivity.this.finishAffinity();
            }
        });
        PSI_Help.setSize(text, 480, 104, true);

        flNativeAds = findViewById(R.id.flNativeAds);
        // The ad container starts hidden and becomes visible only once an ad is ready to fill it.
        flNativeAds.setVisibility(View.GONE);

        // Native ads are set up only under this flag; otherwise the container stays hidden for the
        // life of the screen.
        if (PSI_Splash.isFromPlayStore) {
            initNativeAdvanceAds();
        }

        add_scroll = findViewById(R.id.add_scroll);
        add_scroll.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridViewapps);
        Java_AppStatusBanner appStatus = Java_AppStatusBanner.getInstance(this);
        // The promoted-apps row is shown only when Java_AppStatusBanner reports a connection;
        // offline, it stays hidden and a short toast asks for internet.
        if (appStatus.isOnline(this)) {
            add_scroll.setVisibility(View.VISIBLE);
            try {

                initImageLoader(this);
                // Java_Grid_Utils.load is static, so it outlives this activity. On the first visit
                // the lists are fetched; on later visits the grid is filled at once from the lists
                // kept by an earlier fetch.
                if (!Java_Grid_Utils.load) {
                    new GetImagebennerIcon().execute();
                    Java_Grid_Utils.load = true;
                } else {
                    // One column per package keeps every item on a single row, which
                    // setDynamicWidth then widens to fit.
                    gridViewapps.setNumColumns(Java_Grid_Utils.packArr.size());
                    adapter = new SimpleAdapter();
                    gridViewapps.setAdapter(adapter);
                    setDynamicWidth(gridViewapps);
                }
                // Runs after either branch, so even when stored lists were shown, a fresh fetch
                // starts and, if it finds at least one app, replaces the lists and rebuilds the
                // grid.
                new GetImagebennerIcon().execute();
            } catch (Exception e) {
            }
        } else {
            add_scroll.setVisibility(View.GONE);
            Toast.makeText(ExitActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }

        // finishAffinity closes this activity and all activities below it with its affinity, so
        // the app leaves the foreground.
        yes = findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitActivity.this.finishAffinity();
            }
        });

        no = findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to whatever started it.
                finish();
            }
        });
        // Must run after yes and no are looked up, because setLayout sets their layout params
        // directly.
        setLayout();
    }

    /**
     * Sets the grid width to item width times item count so each column gets a full item width.
     * Example: 6 items measuring 180 px give 1080 px. Item 0 is inflated for measuring, so an
     * empty grid keeps its width.
     */
    private void setDynamicWidth(GridView gridView) {

        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // this listItem is your single item view in the gridView set in getView()
        int count = adapter.getCount();
        View listItem = adapter.getView(0, null, gridView);
        // Both specs 0 mean UNSPECIFIED with size 0, so the item reports its natural size.
        listItem.measure(0, 0);
        int totalWidth = listItem.getMeasuredWidth() * count;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info. A found
     * package returns true; any exception, such as the one thrown for an absent package, returns
     * false.
     */
    private boolean checkPackageExist(String pkgName) {

        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Fetches promoted package and name lists, keeps only entries not installed here, and hands
     * them on the main thread to the static Java_Grid_Utils lists that the adapter reads.
     */
    public class GetImagebennerIcon extends AsyncTask<Void, Void, Boolean> {
        /**
         * Both lists are built on the background thread and published to Java_Grid_Utils only in
         * onPostExecute, so the adapter never reads a half-filled list.
         */
        private ArrayList<String> namearr;
        private ArrayList<String> packArr;

        @Override
        protected void onPreExecute() {
            // BASE_URL is set on the main thread before doInBackground starts, so it is in place
            // before the search calls that follow.
            Java_ConstantsBanner.BASE_URL = getResources().getString(R.string.edit);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean isLoaded = false;
            Java_URLsearchBanner search = new Java_URLsearchBanner();
            // Both fetched arrays are also kept in the static Java_ConstantsBanner fields, and the
            // loops below read them back from there by index.
            Java_ConstantsBanner.apppackagtenamelistbenner = search.get_app_packagename_listbanner_icon();
            Java_ConstantsBanner.appnamelistbanner = search.get_app_name_listbanner();
            namearr = new ArrayList<>();
            packArr = new ArrayList<>();
            if (Java_ConstantsBanner.apppackagtenamelistbenner != null) {
                // Example: packages a, b and c, with b installed, give packArr [a, c].
                for (int i = 0; i < Java_ConstantsBanner.apppackagtenamelistbenner.length; i++) {
                    if (!checkPackageExist(Java_ConstantsBanner.apppackagtenamelistbenner[i])) {
                        packArr.add(Java_ConstantsBanner.apppackagtenamelistbenner[i]);
                    }
                }
                // A name is kept exactly when the package at its index is, so namearr stays in
                // step with packArr.
                for (int i = 0; i < Java_ConstantsBanner.appnamelistbanner.length; i++) {
                    if (!checkPackageExist(Java_ConstantsBanner.apppackagtenamelistbenner[i])) {
                        namearr.add(Java_ConstantsBanner.appnamelistbanner[i]);
                    }
                }
                // True only when at least one promoted app is not installed. A null list, or one
                // where every app is installed, gives false, and the grid and its lists are left
                // unchanged.
                if (packArr.size() > 0) {
                    isLoaded = true;
                }
            }
            return isLoaded;
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            // Stores the outcome of the last fetch, whether true or false, before the lists are
            // touched.
            Java_Grid_Utils.packageisLoad = isLoaded;
            if (isLoaded) {
                Java_Grid_Utils.namearr = namearr;
                Java_Grid_Utils.packArr = packArr;
                // Rebuilds the grid the same way onCreate does when lists were already stored.
                gridViewapps.setNumColumns(Java_Grid_Utils.packArr.size());
                adapter = new SimpleAdapter();
                gridViewapps.setAdapter(adapter);
                setDynamicWidth(gridViewapps);
            }

        }
    }

    /**
     * Configures the shared ImageLoader singleton with reduced thread priority, one cached size
     * per image in memory, MD5-named disc cache files, and LIFO order so the most recently
     * requested icons load first.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

    /**
     * Adapter over the static Java_Grid_Utils lists. Position n shows the icon for packArr[n] and
     * the title namearr[n] over a randomly chosen frame image, and both the row and its install
     * button open that package's store page.
     */
    class SimpleAdapter extends BaseAdapter {
        /**
         * One third of the screen width, computed in the constructor.
         */
        int width = 0;

        /**
         * Caches a row's child views in the view's tag, so a recycled row skips findViewById.
         */
        private class ViewHolder {
            TextView tvTitle;
            ImageView img;
            ImageView imageView;
            Button btndownload;
            LinearLayout ll_row;
        }

        private SimpleAdapter() {
            // imgoptions is an activity field, so each new adapter replaces the options used by
            // every later displayImage call. RGB_565 uses half the bitmap memory of ARGB_8888.
            imgoptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.transparent)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            width = getResources().getDisplayMetrics().widthPixels / 3;
        }

        @Override
        public int getCount() {
            // Count and items come from the static list at call time, not from a copy, so they
            // follow whatever list onPostExecute last stored.
            return Java_Grid_Utils.packArr.size();
        }

        @Override
        public Object getItem(int position) {
            return Java_Grid_Utils.packArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Picks one of three drawables, frm0 to frm2, at random on every call, so a row's
            // frame image can change each time the row is redrawn.
            Random random = new Random();
            int rand = random.nextInt(3);
            String packageName = getPackageName();
            int resId = getResources().getIdentifier(packageName + ":drawable/frm" + rand, null, null);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            View view = contentView;
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = null;
            // A new row is inflated and its children cached only when no recycled view is passed
            // in; otherwise the holder is read back from the tag.
            if (contentView == null) {
                view = inflator.inflate(R.layout.java_row_online_applist_home, null);
                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.icon);
                holder.img = view.findViewById(R.id.img);
                holder.tvTitle = view.findViewById(R.id.title12);
                holder.btndownload = view.findViewById(R.id.btn_install);
                holder.ll_row = view.findViewById(R.id.ll_row);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The icon URL is the edit string followed by the package name and .png. For example,
            // package com.x.y gives the edit string then com.x.y.png.
            String imageUrl = getResources().getString(R.string.edit) + Java_Grid_Utils.packArr.get(position) + ".png";
            imgLoader.displayImage(imageUrl, holder.imageView, imgoptions);
            // Load animation
            final Animation anim_fade_in = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.icon_anim);
            holder.imageView.startAnimation(anim_fade_in);
            // setSelected is what a marquee TextView needs before it starts scrolling, so if the
            // layout sets a marquee, long names scroll.
            holder.tvTitle.setSelected(true);
            try {
                // If namearr has no entry at this position, the exception is swallowed and the
                // title keeps whatever text it already had.
                holder.tvTitle.setText("" + Java_Grid_Utils.namearr.get(position));
            } catch (Exception e) {
            }
            holder.img.setImageBitmap(bitmap);

            holder.btndownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + Java_Grid_Utils.packArr.get(position)));
                        Java_Request_clickcounter request = new Java_Request_clickcounter(Java_Grid_Utils.packArr.get(position), getPackageName(),"icon");
                        request.execute();
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

            });
            // Performs the same action as the install button, so a tap anywhere on the row behaves
            // alike.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + Java_Grid_Utils.packArr.get(position)));
                        Java_Request_clickcounter request = new Java_Request_clickcounter(Java_Grid_Utils.packArr.get(position), getPackageName(),"icon");
                        request.execute();
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            return view;
        }

    }

    /**
     * Sizes both buttons in proportion to the screen. On a 1080 by 1920 display they are 275 by 85
     * px; on a 720 by 1280 display, integer division gives 720*275/1080 = 183 and 1280*85/1920 =
     * 56.
     */
    void setLayout() {
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 275 / 1080, getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        params_1.gravity = Gravity.CENTER;
        // Margins are a fixed 20 px on each side and do not scale with the screen.
        params_1.setMargins(20, 0, 20, 0);
        yes.setLayoutParams(params_1);
        no.setLayoutParams(params_1);

    }

    /**
     * Binds the layout's child views to the UnifiedNativeAdView asset slots, which must happen
     * before setNativeAd so the SDK knows which views belong to the ad. A cached ad from
     * PSI_MainActivity is shown at once; otherwise a new ad is requested and the container stays
     * hidden until it arrives.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        if (PSI_MainActivity.unifiedNativeAdbackup == null) {
            loadNativeAds();
        } else {
            flNativeAds.setVisibility(View.VISIBLE);
            populateNativeAdView(PSI_MainActivity.unifiedNativeAdbackup, nativeAdView);
        }
    }

    /**
     * Fills the headline, body and call-to-action text from the ad. The icon slot is made
     * INVISIBLE, keeping its space, when the ad has no icon. setNativeAd comes last, after every
     * asset view is filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests native ads whose video starts unmuted. Each loaded ad is kept in mNativeAds for
     * onDestroy, and the view is filled and shown only when the loader reports it is no longer
     * loading.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // The ad unit id comes from the status_exit_native string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.status_exit_native));
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                mNativeAds.add(unifiedNativeAd);

                if (adLoader.isLoading()) {
                    // The AdLoader is still loading ads.
                } else {
                    // The AdLoader has finished loading ads.
                    flNativeAds.setVisibility(View.VISIBLE);
                    populateNativeAdView(unifiedNativeAd, nativeAdView);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                adLoader.isLoading();
            }
        }).withNativeAdOptions(adOptions).build();

        // Load the Native ads.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Destroys every ad this activity loaded. The reused PSI_MainActivity ad is not in mNativeAds,
     * so it is left alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (UnifiedNativeAd ad : mNativeAds) {
            ad.destroy();
        }
    }

}
