/*
 * Shows each bitmap of the list it is given, in list order. It holds the caller's list itself, so
 * a position maps straight to a list index when getSticker is called.
 */
package com.psi.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.mypictamil.PSI_Stickers;
import com.elvovik.mypictamil.R;

import java.util.List;

/**
 * The sticker grid of PSI_Stickers: a tap hands the sticker's position to getSticker.
 */
public class PSI_StickerAdapter extends RecyclerView.Adapter<PSI_StickerAdapter.Holder> {
    private final PSI_Stickers activity;
    private final List<Bitmap> stickers;

    public PSI_StickerAdapter(PSI_Stickers activity, List<Bitmap> stickers) {
        this.activity = activity;
        this.stickers = stickers;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View itemView) {
            super(itemView);
            // The inflated item's root view is used as the ImageView, so psi_sticker_item must
            // have an ImageView as its root or this cast fails.
            image = (ImageView) itemView;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.psi_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.image.setImageBitmap(stickers.get(position));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, e.g. the first sticker calls
                // getSticker(0).
                activity.getSticker(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the list's current size, so items added later show once the adapter is notified.
        return stickers.size();
    }
}
