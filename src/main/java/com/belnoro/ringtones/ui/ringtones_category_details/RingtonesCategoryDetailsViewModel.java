/*
 * Empty view model that adds no state or methods to ViewModel.
 */
package com.belnoro.ringtones.ui.ringtones_category_details;

import androidx.lifecycle.ViewModel;

public class RingtonesCategoryDetailsViewModel extends ViewModel {

}
