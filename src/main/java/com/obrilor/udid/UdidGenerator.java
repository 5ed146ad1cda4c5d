/*
 * Builds ids of the form "<channel>_<32 hex digits>". The digits are an MD5 either of the three
 * device values joined with "|" or of a random UUID. Both paths share the private md5 helper.
 */
package com.obrilor.udid;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Makes the device's unique id: the channel, then the MD5 of the device's identifiers.
 */
public final class UdidGenerator {

    public static String generate(int channel, String mac, String imei, String deviceId) throws Exception {
        // The "|" separators keep ("ab", "c") apart from ("a", "bc"). Channel 5 gives "5_"
        // followed by 32 lowercase hex digits.
        return channel + "_" + md5(mac + "|" + imei + "|" + deviceId);
    }

    public static String generateDefault(int channel) throws Exception {
        // A fresh random UUID is used, so every call returns a different id for the same channel.
        return channel + "_" + md5(UUID.randomUUID().toString());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff makes each byte print as two unsigned hex digits, so 16 bytes
            // always give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private UdidGenerator() {
    }
}
