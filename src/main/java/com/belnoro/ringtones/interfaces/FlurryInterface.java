/*
 * Single hook for recording a named event with one string parameter.
 */
package com.belnoro.ringtones.interfaces;

public interface FlurryInterface {
    void setEvent(String event, String param);
}
