/*
 * Receives RequestExecutor callbacks: acceptResponse gates parsing, then onResponse or onError
 * follows, and onProgress reports progress.
 */
package de.sylarex.request;

public interface ResponseListener<T> {

	boolean acceptResponse(Response response);

	void onResponse(T response);

	void onError(int statusCode, String message, RequestExecutor<T> executor);

	void onProgress(long currentProgress, long maxProgress);
}
