/*
 * Adapter that shows a list of FileObject folders in a RecyclerView, one item_folder row per entry
 * with the name, a count of sub-files and a fixed default image. A click listener set through
 * setOnItemClickListener is handed to each holder when it is created and is called with the bound
 * position when a row is tapped. updateData swaps in a new list and redraws every row.
 */
package com.ixralio.ringtonemaker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.R;
import com.ixralio.ringtonemaker.Ringdroid.FileObject;

import java.util.ArrayList;

public class DailyRecordsAdapter extends RecyclerView.Adapter<DailyRecordsAdapter.DailyRecordsHolder> {
    private Context mContext;
    private ArrayList<FileObject> fileList;
    /**
     * Holds only the most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    private DailyRecordsHolder dailyRecordsHolder;
    private dailyOnItemClickListener mListener;
    public interface dailyOnItemClickListener {
        void onItemClick(int position);
    }

    public DailyRecordsAdapter(Context context, ArrayList<FileObject> list) {
        mContext = context;
        fileList = list;
    }


    public void updateData(ArrayList<FileObject> viewModels) {
        fileList = viewModels;
        notifyDataSetChanged();
    }

    @Override
    public DailyRecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        // The holder keeps the listener that is current at creation time, so
        // setOnItemClickListener must be called before rows are created, or taps reach a null
        // listener.
        dailyRecordsHolder = new DailyRecordsHolder(itemView, mListener);
        return dailyRecordsHolder;
    }

    @Override
    public void onBindViewHolder(DailyRecordsHolder holder, final int position) {

        holder.mSongName.setText(fileList.get(position).getName());
        // The sub-file count is shown in the duration field, concatenated with an empty string to
        // make it text.
        holder.mDuration.setText(""+fileList.get(position).getSubFilesCount());
        holder.mSongsImage.setImageResource(R.drawable.default_art);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.listener.onItemClick(position);

            }
        });
    }


    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static class DailyRecordsHolder extends RecyclerView.ViewHolder {
        private ImageView mSongsImage, mPopUpMenu;
        private TextView mSongName, mDuration, mArtistName;
        View itemView;
        dailyOnItemClickListener listener;

        public DailyRecordsHolder(View view, dailyOnItemClickListener listener) {
            super(view);
            itemView = view;
            this.listener = listener;
            mSongsImage = (ImageView) view.findViewById(R.id.album_art_image_view);
            mSongName = (TextView) view.findViewById(R.id.song_name);
            mArtistName = (TextView) view.findViewById(R.id.artist_name);
            mDuration = (TextView) view.findViewById(R.id.song_duration);
            mPopUpMenu = (ImageView) view.findViewById(R.id.overflow);
        }


    }

    public void setOnItemClickListener(dailyOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position and the position captured by its click listener stays current.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }


}
