/*
 * Ordered name-value list of query parameters. add chains through put, and buildUrl appends every
 * entry to a URL through Uri.Builder, which encodes it; buildUrl returns null if building throws.
 */
package de.sylarex.request;

import android.net.Uri;

import de.sylarex.util.CrashLogger;
import de.sylarex.widget.KeyValueList;
import de.sylarex.widget.Pair;

public class QueryParams extends KeyValueList<String, String> {

	@Override
	public QueryParams add(String name, String value) {
		return (QueryParams) super.put(name, value);
	}

	public String buildUrl(String url) {
		try {
			Uri.Builder uri = Uri.parse(url).buildUpon();
			for (Pair<String, String> param : getEntries())
				uri.appendQueryParameter(param.first, param.second);
			return uri.build().toString();
		} catch (Exception e) {
			CrashLogger.error(className, "AndLib createUrlWithEncodedParams() Error:" + e.getMessage() + " url:" + url);
			return null;
		}
	}
}
