/*
 * Subclasses Volley's HurlStack: executeRequest sends non-multipart requests through the inherited
 * path. For a MultiPartRequest, performMultipart builds an Apache request with createHttpRequest,
 * adds headers and a socket timeout, and runs it on a new DefaultHttpClient that is shut down
 * afterwards. For POST and PUT, addMultipartBody builds the body from the request's file and
 * string maps. executeRequest then copies the Apache status, headers and buffered body into
 * Volley's own HttpResponse.
 */
package com.ixtetec.framework.http.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Non-multipart requests go through the normal HurlStack path. MultiPartRequest requests are sent
 * with Apache HttpClient.
 */
public class MultiPartStack extends HurlStack {

	public static final String TAG_NAME = MultiPartStack.class.getSimpleName();

	public static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
		// setHeader replaces any header with the same name. performMultipart applies
		// additionalHeaders first and the request's own headers second, so the request's headers
		// win on conflicts.
		for (String key : headers.keySet()) {
			httpRequest.setHeader(key, headers.get(key));
		}
	} // addHeaders

	public static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws AuthFailureError {
		switch (request.getMethod()) {
		case Method.DEPRECATED_GET_OR_POST: {
			// Ensure backwards compatibility. Volley assumes a request with a null body
			// is a GET.
			byte[] postBody = request.getBody();
			// The legacy method chooses by body: a non-null body gives a POST with raw bytes, and
			// no body gives a GET.
			if (postBody != null) {
				HttpPost postRequest = new HttpPost(request.getUrl());
				if (request.getBodyContentType() != null) {
					postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
				}   // if
				HttpEntity entity = new ByteArrayEntity(postBody);
				postRequest.setEntity(entity);
				return postRequest;
			} else {
				return new HttpGet(request.getUrl());
			}   // if -else
		}   // case DEPRECATED_GET_OR_POST

		case Method.GET: {
			return new HttpGet(request.getUrl());
		}   // case GET

		case Method.DELETE: {
			return new HttpDelete(request.getUrl());
		}   // case DELETE

		case Method.POST: {
			HttpPost postRequest = new HttpPost(request.getUrl());
			if (request.getBodyContentType() != null) {
				// The declared content type is added as a header, but the body comes from
				// addMultipartBody, not from getBody.
				postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
			}   // if
			addMultipartBody(postRequest, request);
			return postRequest;
		}   // case POST

		case Method.PUT: {
			HttpPut putRequest = new HttpPut(request.getUrl());
			if (request.getBodyContentType() != null) {
				putRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
			}   // if
			addMultipartBody(putRequest, request);
			return putRequest;
		}   // case PUT

		// HEAD, OPTIONS, TRACE, PATCH and any other method code end here with an exception.
		default:
			throw new IllegalStateException("Unknown request method.");
		}   // switch
	} // createHttpRequest

	/** Process any file and multipart parameters and build the multipart request entity. */
	public static void addMultipartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
		// Requests that are not a MultiPartRequest get no entity at all.
		if (!(request instanceof MultiPartRequest))
			return;

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// BROWSER_COMPATIBLE mode writes part headers the way browsers do for form uploads.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		MultiPartRequest multipartSource = (MultiPartRequest) request;

		for (Map.Entry<String, File> entry : multipartSource.getFileUploads().entrySet()) {
			// Each file becomes one part, named by its map key.
			builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
		} // for

		// All text fields are sent as text/plain in UTF-8.
		ContentType contentType = ContentType.create(HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8);

		for (Map.Entry<String, String> entry : multipartSource.getStringUploads().entrySet()) {
			try {
				builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType));
			} catch (Exception e) {
				e.printStackTrace();
			}   // try - catch
		} // for

		httpRequest.setEntity(builder.build());
	} // addMultipartBody


	/** Volley's own HttpResponse carries the Apache client's status, headers and body back. */
	@Override
	public com.android.volley.toolbox.HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest))
			return super.executeRequest(request, additionalHeaders);

		HttpResponse response = performMultipart(request, additionalHeaders);
		List<Header> headers = new ArrayList<>();
		// Apache header objects are copied into Volley Header objects, keeping their order.
		for (org.apache.http.Header header : response.getAllHeaders()) {
			headers.add(new Header(header.getName(), header.getValue()));
		} // for
		HttpEntity entity = response.getEntity();
		// With no entity, the length is 0 and the stream is null. The length comes from the
		// buffered entity, cast to int.
		return new com.android.volley.toolbox.HttpResponse(response.getStatusLine().getStatusCode(), headers,
				entity == null ? 0 : (int) entity.getContentLength(), entity == null ? null : entity.getContent());
	} // executeRequest

	/** Use Apache HTTP Client by default, if there are multipart parameters present. */
	public HttpResponse performMultipart(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);

		addHeaders(httpRequest, additionalHeaders);
		addHeaders(httpRequest, request.getHeaders());

		HttpParams params = httpRequest.getParams();

		int timeoutMs = request.getTimeoutMs();
		// A value of -1 leaves the socket timeout unset; only the read timeout is set here, not
		// the connect timeout.
		if (timeoutMs != -1) {
			HttpConnectionParams.setSoTimeout(params, timeoutMs);
		}   // if

		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body is buffered in memory because the finally block shuts the connection
				// down, and the stream must stay readable after that.
				response.setEntity(new BufferedHttpEntity(entity));
			}   // if
			return response;
		} finally {
			// Each call creates its own client and releases its connections here, whether the call
			// succeeds or throws.
			client.getConnectionManager().shutdown();
		}   // try - finally
	} // performMultipart

}
