package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.c;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.bpz;
import com.google.android.gms.internal.ads.btg;

public final class g
{
  private final btg a;
  
  public g(Context context)
  {
    this.a = new btg(context);
    Preconditions.checkNotNull(context, "Context cannot be null");
  }
  
  public final Bundle b()
  {
    return this.a.a();
  }
  
  public final void a(c_2 request)
  {
    this.a.a(request.a());
  }
  
  public final void a(a_2 listener)
  {
    this.a.a(listener);
    // A listener that is also a bpz is passed a second time through the bpz overload. Null goes
    // through both overloads; any other listener goes through only the first.
    if ((listener != null) && ((listener instanceof bpz))) {
      this.a.a((bpz)listener);
      return;
    }
    if (listener == null) {
      this.a.a((bpz)null);
    }
  }
  
  public final void a(String value)
  {
    this.a.a(value);
  }
  
  public final void a(boolean enabled)
  {
    this.a.a(enabled);
  }
  
  public final void b(boolean enabled)
  {
    this.a.b(enabled);
  }
  
  public final void a(c listener)
  {
    this.a.a(listener);
  }
  
  public final void a(com.google.android.gms.ads.reward.a_2 listener)
  {
    this.a.a(listener);
  }
  
  public final void a()
  {
    this.a.b();
  }
}
