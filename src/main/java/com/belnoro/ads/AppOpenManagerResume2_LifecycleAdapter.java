/*
 * Routes lifecycle events to AppOpenManagerResume2, calling its onStart for ON_START and ignoring
 * every other event.
 */
package com.belnoro.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManagerResume2_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManagerResume2 mReceiver;

    AppOpenManagerResume2_LifecycleAdapter(AppOpenManagerResume2 receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The dispatcher also calls in for ON_ANY handlers; the receiver has none, so that pass
        // returns.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, onStart runs only if the logger approves it, which skips a
            // repeat call for the same event.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
        }
    }
}
