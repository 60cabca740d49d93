/*
 * Lets a component receive key presses using the same signature as Activity.onKeyDown.
 */
package com.belnoro.ringtones.interfaces;

import android.view.KeyEvent;

public interface MyKeyEventListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
