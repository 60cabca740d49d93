/*
 * Lists CategoryModel entries with a title and a themed image loaded through Picasso, and reports
 * taps by position. The type given to the constructor picks the title field: getCata for audio and
 * getCati otherwise. The image URL joins a folder named after the current theme with the
 * category's getIdslike value. The image is made visible only when the load succeeds.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.CategoryModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopCategoriesAdapter extends RecyclerView.Adapter<TopCategoriesAdapter.TopCategoriesViewHolder> {

    private List<CategoryModel> data;
    private LayoutInflater mInflater;
    private TopCategoriesItemClickListener mClickListener;
    private Context context;
    private String type;
    private StateData stateData;

    public TopCategoriesAdapter(Context context, List<CategoryModel> data, String typeParam) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        this.type = typeParam;
        stateData = new StateData(context);
    }

    public void update(List<CategoryModel> newData) {
        // Keeps the new list by reference and rebinds every row.
        data = newData;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public TopCategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_top_categories, parent, false);
        return new TopCategoriesViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final TopCategoriesViewHolder holder, final int position) {

        String currentCat = "";
        // Any type other than exactly audio, including a different case, uses getCati.
        if (type.equals("audio")) {
            currentCat = data.get(position).getCata();
        } else {
            currentCat = data.get(position).getCati();
        }


        holder.title.setText(currentCat);

        // The blue, dark and light themes map to blue, black and white. Any other theme leaves the
        // folder empty, which gives a double slash in the URL.
        String theme = "";
        int themeState = stateData.getTheme();

        if (themeState == R.style.BlueTheme) {
            theme = "blue";
        }
        if (themeState == R.style.DarkTheme) {
            theme = "black";
        }
        if (themeState == R.style.LightTheme) {
            theme = "white";
        }
        String url = "http://media-host.example/sets/app/theme/" + theme + "/" + data.get(position).getIdslike();
        // onSuccess only turns visibility on, and failures are ignored. On failure the image keeps
        // whatever visibility it had, including one left by a recycled row.
        Picasso.get().load(url).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // item is the itemView, so this replaces the listener set in the holder constructor. It
        // sends the bind-time position and does not null-check mClickListener.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TopCategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        View item;

        TopCategoriesViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            image = itemView.findViewById(R.id.top_categories_image);

            title = (TextView) itemView.findViewById(R.id.top_categories_title);
            itemView.setOnClickListener(this);
        }

        /**
         * Replaced by the listener set in onBindViewHolder once the holder is bound.
         */
        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public void setClickListener(TopCategoriesItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface TopCategoriesItemClickListener {
        void onItemClick(int position);


    }
}
