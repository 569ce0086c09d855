package app.network;

import app.collect.CollectionHelper;

import dispatch.ErrorTask;

import http.HttpResult;

import listener.RequestCallback;

import log.SdkLogger;

import executor.TaskRunner;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link Runnable} implementation that performs a POST HTTP request,
 * with optional retry logic.
 * <p>
 * 一个 {@link Runnable} 实现类，用于执行 POST HTTP 请求，并支持可选的重试逻辑。
 */
public final class PostRequestTask implements Runnable {
	/**
	 * The HTTP client used to resubmit the request.
	 * <p>
	 * 用于重新提交请求的 HTTP 客户端实例。
	 */
	public final CollectionHelper httpClient;
	/**
	 * The target URL to which the POST request is sent.
	 * <p>
	 * POST 请求发送的目标 URL。
	 */
	public final String url;
	/**
	 * The body content of the POST request, sent as JSON.
	 * <p>
	 * POST 请求的请求体内容，以 JSON 格式发送。
	 */
	public final String body;
	/**
	 * Optional callback listener to receive the result of the request.
	 * <p>
	 * 可选的回调监听器，用于接收请求结果。
	 */
	public final RequestCallback callback;
	/**
	 * Number of retry attempts allowed if the request fails.
	 * <p>
	 * 请求失败时允许的重试次数。
	 */
	public final int retryTimes;

	/**
	 * Constructs a new POST request task.
	 * <p>
	 * 构造一个新的 POST 请求任务实例。
	 *
	 * @param httpClient the HTTP client instance
	 *                   <br>
	 *                   HTTP 客户端实例
	 * @param url        the target URL
	 *                   <br>
	 *                   目标 URL
	 * @param body       the POST request body content
	 *                   <br>
	 *                   POST 请求的请求体内容
	 * @param callback   the callback to receive the result (nullable)
	 *                   <br>
	 *                   接收请求结果的回调（可为空）
	 * @param retryTimes number of retry attempts on failure
	 *                   <br>
	 *                   请求失败时的重试次数
	 */
	public PostRequestTask(CollectionHelper httpClient, String url, String body, RequestCallback callback, int retryTimes) {
		this.httpClient = httpClient;
		this.url = url;
		this.body = body;
		this.callback = callback;
		this.retryTimes = retryTimes;
	}

	@Override
	public final void run() {
		// Perform the blocking POST request synchronously in this thread
		// <p>
		// 在当前线程中同步执行阻塞型的 POST 请求
		final String params = TextUtils.isEmpty(body) ? null : body;
		// An empty or null body sends neither a Content-Type header nor a request body, but the
		// method is still POST.
		final String contentType = TextUtils.isEmpty(body) ? null : "application/json;charset=utf-8";
		HttpResult result;
		BufferedWriter writer = null;
		HttpURLConnection connection = null;
		try {
			SdkLogger.log("HttpRequest", "url:" + url + "\nparams:" + params + "\nmethod:POST");
			// A malformed URL or a connection failure throws here. The catch below turns it into a
			// code 2 result, which then goes through the retry or failure path.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// 30000 ms means a 30-second limit, applied separately to connecting and to reading.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (!TextUtils.isEmpty(contentType)) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			connection.connect();
			if (!TextUtils.isEmpty(params)) {
				writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
				writer.write(params);
				writer.flush();
			}
			result = com.bumptech.glide.Utils.parseHttpResponse(connection);
		} catch (Exception e) {
			// Wrap the failure into a result
			// <p>
			// 将异常封装为请求结果
			result = new HttpResult(2);
			// Code 2 is neither 200 nor 204, so a thrown exception always reaches the retry check.
			result.error = e;
			result.message = e.getMessage();
			SdkLogger.log("HttpRequest", result.toString());
		} finally {
			// The writer is closed even when writing fails. A failure to close is only logged and
			// does not change the result.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					SdkLogger.error(e);
				}
			}
			// parseHttpResponse disconnects on its own; a failure before it would leave the connection open.
			if (connection != null) {
				connection.disconnect();
			}
		}

		// If the HTTP response status is not 200 (OK) or 204 (No Content)
		// <p>
		// 如果响应状态码不是 200（成功）或 204（无内容），表示请求可能失败
		if (result.code != 200 && result.code != 204) {
			// If there are remaining retry attempts, resubmit the request
			// <p>
			// 如果还有剩余的重试次数，则重新提交请求
			if (retryTimes != 0) {
				// On a retry this task posts nothing to the callback; the next attempt is handed
				// back to httpClient.
				httpClient.executeInBackground(url, body, retryTimes, callback);
			} else if (callback != null) {
				// No retry left, notify callback of failure
				// <p>
				// 没有剩余重试次数，回调失败结果
				String message;

				// The failure message is taken in this order: the response body, then
				// result.message, then the exception's toString, and finally "unknown error".
				if (!TextUtils.isEmpty((String) result.body)) {
					message = (String) result.body;
				} else if (TextUtils.isEmpty((String) result.message)) {
					Exception exception = (Exception) result.error;
					message = exception != null ? exception.toString() : "unknown error";
				} else {
					message = (String) result.message;
				}
				final HttpResult finalResult = result;
				final RequestCallback finalCallback = callback;
				// Post the error result through the callback's handler
				// <p>
				// 通过回调的处理器投递错误结果
				RequestCallback.handler.post(new ErrorTask(finalCallback, finalResult, message, 2));
			}
		} else if (callback != null) {
			// Request succeeded, post the response body through the callback's handler
			// <p>
			// 请求成功，通过回调的处理器投递响应内容
			final String successResult = (String) result.body;
			final RequestCallback finalCallback = callback;
			// The callback runs on RequestCallback.handler, not on this worker thread. When
			// callback is null, the response body is dropped.
			RequestCallback.handler.post(new TaskRunner(20, finalCallback, successResult));
		}
	}
}
