/*
 * Turns a list of wallpaper MediaModel entries into RecyclerView rows and places native ad rows at
 * fixed adapter positions 1, 4 and 13. onBindViewHolder converts each adapter position into a data
 * index. It then loads the thumbnail with Picasso and wires the popup menu, set-as-wallpaper and
 * favorite controls; for an ad position it fills a NativeAdView or collapses the row. Favorite
 * state lives in two parallel arrays indexed by data position: favoriteList holds the on-screen
 * toggle and persistedFavorites the Room record last read, and updateFavorites compares them and
 * writes the difference through RoomRepository. The constructor sizes both arrays from the list
 * and update reallocates them, so they always match wallpapersData in length.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.utils.MyBounceInterpolator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One adapter serves two view types: wallpaper rows (type 0) and ad rows (type 1).
 */
public class WallpapersPreviewAdapter extends RecyclerView.Adapter<WallpapersPreviewAdapter.WallpapersPreviewViewHolder> {

    /**
     * Holds only wallpaper entries; ad rows are not stored here, so it is indexed by the shifted
     * data index, never by adapter position.
     */
    private List<MediaModel> wallpapersData;
    private LayoutInflater mInflater;
    private WallpapersPreviewItemClickListener mClickListener;

    /**
     * Supplies the favorite LiveData read while binding and receives the batch additions and
     * deletions from updateFavorites.
     */
    RoomRepository repository;

    private Context context;
    /**
     * The heart-button state for each data index. It starts false, then is set by the Room
     * observer on bind and flipped by each click.
     */
    private boolean[] favoriteList;
    /**
     * A null slot means no stored favorite was seen for that index, either because none exists or
     * because the row was never bound.
     */
    private Favorite[] persistedFavorites;

    /**
     * When true, every ad row is collapsed even if an ad is available for it.
     */
    private boolean subscribed = false;

    public WallpapersPreviewAdapter(Context context, List<MediaModel> wallpapersData) {
        mInflater = LayoutInflater.from(context);
        this.wallpapersData = wallpapersData;
        this.context = context;
        wallpapersNativeAds = new ArrayList<>();
        repository = new RoomRepository();

        // Both arrays share the list's length, so each loop over favoriteList can index
        // wallpapersData directly.
        persistedFavorites = new Favorite[wallpapersData.size()];
        favoriteList = new boolean[wallpapersData.size()];
    }

    /**
     * Returns the repository's LiveData for one wallpaper id; onBindViewHolder observes it once
     * per bind.
     */
    public LiveData<Favorite> getFavorite(long id) {
        return repository.getFavorite(id);
    }

    private int adsPosition = 0;

    /**
     * Compares the two arrays index by index. If a wallpaper is toggled on but has no record, a
     * new Favorite is created; if it is toggled off but has a record, that record is deleted; all
     * other cases are left alone. Example: index 2 toggled on with a null record is added, and
     * index 5 toggled off with a stored record is deleted. Rows never bound keep false and null,
     * so neither list touches them.
     */
    public void updateFavorites() {

        List<Favorite> deletionList = new ArrayList<>();
        List<Favorite> additionList = new ArrayList<>();

        for (int i = 0; i < favoriteList.length; i++) {
            if (favoriteList[i]) {
                if (persistedFavorites[i] == null) {
                    // The new record takes the current time and the type "image".
                    Favorite favorite = new Favorite(wallpapersData.get(i).getId(), new Date(System.currentTimeMillis()), "image");
                    additionList.add(favorite);
                    Log.e("!!!!!!!!!!!!!", "updateFavorites if null: " + i);
                }
                Log.e("!!!!!!!!!!!!!", "updateFavorites if: " + i);
            } else {
                if (persistedFavorites[i] != null) {
                    deletionList.add(persistedFavorites[i]);
                    Log.e("!!!!!!!!!!!!!", "updateFavorites else: " + i);
                }
            }
        }

        repository.deleteAllFavorites(deletionList);
        repository.addFavoritesList(additionList);

    }


    /**
     * viewType comes from getItemViewType: 0 inflates the wallpaper layout and any other value
     * inflates the ad layout.
     */
    @Override
    public WallpapersPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == 0) {
            view = mInflater.inflate(R.layout.item_wallpapers_preview, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_wallpapers_ads, parent, false);
        }


        return new WallpapersPreviewViewHolder(view);
    }

    private void getWallpaperForScreenSize() {
    }

    private List<NativeAd> wallpapersNativeAds;


    /**
     * Replaces the ads and the subscription flag, then rebinds only the three ad slots, so
     * wallpaper rows keep their loaded images.
     */
    public void updateNativeAds(List<NativeAd> wallpapersNativeAds, boolean subscribed) {
        this.subscribed = subscribed;
        this.wallpapersNativeAds = wallpapersNativeAds;
        notifyItemChanged(1);
        notifyItemChanged(4);
        notifyItemChanged(13);
    }

    /**
     * Copies headline, body and call-to-action text into the asset views registered in the holder
     * constructor. A missing icon is made INVISIBLE, which keeps its space in the layout.
     * setNativeAd is called after the views are filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBindViewHolder(final WallpapersPreviewViewHolder holder, final int position) {

        // Shift the list position past the ad slots at 1, 4 and 13
        int positionMedia = position;
        // Worked example: position 2 gives index 1, position 5 gives 5-1-1 = 3, and position 14
        // gives 14-3 = 11; positions 0 and 1 are not shifted.
        if (position > 1) {
            positionMedia -= 1;
        }
        if (position > 4) {
            positionMedia -= 1;
        }
        if (position > 13) {
            positionMedia -= 1;
        }

        // A Throwable thrown anywhere in binding is logged and swallowed, so the row keeps
        // whatever was set before the failure.
        try {
            // This test matches getItemViewType, so this branch only ever sees holders inflated
            // from the wallpaper layout.
            if (position != 1 && position != 4 && position != 13) {
                // positionMedia is reassigned above, so a lambda cannot capture it; a final copy
                // is needed for each listener.
                final int finalPositionMedia1 = positionMedia;
                holder.more.setOnClickListener(view -> {

                    PopupMenu popup = new PopupMenu(context, holder.more);

                    popup.getMenuInflater().inflate(R.menu.sound_more_information_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            // Menu item one opens the report dialog for this wallpaper's id, and
                            // item two opens the details dialog.
                            case R.id.one:
                                openReportContent(wallpapersData.get(finalPositionMedia1).getId());
                                break;
                            case R.id.two:
                                openDetailsContent(wallpapersData.get(finalPositionMedia1));
                                break;
                            default:
                                break;
                        }

                        // Returning true marks the menu click as handled.
                        return true;
                    });

                    //Отображение нашего PopapMenu
                    popup.show();
                });

                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

                holder.title.setText(wallpapersData.get(positionMedia).getFile_name());
                holder.version.setText(wallpapersData.get(positionMedia).getLicence());
                // An empty or null user is shown as "by:  - ".
                holder.user.setText("by: " + getValueFromString(wallpapersData.get(positionMedia).getUser()));

                // The thumbnail and the full image share the same getUrl suffix and differ only in
                // folder.
                String imageUrlPreview = "http://media.example/sets/image/thumb/" + wallpapersData.get(positionMedia).getUrl();
                String imageUrl = "http://media.example/sets/image/" + wallpapersData.get(positionMedia).getUrl();

                // NO_CACHE skips the memory cache when loading the thumbnail. The image is
                // revealed on success, and the spinner hidden on success or error.
                Picasso.get().load(imageUrlPreview)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.image.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });


                final int finalPositionMedia2 = positionMedia;
                // Tapping the image passes holder.setAsWallpapers as the view, so the listener
                // sees the same view as a tap on the button. The long id is narrowed to int here,
                // which keeps only its low 32 bits for ids above Integer.MAX_VALUE. mClickListener
                // is called without a null check, so it has to be set before these rows are
                // tapped.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("!!!!!!!", "onClick set as wallpaper ");

                        mClickListener.onItemClick(holder.setAsWallpapers, (int) wallpapersData.get(finalPositionMedia2).getId(), wallpapersData.get(finalPositionMedia2).getUrl());
                    }
                });

                final int finalPositionMedia = positionMedia;
                holder.setAsWallpapers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("!!!!!!!", "onClick set as wallpaper ");

                        mClickListener.onItemClick(v, (int) wallpapersData.get(finalPositionMedia).getId(), wallpapersData.get(finalPositionMedia).getUrl());
                    }
                });


                final int finalPositionMedia3 = positionMedia;
                // Reads the stored favorite for this wallpaper so the heart icon and both arrays
                // start from the database state.
                LiveData<Favorite> favoriteLiveData = getFavorite(wallpapersData.get(positionMedia).getId());

                // Casting context to LifecycleOwner requires the adapter to be built with an
                // activity or other owner; otherwise the cast throws, and the catch below absorbs
                // it.
                favoriteLiveData.observe((LifecycleOwner) context, new Observer<Favorite>() {
                    @Override
                    public void onChanged(Favorite fav) {

                        // A non-null record means the wallpaper is a favorite, so it gets the
                        // filled icon; null gives the outline icon and false.
                        if (fav != null) {

                            holder.favoriteButton.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.fill_like));
                            favoriteList[finalPositionMedia3] = true;
                        } else {
                            holder.favoriteButton.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
                            favoriteList[finalPositionMedia3] = false;

                        }
                        // This keeps the record, or null, so updateFavorites can later tell an
                        // addition from a deletion.
                        persistedFavorites[finalPositionMedia3] = fav;
                        // This removes every observer this owner has on the LiveData after the
                        // first value, so later database changes no longer reach this row or
                        // overwrite a local toggle.
                        favoriteLiveData.removeObservers((LifecycleOwner) WallpapersPreviewAdapter.this.context);

                    }
                });

                // A click only flips the icon and favoriteList; nothing is stored until
                // updateFavorites runs.
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (favoriteList[finalPositionMedia3]) {

                            holder.favoriteButton.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.like));
                            favoriteList[finalPositionMedia3] = false;
                        } else {

                            holder.favoriteButton.setImageResource(MainActivity.getAttributeDrawable(context, R.attr.fill_like));
                            favoriteList[finalPositionMedia3] = true;
                        }
                        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce2);
                        // The bounce animation plays on every toggle, in both directions.
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        myAnim.setInterpolator(interpolator);
                        holder.favoriteButton.startAnimation(myAnim);
                    }
                });
            } else {
                // Without an ad for its index, the slot collapses to zero height and GONE, so it
                // leaves no gap in the list.
                if (wallpapersNativeAds.size() > getAdIndex(position)) {
                    // Height is reset to WRAP_CONTENT and visibility to VISIBLE because a recycled
                    // holder may have been collapsed earlier by one of the branches that set
                    // height 0.
                    NativeAd ad = (wallpapersNativeAds.get(getAdIndex(position)));
                    adsPosition++;
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.setLayoutParams(params);
                    holder.itemView.setVisibility(View.VISIBLE);
                    populateNativeAdView(ad, holder.adView);
                } else {
                    RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    param.height = 0;
                    holder.itemView.setLayoutParams(param);
                    holder.itemView.setVisibility(View.GONE);
                }
                if (position == 13) {
                    adsPosition = 0;
                }
                // This runs after the ad branch, so a subscription collapses even a row that was
                // just filled with an ad.
                if (subscribed) {
                    RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    param.height = 0;
                    holder.itemView.setLayoutParams(param);
                    holder.itemView.setVisibility(View.GONE);
                }
            }

        } catch (Throwable throwable) {
            Log.e("errorCode", "throwable");
        }
    }

    /**
     * An empty or missing value is shown as " - " (the wallpaper queries select no artist, which
     * getUser reads).
     */
    private String getValueFromString(String value) {
        if (value == null || value.equals("")) {
            return " - ";
        } else return value;
    }

    /**
     * Ad slots are fixed positions whatever the list size; getItemCount decides which of them
     * exist. With 3 items the count is 4, so only slot 1 is reached.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1 || position == 4 || position == 13) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps an ad slot to its index in wallpapersNativeAds: position 1 falls to the default 0,
     * position 4 gives 1 and position 13 gives 2.
     */
    private int getAdIndex(int position) {
        switch (position) {
            case 4:
                return 1;
            case 13:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Fills the details dialog with the wallpaper's name, user, licence, licence URL and tags,
     * showing " - " for each empty or null field.
     */
    private void openDetailsContent(final MediaModel wallpaper) {
        if (wallpaper.getLicence() != null) {
            Log.e("12345!!!", "openDetailsContent licence: " + wallpaper.getLicence());
        }
        Log.e("12345!!!", "openDetailsContent: " + wallpaper.getFile_name());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Details");
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.sound_details_for_player_layout, null);

        TextView title = dialogView.findViewById(R.id.sound_name);
        TextView user = dialogView.findViewById(R.id.sound_author);
        TextView licence = dialogView.findViewById(R.id.sound_licence);
        TextView licence_url = dialogView.findViewById(R.id.sound_licence_url);
        TextView tags = dialogView.findViewById(R.id.sound_tags);

        title.setText(getValueFromString(wallpaper.getFile_name()));
        user.setText(getValueFromString(wallpaper.getUser()));
        licence.setText(getValueFromString(wallpaper.getLicence()));
        licence_url.setText(getValueFromString(wallpaper.getLicence_url()));
        tags.setText(getValueFromString(wallpaper.getTags()));
        // A non-empty licence URL is tinted blue.
        if (!wallpaper.getLicence_url().equals("")) {
            licence_url.setTextColor(context.getResources().getColor(R.color.colorBlue));
            licence_url.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        alertDialog.setView(dialogView);

        // "Ok" has an empty handler; the AlertDialog button still closes the dialog.
        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the five report reasons as a single-choice list with index 1 ("Offensive")
     * preselected. Each selection passes the wallpaper id and the chosen index, as strings, to
     * setFlurryEvent. The positive button only shows a confirmation toast.
     */
    private void openReportContent(final long wallpaperId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Report content");
        String[] items = {
                "Sexually Explicit",
                "Offensive",
                "Not of Public Interest",
                "Bad Quality",
                "Copyrighted",};

        int checkItem = 1;
        builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFlurryEvent(Long.toString(wallpaperId), Integer.toString(which));
            }
        });

        builder.setPositiveButton("report item", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, "Item has been reported", Toast.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);

        AlertDialog alert = builder.create();
        // A touch outside does not close the dialog; only its buttons or back do.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void setFlurryEvent(String wallpaperId, String subCategory) {
    }

    private String getWallpaperNameFromUrl(String url) {
        String[] split = url.split("/");
        String imageWithFormat = split[split.length - 1];
        String[] imageName = imageWithFormat.split("\\.");
        return imageName[0];
    }

    @Override
    public int getItemCount() {

        int adsCount = 0;

        // The ad count grows with the data so that ads appear only where the list reaches their
        // slots. Three items give 1 ad and 4 rows, four items give 2 ads and 6 rows, and twelve
        // or more give 3 ads (twelve items reach past the slot at 13).
        if (wallpapersData.size() == 0) {
            adsCount = 0;
        } else if (wallpapersData.size() < 4) {
            adsCount = 1;
        } else if (wallpapersData.size() < 12) {
            adsCount = 2;
        } else {
            adsCount = 3;
        }

        return wallpapersData.size() + adsCount;

    }

    /**
     * Both arrays are reallocated before the data is swapped, so toggles not yet written by
     * updateFavorites are dropped; call updateFavorites first to keep them. notifyDataSetChanged
     * then rebinds every row, which reads each favorite from Room again.
     */
    public void update(List<MediaModel> otherData) {
        persistedFavorites = new Favorite[otherData.size()];
        favoriteList = new boolean[otherData.size()];
        this.wallpapersData = otherData;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves both layouts; findViewById returns null for ids missing from the
     * inflated layout, so wallpaper fields are null in ad rows and adView is null in wallpaper
     * rows.
     */
    public class WallpapersPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image, favoriteButton, more;
        TextView title, version, user;
        Button setAsWallpapers;
        ProgressBar progressBar;

        NativeAdView adView;

        WallpapersPreviewViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.wallpapers_preview_image);
            title = itemView.findViewById(R.id.wallpapers_preview_title);
            user = itemView.findViewById(R.id.wallpapers_preview_user);
            version = itemView.findViewById(R.id.wallpapers_preview_version);
            setAsWallpapers = itemView.findViewById(R.id.wallpapers_preview_button);

            progressBar = itemView.findViewById(R.id.wallpapers_preview_progress_bar);

            favoriteButton = itemView.findViewById(R.id.wallpapers_preview_like_image);
            more = itemView.findViewById(R.id.wallpaper_more_information);


            // A tap on the whole row reports the adapter position, which counts ad slots, not the
            // data index.
            itemView.setOnClickListener(this);

            adView = itemView.findViewById(R.id.ad_view);

            if (adView != null) {


                adView.setIconView(adView.findViewById(R.id.ad_icon));
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action_view));


                // On tablets the ad's image has its top margin set to zero.
                if (MainActivity.isTablet(context)) {
                    ImageView image = adView.findViewById(R.id.ad_wallpaper_item);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                    marginLayoutParams.topMargin = 0;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Unlike the image and button handlers, this path checks the listener for null first.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition(), "");
            }
        }
    }

    /**
     * The position argument is either a wallpaper id narrowed to int (image or button tap) or an
     * adapter position (row tap). The title argument is the wallpaper's url in the first case and
     * "" in the second.
     */
    public interface WallpapersPreviewItemClickListener {
        void onItemClick(View view, int position, String title);
    }

    public void setClickListener(WallpapersPreviewAdapter.WallpapersPreviewItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
