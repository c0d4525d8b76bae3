package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aam;
import com.google.android.gms.internal.ads.bst;
import com.google.android.gms.internal.ads.bts;
import com.google.android.gms.internal.ads.qj;

/**
 * Holds a delegate and callbacks under one lock, so callbacks set before the delegate arrives are
 * applied once it does.
 */
@qj
public final class i
{
  private bst b;
  private a_2 c;
  private final Object a = new Object();
  
  public final bst a()
  {
    synchronized (this.a)
    {
      return this.b;
    }
  }
  
  public final void a(bst delegate)
  {
    synchronized (this.a)
    {
      this.b = delegate;
      if (this.c != null) {
        // Java locks are reentrant, so this nested call can take the same lock again.
        a(this.c);
      }
      return;
    }
  }
  
  public final void a(a_2 callbacks)
  {
    Preconditions.checkNotNull(callbacks, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.a)
    {
      this.c = callbacks;
      // The callbacks are kept even with no delegate, so a later a(bst) applies them.
      if (this.b == null) {
        return;
      }
      try
      {
        this.b.a(new bts(callbacks));
      }
      catch (RemoteException e)
      {
        // The failure is only logged. The callbacks stay stored and are sent again when a delegate
        // is next set.
        aam.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
      }
      return;
    }
  }
  
  /**
   * Every method is an empty default, so subclasses override only the ones they need.
   */
  public static class a_2
  {
    public void a() {}
    
    public void a(boolean muted) {}
    
    public void b() {}
    
    public void c() {}
    
    public void d() {}
  }
}
