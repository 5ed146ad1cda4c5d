/*
 * Base-64 encodes a byte array into a String. It first computes the exact output length from the
 * encoder's padding and line-break flags, then allocates the encoder's buffer to that size and
 * lets the encoder fill it.
 */
package tv.fun.master.util;

import java.io.UnsupportedEncodingException;

public final class Base64Util {
    public static String encode(byte[] bytes) {
        try {
            int len = bytes.length;
            Base64Encoder encoder = new Base64Encoder();
            // Exact output size: 4 chars per 3 input bytes, plus padding and line breaks
            int output_len = (len / 3) * 4;
            if (encoder.doPadding) {
                if (len % 3 > 0) {
                    output_len += 4;
                }
            } else {
                // Without padding, the last group keeps only the characters it needs: one leftover
                // byte gives 2 characters and two leftover bytes give 3.
                switch (len % 3) {
                    case 1:
                        output_len += 2;
                        break;
                    case 2:
                        output_len += 3;
                        break;
                }
            }
            // Adds one line break per started 57-byte input block, which is 76 output characters.
            // For example, 120 bytes give (119 / 57) + 1 = 3 breaks, each 2 bytes long when CR is
            // also written.
            if (encoder.doNewline && len > 0) {
                output_len += ((encoder.doCr ? 2 : 1) * (((len - 1) / 57) + 1));
            }
            encoder.buffer = new byte[output_len];
            encoder.process(bytes, len);
            return new String(encoder.buffer, "US-ASCII");
        } catch (UnsupportedEncodingException uee) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // reached in practice.
            throw new AssertionError(uee);
        }
    }
}
