/*
 * Feeds a RecyclerView with a list of sound items mixed with up to three native ad rows at fixed
 * positions 1, 4 and 13, and keeps a favorite flag for each item in step with a Room-backed
 * repository. Each sound row picks one of nine random colour variants for its play and stop
 * images. It forwards play, stop and detail taps to a host listener along with the row's views, so
 * the host can drive playback and progress. Favorite state lives in two arrays indexed by data
 * position: favoriteList holds what the user sees and toggles, and persistedFavorites holds the
 * last stored row observed for each item; updateFavorites writes the difference back. Ads arrive
 * later through updateNativeAds or updateAd, and ad rows stay collapsed to zero height when no ad
 * fills their slot or when the user is subscribed.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.utils.MyBounceInterpolator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PremiumMarimbaRingtonesDetailsAdapter extends RecyclerView.Adapter<PremiumMarimbaRingtonesDetailsAdapter.RingtonesCategoryDetailsViewHolder> {

    /**
     * Base prefixed to each item's relative url before it is handed to the click listener.
     */
    private static final String MEDIA_BASE_URL = "http://media.example/sets/audio/";

    private List<MediaModel> tonesData;
    private List<Integer> mViewTones;
    /**
     * Per data index, whether the row is currently shown as a favorite; the like button toggles
     * it, and the store seeds it when no unsaved toggle is pending.
     */
    private boolean[] favoriteList;
    /**
     * Per data index, the stored Favorite the repository last delivered, or null when none exists;
     * updateFavorites uses it to choose between insert and delete.
     */
    private Favorite[] persistedFavorites;
    private LayoutInflater mInflater;
    private RingtonesCategoryDetailsItemClickListener mClickListener;
    private Context context;
    private StateData stateData;
    /**
     * Slots 0, 1 and 2 feed rows 1, 4 and 13; a slot beyond the list size leaves its row
     * collapsed.
     */
    private List<NativeAd> mNativeAds;
    /**
     * Counts ad rows bound since row 13 was last bound, which resets it to 0.
     */
    private int adsPosition = 0;
    /**
     * When true, every ad row is collapsed whatever ads are loaded.
     */
    private boolean subscribed=false;

    // data is passed into the constructor
    public PremiumMarimbaRingtonesDetailsAdapter(Context context, List<MediaModel> items) {
        this.mInflater = LayoutInflater.from(context);
        this.tonesData = items;
        this.context = context;
        stateData = new StateData(context);
        this.mNativeAds = new ArrayList<>();
        repository = new RoomRepository();
        // Both favorite arrays are sized to the initial list and indexed by data position, not
        // adapter position.
        persistedFavorites = new Favorite[tonesData.size()];
        favoriteList = new boolean[tonesData.size()];
    }

    RoomRepository repository;

    public LiveData<Favorite> getFavorite(long favoriteId) {
        return repository.getFavorite(favoriteId);
    }

    public void addFavorite(Favorite favorite) {
        repository.addFavorite(favorite);
    }

    public void deleteFavorite(long favoriteId) {
        repository.deleteFavorite(favoriteId);
    }

    /**
     * Compares the on-screen flags with the stored rows. A set flag without a stored row yields a
     * new Favorite stamped with the current time, and a cleared flag with a stored row queues that
     * row for deletion. For example, flags {true,false,true} against stored {null,F1,F3} add one
     * favorite for item 0 and delete F1. Nothing reaches the store until this runs, so toggles are
     * lost if update replaces the arrays first.
     */
    public void updateFavorites() {
        List<Favorite> addFavorites = new ArrayList<>();
        List<Favorite> deleteFavorites = new ArrayList<>();
        for (int i = 0; i < favoriteList.length; i++) {
            if (favoriteList[i]) {
                if (persistedFavorites[i] == null) {
                    addFavorites.add(new Favorite(tonesData.get(i).getId(), new Date(System.currentTimeMillis()), "sound"));
                    Log.e("!!!!!!!!!!!!!", "updateFavorites if null: " + i);
                }
                Log.e("!!!!!!!!!!!!!", "updateFavorites if: " + i);
            } else {
                if (persistedFavorites[i] != null) {
                    deleteFavorites.add(persistedFavorites[i]);
                    Log.e("!!!!!!!!!!!!!", "updateFavorites else: " + i);
                }
            }
        }
        // Deletions are issued before insertions; either list may be empty.
        repository.deleteAllFavorites(deleteFavorites);
        repository.addFavoritesList(addFavorites);
    }

    // inflates the row layout from xml when needed
    @Override
    public RingtonesCategoryDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 marks an ad row and gets the ad layout; every other row gets the sound
        // layout.
        if (viewType == 0)
            view = mInflater.inflate(R.layout.item_premium_marimba_ringtones_details, parent, false);
        else
            view = mInflater.inflate(R.layout.item_ringtones_category_details_ads, parent, false);
        return new RingtonesCategoryDetailsViewHolder(view);
    }

    /**
     * Replaces the list and reallocates both favorite arrays at the new size, discarding unsaved
     * toggles and the cached stored rows; rebinding rows refills them.
     */
    public void update(List<MediaModel> tonesData) {
        this.tonesData = tonesData;
        this.persistedFavorites = new Favorite[tonesData.size()];
        this.favoriteList = new boolean[this.tonesData.size()];
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole ad list and rebinds only the three ad rows, so a changed subscribed flag
     * takes effect there too.
     */
    public void updateNativeAds(List<NativeAd> nativeAds, boolean subscribed) {
        this.subscribed=subscribed;
        mNativeAds = nativeAds;
        notifyItemChanged(1);
        notifyItemChanged(4);
        notifyItemChanged(13);
    }

    /**
     * Swaps one slot and rebinds its row: slot 0 goes to row 1, slot 1 to row 4, any other slot to
     * row 13. The slot must already exist, since List.set does not grow the list.
     */
    public void updateAd(NativeAd ad, int mAdPosition) {
        mNativeAds.set(mAdPosition, ad);
        notifyItemChanged(mAdPosition == 0 ? 1 : mAdPosition == 1 ? 4 : 13);
    }

    /**
     * Returns the last path segment up to its first dot, e.g. a/b/tone.mp3 gives tone; a name
     * without a dot comes back whole.
     */
    private String getSoundNameFromUrl(String url) {
        String nameWithExt = url.split("/")[url.split("/").length - 1];
        String name = nameWithExt.split("\\.")[0];
        return name;
    }

    /**
     * Fills the headline, body and call-to-action text from the ad and hides the icon view when
     * the ad has none. The asset views must have been registered in the holder constructor, or
     * setText is called on null.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // INVISIBLE keeps the icon's space, so the ad layout does not shift.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // The ad is registered with its view last, after the asset views hold its content, as the
        // ads SDK expects.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Formats milliseconds as zero-padded mm:ss without wrapping minutes at an hour, so 75000
     * gives 01:15 and 3725000 gives 62:05.
     */
    private String getStringFromLong(long time) {
        String s = "";
        long millis = time;
        long second = (millis / 1000) % 60;
        long minute = (millis / 1000) / 60;
        if (minute < 10) {
            s += "0" + minute;
        } else {
            s += minute;
        }
        s += ":";
        if (second < 10) {
            s += "0" + second;
        } else {
            s += second;
        }
        return s;
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(final RingtonesCategoryDetailsViewHolder holder, final int pos) {

        // ads occupy rows 1, 4 and 13, so shift the data index past them
        int position = pos;
        // Each earlier ad row shifts the data index down by one: row 3 maps to item 2, row 5 to
        // item 3, row 14 to item 11. Later checks overwrite earlier ones, so only the largest
        // shift that applies stays.
        if (pos > 1) {
            position = pos - 1;
        }
        if (pos > 4) {
            position = pos - 2;
        }
        if (pos > 13) {
            position = pos - 3;
        }

        if (pos != 1 && pos != 4 && pos !=13) {
            Log.e("???!!!???", "onBindViewHolder: position: " + pos + "  pos:" + position);
            // Captured by the listeners below; it indexes tonesData and both favorite arrays.
            final int soundIndex = position;
            final String soundUrl = tonesData.get(soundIndex).getUrl();
            // Resets the recycled like icon to empty and tags it with the item index. The observer
            // below fills it only if the tag still matches, so a holder rebound to another item
            // while the query is pending keeps its own icon.
            holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
            holder.likeImage.setTag(soundIndex);

            holder.time.setText(getStringFromLong(tonesData.get(soundIndex).getLength()));

            Random random = new Random();
            // nextInt(1000) % 9 lies in 0..8, so rand is 1..9 and selects matching play,
            // stop-colour and stop-image resources by name.
            int rand = 1 + random.nextInt(1000) % 9;

            String playName = "play" + rand;
            // The dark theme swaps only the play image; the stop colour and stop image still use
            // rand.
            if (stateData.getTheme() == R.style.DarkTheme)
                playName = "play_black";
            int resID = context.getResources().getIdentifier(playName, "drawable", context.getPackageName());
            holder.playImage.setImageResource(resID);
            // Each bind restores the idle state: play image shown, player controls hidden,
            // progress at 0.
            holder.playImage.setVisibility(View.VISIBLE);
            holder.playerButton.setVisibility(View.GONE);
            // The chosen variant is kept on the play image's tag.
            holder.playImage.setTag(rand);

            String stopName = "stop" + rand;
            int stopResID = context.getResources().getIdentifier(stopName, "color", context.getPackageName());
            holder.playerProgress.setFinishedStrokeColor(context.getResources().getColor(stopResID));
            holder.playerProgress.setProgress(0);

            String stopImageName = "stop_player" + rand;
            int stopImageResID = context.getResources().getIdentifier(stopImageName, "drawable", context.getPackageName());
            holder.playerStopProgressImage.setImageResource(stopImageResID);

            holder.title.setText(tonesData.get(soundIndex).getFile_name());

            // Items whose media type is pa, in any letter case, show the premium badge.
            if (tonesData.get(soundIndex).getMedia_type().toLowerCase().equals("pa")) {
                holder.premiumIcon.setVisibility(View.VISIBLE);
            } else {
                holder.premiumIcon.setVisibility(View.GONE);
            }

            // Tag 2 marks a detail tap and tag 0 a play or stop tap. The listener must be set
            // before any row is tapped, since these calls do not check it for null.
            holder.soundDetailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.playImage, soundIndex, 2, MEDIA_BASE_URL + soundUrl, null, null, null, tonesData.get(soundIndex), holder.time);
                }
            });

            holder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host gets the row's player views to drive playback and progress; the row
                    // then swaps to its player controls.
                    mClickListener.onItemClick(v, soundIndex, 0, MEDIA_BASE_URL + soundUrl, holder.playerButton, holder.playerProgress, holder.playerStopProgressImage, tonesData.get(soundIndex), holder.time);
                    holder.playerButton.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);
                }
            });
            holder.playerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the play image, not the tapped button, so play and stop taps share
                    // the same view argument; the row then returns to its play image.
                    mClickListener.onItemClick(holder.playImage, soundIndex, 0, MEDIA_BASE_URL + soundUrl, holder.playerButton, holder.playerProgress, holder.playerStopProgressImage, tonesData.get(soundIndex), holder.time);
                    holder.playerButton.setVisibility(View.GONE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            });

            LiveData<Favorite> favoriteLiveData = getFavorite(tonesData.get(soundIndex).getId());
            // context must be a LifecycleOwner, such as an activity, or this cast throws at bind
            // time.
            favoriteLiveData.observe((LifecycleOwner) context, new Observer<Favorite>() {
                @Override
                public void onChanged(Favorite favorite) {
                    // A toggle not yet saved differs from the stored row and is kept.
                    if (favoriteList[soundIndex] == (persistedFavorites[soundIndex] != null))
                        favoriteList[soundIndex] = favorite != null;
                    // Fills the icon only while the holder still shows this item; a false flag
                    // leaves the empty icon set at bind time.
                    if (favoriteList[soundIndex] && Integer.valueOf(soundIndex).equals(holder.likeImage.getTag()))
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.fill_like));
                    // Caches the stored row, or null, for updateFavorites and for the
                    // pending-toggle check above.
                    persistedFavorites[soundIndex] = favorite;
                    // Detaches after the first delivery, so later changes to the stored row do not
                    // reach this row until it is bound again.
                    favoriteLiveData.removeObservers((LifecycleOwner) context);
                }
            });

            // Toggles only the in-memory flag and the icon; the store changes when updateFavorites
            // runs.
            holder.likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteList[soundIndex]) {
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
                        favoriteList[soundIndex] = false;
                    } else {
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.fill_like));
                        favoriteList[soundIndex] = true;
                    }
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce2);
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                    animation.setInterpolator(interpolator);
                    holder.likeImage.startAnimation(animation);
                }
            });
        } else {
            // getAdIndex maps rows 1, 4 and 13 to slots 0, 1 and 2; with two ads loaded, row 13
            // finds no slot and collapses.
            if (mNativeAds.size() > getAdIndex(pos)) {
                // Slots are read by index; a row without an ad for its index is collapsed below.
                NativeAd nativeAd = mNativeAds.get(getAdIndex(pos));
                adsPosition++;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Restores the height read from the inflated layout, undoing a collapse left by an
                // earlier bind of this recycled holder.
                layoutParams.height = holder.itemHeight;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.VISIBLE);
                populateNativeAdView(nativeAd, holder.adView);
            }else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Zero height plus GONE hides the row while it still counts in getItemCount.
                layoutParams.height=0;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.GONE);
            }
            if (pos==13){
                adsPosition=0;
            }
            Log.e("subTest1234","onBindViewHolder subscribed: "+subscribed);
            // Subscription overrides the result above and collapses the row even when an ad was
            // filled.
            if(subscribed) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.height=0;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.GONE);
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Adds one ad row for each ad position the list reaches. Fewer than 4 items gives 1 ad
        // (row 1), 4 to 11 items give 2 (rows 1 and 4), and 12 or more give 3; an empty list shows
        // no rows. For 10 items the count is 12, and the last row, 11, maps back to item 9.
        int i = tonesData.size();
        int mAds = i < 4 ? 1 : i < 12 ? 2 : 3;
        if (tonesData.size() == 0) mAds = 0;
        return tonesData.size() + mAds;
    }

    /**
     * Other positions fall back to slot 0; onBindViewHolder calls this only for ad rows.
     */
    private int getAdIndex(int position) {
        switch (position) {
            case 1: {
                return 0;
            }
            case 4: {
                return 1;
            }
            case 13: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Must list the same rows as onBindViewHolder and getAdIndex, or a sound row would get the
        // ad layout.
        if (position == 1 || position == 4 || position == 13) {
            return 1;
        }
        return 0;
    }


    // stores and recycles views as they are scrolled off screen
    public class RingtonesCategoryDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playImage;
        TextView title;
        TextView time;
        ImageView likeImage;
        ImageView soundDetailImage;
        ConstraintLayout playerButton;
        ArcProgress playerProgress;
        ImageView playerStopProgressImage;
        ImageView premiumIcon;
        boolean isFavorite = false;
        LinearLayout ad;
        NativeAdView adView;
        int itemHeight;

        RingtonesCategoryDetailsViewHolder(View itemView) {
            super(itemView);
            // Captures the inflated layout height, so an ad row can be restored after it was
            // collapsed to zero.
            itemHeight = itemView.getLayoutParams().height;
            // Views absent from the inflated layout come back null here, which is why adView is
            // checked before use.
            playImage = itemView.findViewById(R.id.all_categories_play_image);
            soundDetailImage = itemView.findViewById(R.id.sound_details_image);
            likeImage = itemView.findViewById(R.id.all_categories_like_image);
            title = itemView.findViewById(R.id.all_categories_title);
            soundDetailImage = itemView.findViewById(R.id.sound_details_image);
            time = itemView.findViewById(R.id.category_details_sound_time);
            playerButton = itemView.findViewById(R.id.ringtones_list_player_view);
            playerProgress = itemView.findViewById(R.id.ringtones_list_player_sound_progress);
            playerStopProgressImage = itemView.findViewById(R.id.ringtones_list_player_stop_progress_image);
            premiumIcon = itemView.findViewById(R.id.premium_icon);
            ad = itemView.findViewById(R.id.ad);
            adView = itemView.findViewById(R.id.ad_view);
            if (adView != null) {
                // Registering the asset views lets populateNativeAdView read them back through the
                // NativeAdView getters.
                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action_view));
                // On tablets the call-to-action button is fixed at 70dp, converted to pixels.
                if (MainActivity.isTablet(context)) {
                    ((Button) adView.findViewById(R.id.ad_call_to_action_view)).getLayoutParams().width = MainActivity.dpToPx(70, context);
                }
                ad.setVisibility(View.VISIBLE);
            }
        }

        public NativeAdView getAdView() {
            return adView;
        }

        @Override
        public void onClick(View view) {
            // Forwards a click with the adapter position and empty extras; it runs only if the
            // holder is set as some view's click listener.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition(), 0, "", null, null, null, null, null);
        }

    }

    // allows clicks events to be caught
    public void setClickListener(RingtonesCategoryDetailsItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the host to respond to click events
    public interface RingtonesCategoryDetailsItemClickListener {
        /**
         * In the calls made here, tag is 0 for play or stop and 2 for the details image; the
         * player views, item and time view may be null, as in the holder's own onClick.
         */
        void onItemClick(View view, int position, int tag, String url, ConstraintLayout playerButton, ArcProgress playerSoundProgress, ImageView playerStopProgress, MediaModel mediaModel, TextView timeText);
    }
}
