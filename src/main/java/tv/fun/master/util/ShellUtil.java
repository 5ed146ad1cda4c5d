/*
 * Runs shell commands in one sh or su process and collects the result. Both exec overloads pass an
 * array to execCommands. It writes each command as a line, then exit, and reads all standard
 * output and then all error output. It then waits for the exit code, closes the streams and
 * destroys the process. Errors are printed, not thrown.
 */
package tv.fun.master.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class ShellUtil {

    public static ShellResult exec(String cmd, boolean isRoot) {
        return execCommands(new String[]{cmd}, isRoot);
    }

    public static ShellResult exec(List<String> cmds, boolean isRoot) {
        return execCommands(cmds == null ? null : cmds.toArray(new String[0]), isRoot);
    }

    private static ShellResult execCommands(String[] cmds, boolean isRoot) {
        // With null or empty input, or an exception before reading starts, the result is exit code
        // -1 with null outputs.
        int exitCode = -1;
        StringBuilder std = null;
        StringBuilder err = null;
        if (cmds == null || cmds.length == 0) {
        } else {
            DataOutputStream os = null;
            BufferedReader stdReader = null;
            BufferedReader errReader = null;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
                os = new DataOutputStream(process.getOutputStream());
                for (String cmd : cmds) {
                    // Null entries are skipped, so an array of only nulls still starts the shell
                    // and just sends exit.
                    if (cmd == null) continue;
                    os.write(cmd.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
                // exit ends the shell after the commands, so the readers reach end of stream and
                // waitFor can return.
                os.writeBytes("exit\n");
                os.flush();
                // The output is read before waiting for the end, so a long output cannot fill the
                // pipe and block the shell.
                std = new StringBuilder();
                err = new StringBuilder();
                stdReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = stdReader.readLine()) != null) {
                    // Line breaks are dropped: output lines "a" and "b" come back as "ab".
                    std.append(line);
                }
                while ((line = errReader.readLine()) != null) {
                    err.append(line);
                }
                exitCode = process.waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) os.close();
                    if (stdReader != null) stdReader.close();
                    if (errReader != null) errReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The process is destroyed after a normal exit as well as after an error.
                if (process != null) process.destroy();
            }
        }
        // The exit code, standard output and error output are passed in that order.
        return new ShellResult(exitCode, std == null ? null : std.toString(), err == null ? null : err.toString());
    }
}
