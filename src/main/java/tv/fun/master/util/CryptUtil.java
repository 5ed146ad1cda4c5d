/*
 * Wraps the Funcrypt routines and adds file hashing. encrypt turns UTF-8 text into base-64
 * ciphertext and decrypt reverses those steps. containsTarget delegates a list check to Funcrypt
 * and never throws. fileMd5 hashes a file's bytes and renders the digest through toHex.
 */
package tv.fun.master.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import tv.fun.common.crypt.Funcrypt;

public final class CryptUtil {
    public static String encrypt(String text) throws UnsupportedEncodingException {
        byte[] data = text.getBytes("UTF-8");
        // A null result from Funcrypt is passed on as a null return rather than an exception.
        byte[] encryptedData = Funcrypt.encrypt(data, System.currentTimeMillis(), 1);
        if (encryptedData != null) {
            return Base64Util.encode(encryptedData);
        }
        return null;
    }

    public static String decrypt(String text) throws UnsupportedEncodingException {
        byte[] data = text.getBytes();
        // Three quarters of the input length is an upper bound on the decoded size; for example, 8
        // characters give a 6-byte buffer.
        Base64Decoder decoder = new Base64Decoder(new byte[((data.length * 3) / 4)]);
        if (!decoder.process(data, data.length)) {
            throw new IllegalArgumentException("bad base-64");
        }
        // When the decoder writes fewer bytes than the buffer holds, the array is trimmed to
        // position so Funcrypt sees only real data.
        if (decoder.position != decoder.buffer.length) {
            byte[] buf = new byte[decoder.position];
            System.arraycopy(decoder.buffer, 0, buf, 0, decoder.position);
            decoder.buffer = buf;
        }
        byte[] decryptedData = Funcrypt.decrypt(decoder.buffer, System.currentTimeMillis(), 1);
        if (decryptedData != null) {
            return new String(decryptedData, "UTF-8");
        }
        return null;
    }

    /**
     * Any Throwable from Funcrypt, including errors, is reported as false.
     */
    public static boolean containsTarget(String content, List filterStrings) {
        try {
            return Funcrypt.containsTarget(content, filterStrings, System.currentTimeMillis(), 0);
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Reads the file in 100 KB chunks and returns 32 uppercase hex characters for the 16-byte
     * digest, or null on any exception.
     */
    public static String fileMd5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            fis = new FileInputStream(file);
            byte[] buf = new byte[102400];
            while (true) {
                int length = fis.read(buf);
                if (length == -1) {
                    break;
                }
                md.update(buf, 0, length);
            }
            return new String(toHex(md.digest()));
        } catch (Exception e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each byte becomes exactly two hex digits; for example, 0x0A gives "0A".
     */
    private static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 255 stops sign extension, so byte -1 gives "ff" rather than "ffffffff".
            String s = Integer.toHexString(b[i] & 255);
            if (s.length() == 1) {
                s = "0" + s;
            }
            sb.append(s.toUpperCase(Locale.getDefault()));
        }
        return sb.toString();
    }
}
