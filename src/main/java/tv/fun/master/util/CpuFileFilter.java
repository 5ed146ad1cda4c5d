/*
 * Directory-name filter used to count CPU entries under sysfs.
 */
package tv.fun.master.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class CpuFileFilter implements FilenameFilter {
    private final Pattern cpuDirPattern = Pattern.compile("cpu[0-9]");

    @Override
    public final boolean accept(File dir, String name) {
        // matches() needs the whole name to fit, so cpu0 to cpu9 pass but cpu10 and cpufreq do
        // not.
        return this.cpuDirPattern.matcher(name).matches();
    }
}
