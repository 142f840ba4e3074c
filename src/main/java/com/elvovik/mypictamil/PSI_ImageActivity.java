/*
 * Lists one category folder's .mp4 files and opens the tapped one for editing. The folder is
 * <external storage>/<app_folder>/<title>, the same path PSI_Edit_Video saves into. The title is
 * passed on, so a saved copy returns to this folder. videos and names are filled together, so a
 * list position indexes both.
 */
package com.elvovik.mypictamil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One category: its title and the videos of its folder under the app folder. A tap opens the
 * video in PSI_Edit_Video.
 */
public class PSI_ImageActivity extends AppCompatActivity {
    private final List<File> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_image);
        final String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.app_folder) + "/" + title);
        File[] files = folder.listFiles();
        List<String> names = new ArrayList<>();
        // listFiles gives null when the folder does not exist or can't be read; the list then
        // stays empty and tv_empty shows.
        if (files != null) {
            // Sorts by path, which within one folder means by name, so "b.mp4" and "a.mp4" are
            // listed as a, then b.
            Arrays.sort(files);
            for (File file : files) {
                // The match is case-sensitive, so "clip.MP4" is skipped.
                if (file.getName().endsWith(".mp4")) {
                    videos.add(file);
                    names.add(file.getName());
                }
            }
        }
        findViewById(R.id.tv_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);

        ListView list = findViewById(R.id.lv_videos);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(PSI_ImageActivity.this, PSI_Edit_Video.class)
                        .putExtra("path", videos.get(position).getAbsolutePath())
                        .putExtra("title", title));
            }
        });
    }
}
