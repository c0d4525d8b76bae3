/*
 * Wraps a btg created from the given context and forwards every public call to it, adding no state
 * of its own. loadAd passes along the btb that AdRequest.build() produced, so the ad sees the
 * request's settings as they were when build() ran. setAdListener is the only method that does
 * more than forward.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.bpz;
import com.google.android.gms.internal.ads.btg;

public final class InterstitialAd
{
  private final btg ad;
  
  public InterstitialAd(Context context)
  {
    this.ad = new btg(context);
    Preconditions.checkNotNull(context, "Context cannot be null");
  }
  
  public final Bundle getAdMetadata()
  {
    return this.ad.a();
  }
  
  public final void loadAd(AdRequest request)
  {
    // request.a() returns the btb made inside AdRequest's private constructor; building again
    // after more builder calls gives a different btb.
    this.ad.a(request.a());
  }
  
  public final void setAdListener(AdListener listener)
  {
    this.ad.a(listener);
    // A listener that is also a bpz is passed a second time through the bpz overload. Null goes
    // through both overloads; any other listener goes through only the first.
    if ((listener != null) && ((listener instanceof bpz))) {
      this.ad.a((bpz)listener);
      return;
    }
    // For null, the bpz overload is also called, with a null cast so the right overload is chosen.
    if (listener == null) {
      this.ad.a((bpz)null);
    }
  }
  
  public final void setAdUnitId(String adUnitId)
  {
    this.ad.a(adUnitId);
  }
  
  public final void a(boolean enabled)
  {
    this.ad.a(enabled);
  }
  
  public final void b(boolean enabled)
  {
    this.ad.b(enabled);
  }
  
  public final void setRewardedVideoAdListener(RewardedVideoAdListener listener)
  {
    this.ad.a(listener);
  }
  
  public final void setAdMetadataListener(AdMetadataListener listener)
  {
    this.ad.a(listener);
  }
  
  public final void show()
  {
    this.ad.b();
  }
}
