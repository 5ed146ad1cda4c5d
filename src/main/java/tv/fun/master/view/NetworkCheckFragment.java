/*
 * Shows a network check screen and turns check results into UI changes. onCreate builds a result
 * handler and a connectivity listener, and onCreateView binds the views and starts the spinning
 * circle. The handler is registered with NetworkCheckManager in onResume and the listener with
 * ConnectivityStateReceiver in onStart; onStop unregisters from both. Result messages reach
 * handleMessage, which either animates a progress bar or switches to the failure layout.
 * showSuccessState switches to the success layout and posts finishRunnable one second later.
 */
package tv.fun.master.view;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.network.ConnectivityStateReceiver;

import unnamed.CheckResultHandler;
import unnamed.FinishCheckRunnable;
import unnamed.NetworkCheckManager;
import unnamed.NetworkInfoUtils;
import unnamed.NetworkStateCallback;
import unnamed.NetworkStateListener;
import unnamed.ProgressAnimatorListener;
import unnamed.ReconnectClickListener;

/**
 * 网络检测的动画控制
 */
public class NetworkCheckFragment extends Fragment {
    private Handler handler;
    private View failCircle;
    private TextView resultText;
    public ProgressBar drProgress;
    public ProgressBar riProgress;
    private ImageView circleImage;
    private ImageView deviceImage;
    private ImageView routeImage;
    private TextView testText;
    private TextView netTypeText;
    private ImageView internetImage;
    private ImageView questionImage;
    private Button reconnectButton;
    private Runnable finishRunnable;

    private NetworkStateCallback connectivityListener;

    private static final String TAG = NetworkCheckFragment.class.getSimpleName();

    public NetworkCheckFragment() {
        // Created once per fragment, so showSuccessState posts this same runnable through the
        // handler.
        this.finishRunnable = new FinishCheckRunnable(this);
    }

    /**
     * These static accessors expose private fields to the helper classes, which are given the
     * fragment when they are built.
     */
    public static Handler getHandler(NetworkCheckFragment networkCheckFragment) {
        return networkCheckFragment.handler;
    }

    public static TextView getTestText(NetworkCheckFragment networkCheckFragment) {
        return networkCheckFragment.testText;
    }

    public static TextView getResultText(NetworkCheckFragment networkCheckFragment) {
        return networkCheckFragment.resultText;
    }

    public static ImageView getDeviceImage(NetworkCheckFragment networkCheckFragment) {
        return networkCheckFragment.deviceImage;
    }

    public static ImageView getRouteImage(NetworkCheckFragment networkCheckFragment) {
        return networkCheckFragment.routeImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onResume registers it and before any delayed post from
        // showSuccessState.
        this.handler = new CheckResultHandler(this, (byte) 0);
        connectivityListener = new NetworkStateListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added on every start, as onStop removes it, so a restarted fragment hears changes again.
        ConnectivityStateReceiver.addListener(connectivityListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_check, null);
        this.testText = (TextView) view.findViewById(R.id.tv_netchecktest);
        this.resultText = (TextView) view.findViewById(R.id.result);
        this.circleImage = (ImageView) view.findViewById(R.id.tv_netcheck_circle);
        // The circle keeps spinning until showFailedState or showSuccessState clears its
        // animation.
        Animation circleAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.net_check_circle);
        this.circleImage.startAnimation(circleAnimation);
        this.drProgress = (ProgressBar) view.findViewById(R.id.dr_progress);
        this.riProgress = (ProgressBar) view.findViewById(R.id.ri_progress);
        this.deviceImage = (ImageView) view.findViewById(R.id.img_device);
        this.routeImage = (ImageView) view.findViewById(R.id.img_route);
        this.internetImage = (ImageView) view.findViewById(R.id.img_internet);
        this.questionImage = (ImageView) view.findViewById(R.id.tv_netcheck_wenhao);
        this.failCircle = view.findViewById(R.id.tv_faile_circle);
        this.netTypeText = (TextView) view.findViewById(R.id.net_type);
        this.reconnectButton = (Button) view.findViewById(R.id.button_reconnect);
        this.reconnectButton.setOnClickListener(new ReconnectClickListener(this));
        return view;
    }

    public static void handleMessage(NetworkCheckFragment networkCheckFragment, Message msg) {
        // Code 111 animates drProgress as reachable, and 112 animates it as unreachable and then
        // shows the failure layout. Codes 105 and 201 both show the failure layout with the same
        // two texts, set in a different order.
        switch (msg.what) {
            case 111:
                networkCheckFragment.animateProgress(networkCheckFragment.drProgress, true);
                break;
            case 112:
                networkCheckFragment.animateProgress(networkCheckFragment.drProgress, false);
                networkCheckFragment.showFailedState();
                networkCheckFragment.resultText.setText(R.string.speed_connect_failed);
                break;
            case 105:
                networkCheckFragment.showFailedState();
                networkCheckFragment.testText.setText(R.string.reset_all_net);
                networkCheckFragment.resultText.setText(R.string.no_connect);
                break;
            case 201:
                networkCheckFragment.showFailedState();
                networkCheckFragment.resultText.setText(R.string.no_connect);
                networkCheckFragment.testText.setText(R.string.reset_all_net);
            // After case 201 the switch falls into the empty default, so nothing more runs.
            default:
        }

    }

    /**
     * Static path into the private animateProgress, for the helper classes.
     */
    public static void animateProgressOf(NetworkCheckFragment networkCheckFragment, ProgressBar progressBar, boolean isDeviceReachable) {
        networkCheckFragment.animateProgress(progressBar, isDeviceReachable);
    }

    private void showFailedState() {
        this.questionImage.setVisibility(View.INVISIBLE);
        this.circleImage.clearAnimation();
        this.circleImage.setVisibility(View.INVISIBLE);
        // On failure the type name is set but kept invisible; only the success layout shows it.
        this.netTypeText.setText(NetworkInfoUtils.getNetworkTypeName());
        this.netTypeText.setVisibility(View.INVISIBLE);
        this.resultText.setVisibility(View.VISIBLE);
        this.failCircle.setVisibility(View.VISIBLE);
        this.reconnectButton.setVisibility(View.VISIBLE);
        // Requests focus, leaving touch mode if needed, so that the reconnect button becomes the
        // focused control.
        this.reconnectButton.requestFocusFromTouch();
    }

    public static void showSuccessState(NetworkCheckFragment networkCheckFragment) {
        networkCheckFragment.questionImage.setVisibility(View.INVISIBLE);
        networkCheckFragment.testText.setText(R.string.connect_success);
        networkCheckFragment.internetImage.setImageResource(R.drawable.progress_circle);
        networkCheckFragment.circleImage.clearAnimation();
        networkCheckFragment.circleImage.setVisibility(View.INVISIBLE);
        networkCheckFragment.failCircle.setVisibility(View.VISIBLE);
        networkCheckFragment.resultText.setText(R.string.speed_connect_success);
        networkCheckFragment.resultText.setVisibility(View.VISIBLE);
        networkCheckFragment.netTypeText.setText(NetworkInfoUtils.getNetworkTypeName());
        networkCheckFragment.netTypeText.setVisibility(View.VISIBLE);
        // finishRunnable runs one second after the success layout appears.
        networkCheckFragment.handler.postDelayed(networkCheckFragment.finishRunnable, 1000L);
    }

    private void animateProgress(ProgressBar progressBar, boolean isDeviceReachable) {
        // Fills from 0 to 100 over 1 s after a 600 ms delay, so a bar is complete 1.6 s after the
        // call. The listener receives the bar and the reachability flag.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{0, 100});
        progressAnimator.setDuration(1000L);
        progressAnimator.addListener(new ProgressAnimatorListener(this, progressBar, isDeviceReachable));
        progressAnimator.setStartDelay(600L);
        progressAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume but unregistered only in onStop, so a pause without a stop keeps
        // receiving results.
        NetworkCheckManager.register(this.handler);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkCheckManager.unregister();
        ConnectivityStateReceiver.removeListener(this.connectivityListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
