/*
 * Holds no state and adds nothing to the base ViewModel class.
 */
package com.belnoro.ringtones.ui.sound_details;

import androidx.lifecycle.ViewModel;

public class SoundDetailsViewModel extends ViewModel {

}
