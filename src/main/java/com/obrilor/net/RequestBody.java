package com.obrilor.net;

/**
 * A body that DownloadPostRequest sends as a POST without writing it itself.
 */
public interface RequestBody {
}
