/*
 * Delivers process lifecycle events to AdMobAppOpen. Only ON_START reaches it, as a call to
 * onStart, and when a logger is given it must approve the call first.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdMobAppOpen_LifecycleAdapter implements GeneratedAdapter {
    final AdMobAppOpen mReceiver;

    AdMobAppOpen_LifecycleAdapter(AdMobAppOpen receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // No ON_ANY handler exists on the receiver, so those dispatches do nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
    }
}
