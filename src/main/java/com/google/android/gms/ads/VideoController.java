/*
 * Holds a bst delegate and the app's VideoLifecycleCallbacks under one lock, so the callbacks can
 * be set before or after the delegate arrives. Setting the delegate replays any stored callbacks
 * onto it. Setting callbacks stores them and, if a delegate is present, passes them to it wrapped
 * in a bts.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aam;
import com.google.android.gms.internal.ads.bst;
import com.google.android.gms.internal.ads.bts;
import com.google.android.gms.internal.ads.qj;

@qj
public final class VideoController
{
  private bst delegate;
  private VideoLifecycleCallbacks callbacks;
  private final Object lock = new Object();
  
  public final bst a()
  {
    synchronized (this.lock)
    {
      return this.delegate;
    }
  }
  
  public final void a(bst delegate)
  {
    synchronized (this.lock)
    {
      this.delegate = delegate;
      if (this.callbacks != null) {
        // Calling the setter while the lock is already held works because Java monitors are
        // reentrant.
        setVideoLifecycleCallbacks(this.callbacks);
      }
      return;
    }
  }
  
  public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks)
  {
    Preconditions.checkNotNull(callbacks, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.lock)
    {
      this.callbacks = callbacks;
      if (this.delegate == null) {
        return;
      }
      try
      {
        this.delegate.a(new bts(callbacks));
      }
      catch (RemoteException e)
      {
        // A RemoteException is logged and swallowed, and the callbacks stay stored, so the next
        // delegate set passes them again.
        aam.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
      }
      return;
    }
  }
  
  public static class VideoLifecycleCallbacks
  {
    public void a() {}
    
    public void a(boolean muted) {}
    
    public void b() {}
    
    public void c() {}
    
    public void d() {}
  }
}
