/*
 * Sends HTTP requests through one shared OkHttp client with a 10 MiB disk cache, letting each call
 * choose network, cache, or one with the other as fallback. Each public entry point passes the
 * shared client to its WithPolicy method, and fallback policies 2 and 3 call the same method again
 * with policy 0 or 1. The client is built lazily on first use, but the cache directory is fixed
 * when the class loads.
 */
package app.util;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.core.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpCache {

	/**
	 * getClient reads this without a lock, so volatile is needed for other threads to see a fully
	 * built client.
	 */
	private static volatile OkHttpClient cachedClient;
	/**
	 * Evaluated at class load, so AppContext must already hold a context before HttpCache is first
	 * touched.
	 */
	public static final File CACHE_DIR = new File(AppContext.getContext().getCacheDir(), "okhttp-cache");

	/**
	 * Cache size is 10 * 1024 * 1024 = 10485760 bytes; writes get 30 seconds, connect and read 10
	 * each.
	 */
	private static OkHttpClient createClient() {
		return new OkHttpClient.Builder()
				.cache(new Cache(CACHE_DIR, 10 * 1024 * 1024))
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	/*
	 * Policy 0 forces the network, 1 forces the cache, 2 tries the cache and
	 * falls back to policy 0, 3 tries a normal request and falls back to policy 1.
	 */
	public static void enqueueWithPolicy(OkHttpClient client, Request request, int policy, Callback callback) {
		switch (policy) {
			case 0:
				client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).enqueue(callback);
				break;
			case 1:
				client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).enqueue(callback);
				break;
			case 2:
				client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						callback.onFailure(call, e);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// OkHttp answers a FORCE_CACHE request it cannot serve from cache with
						// code 504, which here triggers a network retry.
						if (response.code() == 504) {
							enqueueWithPolicy(client, request, 0, callback);
						} else {
							callback.onResponse(call, response);
						}
					}
				});
				break;
			case 3:
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						callback.onFailure(call, e);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response == null || !response.isSuccessful()) {
							if (response != null) {
								// Closed before the cache retry so the unused body does not hold
								// its connection.
								response.close();
							}
							enqueueWithPolicy(client, request, 1, callback);
						} else {
							callback.onResponse(call, response);
						}
					}
				});
				break;
			default:
				client.newCall(request).enqueue(callback);
		}
	}

	public static void enqueue(Request request, int policy, Callback callback) {
		enqueueWithPolicy(getClient(), request, policy, callback);
	}

	public static Response executeWithPolicy(OkHttpClient client, Request request, int policy) throws IOException {
		switch (policy) {
			case 0:
				return client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).execute();
			case 1:
				return client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
			case 2:
				Response cacheResponse = client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
				if (cacheResponse.code() == 504) {
					cacheResponse.close();
					return executeWithPolicy(client, request, 0);
				}
				return cacheResponse;
			case 3:
				Response response = null;
				// Network errors are swallowed so a cached copy can still be returned; an error
				// from the cache attempt itself still propagates.
				try {
					response = client.newCall(request).execute();
				} catch (IOException | IllegalStateException e) {
					// Fallback.
				}
				if (response == null || !response.isSuccessful()) {
					if (response != null) {
						response.close();
					}
					return executeWithPolicy(client, request, 1);
				} else {
					return response;
				}
			default:
				return client.newCall(request).execute();
		}
	}

	public static Response execute(Request request, int policy) throws IOException {
		return executeWithPolicy(getClient(), request, policy);
	}

	public static OkHttpClient getClient() {
		// The second null test, inside the lock, stops two racing threads from each building a
		// client.
		if (cachedClient == null) {
			synchronized (HttpCache.class) {
				if (cachedClient == null) {
					cachedClient = createClient();
				}
			}
		}
		return cachedClient;
	}

}
