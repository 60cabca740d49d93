/*
 * Plays a saved ringtone file and offers a set-as choice list for it. The file path arrives in the
 * fragment arguments under file_path and is kept in filePath. The play button hands that path to
 * playSounds, which keeps a single MediaPlayer in mp. The options menu adds a save-as item that
 * opens a dialog listing the save_categories array. The player is released before each new
 * playback, on playback errors and when the view is destroyed, so at most one player is held at a
 * time.
 */
package com.belnoro.ringtones.ui.ringtone_maker;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.R;

public class RingtonesMakerAfterSaveFragment extends Fragment
{
    private NavController navController;

    MediaPlayer mp;
    ImageView playButton;
    /**
     * Stays empty until the arguments supply a path, and while it is empty the play button does
     * nothing.
     */
    String filePath = "";

    @Override
    public View onCreateView( LayoutInflater theInflater,
                              ViewGroup theContainer,
                              Bundle theSavedInstanceState)
    {
        View view = theInflater.inflate( R.layout.fragment_ringtones_maker_after_save,
                                         theContainer,false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the save-as item would never appear.
        setHasOptionsMenu(true);

        initialize(view);

        // The arguments are read after initialize. The click listener reads filePath only when
        // tapped, so it still sees the value set here. A missing bundle or a missing key leaves
        // the path empty.
        Bundle mArgs = getArguments();
        if (mArgs!=null)
        {
            filePath = mArgs.getString("file_path", "");
            Log.e("passDataTest123", "onCreateView: " + filePath);
        }

        return view;
    }

    private void initialize( View view )
    {
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        playButton = view.findViewById( R.id.play_button );

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a path is known are ignored.
                if (!filePath.isEmpty()){
                    playSounds(filePath);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu( Menu theMenu,MenuInflater theMenuInflater )
    {
        theMenuInflater.inflate( R.menu.ringtone_maker_menu, theMenu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem theItem )
    {
        // Returning true marks the event as handled; any other item falls through to the default
        // handling.
        if ( theItem.getItemId() == R.id.action_save_as )
        {
            setAs();
            return true;
        }

        return super.onOptionsItemSelected( theItem );
    }

    private void setAs()
    {
        // The dialog rows come straight from the save_categories array, so a row's position in
        // that array is the item index the click listener receives.
        String[] saveActions = getResources().getStringArray( R.array.save_categories );

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( getResources().getString( R.string.set_as ) );
        builder.setItems( saveActions, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
            }
        });

        // A null listener means the cancel button only closes the dialog.
        builder.setNegativeButton( getResources().getString( R.string.cancel ), null );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each call releases any previous player and builds a new one in mp. prepare() blocks until the
     * source is ready, and any error from setDataSource or prepare is printed, the player is released,
     * the user is told and playback is skipped.
     */
    public void playSounds(String filePath) {

        releasePlayer();
        mp = new MediaPlayer();
        try {
            mp.setDataSource( filePath);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.play_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releasing here stops any playback still running when the view goes away and frees the
        // player.
        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Can be called repeatedly: the null check and the reset make later calls do nothing until a
     * new player is created.
     */
    private void releasePlayer() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}
