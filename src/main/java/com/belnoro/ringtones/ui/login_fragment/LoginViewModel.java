/*
 * Empty ViewModel that LoginFragment obtains when its view is created.
 */
package com.belnoro.ringtones.ui.login_fragment;

import androidx.lifecycle.ViewModel;

public class LoginViewModel extends ViewModel {
}
