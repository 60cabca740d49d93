package com.ixralio.ringtonemaker.Ringdroid;

/**
 * A sound file or a folder in the picker's lists; a folder counts the sound files inside it.
 */
public class FileObject {
    private final String mName;
    private final String mAbsolutePath;
    private final int mSubFilesCount;

    public FileObject(String name, String absolutePath, int subFilesCount) {
        mName = name;
        mAbsolutePath = absolutePath;
        mSubFilesCount = subFilesCount;
    }

    public String getName() {
        return mName;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public int getSubFilesCount() {
        return mSubFilesCount;
    }
}
