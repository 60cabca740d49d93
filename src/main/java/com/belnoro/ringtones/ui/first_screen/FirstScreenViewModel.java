/*
 * Empty ViewModel that FirstScreenFragment's onCreateView obtains; it holds no state.
 */
package com.belnoro.ringtones.ui.first_screen;

import androidx.lifecycle.ViewModel;

public class FirstScreenViewModel extends ViewModel {


    public FirstScreenViewModel() {

    }
}
