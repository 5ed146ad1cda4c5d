/*
 * Lets SpeedMonitor learn when a probe connects and when it fails.
 */
package tv.fun.master.b;

interface SpeedProbeListener {

    void onProbeStarted();

    void onProbeFailed();

}
