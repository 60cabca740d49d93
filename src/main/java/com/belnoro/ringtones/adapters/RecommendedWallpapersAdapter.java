/*
 * Shows MediaModel wallpapers as thumbnail rows and reports taps to a WallpapersItemClickListener.
 * Each bind asks Picasso to load the thumbnail from the fixed thumbnail base path plus the model's
 * url, and hides the row's progress bar once the load succeeds or fails. Taps on the thumbnail and
 * on the rest of the row both pass a position to the same listener. On tablets the thumbnail width
 * is set to a fifth of the screen width.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.MediaModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendedWallpapersAdapter extends RecyclerView.Adapter<RecommendedWallpapersAdapter.RecommendedWallpapersViewHolder> {

    private LayoutInflater mInflater;
    private WallpapersItemClickListener mClickListener;
    private List<MediaModel> wallpapersData;
    private Context mContext;

    public RecommendedWallpapersAdapter(Context context, List<MediaModel> wallpapersData) {
        this.mInflater = LayoutInflater.from(context);
        this.wallpapersData = wallpapersData;
        mContext = context;
    }

    @Override
    public RecommendedWallpapersAdapter.RecommendedWallpapersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recommended_wallpapers, parent, false);
        return new RecommendedWallpapersAdapter.RecommendedWallpapersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendedWallpapersAdapter.RecommendedWallpapersViewHolder holder, final int position) {
        // Built from the model's relative url under the thumbnail path.
        String imageUrl = "http://cdn.example/sets/image/thumb/" + wallpapersData.get(position).getUrl();

        // Loading runs asynchronously; the callback later switches the row from spinner to image.
        Picasso.get().load(imageUrl).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {

                // The image is shown and the spinner hidden on success. On error the spinner is
                // hidden and the failure logged.
                holder.image.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(final Exception e) {
                holder.progressBar.setVisibility(View.GONE);
                Log.e("RecommendedWallpapers", "Thumbnail load failed: " + imageUrl, e);
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not getAdapterPosition as the
                // holder's own click does.
                mClickListener.onItemClick(v, position);


            }
        });

        // Screen width in pixels divided by five, so 1600 px gives 320 px per thumbnail; on phones
        // the layout width is kept.
        if (MainActivity.isTablet(mContext)) {
            float w = mContext.getResources().getDisplayMetrics().widthPixels;
            Log.e("size!!!", "onBindViewHolder: " + w + " dp: " + MainActivity.dpToPx(200, mContext));
            holder.image.getLayoutParams().width = (int) (w / 5f);
        }

    }

    /**
     * Same rule as in the tones adapter: the last slash segment up to its first dot, so
     * thumb/sea.jpg gives sea.
     */
    private String getWallpaperNameFromUrl(String url) {
        String[] urlSegments = url.split("/");
        String fileName = urlSegments[urlSegments.length - 1];
        urlSegments = fileName.split("\\.");
        String mp3Name = urlSegments[0];
        return mp3Name;
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void update(List<MediaModel> wdata) {
        wallpapersData = wdata;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return wallpapersData == null ? 0 : wallpapersData.size();
    }


    public class RecommendedWallpapersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ProgressBar progressBar;

        RecommendedWallpapersViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recommended_wallpaper_image);
            progressBar = itemView.findViewById(R.id.recommended_wallpapers__progress_bar);
            // The image has its own listener, so this one only receives taps outside the
            // thumbnail.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    // allows clicks events to be caught
    public void setClickListener(WallpapersItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface WallpapersItemClickListener {
        /**
         * position is the bound position for image taps and getAdapterPosition for other row taps.
         */
        void onItemClick(View view, int position);
    }
}
