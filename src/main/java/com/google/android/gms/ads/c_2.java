package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.b;
import com.google.android.gms.internal.ads.btb;
import com.google.android.gms.internal.ads.btc;

import java.util.Date;

/**
 * Built only through the nested builder, since the constructor is private.
 */
public final class c_2
{
  private final btb a;
  
  private c_2(a_2 builder)
  {
    this.a = new btb(builder.a);
  }
  
  public final btb a()
  {
    return this.a;
  }
  
  public static final class a_2
  {
    private final btc a = new btc();
    
    public a_2()
    {
      // Every builder starts with this fixed value, the same one passed to c below.
      this.a.b("B3EEABB8EE11C2BE770B684D95219ECB");
    }
    
    public final a_2 a(String value)
    {
      this.a.a(value);
      return this;
    }
    
    /**
     * adapterClass must not be null. extras must not be null when adapterClass is AdMobAdapter.
     */
    public final a_2 a(Class<? extends b> adapterClass, Bundle extras)
    {
      this.a.a(adapterClass, extras);
      if (adapterClass.equals(AdMobAdapter.class))
      {
        // Bundle.getBoolean gives false for a missing key, so leaving the flag out skips this
        // call.
        if (extras.getBoolean("_emulatorLiveAds")) {
          this.a.c("B3EEABB8EE11C2BE770B684D95219ECB");
        }
        return this;
      }
      return this;
    }
    
    public final a_2 b(String value)
    {
      this.a.b(value);
      return this;
    }
    
    /**
     * Each call wraps the builder's current state in a new instance.
     */
    public final c_2 a()
    {
      return new c_2(this);
    }
    
    @Deprecated
    public final a_2 a(Date date)
    {
      this.a.a(date);
      return this;
    }
    
    @Deprecated
    public final a_2 a(int value)
    {
      this.a.a(value);
      return this;
    }
    
    public final a_2 a(Location location)
    {
      this.a.a(location);
      return this;
    }
    
    public final a_2 a(boolean enabled)
    {
      this.a.a(enabled);
      return this;
    }
    
    @Deprecated
    public final a_2 b(boolean enabled)
    {
      this.a.b(enabled);
      return this;
    }
  }
}
