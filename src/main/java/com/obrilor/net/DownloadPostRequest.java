/*
 * Sends an HTTP request whose method depends on the type of an attached body, and returns the
 * response code to the download path inherited from DownloadRequest. Call setBody before
 * downloadTo or downloadToFile, because those call execute. execute connects, streams the body
 * through one of the writer helpers and then clears it. With no body, or a body of a type it does
 * not test for, the request goes out as GET.
 */
package com.obrilor.net;

import android.support.annotation.Keep;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.master.util.FileUtils;
import tv.fun.master.util.JsonUtils;

public final class DownloadPostRequest extends DownloadRequest {

    /**
     * Kept only until execute sends it. offset and length mark the slice of a byte[] body and are
     * set only by setBody.
     */
    private Object body;
    private int offset;
    private int length;

    @Keep
    public DownloadPostRequest(URL url) throws IOException {
        super(url);
    }

    @Keep
    public DownloadPostRequest(String url) throws IOException {
        this(new URL(url));
    }

    public final DownloadPostRequest setBody(Object body) {
        this.body = body;
        // Other body types leave offset and length as they were, but those fields are read only in
        // the byte[] branch. A byte[] body therefore always sends its whole array: a 10-byte array
        // gives offset 0 and length 10.
        if (body instanceof byte[]) {
            offset = 0;
            length = ((byte[]) body).length;
        }
        return this;
    }

    /**
     * 根据body的类型选择POST或GET（body为null时使用GET），发送请求并返回响应码。
     */
    @Override
    final int execute() throws IOException {
        // Structured values are serialised as JSON. A String body is encoded with the platform
        // default charset before it is sent.
        if ((body instanceof JSONObject) || (body instanceof JSONArray)
                || (body instanceof Collection<?>) || (body instanceof Map<?, ?>)
                || (body instanceof Object[])) {
            setMethod("POST");
            writeJson(body);
        } else if (body instanceof byte[]) {
            setMethod("POST");
            writeBody((byte[]) body, offset, length);
        } else if (body instanceof InputStream) {
            setMethod("POST");
            writeBody((InputStream) body);
        } else if (body instanceof String) {
            byte[] data = ((String) body).getBytes();
            setMethod("POST");
            writeBody(data, 0, data.length);
        } else if (body instanceof RequestBody) {
            setMethod("POST");
        } else {
            setMethod("GET");
        }
        // Dropping the reference after sending lets a large array or stream be collected while the
        // response is read.
        body = null;
        return ((HttpURLConnection) connection).getResponseCode();
    }

    /**
     * The method and the doOutput flag must be set before connect, because HttpURLConnection
     * rejects request-method changes and setDoOutput once connected. Only POST enables output,
     * which the writer helpers need to get the output stream.
     */
    private void setMethod(String method) throws IOException {
        ((HttpURLConnection) connection).setRequestMethod(method);
        connection.setDoOutput("POST".equals(method));
        connection.connect();
    }

    private void writeBody(byte[] data, int offset, int length) throws IOException {
        OutputStream stream = connection.getOutputStream();
        // Closing the stream in finally ends the request body even when the write throws, so
        // getResponseCode can then read the reply.
        try {
            stream.write(data, offset, length);
        } finally {
            stream.close();
        }
    }

    private void writeBody(InputStream data) throws IOException {
        OutputStream stream = connection.getOutputStream();
        try {
            FileUtils.copyStream(data, stream, null);
        } finally {
            stream.close();
        }
    }

    private void writeJson(Object data) throws IOException {
        // The writer encodes with the platform default charset. Closing it flushes the buffered
        // JSON and closes the connection's output stream.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(connection.getOutputStream()));
        try {
            JsonUtils.writeValue(writer, data);
        } finally {
            writer.close();
        }
    }
}
