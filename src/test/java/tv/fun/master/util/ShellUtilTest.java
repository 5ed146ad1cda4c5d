/*
 * Runs commands through ShellUtil on the build machine. Commands meant for the device are recorded
 * in the log that STUBS_LOG names, and each device test reads only what was appended after its own
 * starting length.
 */
package tv.fun.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ShellUtilTest {

    private static String deviceLog() throws Exception {
        // STUBS_LOG must be set; with it unset, new File(null) throws NullPointerException.
        File log = new File(System.getenv("STUBS_LOG"));
        // A log that does not exist yet reads as empty, so before is 0.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void aRootRebootReachesTheDeviceStandInNotThisMachine() throws Exception {
        int before = deviceLog().length();
        // true asks for root; the reboot must show up in the device log with exit code 0.
        ShellResult result = ShellUtil.exec("reboot", true);
        assertEquals(0, result.exitCode);
        assertTrue(deviceLog().substring(before).contains("reboot"));
    }

    @Test
    public void adbForceStopIsLoggedByTheDeviceStandIn() throws Exception {
        int before = deviceLog().length();
        ShellResult result = ShellUtil.exec("adb -s 127.0.0.1:5555 shell am force-stop com.example.app", false);
        assertEquals(0, result.exitCode);
        assertTrue(deviceLog().substring(before).contains("am force-stop com.example.app"));
    }

    /**
     * The timeout turns a hang, such as a child blocked on a full output pipe, into a failure.
     */
    @Test(timeout = 30000)
    public void aCommandWhoseOutputOutgrowsThePipeEndsWithAllOfIt() throws Exception {
        // 488895 digits, far more than a pipe holds
        ShellResult result = ShellUtil.exec("seq 1 100000", false);
        assertEquals(0, result.exitCode);
        // This is the digit count alone (9 + 180 + 2700 + 36000 + 450000 + 6), so successMsg holds
        // the lines joined with no separator, as the last two run together below.
        assertEquals(488895, result.successMsg.length());
        assertTrue(result.successMsg.endsWith("99999100000"));
    }
}
