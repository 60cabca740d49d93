/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.belnoro.ringtones.ui.wallpapers;

import androidx.lifecycle.ViewModel;

public class WallpapersViewModel extends ViewModel {
}
