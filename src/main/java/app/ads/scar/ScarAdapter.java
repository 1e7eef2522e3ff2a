/*
 * Adapts an ad client to the k_2 base class. The constructor wraps the ad unit id in an AdConfig
 * and builds one ScarClient that every later request shares. It also stores a QueryInfoGenerator
 * over that client in the inherited field a. Each overridden method builds a loader for one format
 * (banner, interstitial or rewarded) from the context, the shared client, the request, the
 * inherited field d and the caller's listener. It then hands a Runnable that starts the load to
 * l_2.a.
 */
package app.ads.scar;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import adclient.ScarClient;
import adcommon.AdLoadListener;
import adcommon.AdRequestInfo;
import adconfig.AdConfig;
import adformats.BannerAd;
import adformats.InterstitialAdLoader;
import adformats.RewardedAdLoader;
import privoria.QueryInfoGenerator;

public class ScarAdapter extends k_2 {
    private ScarClient client;
    public ScarAdapter(d_2<m_2> listener, String adUnitId) {
        super(listener);
        client = new ScarClient(new AdConfig(adUnitId));
        a = new QueryInfoGenerator(client);
    }

    @Override
    public void c(final Context context, RelativeLayout parentView, AdRequestInfo request, int width, int height, g_2 listener) {
        final BannerAd banner = new BannerAd(context, parentView, client, request, width, height, d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Passing null attaches no AdLoadListener, so unlike the other two formats a
                // banner is never put into b.
                banner.load(null);
            }
        });
    }

    @Override
    public void e(final Context context, final AdRequestInfo request, i_2 listener) {
        final InterstitialAdLoader interstitial = new InterstitialAdLoader(context, client, request, d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // The loader is put into b under the request key only inside onAdLoaded, so a load
                // that never succeeds leaves no entry for that key.
                interstitial.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b.put(request.getKey(), interstitial);
                    }
                });
            }
        });
    }

    @Override
    public void f(final Context context, final AdRequestInfo request, h_2 listener) {
        final RewardedAdLoader rewarded = new RewardedAdLoader(context, client, request, d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewarded.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b.put(request.getKey(), rewarded);
                    }
                });
            }
        });
    }
}
