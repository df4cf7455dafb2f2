/*
 * Adapts a legacy HttpStack, which returns an Apache HttpResponse, to BaseHttpStack's own
 * HttpResponse. executeRequest hands the request and extra headers to the wrapped stack, then
 * copies the status code and headers into the new response. When there is an entity, its content
 * stream is passed on together with its length; without an entity the response has no body.
 */
package com.mopub.volley.toolbox;

import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Header;
import com.mopub.volley.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Wraps a legacy HttpStack as a BaseHttpStack.
 */
class AdaptedHttpStack extends BaseHttpStack {
    private final HttpStack mHttpStack;

    AdaptedHttpStack(HttpStack stack) {
        this.mHttpStack = stack;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        org.apache.http.HttpResponse response;
        try {
            // A connect timeout from the Apache stack is rethrown as a SocketTimeoutException,
            // keeping only the message.
            response = this.mHttpStack.performRequest(request, additionalHeaders);
        } catch (ConnectTimeoutException e) {
            throw new SocketTimeoutException(e.getMessage());
        }

        int statusCode = response.getStatusLine().getStatusCode();
        org.apache.http.Header[] rawHeaders = response.getAllHeaders();
        List<Header> headers = new ArrayList<>(rawHeaders.length);

        // Headers are copied in order and duplicates are kept.
        for (org.apache.http.Header h : rawHeaders) {
            headers.add(new Header(h.getName(), h.getValue()));
        }

        if (response.getEntity() == null) {
            return new HttpResponse(statusCode, headers);
        } else {
            long contentLength = response.getEntity().getContentLength();
            // The length must fit in an int. An unknown length of -1 survives the cast, but
            // 3,000,000,000 becomes negative and is rejected.
            if ((long) ((int) contentLength) != contentLength) {
                throw new IOException("Response too large: " + contentLength);
            } else {
                // The stream is passed on unread, and the length is read from the entity a second
                // time for the constructor.
                return new HttpResponse(statusCode, headers, (int) response.getEntity().getContentLength(), response.getEntity().getContent());
            }
        }
    }
}
