package com.belnoro.ringtones.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One thread for the database writes, so they run off the main thread in the order they were
 * posted.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final Executor diskIO;

    private AppExecutors(Executor diskIO) {
        this.diskIO = diskIO;
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors(Executors.newSingleThreadExecutor());
        }
        return instance;
    }

    public Executor getDiskIO() {
        return diskIO;
    }
}
