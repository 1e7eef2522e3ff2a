/*
 * Adapts the ads SDK query-generation callback to a QueryInfoListener. Failures pass their error
 * string through unchanged, while successes forward the query string and the full QueryInfo tagged
 * with the ad unit ID given at construction.
 */
package privoria;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.QueryInfoListener;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

  private String adUnitId;
  private QueryInfoListener callback;

  public QueryInfoCallback(String adUnitId, QueryInfoListener callback) {
    this.adUnitId = adUnitId;
    this.callback = callback;
  }

  @Override
  public void onFailure(String error) {
    callback.onFailure(error);
  }

  @Override
  public void onSuccess(QueryInfo queryInfo) {
    callback.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
  }
}
