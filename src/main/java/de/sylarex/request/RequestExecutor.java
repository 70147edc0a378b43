/*
 * Runs an HttpRequest synchronously and routes the outcome to one ResponseListener. execute
 * refuses canceled or listener-less runs, then executes the request and lets acceptResponse decide
 * whether parsing happens. It calls the subclass's parseResponse and delivers the result, mapping
 * every other outcome to onError with a numeric code, and always closes the response afterwards.
 * Progress from subclasses goes through reportProgress, which prefers the AsyncWorker hook while
 * it runs.
 */
package de.sylarex.request;

import de.sylarex.async.AsyncWorker;
import de.sylarex.util.CrashLogger;

public abstract class RequestExecutor<T> {

	private AsyncWorker progressHook;

	private ResponseListener<T> listener;

	protected HttpRequest request;

	protected final String logTag = getClass().getSimpleName();

	/**
	 * Goes through setRequest, so an overridden onRequestSet runs before the subclass's own field
	 * initializers.
	 */
	public RequestExecutor(HttpRequest request) {
		setRequest(request);
	}

	public final RequestExecutor<T> setResponseListener(ResponseListener<T> listener) {
		this.listener = listener;
		return this;
	}

	public final RequestExecutor<T> setRequest(HttpRequest request) {
		this.request = request;
		onRequestSet();
		return this;
	}

	protected void onRequestSet() {
		// called after a request has been set; subclasses may override
	}

	protected abstract T parseResponse(Response response);

	protected void reportProgress(long currentProgress, long maxProgress) {
		CrashLogger.debug(logTag, "AndLib setProgressToDeliver() currentProgress: " + currentProgress + " maxProgress: " + maxProgress);
		// With no running hook, the listener is called directly on the current thread.
		if (progressHook != null && progressHook.isRunning())
			progressHook.postProgress(currentProgress, maxProgress);
		else
			deliverProgress(currentProgress, maxProgress);
	}

	public boolean isCanceled() {
		// A null request counts as canceled, so execute reports code 1 instead of failing.
		return request != null ? request.canceled : true;
	}

	public final void execute() {
		CrashLogger.debug(logTag, "AndLib executeListenerRequest()");
		// Codes are 1 for canceled, 4 for a missing listener (which, lacking a listener, is only
		// logged), 5 for a null response, 2 for any exception, and otherwise the HTTP status of a
		// rejected response.
		if (isCanceled() || listener == null) {
			String message;
			int statusCode;
			if (listener != null) {
				CrashLogger.error(logTag, "AndLib executeListenerRequest() is canceled!!!");
				message = "User canceled!!!";
				statusCode = 1;
			} else {
				CrashLogger.error(logTag, "AndLib executeListenerRequest() is missing!!! ResponseListener is missing!!!");
				message = "ResponseListener is missing!!!";
				statusCode = 4;
			}
			deliverError(statusCode, message);
		} else {
			Response response = null;
			try {
				response = request.execute();
				// acceptResponse is asked before the null check, so listeners must handle a null
				// response.
				boolean accepted = deliverServerResponse(response);
				if (response != null) {
					int statusCode = response.getStatusCode();
					if (accepted) {
						T data = parseResponse(response);
						deliverParsedResponse(data);
					} else
						deliverError(statusCode, "Invalid Server response, cancel parsing!!!");
				} else
					deliverError(5, "Server response is null!!!");
			} catch (final Exception e) {
				// Exceptions from parseResponse or from the listener callbacks also end up here
				// and are reported as code 2.
				deliverError(2, "Parse data error!!! " + e.getMessage());
				CrashLogger.error(logTag, "AndLib executeListenerRequest() " + (request != null ? request.getFullUrl() : "request is null") + " Error: " + e.getMessage(), e);
			} finally {
				if (response != null)
					response.close();
			}
		}
	}

	private void deliverError(int statusCode, String message) {
		if (listener != null) {
			listener.onError(statusCode, message, this);
		} else {
			CrashLogger.info(logTag, "AndLib deliverError() ResponseListener is missing!!!");
		}
	}

	private void deliverParsedResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		} else {
			CrashLogger.info(logTag, "AndLib deliverParsedResponse() ResponseListener is missing!!!");
		}
	}

	private final void deliverProgress(long currentProgress, long maxProgress) {
		if (listener != null) {
			listener.onProgress(currentProgress, maxProgress);
		} else
			CrashLogger.info(logTag, "AndLib deliverProgress() ResponseListener is missing!!!");
	}

	private boolean deliverServerResponse(Response response) {
		if (listener != null) {
			return listener.acceptResponse(response);
		} else {
			CrashLogger.info(logTag, "AndLib deliverServerResponse() ResponseListener is missing!!!");
		}
		return false;
	}
}
