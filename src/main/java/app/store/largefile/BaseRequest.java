/*
 * Holds the settings of a web request: base URL, timeouts, retry count, cache flag, tag and query
 * parameters. A subclass supplies the path, and it fills the parameter set through prepareParams
 * when fillParams is called. buildUrl then joins the base URL and path and appends each pair as an
 * encoded query field. fillParams must run before buildUrl for any fields to appear.
 */
package app.store.largefile;

import android.content.Context;

import app.util.Pair;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseRequest
{
	protected int requestType = 0;
	/**
	 * A hash set, so the order of query fields in the built URL is not fixed.
	 */
	private Set<Pair<String, String>> params = new HashSet();
	private boolean cacheable = true; // cacheable or not
	private int connectTimeout;
	private int readTimeout;
	private String baseUrl;
	private String tag;
	/**
	 * Held weakly so the request does not keep the Context alive; getContext can return null once
	 * it has been collected.
	 */
	protected WeakReference<Context> contextRef;
	private int maxRetry = 0;

	public BaseRequest(Context context)
	{
		this.contextRef = new WeakReference(context);
	}

	private String addSuffixToUrl(String baseUrl, Set<Pair<String, String>> params)
	{
		for (Pair<String, String> entry : params)
		{
			String key = entry.getKey();
			String value = entry.getValue();
			value = urlEncode(value);

			if (baseUrl.indexOf('?') < 0)
				baseUrl = baseUrl + "?" + key + "=" + value;
			else
				baseUrl = baseUrl + "&" + key + "=" + value;
		}
		return baseUrl;
	}

	/**
	 * Takes alternating keys and values. A null array or an odd count adds nothing at all, not
	 * even the complete pairs.
	 */
	protected static void addToParames(Set<Pair<String, String>> params, String... kvs)
	{
		if ((kvs == null) || (kvs.length % 2 != 0))
			return;
		for (int i = 0; i < kvs.length; i += 2)
		{
			String key = kvs[i];
			String value = kvs[(i + 1)];
			params.add(new Pair(key, value));
		}
	}

	protected String getBaseUrl()
	{
		return this.baseUrl;
	}

	public String buildUrl()
	{
		String url = buildUrlPath();
		return addSuffixToUrl(url, this.params);
	}

	public int getRequestType()
	{
		return this.requestType;
	}

	public int getReadTimeout()
	{
		return this.readTimeout;
	}

	public Context getContext()
	{
		return (Context) this.contextRef.get();
	}

	/**
	 * Returns null if the encoder throws.
	 */
	protected String urlEncode(String input)
	{
		try
		{
			return URLEncoder.encode(input, "UTF-8");
		} catch (Exception e)
		{
		}

		return null;
	}

	public int getConnectTimeout()
	{
		return this.connectTimeout;
	}

	public final Set<Pair<String, String>> getParams()
	{
		return this.params;
	}

	public int getMaxRetry()
	{
		return this.maxRetry;
	}

	public String getTag()
	{
		return this.tag;
	}

	/**
	 * Plain concatenation, so any slash between base URL and path must come from one of them.
	 */
	protected String buildUrlPath()
	{
		String baseUrl = getBaseUrl();
		String path = getPath();
		String url = baseUrl + path;
		return url;
	}

	public boolean isCacheable()
	{
		return this.cacheable;
	}

	public abstract String getPath();

	protected abstract void prepareParams(Set<Pair<String, String>> paramCombinations);

	protected void onStatus(int statusCode, int requestType)
	{
	}

	public void fillParams()
	{
		prepareParams(this.params);
	}

	public BaseRequest withCache(boolean cache)
	{
		return this;
	}

	public void onCacheHit(boolean hitCache)
	{
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public void setRequestType(int requestType)
	{
		this.requestType = requestType;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}

	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Negative counts are stored as 0.
	 */
	public void setMaxRetry(int maxRetry)
	{
		this.maxRetry = Math.max(0, maxRetry);
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
}
