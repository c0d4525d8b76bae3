/*
 * Stand-in for the ads SDK's obfuscated internal wrapper of video lifecycle callbacks
 * (internal.ads.bts): the delegate (bst) calls it, and it passes each event on to the app's
 * callbacks (VideoController.VideoLifecycleCallbacks).
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.VideoController;

public final class bts {

    private final VideoController.VideoLifecycleCallbacks callbacks;

    public bts(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public final void a() {
        callbacks.a();
    }

    public final void a(boolean muted) {
        callbacks.a(muted);
    }

    public final void b() {
        callbacks.b();
    }

    public final void c() {
        callbacks.c();
    }

    public final void d() {
        callbacks.d();
    }
}
