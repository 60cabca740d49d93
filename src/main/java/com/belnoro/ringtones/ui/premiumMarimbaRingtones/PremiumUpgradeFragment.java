/*
 * Shows a premium upgrade screen with monthly and yearly options, a single-sound purchase and a
 * preview of the sound passed in the fragment arguments. onCreateView looks up the views, fills
 * prices from MainActivity.rsdList and reads the sound arguments. It also switches the purchase
 * controls on the subscription LiveData held by the shared RingtonesViewModel. The play button
 * starts the url through MediaPlayerSingleton, and a player listener waits for the ready state
 * before starting a 50 ms loop that drives the remaining-time label and progress arc. onResume
 * collapses the activity's top navigation and hides the action bar, and onPause restores them, so
 * those two callbacks work as a pair. Leaving through back or continue-with-ads stops the sound
 * first, then navigates back and requests an interstitial.
 */
package com.belnoro.ringtones.ui.premiumMarimbaRingtones;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.Player;
import com.google.android.material.appbar.AppBarLayout;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.ringtones.utils.MyBounceInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fragment on BaseFragment, which supplies the back, purchase, upload-button, interstitial and
 * event helpers called here; most view fields are filled by initializeFragment before any other
 * setup step reads them.
 */
public class PremiumUpgradeFragment extends BaseFragment {

    ImageView backButton;
    TextView privacyPolicy;
    TextView continueWithAds;
    ImageView playButotn;
    TextView soundTitle;
    TextView soundTime;
    /**
     * Created in initializeFragment and read by setPlayStopImage to pick the theme, so it must
     * exist before initCurrentSound runs.
     */
    private StateData stateData;
    Activity mActivity;
    /**
     * Numeric suffix from the "color" argument (default 1) appended to resource names; for example
     * 3 selects drawables "play3" and "stop_player3" and the colour "stop3".
     */
    int color_2;
    Button purchaseSoundButton;
    /**
     * These flags and seek are reset in onCreateView and then overwritten from the arguments in
     * initCurrentSound; fromMenu hides the sound block and keeps a subscription change from
     * closing the screen, and showActionBar decides whether onPause shows the action bar again.
     */
    boolean playSound = false;
    boolean showActionBar = true;
    boolean fromMenu = false;
    ConstraintLayout stopButton;
    ArcProgress soundProgress;
    ImageView stopImage;
    boolean isPlaying = false;
    String url;
    private Handler bottomPlayerHandler;
    private Runnable bottomPlayerRunnable;
    private RingtonesViewModel mViewModel;
    private LinearLayout topNavigation;
    /**
     * Top navigation layout params saved in onResume before they are replaced with a 0 by 0 size,
     * and put back in onPause.
     */
    AppBarLayout.LayoutParams oldParams;
    LiveData<Boolean> subscribed;
    /**
     * Start position in milliseconds applied to the player after autoplay; only values above zero
     * are used.
     */
    long seek=0;
    TextView monthlyPrice;
    TextView yearlyPrice;
    Button buySoundButton;
    ConstraintLayout monthlyButton;
    ConstraintLayout yearlyButton;
    ConstraintLayout cancelSubscription;

    ImageView checkItem1;
    ImageView checkItem2;
    ImageView checkItem3;

    /**
     * The three check marks in display order; setListAnimation indexes it with positions 0 to 2.
     */
    List<ImageView> checkItemsList;
    /**
     * Handler of the check-mark step posted last; each step creates a new one, and onDestroyView
     * clears this one.
     */
    Handler handler;
    ImageView diamontIcon;
    /**
     * Sound id from the "sid" argument, passed to the single-sound purchase and to each
     * report-reason event.
     */
    String soundId="";
    ConstraintLayout soundBlock;

    private ImageView moreInformation;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view model is scoped to the activity, so the subscription state comes from the same
        // instance the activity's other screens get.
        mViewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);
        mViewModel.initializeHomeViewModel(getActivity());
        View root = inflater.inflate(R.layout.premium_upgrade_dialog, container, false);
        // A fragment instance can have its view created again, so the flags start from their
        // defaults here and initCurrentSound overwrites them only when arguments exist.
        showActionBar=true;
        playSound=false;
        seek=0;
        // Must run first: every later step in this method uses the view fields it looks up.
        initializeFragment(root);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.premium_background));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        hideUploadButton();
        setTopNavigation();
        lockDrawer();
        initButtons();
        initCurrentSound();
        initPurchase();
        // The back button only appears after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backButton.setVisibility(View.VISIBLE);
            }
        }, 2500L);
        // The diamond icon bounces with MyBounceInterpolator at amplitude 0.2 and frequency 20,
        // the same values the check marks use.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce2);
        double mAmplitude = 0.2;
        double mFrequency = 20;
        MyBounceInterpolator interpolator = new MyBounceInterpolator(mAmplitude, mFrequency);
        animation.setInterpolator(interpolator);
        diamontIcon.startAnimation(animation);
        setCancelSubscription();
        subscribed = mViewModel.getSubscribed();
        // Reacts to each new value: true closes the screen through continueWithAds unless it was
        // opened from the menu, while false changes nothing and does not redo the control switch
        // from setCancelSubscription.
        subscribed.observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean subscribed) {
                Log.e("SubscribedTest124567", "onChanged: ");
                if(subscribed)
                    if(!fromMenu) {
                        continueWithAds();
                    }
            }
        });
        setMoreInformation();
        // Records the screen opening through setFlurryEvent with no sound id.
        setFlurryEvent(null, "premium_dialog");
        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The attach context is kept only when it is an Activity; otherwise mActivity keeps
            // its earlier value.
            mActivity = (Activity) context;
        }
    }

    private void setCancelSubscription() {
        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSubscription();
            }
        });
        // Reads the value once at creation: a subscriber sees only the cancel control, anyone else
        // the monthly, yearly and continue-with-ads controls.
        if(mViewModel.getSubscribed().getValue()){
            cancelSubscription.setVisibility(View.VISIBLE);
            monthlyButton.setVisibility(View.GONE);
            yearlyButton.setVisibility(View.GONE);
            continueWithAds.setVisibility(View.GONE);
        }else{
            cancelSubscription.setVisibility(View.GONE);
            monthlyButton.setVisibility(View.VISIBLE);
            yearlyButton.setVisibility(View.VISIBLE);
            continueWithAds.setVisibility(View.VISIBLE);
        }

    }

    private void initPurchase() {

        // Prices are read in the order monthly, yearly, single sound, and the third has "*2"
        // removed before display. A null list leaves the layout's texts, while any throw, such as
        // a list shorter than three, shows "Error" in all three.
        try {
            if(MainActivity.rsdList!=null) {
                monthlyPrice.setText(MainActivity.rsdList[0]);
                yearlyPrice.setText(MainActivity.rsdList[1]);
                buySoundButton.setText(MainActivity.rsdList[2].replace("*2", ""));
            }
        } catch(Throwable t){
            monthlyPrice.setText("Error");
            yearlyPrice.setText("Error");
            buySoundButton.setText("Error");
        }

        // The codes "art1" and "art2" go to buy_art_ime; "art3" goes to buy_art_ime2 together with
        // soundId.
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_art_ime("art1");
            }
        });
        yearlyPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_art_ime("art2");
            }
        });
        buySoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_art_ime2("art3", soundId);
            }
        });
    }


    // Formats a duration in milliseconds as mm:ss
    private String getStringFromLong(long milliseconds) {
        String time;
        // Integer division drops the sub-second part: 75500 ms gives 75 s, so 1 minute and 15
        // seconds, shown as "01:15"; minutes are not capped, so 6000000 ms shows "100:00".
        long seconds = milliseconds / 1000;
        int mins = (int) (seconds / 60);
        int secs = (int) (seconds % 60);
        time = ((mins < 10) ? "0" + mins : "" + mins) + ":" + ((secs < 10) ? "0" + secs : "" + secs);
        return time;
    }

    /**
     * Swaps the stop control back to play, stops the shared player if one exists, then clears it
     * from the singleton.
     */
    private void stopSound() {
        playButotn.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        if(MediaPlayerSingleton.getInstance().getPlayer()!=null) {
            MediaPlayerSingleton.getInstance().getPlayer().stop();
        }
        MediaPlayerSingleton.getInstance().clearExoPlayer();
    }

    private void initCurrentSound() {
        // Without arguments the labels and images keep their layout values, and only the play and
        // stop listeners below are attached.
        if (getArguments() != null) {
            String soundTitleValue = getArguments().getString("title", "");
            long soundTimeValue = getArguments().getLong("time", 0);
            url = getArguments().getString("url", "");
            color_2 = getArguments().getInt("color", 1);
            soundId=getArguments().getString("sid","");
            fromMenu=getArguments().getBoolean("fromMenu", false);
            showActionBar =getArguments().getBoolean("showActionBar", true);
            playSound = getArguments().getBoolean("playSound", false);
            seek=getArguments().getLong("seek", 0);
            soundTitle.setText(soundTitleValue);
            soundTime.setText("" + getStringFromLong(soundTimeValue));
            setPlayStopImage(playButotn, false);
            // Resource names are built at run time from color_2; getIdentifier returns 0 when no
            // resource of that name and type exists.
            String imageResourceName = "stop_player" + color_2;
            int imageResourceId = getResources().getIdentifier(imageResourceName, "drawable", getActivity().getPackageName());
            stopImage.setImageResource(imageResourceId);

            String colorResourceName = "stop" + color_2;
            int colorResourceId = getResources().getIdentifier(colorResourceName, "color", getActivity().getPackageName());
            int color = getResources().getColor(colorResourceId);
            soundProgress.setFinishedStrokeColor(color);
            Log.e("SoundUriTest14754", "initCurrentSound: "+url);
            if(fromMenu){
                soundBlock.setVisibility(View.GONE);
            }
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSound();
            }
        });

        playButotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButotn.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                // Any earlier player is cleared before the url starts, and the listener is added
                // after playSound so it watches the new player and can start the progress loop
                // once that player is ready.
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                MediaPlayerSingleton.getInstance().playSound(url, getContext());
                MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);
            }
        });
        if (playSound) {
            Log.e("playPremiumSoundTest123", "initCurrentSound: ");
            if (playButotn != null) {
                // performClick runs the play listener synchronously, so the player exists by the
                // time seekTo is issued; the seek follows right after playSound returns, not after
                // the ready state.
                playButotn.performClick();
            }
            if(seek>0){
                if(MediaPlayerSingleton.getInstance().getPlayer()!=null) {
                    MediaPlayerSingleton.getInstance().getPlayer().seekTo(seek);
                }
            }
        }
    }

    private void initButtons() {

        // The back arrow and the continue-with-ads text both end in continueWithAds, so both stop
        // the preview and request the interstitial.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithAds();
            }
        });

        continueWithAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithAds();
            }
        });
        customTextView(privacyPolicy);

    }

    private void continueWithAds() {
        // Stopping first keeps the preview from playing on after the screen is left.
        stopSound();
        back();
        showInterstitialWithTimeout();
    }

    private void initializeFragment(View root) {
        stateData = new StateData(getContext());
        // Looked up in the activity rather than in root because it belongs to the host layout that
        // onResume and onPause resize.
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        backButton = root.findViewById(R.id.back_btn);
        privacyPolicy = root.findViewById(R.id.terms_and_service);
        continueWithAds = root.findViewById(R.id.continue_with_ads);
        playButotn = root.findViewById(R.id.play_button);
        soundTitle = root.findViewById(R.id.sound_title_title);
        soundTime = root.findViewById(R.id.sound_time);

        purchaseSoundButton = root.findViewById(R.id.purchase_button);
        stopButton = root.findViewById(R.id.ringtones_list_player_view);
        soundProgress = root.findViewById(R.id.ringtones_list_player_sound_progress);
        stopImage = root.findViewById(R.id.ringtones_list_player_stop_progress_image);

        monthlyPrice = root.findViewById(R.id.monthly_price);
        yearlyPrice = root.findViewById(R.id.yearly_price);
        buySoundButton = root.findViewById(R.id.purchase_sound);

        monthlyButton = root.findViewById(R.id.monthly_button);
        yearlyButton = root.findViewById(R.id.yearly_button);
        cancelSubscription = root.findViewById(R.id.cancel_subscription);

        checkItem1 = root.findViewById(R.id.chech_item_1);
        checkItem2 = root.findViewById(R.id.chech_item_2);
        checkItem3 = root.findViewById(R.id.chech_item_3);
        checkItemsList = new ArrayList<>();
        checkItemsList.add(checkItem1);
        checkItemsList.add(checkItem2);
        checkItemsList.add(checkItem3);

        diamontIcon = root.findViewById(R.id.diamont_icon);
        soundBlock=root.findViewById(R.id.constraintLayout);
        moreInformation=root.findViewById(R.id.more_information);

    }

    private void setMoreInformation() {
        // An empty or missing title hides the icon, but its click listener is still set.
        if (getArguments().getString("title", "").equals("")){
            moreInformation.setVisibility(View.INVISIBLE);
        }
        moreInformation.setOnClickListener(view -> {
            PopupMenu moreMenu = new PopupMenu(getActivity(), moreInformation);
            moreMenu.getMenuInflater().inflate(R.menu.sound_more_information_menu, moreMenu.getMenu());

            // Every item is consumed by returning true, including ids other than one and two.
            moreMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.one:
                        openReportContent();
                        break;

                    case R.id.two:

                        openDetailsContent();

                        break;
                }
                return true;
            });

            moreMenu.show();
        });
    }

    // Builds the "terms and services" / "privacy policy" text with clickable links
    private void customTextView(TextView view) {
        // Each span starts at the builder length after the append minus the appended text's
        // length, so it covers exactly that text; with a 30-character lead-in and a 16-character
        // link text, the span runs from 30 to 46.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getResources().getString(R.string.by_continuing_you_agree_to_general) + " ");
        spanTxt.append(getResources().getString(R.string.terms_and_services));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://www.app-vendor.example/terms_of_service");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        }, spanTxt.length() - getResources().getString(R.string.terms_and_services).length(), spanTxt.length(), 0);
        spanTxt.append(" " + getResources().getString(R.string.and) + " ");
        spanTxt.append(getResources().getString(R.string.privacy_policy));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://www.app-vendor.example/privacy_policy");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }

        }, spanTxt.length() - getResources().getString(R.string.privacy_policy).length(), spanTxt.length(), 0);
        // LinkMovementMethod lets taps reach the ClickableSpan callbacks; without it the text
        // shows but the links do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Activity overload that only forwards to super; the Context overload above is the one that
     * keeps mActivity.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

    }

    private void setActionBar() {

        // requireNonNull throws if the activity has no support action bar; the host must also be
        // an AppCompatActivity with a toolbar holding search_bar.
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).hide();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.ringtonesColor)));
        LinearLayout searchLayout = toolbar.findViewById(R.id.search_bar);
        searchLayout.setVisibility(View.GONE);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // oldParams is null only if onResume never ran, and in that case the navigation was never
        // collapsed.
        if(topNavigation!=null){
            if(oldParams!=null) {
                topNavigation.setLayoutParams(oldParams);
            }
        }
        // The action bar and search bar return only when showActionBar is true (its default);
        // otherwise they stay hidden after this screen.
        if(showActionBar) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).show();
            Log.e("showActionBar123", "onPause: ");
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            LinearLayout searchLayout = toolbar.findViewById(R.id.search_bar);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each check-mark step has already run before the next step makes a new handler, so
        // clearing the latest one cancels whichever delayed step is still pending.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with hideUploadButton in onCreateView, but runs at onDestroy rather than at
        // onDestroyView.
        showUploadButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current params must be saved before the 0 by 0 params replace them, or onPause would
        // have nothing to restore.
        oldParams = (AppBarLayout.LayoutParams) topNavigation.getLayoutParams();
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(0, 0);
        topNavigation.setLayoutParams(params);
        setActionBar();
    }

    /**
     * view must be an ImageView; stop false with color_2 of 3 gives "play3", or "play_black" under
     * the dark theme, and an unknown name resolves to id 0.
     */
    private void setPlayStopImage(View view, boolean stop) {

        ImageView playButton = (ImageView) view;
        int resourceId = 0;
        String baseName = "";
        if (stop) {
            baseName = "stop";
        } else {
            baseName = "play";
        }
        String imageName = baseName + color_2;
        // The dark theme uses a single "_black" drawable regardless of the sound colour
        if (stateData.getTheme() == R.style.DarkTheme) {
            imageName = baseName + "_black";
        }
        resourceId = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        playButton.setImageResource(resourceId);
    }

    // Updates the remaining time and progress arc every 50 ms while the sound plays
    private void setBottomPlayerProgress() {
        bottomPlayerHandler = new Handler();
        bottomPlayerRunnable = new Runnable() {
            public void run() {
                // Runs while the position is below the duration: the label shows duration minus
                // position and the arc shows the percentage, so position 3000 of 12000 gives 25.
                // Anything else, including no player, resets the label to "00:00" and the arc to
                // 0, then stops, which ends the loop because nothing is posted again.
                if (MediaPlayerSingleton.getInstance().getPlayer() != null && MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() < MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {
                    soundTime.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getDuration() - MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));
                    soundProgress.setProgress((int) (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() * 100 / MediaPlayerSingleton.getInstance().getPlayer().getDuration()));
                    bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 50);
                } else {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    soundTime.setText("00:00");
                    soundProgress.setProgress(0);
                    stopSound();
                }
            }
        };
        // A zero delay queues the first tick on this thread's looper instead of running it inline.
        bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 0);
    }

    private final Player.Listener exoPlayerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int state) {
            Player player= MediaPlayerSingleton.getInstance().getPlayer();
            // MediaPlayerSingleton hands its last listener to the next player too, which may be
            // the app's own after this screen is gone.
            if (player == null || !isAdded()) {
                return;
            }
            // IDLE clears the player and plays the url again, and READY starts the progress loop.
            // BUFFERING and ENDED only log, since the progress loop detects the end of playback.
            switch (state) {
                case Player.STATE_IDLE: {
                    Log.e("state!!!123", "onPlaybackStateChanged: idle");
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    MediaPlayerSingleton.getInstance().playSound(url, getActivity());
                    break;
                }
                case Player.STATE_READY: {
                    Log.e("state!!!123", "onPlaybackStateChanged: ready");
                    player.getDuration();
                    setBottomPlayerProgress();
                    // Removing this listener after the first ready state keeps later ready events,
                    // such as after a seek or buffering, from starting a second loop.
                    player.removeListener(this);
                    break;
                }
                case Player.STATE_BUFFERING: {
                    Log.e("state!!!123", "onPlaybackStateChanged: buffering");
                    break;
                }
                case Player.STATE_ENDED: {
                    Log.e("state!!!123", "onPlaybackStateChanged: ended");
                    break;
                }
                default:
                    break;
            }

        }
    };

    // Animates the check marks one after another
    private void setListAnimation(int position) {
        // Positions above 2 end the chain after the third mark. Each step shows like_fill at once,
        // bounces after 300 ms, then swaps to the green check and moves to the next position.
        if (position > 2)
            return;
        checkItemsList.get(position).setImageResource(R.drawable.like_fill);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce3);
                double mAmplitude = 0.2;
                double mFrequency = 20;
                MyBounceInterpolator interpolator = new MyBounceInterpolator(mAmplitude, mFrequency);
                animation.setInterpolator(interpolator);
                checkItemsList.get(position).startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A mark still bouncing when the screen is left ends after the fragment
                        // has let go of its context.
                        if (!isAdded()) return;
                        checkItemsList.get(position).setImageResource(R.drawable.ic_baseline_check_circle_2);
                        checkItemsList.get(position).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen1)));
                        // Recursion drives the sequence: the next mark starts only when this one's
                        // animation ends, so the marks fill strictly one after another.
                        setListAnimation(position + 1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        }, 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The chain restarts at 0 on each onStart, so returning to the screen replays all three
        // marks.
        setListAnimation(0);
    }

    private void setTopNavigation(){
    }
    private void openReportContent() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Report content");

        // Item 1 is preselected. Each tap on a reason sends setFlurryEvent with soundId and the
        // index as text, so "Bad Quality" sends "3"; the positive button only shows a toast and
        // sends nothing.
        builder.setSingleChoiceItems(new CharSequence[]{"Sexually Explicit", "Offensive", "Not of Public Interest", "Bad Quality", "Copyrighted"}, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:

                        setFlurryEvent(soundId, Integer.toString(which));

                        break;
                    case 1:

                        setFlurryEvent(soundId, Integer.toString(which));

                        break;
                    case 2:

                        setFlurryEvent(soundId, Integer.toString(which));

                        break;
                    case 3:

                        setFlurryEvent(soundId, Integer.toString(which));

                        break;
                    case 4:

                        setFlurryEvent(soundId, Integer.toString(which));

                        break;
                }
            }
        });
        builder.setPositiveButton("report item", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "Item has been reported", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog are ignored, so it closes through its buttons or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void openDetailsContent() {
        // Bundle.getString with a default returns "" for missing or null keys, and
        // getValueFromString then shows each empty value as " - ".
        String title = getArguments().getString("title", "");
        String licence = getArguments().getString("licence", "");
        String licenceurl = getArguments().getString("licenceurl", "");
        String user = getArguments().getString("user", "");
        String tags = getArguments().getString("tags", "");
        Log.e("12345!!!", "openDetailsContent: "+title );

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Details");

        // Inflated without a parent because setView gives the dialog ownership of this view.
        final View view = getLayoutInflater().inflate(R.layout.sound_details_for_player_layout, null);
        TextView soundNameView = view.findViewById(R.id.sound_name);
        TextView soundAuthorView = view.findViewById(R.id.sound_author);
        TextView soundLicenceView = view.findViewById(R.id.sound_licence);
        TextView soundLicenceUrlView = view.findViewById(R.id.sound_licence_url);
        TextView soundTagsView = view.findViewById(R.id.sound_tags);
        soundNameView.setText(getValueFromString(title));
        soundAuthorView.setText(getValueFromString(user));
        soundLicenceView.setText(getValueFromString(licence));

        soundLicenceUrlView.setText(getValueFromString(licenceurl));
        soundTagsView.setText(getValueFromString(tags));
        // The licence url turns blue and opens in a browser on tap only when it is not empty; an
        // empty one stays as a plain " - ".
        if (!licenceurl.equals("")) {

            soundLicenceUrlView.setTextColor(getResources().getColor(R.color.colorBlue));

            soundLicenceUrlView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(licenceurl));

                    startActivity(browserIntent);

                }

            });
        }

        builder.setView(view);
        // The listener is empty, so "Ok" only dismisses the dialog.
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }
    /**
     * Returns " - " for an empty string and the input unchanged otherwise; every caller passes a
     * getString result with an empty default, so it never receives null.
     */
    private String getValueFromString(String check){
        if(check.equals("")){
            return " - ";
        } else {
            return check;
        }
    }

}
