/*
 * Holds no state and adds nothing to the base ViewModel class.
 */
package com.belnoro.ringtones.ui.tools;

import androidx.lifecycle.ViewModel;

public class ToolsViewModel extends ViewModel {

}
