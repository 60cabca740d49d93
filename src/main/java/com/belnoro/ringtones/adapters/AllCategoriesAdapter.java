/*
 * Binds each CategoryModel to an item_all_categories row and passes the position of a tapped row
 * to the listener that the host sets through setClickListener. update replaces the whole list.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.CategoryModel;

import java.util.List;

/**
 * The list of all categories, one row each with the category's name: "audio" names a row by its
 * tone category, any other type by its image category.
 */
public class AllCategoriesAdapter extends RecyclerView.Adapter<AllCategoriesAdapter.AllCategoriesViewHolder> {

    private List<CategoryModel> data;
    private LayoutInflater mInflater;
    private AllCategoriesItemClickListener mClickListener;
    /**
     * Fixed at construction. It is compared with "audio" on every bind to choose which category
     * name shows.
     */
    private String type;

    public AllCategoriesAdapter(Context context, List<CategoryModel> data, String typeParam) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.type = typeParam;
    }

    /**
     * Keeps the caller's list by reference and redraws every row, not just the ones that changed.
     */
    public void update(List<CategoryModel> newData) {
        data = newData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AllCategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_all_categories, parent, false);
        return new AllCategoriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllCategoriesViewHolder holder, final int position) {
        CategoryModel category = data.get(position);
        // Type "audio" shows getCata; any other type, for example "image", shows getCati.
        holder.title.setText(type.equals("audio") ? category.getCata() : category.getCati());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class AllCategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;

        AllCategoriesViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.all_categories_title);
            // The holder is its own click listener and is set once per inflated row, so binding
            // the row to another position needs no new listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // The position is read when the row is tapped, not when it was bound. With no
                // listener set, taps do nothing.
                mClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Can be set at any time, even after rows exist, because onClick reads mClickListener on each
     * tap.
     */
    public void setClickListener(AllCategoriesItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface AllCategoriesItemClickListener {
        void onItemClick(int position);
    }
}
