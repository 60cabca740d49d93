/*
 * Empty view model that adds no state or methods to ViewModel.
 */
package com.belnoro.ringtones.ui.settings;

import androidx.lifecycle.ViewModel;

public class SettingsViewModel extends ViewModel {

}
