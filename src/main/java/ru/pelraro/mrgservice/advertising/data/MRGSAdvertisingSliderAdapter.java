/*
 * Feeds a RecyclerView one full-size ImageView per slide from the data source. onStart decodes
 * every slide's cached image into an array and refreshes the list; onStop swaps in an empty array,
 * after which pages bind with no bitmap. Clicks report the holder's current adapter position to
 * the listener.
 */
package ru.pelraro.mrgservice.advertising.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One page per slide, showing the slide's cached image; the images are decoded while the slider
 * is started and dropped when it stops.
 */
public class MRGSAdvertisingSliderAdapter extends RecyclerView.Adapter<MRGSAdvertisingSliderAdapter.SlideHolder> {

    public interface OnItemClickListener {
        void onItemClickAtPosition(View view, int position);
    }

    static class SlideHolder extends RecyclerView.ViewHolder {
        SlideHolder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    private final MRGSAdvertisingDataSource dataSource;
    private final OnItemClickListener listener;
    /**
     * Indexed by slide position and empty until onStart, so any position past its length binds a
     * null image.
     */
    private Bitmap[] images = new Bitmap[0];

    public MRGSAdvertisingSliderAdapter(Context context, MRGSAdvertisingDataSource dataSource, OnItemClickListener listener) {
        this.context = context;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    public void onStart() {
        // Every slide is decoded up front, sized by the data source's count at this moment.
        images = new Bitmap[dataSource.getCount()];
        for (int i = 0; i < images.length; i++) {
            String path = dataSource.getImagePath(i);
            // A slide without a cached image keeps a null slot, as does a file
            // BitmapFactory.decodeFile cannot decode.
            images[i] = path == null ? null : BitmapFactory.decodeFile(path);
        }
        // Rebinds visible pages so they pick up the new bitmaps.
        notifyDataSetChanged();
    }

    public void onStop() {
        // Does not notify the list, so pages already on screen keep the bitmap they were bound
        // with.
        images = new Bitmap[0];
    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new SlideHolder(view);
    }

    @Override
    public void onBindViewHolder(final SlideHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(position < images.length ? images[position] : null);
        // The position is read at click time, so it follows moved items; it can be
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickAtPosition(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counted from the data source, not the image array, so pages exist before onStart with
        // empty images.
        return dataSource.getCount();
    }
}
