/*
 * Shows a list of MediaModel tones as rows with a colored play button, a title, a more button and
 * a premium badge, and reports taps to an ItemClickListener. Each bind picks a random color number
 * from 1 to 9 that is not among the last five picked, and stores it in the play button's tag so
 * later code can build the matching play or stop drawable name; the dark theme uses one black icon
 * instead. Tapping play restores the previous row's play icon, shows stop on the tapped row and
 * records that row in lastPlayedHolder, lastPlayedPosition and lastPlayedTagNumber.
 * resetLastPlayedIcon and setPlayingIcon then flip that recorded row's icon from outside the
 * adapter.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.MediaModel;

import java.util.List;
import java.util.Random;

public class RecommendedTonesAdapter extends RecyclerView.Adapter<RecommendedTonesAdapter.RecommendedTonesViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    LiveData<Boolean> subscribed;
    LiveData<Boolean> purchased;
    private List<MediaModel> tonesData;
    private Context mContext;

    /**
     * Ring buffer of the last five color numbers handed out; getRandomNumber only returns 1 to 9,
     * so the starting zeros never block a pick.
     */
    private int[] lastUsedColors = {0, 0, 0, 0, 0};
    /**
     * Next slot of lastUsedColors to overwrite, cycling 0 to 4.
     */
    private int lastColorIndex = 0;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Row whose button currently shows stop, or null; both bind and click update it, and because
     * holders are recycled onBindViewHolder checks it again on every bind.
     */
    private RecommendedTonesViewHolder lastPlayedHolder = null;
    /**
     * Adapter position of the last tapped row, -1 until a tap; unlike the holder it stays valid
     * across recycling.
     */
    private int lastPlayedPosition = -1;
    /**
     * Color number of the last tapped row, used to rebuild its play or stop drawable name.
     */
    private int lastPlayedTagNumber = -1;
    private StateData stateData;

    public RecommendedTonesAdapter(Context context, List<MediaModel> tonesData) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.tonesData = tonesData;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        stateData = new StateData(context);

    }

    /**
     * Only this constructor sets subscribed and purchased; the other one leaves them null.
     */
    public RecommendedTonesAdapter(Context context, List<MediaModel> tonesData, LiveData<Boolean> subscribed, LiveData<Boolean> purchased) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.tonesData = tonesData;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        stateData = new StateData(context);
        this.subscribed = subscribed;
        this.purchased = purchased;
    }

    /**
     * Swaps in a new list reference and redraws every row; lastPlayedPosition is kept and may now
     * point at a different tone.
     */
    public void update(List<MediaModel> tdata) {
        tonesData = tdata;
        notifyDataSetChanged();
    }

    @Override
    public RecommendedTonesAdapter.RecommendedTonesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recomended_tones, parent, false);
        return new RecommendedTonesViewHolder(view);
    }

    /**
     * nextInt(1000) gives 0 to 999, and modulo 9 plus 1 maps that to 1 to 9; for example 500 gives
     * 500 % 9 = 5, so 6.
     */
    private int getRandomNumber() {
        Random r = new Random();
        int n = r.nextInt(1000);
        return n % 9 + 1;
    }

    private boolean inArray(int color) {
        for (int i = 0; i < lastUsedColors.length; i++) {
            int color2 = lastUsedColors[i];
            if (color == color2) return true;
        }
        return false;
    }

    // picks a color number 1..9 that is not among the last used ones
    private int getRandomColor() {
        // Nine values exist and at most five are excluded, so at least four remain and the retry
        // loop ends.
        int randomColor = getRandomNumber();
        while (inArray(randomColor)) {
            randomColor = getRandomNumber();
        }
        // Overwrites the oldest entry: after picks 3, 7, 1, 9, 2 the sixth pick cannot be 3 but
        // replaces it, so the seventh pick may be 3 again.
        lastUsedColors[lastColorIndex] = randomColor;
        lastColorIndex = (lastColorIndex + 1) % lastUsedColors.length;

        return randomColor;
    }

    /**
     * Divides by the display density; at density 2.0, 100 px is 50 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Multiplies by the display density; at density 2.0, 24 dp is 48 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Measures the view with no size constraint and returns the height it asks for, not its
     * laid-out height.
     */
    private int getHeightOfView( View contentview) {
        contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return contentview.getMeasuredHeight();
    }

    @Override
    public void onBindViewHolder(RecommendedTonesViewHolder holder, final int position) {

        Log.e("!!!!!!!!!!!!", "onBindViewHolder: " + tonesData.size());

        new Random();
        // A new color is picked on every bind, so a row's button color changes when it scrolls
        // back into view.
        int randomColor = getRandomColor();

        String mDrawableName = "play" + randomColor;
        if (stateData.getTheme() == R.style.DarkTheme) {
            mDrawableName = "play_black";
        }
        Context mediaContext = holder.image.getContext();
        // Looks the drawable up by name at run time; color 6 gives play6.
        int resId = mediaContext.getResources().getIdentifier(mDrawableName, "drawable", mediaContext.getPackageName());
        holder.image.setImageResource(resId);
        // The tag keeps the color number so the click handler and the previous-row restore can
        // build stop6 or play6 without picking again.
        holder.image.setTag(randomColor);
        // Points the record at whichever holder now shows the playing position, so
        // resetLastPlayedIcon and setPlayingIcon change the visible row, and takes this bind's new
        // color; the row shows play until setPlayingIcon runs. If the recorded holder is rebound
        // to another position, the record is cleared so that row is not changed later.
        if (position == lastPlayedPosition) {
            lastPlayedHolder = holder;
            lastPlayedTagNumber = randomColor;
        } else if (lastPlayedHolder == holder) {
            lastPlayedHolder = null;
        }

        // Player variant 1 hides the more button.
        if (stateData.getPlayerVariant()==1) {
            holder.more.setVisibility(View.INVISIBLE);
        }

        tonesData.get(position).getUrl();

        holder.title.setText(tonesData.get(position).getFile_name());

        if (subscribed != null) {
            boolean result = subscribed.getValue();
        }

        // The premium badge shows only for media type pa, compared case-insensitively; it is set
        // both ways because holders are reused.
        if (tonesData.get(position).getMedia_type().toLowerCase().equals("pa")) {
            holder.premiumIcon.setVisibility(View.VISIBLE);
        } else {
            holder.premiumIcon.setVisibility(View.GONE);
        }
        Log.e("premiumMediaTypeTest", "onBindViewHolder: " + tonesData.get(position).getMedia_type());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the color number stored at bind time.
                    int mDrawableImage = (int) holder.image.getTag();
                    Context mediaContext = holder.image.getContext();
                    // Before this row is marked, the previous playing row gets its play icon back,
                    // built from its own tag.
                    if (lastPlayedHolder != null && lastPlayedHolder != holder) {
                        String mDrawableNamePrevious = "play" + lastPlayedHolder.image.getTag();
                        if (stateData.getTheme() == R.style.DarkTheme) {
                            mDrawableNamePrevious = "play_black";
                        }
                        int resIdPrevious = mediaContext.getResources().getIdentifier(mDrawableNamePrevious, "drawable", mediaContext.getPackageName());
                        lastPlayedHolder.image.setImageResource(resIdPrevious);
                    }

                    String mDrawableName = "stop" + mDrawableImage;
                    if (stateData.getTheme() == R.style.DarkTheme) {
                        mDrawableName = "stop_black";
                    }

                    int resId = mediaContext.getResources().getIdentifier(mDrawableName, "drawable", mediaContext.getPackageName());
                    holder.image.setImageResource(resId);
                    // Records the tapped row before notifying the listener, so a call to
                    // resetLastPlayedIcon or setPlayingIcon from the listener acts on it.
                    lastPlayedHolder = holder;
                    lastPlayedPosition = position;
                    lastPlayedTagNumber = (int) holder.image.getTag();
                    // The audio URL is the fixed audio base path plus the model's relative url.
                    String audioUrl = "http://cdn.example/sets/audio/" + tonesData.get(position).getUrl();

                    // more is false to mark a play-button tap; the three view arguments are null.
                    mClickListener.onItemClick(holder.image, position, audioUrl, null, null, null, tonesData.get(position),false);
                } catch (Exception e) {
                    Log.e("adapter_error", "image click", e);
                }

            }
        });


        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String audioUrl = "http://cdn.example/sets/audio/" + tonesData.get(position).getUrl();

                    // Same URL as the play button but with more set to true, and no icon or
                    // playing state changes.
                    mClickListener.onItemClick(holder.image, position, audioUrl, null, null, null, tonesData.get(position),true);
                } catch (Exception e) {
                }

            }
        });

        // holder.item is the row view, so this replaces the listener set in the view holder
        // constructor and taps on the row body do nothing after binding.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Puts the play icon back on the recorded row; it needs both a holder and a color number, and
     * any error is logged.
     */
    public void resetLastPlayedIcon() {

        try {
            if (lastPlayedHolder != null && lastPlayedTagNumber != -1) {
                String mDrawableName = "play" + lastPlayedTagNumber;
                if (stateData.getTheme() == R.style.DarkTheme) {
                    mDrawableName = "play_black";
                }
                Context mediaContext = lastPlayedHolder.image.getContext();
                int resId = mediaContext.getResources().getIdentifier(mDrawableName, "drawable", mediaContext.getPackageName());
                lastPlayedHolder.image.setImageResource(resId);
            }
        } catch (Throwable t) {
            Log.e("resetLastPlayedIcon", "Error Code: " + t);
        }
    }

    public void setPlayingIcon() {
        // Shows stop on the recorded row again; unlike resetLastPlayedIcon it checks the position
        // rather than the color number.
        if (lastPlayedHolder != null && lastPlayedPosition != -1) {

            String mDrawableName = "stop" + lastPlayedTagNumber;
            if (stateData.getTheme() == R.style.DarkTheme) {
                mDrawableName = "stop_black";
            }
            Context mediaContext = lastPlayedHolder.image.getContext();
            int resId = mediaContext.getResources().getIdentifier(mDrawableName, "drawable", mediaContext.getPackageName());
            lastPlayedHolder.image.setImageResource(resId);
        }
    }

    /**
     * Takes the last slash-separated segment and returns the part before its first dot:
     * sets/audio/bell.ring.mp3 gives bell, and a url without slashes is treated as one segment.
     */
    private String getSoundNameFromUrl(String url) {
        String[] urlSegments = url.split("/");
        String fileName = urlSegments[urlSegments.length - 1];
        urlSegments = fileName.split("\\.");
        String mp3Name = urlSegments[0];
        return mp3Name;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tonesData == null ? 0 : tonesData.size();
    }


    /**
     * Holds the row views, looked up once per inflated row.
     */
    public class RecommendedTonesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView more;
        TextView title;
        ImageView premiumIcon;
        View item;

        RecommendedTonesViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recommended_tones_image);
            more = itemView.findViewById(R.id.recommended_tones_more);

            title = itemView.findViewById(R.id.recommended_tones_title);
            premiumIcon = itemView.findViewById(R.id.premium_icon);

            item = itemView;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Sends an empty URL and a null model; taps arrive here only until onBindViewHolder
            // replaces this listener.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition(), "",null,null,null,null,false );
            }
        }
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Every call in this adapter passes null for tonesItem, arcProgress and progressBar; more
         * separates more-button taps from other taps.
         */
        void onItemClick(View view, int position,String audioUrl, ConstraintLayout tonesItem, ArcProgress arcProgress, ImageView progressBar, MediaModel item,boolean more);
    }
}
