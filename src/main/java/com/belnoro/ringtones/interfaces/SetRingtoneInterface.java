/*
 * Receives three MediaModel lists (local, my-voice and my-name), each with a boolean flag that
 * also has its own setter, plus the chosen sound as a uri string and a length.
 */
package com.belnoro.ringtones.interfaces;

import com.belnoro.ringtones.network.MediaModel;

import java.util.List;

public interface SetRingtoneInterface {

    void setLoacalSoundsData(List<MediaModel> localSoundsData, boolean flag);

    void setLoacalSoundsFlag(boolean flag);

    void setMyVoiceSoundsFlag(boolean flag);

    void setMyNameSoundsFlag(boolean flag);

    void setMyVoiceSoundsData(List<MediaModel> myVoiceSoundsData, boolean flag);

    void setMyNameSoundsData(List<MediaModel> myNameSoundsData, boolean flag);

    
    void setSelectedSound(String uri, long length);
    
}
