/*
 * One-method contract telling an implementer to attach its search listener.
 */
package com.belnoro.ringtones.interfaces;

public interface SearchInterface {
    void setSearchListener();
}
