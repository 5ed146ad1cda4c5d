/*
 * Wraps a URLConnection opened from a URL and downloads its response into a file or stream,
 * returning the status code. The setters set timeouts and headers before the transfer. downloadTo
 * runs execute, which subclasses override to send a body, copies the response only on a 200, and
 * disconnects in a finally block. parseJson reads a top-level JSON array or object from the same
 * connection's input.
 */
package com.obrilor.net;

import android.support.annotation.Keep;
import android.util.JsonReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;

import tv.fun.master.util.Cancellable;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.JsonUtils;

public class DownloadRequest {

    /**
     * Opened but not connected by the constructor, so timeouts and request properties can still be
     * set on it.
     */
    public final URLConnection connection;

    @Keep
    public DownloadRequest(URL url) throws IOException {
        // Redirects are followed for this instance only. Non-HTTP connections, such as file URLs,
        // skip this step.
        connection = url.openConnection();
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
        }
    }

    @Keep
    public DownloadRequest(String url) throws IOException {
        this(new URL(url));
    }

    public final DownloadRequest setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
        return this;
    }

    public final DownloadRequest setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
        return this;
    }

    public final DownloadRequest setAccept(String value) {
        connection.setRequestProperty("Accept", value);
        return this;
    }

    public final DownloadRequest setContentType(String value) {
        connection.setRequestProperty("Content-Type", value);
        return this;
    }

    public final int downloadToFile(String path) throws IOException {
        File downloadedFile = new File(path);
        File downloadedFileDir = downloadedFile.getParentFile();
        // Download file's dir exists?
        if (downloadedFileDir != null && !downloadedFileDir.exists()) {
            downloadedFileDir.mkdirs();
        }
        // The file is opened before the request runs, so it is created or truncated whatever
        // status comes back.
        OutputStream outputStream = new FileOutputStream(path);
        try {
            return downloadTo(outputStream);
        } finally {
            outputStream.close();
        }
    }

    public final int downloadTo(OutputStream outputStream) throws IOException {
        try {
            int response = execute();
            // Any other status, such as 404, returns the code without writing anything to
            // outputStream.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                try {
                    FileUtils.copyStream(inputStream, outputStream, null);
                    outputStream.flush();
                } finally {
                    inputStream.close();
                }
            }
            return response;
        } finally {
            // Disconnecting in finally releases the connection even when execute or the copy
            // throws.
            disconnect();
        }
    }

    /**
     * 任何情况下，connection.connect()是必须的。
     */
    int execute() throws IOException {
        connection.connect();
        // Non-HTTP connections have no status line, so a successful connect counts as 200 and lets
        // downloadTo copy the data.
        return connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
    }

    final void disconnect() {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    final Object parseJson(Cancellable cancel) throws IOException, JSONException {
        JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream()));
        try {
            Object result = null;
            // Only a top-level array or object is accepted. Input starting with '[' goes to
            // readJsonArray and '{' goes to readJsonObject. A bare value such as 42 throws
            // IllegalStateException.
            switch (reader.peek()) {
            case BEGIN_ARRAY:
                result = JsonUtils.readJsonArray(reader, cancel);
                break;
            case BEGIN_OBJECT:
                result = JsonUtils.readJsonObject(reader, cancel);
                break;
            default:
                throw new IllegalStateException("Invalid json token - " + reader.peek());
            }
            return result;
        } finally {
            // Closing the reader also closes the connection's input stream.
            reader.close();
        }
    }
}
