/*
 * Decodes Base64 text into the array given at construction, using the JDK MIME decoder, which
 * ignores line breaks and other non-alphabet characters, and sets position to the decoded length.
 */
package tv.fun.master.util;

/**
 * Base64 decoder that skips line breaks; the decoded bytes go into buffer up to position.
 */
class Base64Decoder extends Base64Coder {

    Base64Decoder(byte[] output) {
        buffer = output;
    }

    /** @return false when the input is not valid Base64 */
    public boolean process(byte[] input, int len) {
        byte[] data = new byte[len];
        System.arraycopy(input, 0, data, 0, len);
        byte[] decoded;
        try {
            decoded = java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Output too long for the array fails the call before anything is written, so buffer and
        // position stay as they were.
        if (decoded.length > buffer.length) {
            return false;
        }
        System.arraycopy(decoded, 0, buffer, 0, decoded.length);
        position = decoded.length;
        return true;
    }
}
