/*
 * Contract for a bottom-sheet player: showing it partly or fully, hiding it, colouring its header,
 * starting playback of a MediaModel against views the caller supplies, and clearing or deleting
 * the player, while getCurrentSound hands back the current MediaModel.
 */
package com.belnoro.ringtones.interfaces;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.network.MediaModel;

public interface BottomSheetBehaviorInterface {
    void showBottomPlayer();

    void showFullBottomPlayer();

    void hideBottomPlayer();

    void setBottomPlayerHeaderColor(int color);

    void playSound(String music, int playin, ImageView btPlayList, ConstraintLayout wave, ArcProgress progressb, ImageView play, int playin2, RecyclerView rv, MediaModel cs1);

    /**
     * Takes the same parameters as playSound plus a TextView for the category.
     */
    void playSound2(String music, int playin, ImageView btPlayList, ConstraintLayout wave, ArcProgress progressb, ImageView play, int playin2, RecyclerView rv, MediaModel cs1, TextView category);

    void deletePlayer();
    void clearPlayer();

    void showIfSoundPlay();

    void back();

    MediaModel getCurrentSound();
}
