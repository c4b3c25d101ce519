/*
 * Sends requests over plain HttpURLConnection and reports each result to an OnResponseListener as
 * a string. GET runs on the calling thread; POST starts its own thread, so its callbacks arrive on
 * that thread. Both paths share onResponse: a 200 reply is read fully and decoded with the given
 * encoding into onSuccess, while any other code or any thrown exception reaches onError as text.
 */
package com.minonor.mahua.network;

import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static void getRequest(String urlAddress, String param, String encoding, OnResponseListener listener) {
        StringBuffer url = new StringBuffer(urlAddress);
        // The query is appended after '?' only when it is non-empty: base "A" with param "x=1"
        // gives "A?x=1", while a null or "" param leaves the address unchanged.
        if (param != null && param.length() > 0) {
            url.append("?" + param);
        }
        // With a null listener no connection is opened at all, so nothing is reported.
        if (listener != null) {
            try {
                URL url1 = new URL(url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Only the connect phase is limited, to 3000 ms; no read timeout is set here.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setDoInput(true);

                onResponse(encoding, listener, httpURLConnection);
            } catch (Exception e) {
                e.printStackTrace();
                onError(listener, e);
            }
        }

    }

    /**
     * 请求地址，参数串
     *
     * @param url   请求地址
     * @param param 参数串
     * @param httpListener 连接监听
     */
    public static void postRequest(final String url, final String param,final String encoding,final OnResponseListener httpListener) {
        // Overriding run replaces HandlerThread's own loop, so this thread runs the request once
        // and then ends.
        HandlerThread handlerThread = new HandlerThread("httprequest") {
            @Override
            public void run() {
                if (httpListener != null) {
                    try {
                        URL url1 = new URL(url);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setConnectTimeout(3000);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        // getBytes without a charset uses the platform default; the encoding
                        // argument is used only to decode the reply.
                        byte[] paramStr = param.getBytes();
                        OutputStream os = httpURLConnection.getOutputStream();

                        os.write(paramStr);
                        // Closing the stream finishes the request body before onResponse asks for
                        // the status code.
                        os.close();
                        onResponse(encoding, httpListener, httpURLConnection);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(httpListener, e);
                    }
                }
            }
        };
        handlerThread.start();
    }

    /**
     * Passes only the exception's toString text, so listeners get a message rather than the
     * exception object.
     */
    private static void onError(OnResponseListener httpListener, Exception e) {
            httpListener.onError(e.toString());
    }

    private static void onResponse(String encoding, OnResponseListener listener, HttpURLConnection httpURLConnection) throws IOException {
        // Only exactly 200 counts as success; a 201 or 204, for example, reaches onError as "HTTP
        // 201" or "HTTP 204".
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            onSuccessResponse(encoding, listener, httpURLConnection);
        } else {
            onError(listener, new IOException("HTTP " + httpURLConnection.getResponseCode()));
        }
    }

    private static void onSuccessResponse(String encoding, OnResponseListener listener, HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = httpURLConnection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads 1024-byte chunks until end of stream, then decodes the whole array at once, so a
        // multi-byte character split across two chunks stays intact; a null stream fires no
        // callback.
        if (inputStream != null) {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            inputStream.close();
            listener.onSuccess(new String(byteArrayOutputStream.toByteArray(), encoding));

        }
    }

    /**
     * HeathMethods reads this base address on every POST call, so a new value affects all later
     * requests.
     */
    public static String BASEURL="";

    /**
     * Callbacks for one request: onSuccess receives the decoded body and onError a text message.
     */
    public interface OnResponseListener {
        void onSuccess(String result);

        void onError(String s);
    }
}
