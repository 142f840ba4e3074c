/*
 * Plays a video on a loop, lays an optional sticker image over it, and copies the file into a
 * category folder. The sticker comes back through onActivityResult, which reads the bitmap that
 * PSI_Stickers keeps in a static field. Saving opens PSI_Video_Download and copies on a new
 * thread, which reports only through handler, so every use of the static tv_title and object of
 * PSI_Video_Download happens on the main thread. save must clear object before that thread can
 * reach done, because done waits for object to become non-null.
 */
package com.elvovik.mypictamil;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the video of the "path" extra, shows a sticker picked in PSI_Stickers over it, and saves
 * a copy into the folder of the "title" category (default_videos without one) while
 * PSI_Video_Download shows the progress.
 */
public class PSI_Edit_Video extends AppCompatActivity {
    /**
     * Matched in onActivityResult, so only the sticker picker's answer changes img_sticker.
     */
    public static final int REQUEST_STICKER = 101;
    /**
     * Bound to the main looper so the copy thread can post view updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    ImageView img_sticker;
    String path;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_edit_video);
        path = getIntent().getStringExtra("path");
        title = getIntent().getStringExtra("title");
        // Without a title, the default category name is used both for the folder and for the saved
        // file's name prefix.
        if (title == null) {
            title = getResources().getString(R.string.default_videos);
        }
        img_sticker = findViewById(R.id.img_sticker);

        final VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });

        findViewById(R.id.btn_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PSI_Edit_Video.this, PSI_Stickers.class), REQUEST_STICKER);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STICKER && resultCode == RESULT_OK) {
            img_sticker.setImageBitmap(PSI_Stickers.sticker);
            img_sticker.setVisibility(View.VISIBLE);
        }
    }

    private void save() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.app_folder) + "/" + title);
        // The name is the title, an underscore and the current time in milliseconds, e.g. title
        // "Love" at 1234 gives "Love_1234.mp4", so saves made at different milliseconds get
        // different names.
        final File target = new File(folder, title + "_" + System.currentTimeMillis() + ".mp4");
        // the progress screen left by an earlier save must not be taken for the new one
        PSI_Video_Download.object = null;
        startActivity(new Intent(this, PSI_Video_Download.class));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = copy(new File(path), target);
                done(saved ? "Video saved to " + target.getAbsolutePath() : "Video could not be saved");
            }
        }).start();
    }

    private boolean copy(File source, File target) {
        target.getParentFile().mkdirs();
        long total = source.length();
        long copied = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                copied += n;
                // Percent of bytes copied: a 20000-byte source after the first 8192-byte chunk
                // gives 819200 / 20000 = 40, and Math.max keeps a zero-length source from dividing
                // by zero.
                showProgress((int) (copied * 100 / Math.max(total, 1)));
            }
            return true;
        } catch (IOException e) {
            // Removes a partly written copy; a missing source also lands here, because the input
            // stream fails before the target is opened.
            target.delete();
            return false;
        }
    }

    private void showProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress updates that arrive while tv_title is null are dropped.
                if (PSI_Video_Download.tv_title != null) {
                    PSI_Video_Download.tv_title.setText(percent + "%");
                }
            }
        });
    }

    /** Closes the progress screen once it is up, then says where the video went. */
    private void done(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (PSI_Video_Download.object == null) {
                    // Re-posts this same runnable, checking again every 100 ms until object is
                    // non-null.
                    handler.postDelayed(this, 100);
                    return;
                }
                PSI_Video_Download.object.finish();
                Toast.makeText(PSI_Edit_Video.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
