/*
 * Immutable holder for one shell run. Nothing stops either message from being null, so readers
 * such as hasAdbPermission check before use.
 */
package tv.fun.master.util;

/**
 * What a shell run gave back: its exit code (-1 when it could not run) and its two outputs.
 */
public class ShellResult {
    public final int exitCode;
    public final String successMsg;
    public final String errorMsg;

    public ShellResult(int exitCode, String successMsg, String errorMsg) {
        this.exitCode = exitCode;
        this.successMsg = successMsg;
        this.errorMsg = errorMsg;
    }
}
