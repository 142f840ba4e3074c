/*
 * Binds category cells for PSI_Video_List. folders and backgrounds are read in parallel by adapter
 * position, while count alone sets how many cells exist, so count must not exceed the length of
 * either list. Each bind opens and decodes the background asset afresh, and the click listener
 * carries the bound position back to the activity's popup.
 */
package com.elvovik.mypictamil;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One cell a category: its name over its background from the assets' "categary" folder. A tap
 * opens the category through PSI_Video_List.popup.
 */
public class PSI_Folder_Adapter extends RecyclerView.Adapter<PSI_Folder_Adapter.Holder> {
    private final PSI_Video_List activity;
    private final String[] folders;
    private final int count;
    private final List<String> backgrounds;

    public PSI_Folder_Adapter(PSI_Video_List activity, String[] folders, int count, List<String> backgrounds) {
        this.activity = activity;
        this.folders = folders;
        // Taken as given rather than from folders.length, so the caller chooses how many
        // categories show.
        this.count = count;
        this.backgrounds = backgrounds;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView background;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.img_folder);
            name = itemView.findViewById(R.id.tv_folder);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.psi_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.name.setText(folders[position]);
        try (InputStream in = activity.getAssets().open("categary/" + backgrounds.get(position))) {
            holder.background.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Clears the image so that, when the asset is missing, a recycled cell does not keep
            // the previous category's background.
            holder.background.setImageBitmap(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, e.g. the third cell calls popup(2).
                activity.popup(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
