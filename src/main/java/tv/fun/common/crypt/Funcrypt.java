package tv.fun.common.crypt;

import android.content.Context;

import java.util.List;

/**
 * Funcrypt
 * <p/>
 * Native Crypto Call
 */
public class Funcrypt {

    /**
     * Only these two values are defined for the target argument of the native methods.
     */
    public static final int TARGET_DATA = 0;
    public static final int TARGET_DIGEST = 1;

    static {
        // Loads the native library the first time the class is used. If the library is absent,
        // that first use fails with UnsatisfiedLinkError.
        System.loadLibrary("funcrypt");
    }

    /**
     * Native init
     *
     * @param context Context
     */
    public static native void init(Context context);

    /**
     * Native containsTarget
     *
     * @param pkgName     the package name
     * @param digestList  list of digest strings
     * @param rootChecker native argument
     * @param target      one of TARGET_DATA or TARGET_DIGEST
     * @return true if contains
     */
    public static native boolean containsTarget(String pkgName, List digestList, long rootChecker, int target);

    /**
     * Native getTarget
     *
     * @param pkgName      the package name
     * @param targetedList list of digest strings
     * @param rootChecker  native argument
     * @param target       one of TARGET_DATA or TARGET_DIGEST
     * @return the matching targets
     */
    public static native String[] getTarget(String pkgName, List targetedList, long rootChecker, int target);

    /**
     * Native exit
     */
    public static native void exit();

    /**
     * Native decrypt
     *
     * @param cipherData  the encrypted data
     * @param rootChecker native argument
     * @param target      one of TARGET_DATA or TARGET_DIGEST
     * @return  the decrypted data
     */
    public static native byte[] decrypt(byte[] cipherData, long rootChecker, int target);

    /**
     * Native encrypt
     *
     * @param plainData   the plain data
     * @param rootChecker native argument
     * @param target      one of TARGET_DATA or TARGET_DIGEST
     * @return  the encrypted data
     */
    public static native byte[] encrypt(byte[] plainData, long rootChecker, int target);

}
