/*
 * Forwards ON_START from a lifecycle to AppOpenManager.onStart; other events and the ON_ANY pass
 * are ignored.
 */
package com.belnoro.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Returns at once for the ON_ANY pass, as no handler for it exists.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // A present logger must approve the call, which keeps onStart from repeating for one
            // event.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
        }
    }
}
