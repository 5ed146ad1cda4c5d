/*
 * Shared state for base-64 coders: output bytes and write position.
 */
package tv.fun.master.util;

abstract class Base64Coder {
    public byte[] buffer;
    public int position;
}
