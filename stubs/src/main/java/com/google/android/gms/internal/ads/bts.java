/*
 * Stand-in for the ads SDK's obfuscated internal wrapper of video lifecycle callbacks
 * (internal.ads.bts): the delegate (bst) calls it, and it passes each event on to the app's
 * callbacks (i.a_2).
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.i;

public final class bts {

    private final i.a_2 callbacks;

    public bts(i.a_2 callbacks) {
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
