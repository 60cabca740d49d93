/*
 * Binds a list of MediaModel tones into a RecyclerView and inserts native ad rows at adapter
 * positions 1, 4 and 13, so each bind first maps an adapter position to a data index. Tone rows
 * show the length, title, a premium badge, a play/stop control drawn in one of nine variants, and
 * a like button. Taps go to the registered listener with the tone, its data index and an action
 * id. Like state lives in two arrays indexed by data index: persistedFavorites holds what the
 * repository returned, filled once per row bind, and favoriteList holds the on-screen state.
 * Nothing is written to the repository until updateFavorites diffs the two, and update() discards
 * both.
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

import androidx.annotation.NonNull;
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

public class RingtonesCategoryDetailsAdapter extends RecyclerView.Adapter<RingtonesCategoryDetailsAdapter.RingtonesCategoryDetailsViewHolder> {

    /**
     * Tone list. Its size sets the length of both favorite arrays and, through getItemCount, how
     * many ad rows are added.
     */
    private List<MediaModel> tonesData;
    private LayoutInflater mInflater;
    private RingtonesCategoryDetailsItemClickListener mClickListener;
    private Context context;
    /**
     * Ads picked by getAdIndex: entry 0 fills row 1, entry 1 fills row 4 and entry 2 fills row 13.
     * With fewer entries, the later ad rows stay collapsed.
     */
    private List<NativeAd> mNativeAds;
    /**
     * Counts ad rows bound since the last bind of row 13, which resets it to zero.
     */
    private int adsPosition = 0;
    RoomRepository repository;
    /**
     * Repository result per data index from the last one-shot observe. Null means there is no
     * stored favorite or it has not loaded yet.
     */
    private Favorite[] persistedFavorites;
    /**
     * On-screen like state per data index. The like button flips it, and it is persisted only by
     * updateFavorites.
     */
    private boolean[] favoriteList;
    private StateData stateData;
    /**
     * Read when an ad row binds, where true hides the row. Only the four-argument constructor sets
     * it.
     */
    LiveData<Boolean> subscribed;

    private List<Integer> mViewTones;
    LiveData<Boolean> purchased;

    /**
     * Leaves subscribed and purchased null. Binding an ad row unboxes subscribed's value, so that
     * path needs the four-argument constructor.
     */
    public RingtonesCategoryDetailsAdapter(Context context, List<MediaModel> data) {
        this.mInflater = LayoutInflater.from(context);
        this.tonesData = data;
        this.context = context;
        this.stateData = new StateData(context);
        mNativeAds = new ArrayList<>();

        repository = new RoomRepository();
        // Both arrays start with null and false, so every row starts unliked until its favorite
        // loads.
        persistedFavorites = new Favorite[tonesData.size()];
        favoriteList = new boolean[tonesData.size()];
    }

    public RingtonesCategoryDetailsAdapter(Context context, List<MediaModel> data, LiveData<Boolean> subscribed, LiveData<Boolean> purchased) {
        this.mInflater = LayoutInflater.from(context);
        this.tonesData = data;
        this.context = context;
        this.stateData = new StateData(context);
        mNativeAds = new ArrayList<>();

        repository = new RoomRepository();
        persistedFavorites = new Favorite[tonesData.size()];
        favoriteList = new boolean[tonesData.size()];
        this.subscribed = subscribed;
        this.purchased = purchased;
    }

    public LiveData<Favorite> getFavorite(long id) {
        return repository.getFavorite(id);
    }

    public void addFavorite(Favorite favorite) {
        repository.addFavorite(favorite);
    }

    public void deleteFavorite(long id) {
        repository.deleteFavorite(id);
    }

    /**
     * Diffs on-screen likes against stored favorites. A liked index with no stored record gets a
     * new Favorite built from the tone id, the current time and the type sound. A stored record
     * whose index is no longer liked is deleted. For example, favoriteList [true,false] with
     * persisted [null,F] adds one Favorite for index 0 and deletes F. The two arrays themselves
     * are not changed here.
     */
    public void updateFavorites() {
        List<Favorite> deleteList = new ArrayList<>();
        List<Favorite> addList = new ArrayList<>();

        for (int i = 0; i < favoriteList.length; i++) {
            if (favoriteList[i]) {
                if (persistedFavorites[i] == null) {
                    addList.add(new Favorite(tonesData.get(i).getId(), new Date(System.currentTimeMillis()), "sound"));
                    Log.e("!!!!!!!!!!!!!", "updateFavorites if null: " + i);
                }
                Log.e("!!!!!!!!!!!!!", "updateFavorites if: " + i);
            } else {
                if (persistedFavorites[i] != null) {
                    deleteList.add(persistedFavorites[i]);
                    Log.e("!!!!!!!!!!!!!", "updateFavorites else: " + i);
                }
            }
        }
        // Deletes run before adds, and both calls get a list even when it is empty.
        repository.deleteAllFavorites(deleteList);
        repository.addFavoritesList(addList);
    }

    /**
     * View type 0 inflates a tone row and any other type inflates an ad row. If inflation throws
     * an Exception or Error, a bare View is wrapped instead, so a holder is still returned.
     */
    @NonNull
    @Override
    public RingtonesCategoryDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View view = null;
            if (viewType == 0) {
                view = mInflater.inflate(R.layout.item_ringtones_category_details, parent, false);
            } else {
                view = mInflater.inflate(R.layout.item_ringtones_category_details_ads, parent, false);
            }
            return new RingtonesCategoryDetailsViewHolder(view);
        } catch (Exception e) {
            View myView = new View(context);
            return new RingtonesCategoryDetailsViewHolder(myView);
        } catch (Error e) {
            View myView = new View(context);
            return new RingtonesCategoryDetailsViewHolder(myView);
        }
    }

    /**
     * Swaps the data and reallocates both favorite arrays, which drops unsaved likes, so call
     * updateFavorites first to keep them. Stored favorites reload as rows rebind.
     */
    public void update(List<MediaModel> newData) {
        tonesData = newData;
        persistedFavorites = new Favorite[tonesData.size()];
        favoriteList = new boolean[tonesData.size()];
        notifyDataSetChanged();
    }

    /**
     * Replaces the ad list and rebinds only the three ad rows, which pick their ad through
     * getAdIndex.
     */
    public void updateNativeAds(List<NativeAd> data) {
        mNativeAds = data;
        notifyItemChanged(1);
        notifyItemChanged(4);
        notifyItemChanged(13);

    }

    /**
     * Replaces ad list entry pos and rebinds adapter row pos. set throws IndexOutOfBoundsException
     * when pos is not below the list size.
     */
    public void updateAd(NativeAd ad, int pos) {
        mNativeAds.set(pos, ad);
        notifyItemChanged(pos);
    }

    /**
     * Takes the last slash-separated segment and keeps the text before its first dot, so
     * a/b/bell.mp3 gives bell. A name without a dot comes back whole.
     */
    private String getSoundNameFromUrl(String url) {
        String[] data = url.split("/");
        String filename = data[data.length - 1];
        String name = filename.split("\\.")[0];
        return name;
    }

    /**
     * Fills the asset views registered in the holder constructor, so it needs a holder built from
     * the ad layout. setNativeAd is called after the assets are set.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setVisibility(View.VISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon is made INVISIBLE rather than GONE, so it still takes its space in the
        // layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);


    }

    /**
     * Formats a length in milliseconds as mm:ss and drops the leftover milliseconds. For example,
     * 65400 gives time 65, which is 1 minute and 5 seconds, printed as 01:05. Minutes are padded
     * only below 10, so 125 minutes prints as 125:00.
     */
    private String getStringFromLong(long duration) {
        long time = duration / 1000;
        int minutes = (int) (time / 60);
        int seconds = (int) (time % 60);

        String str = "0";
        String timeStr = "";

        String minutesStr = "";
        String secondsStr = "";

        if (minutes < 10) {
            minutesStr += str;
        }
        minutesStr += minutes;

        if (seconds < 10) {
            secondsStr += str + seconds;
        } else {
            secondsStr += seconds;
        }
        timeStr = minutesStr + ":" + secondsStr;
        return timeStr;
    }

    @Override
    public void onBindViewHolder(RingtonesCategoryDetailsViewHolder holder, final int position) {

        // Ad rows sit at positions 1, 4 and 13; shift the data index past them
        int pos = position;
        // Example: position 5 is past rows 1 and 4, so pos is 3. Position 14 is past all three ad
        // rows, so pos is 11.
        if (position > 1) {
            pos--;
        }
        if (position > 4) {
            pos--;
        }
        if (position > 13) {
            pos--;
        }
        if (position != 1 && position != 4 && position != 13) {

            Log.e("???!!!???", "onBindViewHolder: position: " + position + "  pos:" + pos);
            // Resets to the empty heart before the favorite loads, since a recycled holder may
            // still show another row's filled heart.
            holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
            holder.time.setText(getStringFromLong(tonesData.get(pos).getLength()));

            // randId is 1 to 9 (any value modulo 9, plus one). It picks the play drawable, the
            // progress colour and the stop image from matching play, stop and stop_player
            // resources, so one row uses one variant throughout. The dark theme swaps only the
            // play drawable, for play_black.
            int rand = new Random().nextInt(1000);
            int randId;
            randId = rand % 9 + 1;
            String type = "play" + randId;
            if (stateData.getTheme() == R.style.DarkTheme) {
                type = "play_black";
            }
            int id = context.getResources().getIdentifier(type, "drawable", context.getPackageName());
            holder.playImage.setImageResource(id);
            // Every bind starts in the stopped state: play icon shown, player control hidden and
            // progress at zero.
            holder.playImage.setVisibility(View.VISIBLE);
            holder.playerButton.setVisibility(View.GONE);
            // The variant number stays on the play image, which the click callbacks pass out.
            holder.playImage.setTag(randId);
            String type2 = "stop" + randId;
            final String soundUrl = tonesData.get(pos).getUrl();
            int stopId = context.getResources().getIdentifier(type2, "color", context.getPackageName());
            int stColor = context.getResources().getColor(stopId);
            holder.playerProgress.setFinishedStrokeColor(stColor);
            holder.playerProgress.setProgress(0f);
            String type3 = "stop_player" + randId;
            int stopPId = context.getResources().getIdentifier(type3, "drawable", context.getPackageName());
            holder.playerStopProgressImage.setImageResource(stopPId);
            holder.title.setText(tonesData.get(pos).getFile_name());
            final int finalPos = pos;
            // A row tap sends action 2 with the play image and no player views.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.playImage, finalPos, 2, "http://media-host.example/sets/audio/" + soundUrl, null, null, null, tonesData.get(finalPos), holder.time);
                }
            });
            Log.e("purshasedTest123", "onBindViewHolder: " + stateData.isPurshased(tonesData.get(pos).getId() + ""));
            // A media type equal to pa, ignoring case, shows the premium badge. Any other value
            // hides it, which also clears the badge on a recycled holder.
            if (tonesData.get(pos).getMedia_type().toLowerCase().equals("pa")) {
                holder.premiumIcon.setVisibility(View.VISIBLE);

            } else {
                holder.premiumIcon.setVisibility(View.GONE);
            }
            Log.e("mediaTypeTestinAdapter", "onBindViewHolder: " + tonesData.get(pos).getMedia_type());
            final int finalPos1 = pos;
            // Play sends action 0 with the player views, then swaps the play icon for the player
            // control. The stop control below sends the same action 0 and swaps back, so the two
            // views alternate.
            holder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(v, finalPos, 0, "http://media-host.example/sets/audio/" + soundUrl, holder.playerButton, holder.playerProgress, holder.playerStopProgressImage, tonesData.get(finalPos1), holder.time);
                    holder.playerButton.setVisibility(View.VISIBLE);
                    holder.playImage.setVisibility(View.GONE);
                }
            });

            holder.playerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.playImage, finalPos, 0, "http://media-host.example/sets/audio/" + soundUrl, holder.playerButton, holder.playerProgress, holder.playerStopProgressImage, tonesData.get(finalPos1), holder.time);
                    holder.playerButton.setVisibility(View.GONE);
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            });

            // One-shot read. After the first value, the observer records the stored favorite for
            // this data index, keeps a like toggled since the last read, and removes every
            // observer this lifecycle owner has on that LiveData.
            final LiveData<Favorite> favoriteLiveData = getFavorite(tonesData.get(pos).getId());
            // The tag records which data index this holder shows. The observer can fire after the
            // holder is rebound, so it repaints the heart only if the tag still matches.
            holder.likeImage.setTag(finalPos);
            // context must be a LifecycleOwner, or this cast and the one in removeObservers throw
            // ClassCastException.
            favoriteLiveData.observe((LifecycleOwner) context, new Observer<Favorite>() {
                @Override
                public void onChanged(Favorite favorite) {
                    // Compares the on-screen state with the last stored state. If they are equal
                    // there is no unsaved toggle, so the repository value wins. Example:
                    // favoriteList false and persisted null agree, so a loaded favorite sets true.
                    // After a tap to true with persisted still null, they disagree and the tap is
                    // kept.
                    if (favoriteList[finalPos] == (persistedFavorites[finalPos] != null)) {
                        favoriteList[finalPos] = favorite != null;
                    }
                    if (Integer.valueOf(finalPos).equals(holder.likeImage.getTag())) {
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, favoriteList[finalPos] ? R.attr.fill_like : R.attr.like));
                    }
                    persistedFavorites[finalPos] = favorite;
                    favoriteLiveData.removeObservers((LifecycleOwner) context);
                }
            });
            holder.likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only flips the in-memory state and the icon. The repository changes when
                    // updateFavorites runs.
                    if (favoriteList[finalPos]) {
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
                        favoriteList[finalPos] = false;
                    } else {
                        holder.likeImage.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.fill_like));
                        favoriteList[finalPos] = true;
                    }
                    Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce2);
                    // Use custom animation interpolator to achieve the bounce effect
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                    myAnim.setInterpolator(interpolator);
                    holder.likeImage.startAnimation(myAnim);
                }
            });
        } else {
            // The ad index comes from the position, so an ad row at 13 needs at least three ads in
            // the list. Without an ad for its index, the row is collapsed to zero height and hidden.
            if (mNativeAds.size() > getAdIndex(position)) {

                NativeAd nativeAd = mNativeAds.get(getAdIndex(position));
                adsPosition++;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Restores wrap-content height and visibility, since a recycled holder may have
                // been collapsed for a missing ad or a subscription.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(params);
                holder.itemView.setVisibility(View.VISIBLE);
                populateNativeAdView(nativeAd, holder.adView);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.height = 0;
                holder.itemView.setLayoutParams(params);
                holder.itemView.setVisibility(View.GONE);
            }
            // Row 13 is the last ad row, so binding it resets the counter.
            if (position == 13) {
                adsPosition = 0;
            }
            // Runs after the ad is filled, so a true subscription value collapses the row even
            // when an ad exists. getValue is unboxed, so a null value throws NullPointerException.
            if (subscribed.getValue()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.height = 0;
                holder.itemView.setLayoutParams(params);
                holder.itemView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Adds only the ad rows that fall inside the list: 0 tones give none, fewer than 4 give
        // one (row 1), fewer than 12 give two (rows 1 and 4), and anything more gives three.
        // Example: 11 tones make 13 rows, 0 to 12, which hold rows 1 and 4 but not 13. 12 tones
        // make 15 rows, which reach row 13.
        int adsSize = 0;
        if (tonesData.size() == 0) {
            adsSize = 0;
        } else if (tonesData.size() < 4) {
            adsSize = 1;
        } else if (tonesData.size() < 12) {
            adsSize = 2;
        } else {
            adsSize = 3;
        }
        return tonesData.size() + adsSize;
    }

    /**
     * Holds the views of both tone rows and ad rows. Lookups that are absent from the inflated
     * layout stay null.
     */
    public class RingtonesCategoryDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView soundDetailImage;
        TextView title;
        ImageView playImage;
        ImageView likeImage;
        TextView time;
        ConstraintLayout playerButton;
        ArcProgress playerProgress;
        ImageView playerStopProgressImage;
        boolean isFavorite=false;
        LinearLayout ad;

        NativeAdView adView;
        ImageView premiumIcon;

        public NativeAdView getAdView() {
            return adView;
        }

        /**
         * Exceptions and Errors in the lookups are swallowed, so every field after the failing
         * lookup stays null.
         */
        RingtonesCategoryDetailsViewHolder(View itemView) {
            super(itemView);
            try {
                playImage = itemView.findViewById(R.id.all_categories_play_image);
                soundDetailImage = itemView.findViewById(R.id.sound_details_image);
                likeImage = itemView.findViewById(R.id.all_categories_like_image);
                title = (TextView) itemView.findViewById(R.id.all_categories_title);
                soundDetailImage = itemView.findViewById(R.id.sound_details_image);
                time = itemView.findViewById(R.id.category_details_sound_time);
                premiumIcon = itemView.findViewById(R.id.premium_icon);
                playerButton = itemView.findViewById(R.id.ringtones_list_player_view);
                playerProgress = itemView.findViewById(R.id.ringtones_list_player_sound_progress);
                playerStopProgressImage = itemView.findViewById(R.id.ringtones_list_player_stop_progress_image);
                ad = (LinearLayout) itemView.findViewById(R.id.ad);
                adView = (NativeAdView) itemView.findViewById(R.id.ad_view);
                // Only ad layouts give a non-null adView. Registering the asset views here lets
                // populateNativeAdView read them back through the getters.
                if (adView != null) {
                    adView.setIconView(adView.findViewById(R.id.ad_icon));
                    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action_view));

                    // On tablets, the call-to-action button width is set to 70 dp converted to
                    // pixels.
                    if (MainActivity.isTablet(context)) {
                        int btnWidth = 70;
                        Button b = adView.findViewById(R.id.ad_call_to_action_view);
                        b.getLayoutParams().width = MainActivity.dpToPx(btnWidth, context);
                    }
                    ad.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            } catch (Error e) {

            }
        }

        /**
         * Forwards the adapter position with action 0, an empty url, and null views and tone.
         */
        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition(), 0, "", null, null, null, null, null);
            }
        }
    }

    /**
     * Returns the position itself, so ids move when rows shift.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Type 1 marks ad rows 1, 4 and 13 and selects the ad layout in onCreateViewHolder. This must
     * match the index shift in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 1 || position == 4 || position == 13) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Maps ad rows to ad list entries: 4 goes to 1, 13 goes to 2, and every other position,
     * including 1, goes to 0.
     */
    private int getAdIndex(int position) {
        if (position == 4) {
            return 1;
        } else if (position == 13) {
            return 2;
        }
        return 0;
    }

    /**
     * Must be set before rows are tapped, because the bind-time listeners call it without a null
     * check.
     */
    public void setClickListener(RingtonesCategoryDetailsItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * For tone rows, position is the data index, while the holder's own onClick passes the adapter
     * position. actionId is 2 for a row tap and 0 for play or stop.
     */
    public interface RingtonesCategoryDetailsItemClickListener {
        void onItemClick(View view, int position, int actionId, String url, ConstraintLayout constraintLayout, ArcProgress arcProgress, ImageView imageView, MediaModel mediaModel, TextView time);
    }
}
