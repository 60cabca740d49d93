/*
 * Lists sound files in a RecyclerView, showing each file's name and its duration read from media
 * metadata, and lets the user preview a file or open it for editing. One shared MediaPlayer serves
 * every row. Tapping a row's image starts or stops playback and drives a progress animation over
 * the track's remaining length, while lastSoundPlayed records which row owns the player so its
 * icon can be reset when another row plays. Tapping the rest of a row stops any playback and
 * starts RingdroidEditActivity with the file's path and name.
 */
package com.ixralio.ringtonemaker.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;
import com.ixralio.ringtonemaker.R;
import com.ixralio.ringtonemaker.Ringdroid.FileObject;
import com.ixralio.ringtonemaker.Ringdroid.Utils;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundsHolder> {
    private Context mContext;
    private Activity mActivity;
    private ArrayList<FileObject> fileList;
    private SoundsHolder dailyRecordsHolder;
    private soundsOnItemClickListener mListener;
    /**
     * The single player shared by all rows; null when nothing is loaded.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set only through the three-argument constructor; when true, opening the editor also needs
     * mActivity to be present.
     */
    private boolean select = false;
    /**
     * Position of the row that last started playback, or -1 before any row has played.
     */
    int lastSoundPlayed=-1;


    public interface soundsOnItemClickListener {
        void onItemClick(int position);
    }

    public SoundAdapter(Context context, ArrayList<FileObject> list) {
        mContext = context;
        fileList = list;
    }

    public SoundAdapter(Activity context, ArrayList<FileObject> list,boolean select) {
        mContext = context;
        mActivity = context;
        fileList = list;
        this.select = select;
    }

    /**
     * Releases any current player before preparing the new file synchronously; if setting the
     * source, preparing or starting throws, the new player is released and mediaPlayer is left
     * null, which callers check for.
     */
    public void playSound(String filePath) {
        clearPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * Does nothing when no player exists; otherwise stops, releases and drops it so a later
     * playSound starts fresh.
     */
    public void clearPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer= null;
        }
    }
    public void updateData(List<FileObject> viewModels) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter
        // without another call.
        fileList = new ArrayList<>(viewModels);
        notifyDataSetChanged();
    }

    @Override
    public SoundsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs, parent, false);
        dailyRecordsHolder = new SoundsHolder(itemView, mListener);
        return dailyRecordsHolder;
    }

    @Override
    public void onBindViewHolder(final SoundsHolder holder, final int position) {
        holder.mSongName.setText(fileList.get(position).getName());
        holder.mSongsImage.setImageResource(R.drawable.play_cutter);
        String durationStr = "0";
        // Duration comes back as milliseconds in a string; a failed read keeps "0", and errors on
        // release are ignored.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        try{
            metaRetriver.setDataSource(fileList.get(position).getAbsolutePath());
            durationStr = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        catch (Exception e){}
        try {
            metaRetriver.release();
        } catch (Exception e) {}
        // files without duration metadata fall back to zero
        if (durationStr == null) {
            durationStr = "0";
        }
        // Milliseconds are cut to whole seconds before formatting, for example "183500" becomes
        // 183.
        holder.mArtistName.setText(Utils.makeShortTimeString(mContext,Integer.parseInt(durationStr)/1000 ));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a preview before leaving the list and redraws the row that owned it so its
                // icon and progress reset.
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    clearPlayer();
                    notifyItemChanged(lastSoundPlayed);
                }
                if (!select) {
                    Intent mIntent = new Intent(mContext, RingdroidEditActivity.class);
                    mIntent.putExtra("FILE_PATH", fileList.get(position).getAbsolutePath());
                    mIntent.putExtra("FILE_NAME", fileList.get(position).getName());
                    mContext.startActivity(mIntent);
                }
                else {
                    Log.e("editTest123", "onClick: edit" + fileList.get(position).getAbsolutePath());
                    // In select mode the editor opens only when the adapter was built with an
                    // Activity, since mActivity is set by the three-argument constructor alone.
                    if(mActivity!=null){
                        Intent mIntent = new Intent(mContext, RingdroidEditActivity.class);
                        mIntent.putExtra("FILE_PATH", fileList.get(position).getAbsolutePath());
                        mIntent.putExtra("FILE_NAME", fileList.get(position).getName());
                        mContext.startActivity(mIntent);
                    }
                }
            }
        });

        // Clears progress left from any earlier binding of this holder.
        holder.progress_bar_item_ringtone_background.setProgress(0);

        holder.mSongsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases follow: if another row is playing, it is stopped and redrawn before
                // this one plays; if this row is playing, the tap stops it and resets its
                // controls; otherwise this row's file starts.
                boolean previouslyPlayed = lastSoundPlayed == position;
                boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                if (!previouslyPlayed && isPlaying) {
                    clearPlayer();
                    notifyItemChanged(lastSoundPlayed);
                }
                if(isPlaying && previouslyPlayed) {
                    clearPlayer();
                    holder.mSongsImage.setImageResource(R.drawable.play_cutter);
                    holder.progress_bar_item_ringtone_background.clearAnimation();
                    holder.progress_bar_item_ringtone_background.setProgress(0);
                }
                else {
                    playSound(fileList.get(position).getAbsolutePath());
                    // playSound leaves the player null when the file could not be opened, so
                    // nothing is shown as playing.
                    if (mediaPlayer == null) {
                        return;
                    }
                    // Captured so the end callback can tell whether the player it was started for
                    // is still the current one.
                    final MediaPlayer player = mediaPlayer;
                    holder.mSongsImage.setImageResource(R.drawable.pause_cutter);
                    lastSoundPlayed = position;
                    //start progress timer.
                    int mediaDuration = mediaPlayer.getDuration();
                    int mediaCurrentPosition = mediaPlayer.getCurrentPosition();
                    // Progress is measured in thousandths of the track. For example, 0 ms into a
                    // 30000 ms file gives 0, and the animation runs to 1000 over the remaining
                    // 30000 ms; a zero duration gives 0 instead of dividing by zero.
                    int mediaPercentage = mediaDuration == 0 ? 0 : 1000 * mediaCurrentPosition / mediaDuration;
                    Log.v("v", "I4MHERE " + mediaPercentage + " - " + mediaCurrentPosition);
                    final ProgressBarAnimation anim = new ProgressBarAnimation(holder.progress_bar_item_ringtone_background, mediaPercentage, 1000);
                    // Clamped so a position past the reported duration never yields a negative
                    // animation length.
                    anim.setDuration(Math.max(0, mediaDuration - mediaCurrentPosition ));
                    holder.progress_bar_item_ringtone_background.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only releases the player when no newer track has replaced it, so a
                            // sound started on another row keeps playing.
                            if (mediaPlayer == player) {
                                clearPlayer();
                            }
                            holder.mSongsImage.setImageResource(R.drawable.play_cutter);
                            holder.progress_bar_item_ringtone_background.clearAnimation();
                            holder.progress_bar_item_ringtone_background.setProgress(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                }

            }
        });
    }



    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static class SoundsHolder extends RecyclerView.ViewHolder {
        private ImageView mSongsImage, mPopUpMenu;
        private TextView mSongName, mDuration, mArtistName;
        private ProgressBar progress_bar_item_ringtone_background;
        soundsOnItemClickListener listener;
        View itemView;

        public SoundsHolder(View view, soundsOnItemClickListener listener) {
            super(view);
            itemView = view;
            this.listener = listener;
            mSongsImage = (ImageView) view.findViewById(R.id.album_art_image_view);
            mSongName = (TextView) view.findViewById(R.id.song_name);
            mArtistName = (TextView) view.findViewById(R.id.artist_name);
            mDuration = (TextView) view.findViewById(R.id.song_duration);
            mPopUpMenu = (ImageView) view.findViewById(R.id.overflow);
            progress_bar_item_ringtone_background = (ProgressBar) view.findViewById(R.id.progress_bar_item_ringtone_background);

        }


    }

    public void setOnItemClickListener(soundsOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Each position is its own view type, so holders are not recycled between positions.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }


}
