/*
 * Sends form-encoded requests to one named server and hands each answer to a delegate that turns
 * it into a result for the caller. performRemoteCall and performBinaryRemoteCall build a
 * RemoteTaskParams with task, then pass it to a delegate, whose perform calls back into send on a
 * worker thread. send resolves the name, tries its addresses through request and HTTP, and lets
 * the delegate's processResponse read the first answer that arrives. The static HTTP client and
 * its connection pool are shared by every instance, and scheme, port and method are fixed per
 * instance.
 */
package ata.core.clients;

import android.os.Bundle;

import ata.core.ATAApplication;
import ata.core.util.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Calls one server. Requests run off the main thread; their results reach the callback on the
 * main thread. The server's addresses are tried in turn until one answers.
 */
public class RemoteClient implements Client {

	public static final String TAG = RemoteClient.class.getSimpleName();

	/**
	 * Plain HTTP only: Android's own copies of the TLS parts of org.apache.http lack what this
	 * client's TLS support needs.
	 */
	private static final CloseableHttpClient HTTP = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	/**
	 * Chooses how request carries the parameters: GET puts the encoded form in the query string,
	 * POST sends it as the body.
	 */
	public enum Method {
		GET, POST
	}

	/**
	 * onSuccess may throw FriendlyException; the delegate then calls onFailure on the same
	 * callback with that exception's failure, so the caller gets exactly one of the two calls.
	 */
	public interface Callback<T> {
		public void onSuccess(T result) throws FriendlyException;

		public void onFailure(Failure failure);
	}

	/**
	 * friendlyMessage is for the user and reason is for logs; with a cause, reason appends the
	 * cause's toString in parentheses, so "Bad answer" with an IOException "x" gives "Bad answer
	 * (java.io.IOException: x)".
	 */
	public static class Failure {
		public final String reason;
		public final String friendlyMessage;

		public Failure(String friendlyMessage) {
			this(friendlyMessage, null);
		}

		public Failure(String friendlyMessage, Throwable cause) {
			this.friendlyMessage = friendlyMessage;
			this.reason = cause == null ? friendlyMessage : friendlyMessage + " (" + cause + ")";
		}
	}

	/**
	 * A call the server refused: its message, its whole answer and the HTTP status.
	 */
	public static class ServerFailure extends Failure {
		/**
		 * Null for binary calls, which pass the raw body text as the message instead.
		 */
		public final JSONObject response;
		public final int statusCode;

		public ServerFailure(String message, JSONObject response, int statusCode) {
			super(message);
			this.response = response;
			this.statusCode = statusCode;
		}
	}

	/**
	 * Carries a message fit to show the user.
	 */
	public static class FriendlyException extends Exception {
		private static final long serialVersionUID = 1L;

		public final String friendlyMessage;

		public FriendlyException(String friendlyMessage) {
			super(friendlyMessage);
			this.friendlyMessage = friendlyMessage;
		}

		public FriendlyException(String friendlyMessage, Throwable cause) {
			super(friendlyMessage, cause);
			this.friendlyMessage = friendlyMessage;
		}

		/**
		 * Keeps this exception as the cause, so the failure's reason names it.
		 */
		public Failure makeFailure() {
			return new Failure(friendlyMessage, this);
		}
	}

	/**
	 * Holds a host name, not a URL: send resolves it to addresses and also passes it to each
	 * HttpHost.
	 */
	protected String serverURL;
	private final String scheme;
	private final int port;
	private final Method method;

	/**
	 * Defaults to plain http and POST.
	 */
	public RemoteClient(String domain, int port) {
		this("http", domain, port, Method.POST);
	}

	public RemoteClient(String scheme, String domain, int port, Method method) {
		this.scheme = scheme;
		this.serverURL = domain;
		this.port = port;
		this.method = method;
	}

	@Override
	public void performRemoteCall(String path, RemoteClient.Callback<JSONObject> callback) {
		performRemoteCall(path, null, null, callback);
	}

	@Override
	public void performRemoteCall(String path, Bundle parameters, RemoteClient.Callback<JSONObject> callback) {
		performRemoteCall(path, parameters, null, callback);
	}

	@Override
	public void performRemoteCall(String path, Bundle parameters, Map<String, String> requestProperties, RemoteClient.Callback<JSONObject> callback) {
		// The same callback is stored on the task and given to the delegate that delivers the
		// result.
		RemoteTaskParams task = task(path, parameters, requestProperties);
		task.callback = callback;
		new JsonRemoteClientDelegate(ATAApplication.sharedApplication, task.callback, this).perform(task);
	}

	@Override
	public void performBinaryRemoteCall(String path, RemoteClient.Callback<InputStream> callback) {
		performBinaryRemoteCall(path, null, null, callback);
	}

	@Override
	public void performBinaryRemoteCall(String path, Bundle parameters, RemoteClient.Callback<InputStream> callback) {
		performBinaryRemoteCall(path, parameters, null, callback);
	}

	@Override
	public void performBinaryRemoteCall(String path, Bundle parameters, Map<String, String> requestProperties, RemoteClient.Callback<InputStream> callback) {
		// The whole body is read into memory before the status is checked, because send closes the
		// response once processResponse returns; the stream handed to the callback must not depend
		// on the open connection. Any status other than 200 becomes a ServerFailure whose message
		// is the body decoded as UTF-8.
		new RemoteClientDelegate<InputStream>(ATAApplication.sharedApplication, callback, this) {
			@Override
			protected Result processResponse(HttpResponse response) throws IOException {
				byte[] body = EntityUtils.toByteArray(response.getEntity());
				if (response.getStatusLine().getStatusCode() != 200) {
					return new FailureResult(new ServerFailure(new String(body, StandardCharsets.UTF_8), null,
							response.getStatusLine().getStatusCode()));
				}
				return new SuccessResult(new ByteArrayInputStream(body));
			}
		}.perform(task(path, parameters, requestProperties));
	}

	/**
	 * Each Bundle value is turned into text with String.valueOf, so an int 5 is sent as "5" and a
	 * null value as "null". A path without a leading slash gets one, so "game/login/" becomes
	 * "/game/login/".
	 */
	private static RemoteTaskParams task(String path, Bundle parameters, Map<String, String> requestProperties) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				form.add(new BasicNameValuePair(key, String.valueOf(parameters.get(key))));
			}
		}
		RemoteTaskParams task = new RemoteTaskParams();
		task.path = path.startsWith("/") ? path : "/" + path;
		task.entity = new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
		task.headers = requestProperties;
		return task;
	}

	/**
	 * Runs on a worker thread: sends the request to each of the server's addresses until one
	 * answers, and lets the delegate read the answer.
	 */
	<T> RemoteClientDelegate<T>.Result send(RemoteTaskParams task, RemoteClientDelegate<T> delegate) {
		// The order of the addresses is left to HttpHostProviderResult: getHost gives the first,
		// nextHost the one after, and null ends the loop.
		HttpHostProviderResult hosts;
		try {
			// If the name cannot be resolved, no request is sent and the caller gets the
			// no-connection failure.
			hosts = new HttpHostProviderResult(Arrays.asList(InetAddress.getAllByName(serverURL)));
		} catch (UnknownHostException e) {
			return delegate.new FailureResult(ErrorMessage.NO_CONNECTION.getMessage(), e);
		}
		IOException error = null;
		for (InetAddress host = hosts.getHost(); host != null; host = hosts.nextHost(host)) {
			// The request is rebuilt for each address. The connection goes to this address while
			// the name is kept for the request, and try-with-resources closes the response after
			// processResponse has read it.
			try (CloseableHttpResponse response = HTTP.execute(new HttpHost(host, serverURL, port, scheme), request(task))) {
				return delegate.processResponse(response);
			} catch (IOException e) {
				// An IOException from sending or from processResponse moves on to the next
				// address; only the last one is kept as the cause.
				error = e;
			}
		}
		// Reached when every address failed; the cause is null if the provider gave no address at
		// all.
		return delegate.new FailureResult(ErrorMessage.NO_CONNECTION.getMessage(), error);
	}

	private HttpRequestBase request(RemoteTaskParams task) throws IOException {
		HttpRequestBase request;
		if (method == Method.GET) {
			// Reads the encoded form back as text: path "/a" with form k=v gives "/a?k=v", and an
			// empty form leaves the bare path.
			String query = EntityUtils.toString(task.entity);
			request = new HttpGet(query.isEmpty() ? task.path : task.path + "?" + query);
		} else {
			HttpPost post = new HttpPost(task.path);
			post.setEntity(task.entity);
			request = post;
		}
		// Extra headers are applied after the body, and setHeader replaces any header of the same
		// name.
		if (task.headers != null) {
			for (Map.Entry<String, String> header : task.headers.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		return request;
	}
}
