/*
 * Builds a two-column grid of categories. Their names come from the folderlist string array, and
 * their backgrounds are the file names listed in the assets folder "categary". popup(i) opens
 * PSI_ImageActivity with the name and index of category i. The gallery button launches the system
 * chooser for a video; a successful pick is converted to a file path, handed to PSI_Edit_Video,
 * and this screen finishes. onCreate also makes sure the app folder exists on external storage,
 * and it shows a banner only when PSI_Splash.isFromPlayStore is set.
 */
package com.elvovik.mypictamil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PSI_Video_List extends AppCompatActivity {
    /**
     * Static so that other classes can look up a category name by the same index that popup
     * receives.
     */
    public static String[] folderlist;
    /**
     * Request code for the video chooser, checked in onActivityResult.
     */
    public static final int GALLERY_VIDEO = 777;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    ImageView img_gallery;
    RecyclerView rcv_video;
    GridLayoutManager grid;
    List<String> folder_bg_list;
    String folder;
    String defaultFolder;
    File[] arr_files;
    File default_video;
    File download_video;
    File appFolder;
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    String[] files1 = null;
    /**
     * Static and shared; onCreate empties it every time this screen is created.
     */
    public static ArrayList<PSI_Model_online> arr_lst2 = new ArrayList<>();
    PSI_Folder_Adapter adapter;
    private ProgressDialog dialog;
    ProgressDialog pd;
    RecyclerView list;
    String downloadUrl;
    String downloadFileName;
    int len;
    private String pass = "YOUR_PASSWORD";
    RelativeLayout top, relative_top, relative_gallery, relative_top1;
    Bitmap bit;
    TextView tx;

    private FrameLayout adContainerView;
    private AdView adView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_video_list);
        if (PSI_Splash.isFromPlayStore) {
            loadAdaptiveBanner();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        folder = getResources().getString(R.string.app_folder);
        defaultFolder = getResources().getString(R.string.default_videos);

        PSI_Help.FS(this);
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;

        img_gallery = findViewById(R.id.img_gallery);
        top = findViewById(R.id.relative_top);
        tx = findViewById(R.id.tv_toolbar);
        PSI_Help.setSize(tx, 394, 80, true);
        PSI_Help.setSize(img_gallery, 70, 70, true);
        PSI_Help.setSize(top, 1080, 150, true);

        dialog = new ProgressDialog(this);
        dialog.setMessage("please wait...");
        dialog.setCancelable(false);

        final Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                }
            }
        };
        list = findViewById(R.id.list);
        if (folder_bg_list != null) {
            folder_bg_list.clear();
        }

        try {
            // Lists the file names in the assets folder; these names are the background list
            // handed to the adapter.
            files1 = getAssets().list("categary");
        } catch (IOException e) {
            e.printStackTrace();
        }

        folder_bg_list = Arrays.asList(files1);
        try {
            // Decodes the first listed asset, so the folder must hold at least one file.
            bit = getBitmapFromAsset("categary", folder_bg_list.get(0));
        } catch (IOException e) {
            e.printStackTrace();
        }

        folderlist = getResources().getStringArray(R.array.folderlist);

        // Resolves to the external storage root plus "/" plus the app_folder string.
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
        grid = new GridLayoutManager(this, 2);
        list.setHasFixedSize(true);
        list.setLayoutManager(grid);
        // The adapter is told the item count explicitly: one cell for each entry in folderlist.
        adapter = new PSI_Folder_Adapter(this, folderlist, folderlist.length, folder_bg_list);
        list.setAdapter(adapter);


        // mkdir creates only the last path segment, and its return value is not checked.
        if (!appFolder.exists())
            appFolder.mkdir();

        // Cleared so that entries left over from an earlier visit do not carry into this one.
        arr_lst2.clear();
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("video/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(i, "Select Video"), GALLERY_VIDEO);
            }
        });
    }

    /**
     * Returns true only when the state is exactly MEDIA_MOUNTED; a read-only mount returns false.
     */
    public class CheckForSDCard {
        //Check If SD Card is present or not method
        public boolean isSDCardPresent() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }

    /**
     * i indexes folderlist, and the same i is passed on as "num", together with fromStart set to
     * true.
     */
    public void popup(int i) {
        startActivity(new Intent(this, PSI_ImageActivity.class).putExtra("title", folderlist[i]).putExtra("num", i).putExtra("fromStart", true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks fall through and are ignored.
        if (requestCode == GALLERY_VIDEO && resultCode == RESULT_OK) {
            try {
                Uri selectedVideoUri = data.getData();
                // Any exception while resolving the path or starting the editor is swallowed,
                // which leaves this screen open.
                String path = PSI_RealPathUtil.getRealPath(this, selectedVideoUri);
                startActivity(new Intent(this, PSI_Edit_Video.class).putExtra("path", path));
                finish();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Opens the asset at strName + "/" + fileName and decodes it; the stream is closed after
     * decoding.
     */
    private Bitmap getBitmapFromAsset(String strName, String fileName) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strName + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            istr.close();
        }

        return bitmap;
    }


    /**
     * True only when there is an active network and it reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The ad unit id is set and the view is attached before the size is set and the ad is loaded.
     */
    private void loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.stutus_videolist_banner));
        adContainerView.addView(adView1);

        adView1.setAdSize(getAdSize());
        adView1.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Gives the screen width in dp; for example, 720 pixels at density 2.0 gives 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Destroys the banner only if loadAdaptiveBanner created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView1 != null) {
            adView1.destroy();
        }
    }
}
