/*
 * Encodes bytes as Base64 into the inherited buffer with the JDK MIME encoder, adds a trailing
 * line break and sets position to the written length.
 */
package tv.fun.master.util;

/**
 * Base64 with padding and a line break after every 76 characters and at the end.
 */
class Base64Encoder extends Base64Coder {
    public final boolean doPadding = true;
    public final boolean doNewline = true;
    public final boolean doCr = false;

    /** Encodes len bytes of input into buffer, which the caller sized. */
    public void process(byte[] input, int len) {
        byte[] data = new byte[len];
        System.arraycopy(input, 0, data, 0, len);
        byte[] encoded = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(data);
        System.arraycopy(encoded, 0, buffer, 0, encoded.length);
        position = encoded.length;
        // The encoder puts breaks only between lines, so the last break is added here: 57 bytes
        // give 76 characters plus '\n', so position is 77. Empty input writes nothing and leaves
        // position at 0.
        if (len > 0) {
            buffer[position++] = '\n';
        }
    }
}
