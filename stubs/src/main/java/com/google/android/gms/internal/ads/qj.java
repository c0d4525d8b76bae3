/*
 * Stand-in for the ads SDK's obfuscated internal marker annotation (internal.ads.qj), put on the
 * video controller.
 */
package com.google.android.gms.internal.ads;

public @interface qj {
}
