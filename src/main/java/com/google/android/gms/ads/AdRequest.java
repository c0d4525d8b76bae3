/*
 * Collects ad request settings in a Builder that forwards each setter call to one btc instance,
 * then build() wraps that btc in a new btb, which the AdRequest keeps and hands out through a().
 * Every setter returns the same Builder, so calls can be chained before build().
 */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.internal.ads.btb;
import com.google.android.gms.internal.ads.btc;

import java.util.Date;

public final class AdRequest
{
  private final btb request;
  
  private AdRequest(Builder builder)
  {
    this.request = new btb(builder.builder);
  }
  
  public final btb a()
  {
    return this.request;
  }
  
  public static final class Builder
  {
    private final btc builder = new btc();
    
    public Builder()
    {
      // Every new Builder passes this fixed string to b, the same call addTestDevice uses, before
      // any caller setting is applied.
      this.builder.b("B3EEABB8EE11C2BE770B684D95219ECB");
    }
    
    public final Builder addKeyword(String keyword)
    {
      this.builder.a(keyword);
      return this;
    }
    
    public final Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras)
    {
      this.builder.a(adapterClass, extras);
      // Extras are stored for any adapter class, but only for AdMobAdapter does the bundle's
      // _emulatorLiveAds flag lead to the extra c call with the same fixed string. A missing key
      // reads as false, so no call is made then.
      if (adapterClass.equals(AdMobAdapter.class))
      {
        if (extras.getBoolean("_emulatorLiveAds")) {
          this.builder.c("B3EEABB8EE11C2BE770B684D95219ECB");
        }
        return this;
      }
      return this;
    }
    
    public final Builder addTestDevice(String deviceId)
    {
      this.builder.b(deviceId);
      return this;
    }
    
    public final AdRequest build()
    {
      return new AdRequest(this);
    }
    
    @Deprecated
    public final Builder setBirthday(Date birthday)
    {
      this.builder.a(birthday);
      return this;
    }
    
    @Deprecated
    public final Builder setGender(int gender)
    {
      this.builder.a(gender);
      return this;
    }
    
    public final Builder setLocation(Location location)
    {
      this.builder.a(location);
      return this;
    }
    
    public final Builder tagForChildDirectedTreatment(boolean enabled)
    {
      this.builder.a(enabled);
      return this;
    }
    
    @Deprecated
    public final Builder setIsDesignedForFamilies(boolean enabled)
    {
      this.builder.b(enabled);
      return this;
    }
  }
}
