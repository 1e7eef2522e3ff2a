/*
 * Collects ad signals by asking the Google Mobile Ads SDK to generate query info for an ad unit.
 * collectSignalForPlacement builds an AdRequest from the ScarClient and maps the format to an SDK
 * AdFormat. It wraps both callbacks in a SignalCallback inside a QueryInfoCallback, so the result
 * arrives tagged with the ad unit ID. collectSignal looks up the placement ID for the format and
 * then delegates.
 */
package privoria;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adformat.ScarAdFormat;

import adrequest.ScarClient;

import signals.SignalCallback;
import signals.SignalsCollector;
import signals.SignalsResult;

public class QueryInfoGenerator extends SignalsCollector {
  private ScarClient requestFactory;

  public QueryInfoGenerator(ScarClient requestFactory) {
    this.requestFactory = requestFactory;
  }

  @Override
  public void collectSignalForPlacement(
      Context context,
      String adUnitId,
      ScarAdFormat adFormat,
      com.unity3d.scar.adapter.common.a_2 adSignalsCallback,
      SignalsResult queryInfoGenerationCallback) {
    AdRequest request = requestFactory.buildAdRequest();
    QueryInfoCallback queryCallback =
        new QueryInfoCallback(
            adUnitId,
            new SignalCallback<>(adSignalsCallback, queryInfoGenerationCallback));
    // Generation runs asynchronously, so this method returns before either callback fires.
    QueryInfo.generate(
        context,
        toAdFormat(adFormat),
        request,
        queryCallback);
  }

  @Override
  public void collectSignal(
      Context context,
      ScarAdFormat adFormat,
      com.unity3d.scar.adapter.common.a_2 adSignalsCallback,
      SignalsResult queryInfoGenerationCallback) {
    // getPlacementId supplies the ad unit ID for this format, so callers that have no placement of
    // their own still get a tagged result.
    collectSignalForPlacement(context, getPlacementId(adFormat), adFormat, adSignalsCallback, queryInfoGenerationCallback);
  }

  public AdFormat toAdFormat(ScarAdFormat adFormat) {
    // Only banner, interstitial and rewarded map directly; every other format becomes UNKNOWN.
    switch (adFormat) {
      case BANNER:
        return AdFormat.BANNER;
      case INTERSTITIAL:
        return AdFormat.INTERSTITIAL;
      case REWARDED:
        return AdFormat.REWARDED;
      default:
        // Allowing fallback, since AdFormat does not have a DEFAULT enum.
        return AdFormat.UNKNOWN;
    }
  }
}
