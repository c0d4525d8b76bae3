/*
 * Stand-in for the ads SDK's obfuscated internal video controller delegate (internal.ads.bst): the
 * video controller hands it the video lifecycle callbacks, wrapped in a bts.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface bst {

    void a(bts callbacks) throws RemoteException;
}
