/*
 * Contract for locking the navigation drawer, starting buy or cancel flows from a message, and
 * setting selected positions.
 */
package com.belnoro.ringtones.interfaces;

public interface LockNavigationDrawerInterface {
    void lockDrawer();
    void unlockDrawer();

    void cancelSub_art_ime(String msgg);

    void buy_art_ime(String msgg);
    void buy_art_ime2(String msgg, String proId);
    
    void setTopNavigationSelectedPosition(int pos);
    void setCurrentTabSelectedSelectedPosition(int pos);
}
