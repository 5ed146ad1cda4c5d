package tv.fun.master.ui.view;

/**
 * Start and stop callbacks, each with an overload that takes a time value.
 */
public interface CardScanListener {
    void start();

    void start(long time);

    void stop();

    void stop(long time);
}
