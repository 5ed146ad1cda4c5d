/*
 * Pairs a URL with the wall-clock milliseconds taken when the object is built.
 */
package com.velraria;

/**
 * One monitor event: the tracking URL to ping and the time it was raised.
 */
final class Beacon {
	final String url;
	final long timestamp;

	Beacon(String url) {
		this.url = url;
		this.timestamp = System.currentTimeMillis();
	}
}
