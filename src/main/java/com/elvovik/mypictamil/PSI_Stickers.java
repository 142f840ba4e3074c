/*
 * Shows twenty bundled emoji images in a three-column grid so the user can pick one. All the
 * bitmaps are decoded before the adapter is built. getSticker stores the bitmap at the tapped
 * position and finishes with RESULT_OK. The back arrow and the back key both finish with
 * RESULT_CANCELED. An adaptive banner is added only when PSI_Splash.isFromPlayStore is set.
 */
package com.elvovik.mypictamil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.psi.adapter.PSI_StickerAdapter;

import java.util.ArrayList;

/**
 * Lets the user pick one of twenty bundled emoji images from a three-column grid. The chosen
 * bitmap is handed back through the static sticker field together with RESULT_OK.
 */
public class PSI_Stickers extends AppCompatActivity {

    ImageView img_back;
    RecyclerView rcv_sticker;
    ArrayList<Bitmap> stickerList;
    /**
     * The order of these ids fixes the grid order: index i here becomes index i of stickerList and
     * so the pos that getSticker receives.
     */
    int[] sticker_arr = {R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20};
    /**
     * Static so that it still holds the last chosen bitmap after this activity finishes and the
     * caller receives RESULT_OK.
     */
    public static Bitmap sticker;
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    private FrameLayout adContainerView;
    private AdView adView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_sticker);
        if (PSI_Splash.isFromPlayStore) {
            loadAdaptiveBanner();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        rcv_sticker = findViewById(R.id.rcv_sticker);

        // Scales a 60-pixel size from a 1080x1920 reference screen; on a 720x1280 screen the
        // button becomes 40x40. The cast requires the button's parent to be a LinearLayout.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params1.width = screenwidth * 60 / 1080;
        params1.height = screenheight * 60 / 1920;
        img_back.setLayoutParams(params1);

        // Must run before the adapter is created, because the adapter is handed stickerList.
        getStickerBmp();

        PSI_StickerAdapter adapter = new PSI_StickerAdapter(this, stickerList);
        rcv_sticker.setAdapter(adapter);
        // With three columns, the twenty stickers fill six full rows and a seventh row of two.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rcv_sticker.setLayoutManager(manager);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Decodes every resource at once and keeps all twenty bitmaps in memory while the screen is
     * open; the list is rebuilt from scratch on each call.
     */
    public void getStickerBmp() {
        stickerList = new ArrayList<>();
        stickerList.clear();
        for (int i = 0; i < sticker_arr.length; i++) {
            stickerList.add(BitmapFactory.decodeResource(getResources(), sticker_arr[i]));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * pos must lie between 0 and 19. If the decoded bitmap at that position is null, the activity
     * stays open and no result is set.
     */
    public void getSticker(int pos) {
        sticker = stickerList.get(pos);

        if (sticker != null) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * The unit id and the size are both set before loadAd, and the request comes from ConsentSDK.
     */
    private void loadAdaptiveBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.setVisibility(View.VISIBLE);
        adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.stutus_stickerlist_banner));
        adContainerView.addView(adView1);
        adView1.setAdSize(getAdSize());
        adView1.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner; 1080 pixels at
     * density 3.0 gives 360.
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
     * Releases the banner, if one was created, when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView1 != null) {
            adView1.destroy();
        }
    }
}
