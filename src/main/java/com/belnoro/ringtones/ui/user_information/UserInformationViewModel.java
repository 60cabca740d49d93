/*
 * Declares an empty ViewModel; the fragment uses RingtonesViewModel instead.
 */
package com.belnoro.ringtones.ui.user_information;

import androidx.lifecycle.ViewModel;

public class UserInformationViewModel extends ViewModel {

}
