/*
 * Builds AdMob ad requests from the AdConfig given at construction, and each request starts from
 * createBuilder.
 */
package app.ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import adconfig.AdConfig;

/**
 * Builds ad requests.
 */
public class AdRequestFactory {

    private AdConfig config;

    public AdRequestFactory(AdConfig config) {
        this.config = config;
    }

    public AdRequest build() {
        return createBuilder().build();
    }

    public AdRequest buildWithAdString(String adString) {
        return createBuilder().setAdString(adString).build();
    }

    /**
     * Sets the config's request agent and attaches its network extras for AdMobAdapter; callers
     * can add more options before calling build().
     */
    public AdRequest.Builder createBuilder() {
        return new AdRequest.Builder()
          .setRequestAgent(config.getRequestAgent())
          .addNetworkExtrasBundle(AdMobAdapter.class, config.getNetworkExtras());
    }
}
