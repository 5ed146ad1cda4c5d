/*
 * Shows the outcome of a speed test from the arguments bundle that SpeedTestFragment builds. A
 * true "success" key shows the speed, unit, bandwidth and a colored clarity level and focuses the
 * finish button. A false or missing key shows the network name and error message with a single
 * retry button. The bundle is kept in a field and written out in onSaveInstanceState, so a
 * recreated fragment shows the same result. Retry returns to SpeedTestFragment after a success and
 * to NetworkCheckFragment after a failure, and finish closes the activity.
 */
package tv.fun.master.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.NetworkTestActivity;
import tv.fun.master.R;

import unnamed.ProgressClamp;

public class SpeedTestResultFragment extends Fragment implements View.OnClickListener {
    private boolean success;
    private Button retryButton;
    private Button finishButton;
    /**
     * Holds either getArguments() or the restored state bundle, and is the only source the view
     * code reads.
     */
    private Bundle arguments;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.arguments = getArguments();
        // When a saved state bundle is present, it is read instead of the arguments;
        // onSaveInstanceState puts the same keys in it.
        if (savedInstanceState != null) {
            this.arguments = savedInstanceState;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.arguments != null) {
            // putAll copies every key, so the saved state has the same shape as the arguments;
            // with no arguments nothing is written.
            outState.putAll(this.arguments);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.activity_speedtest_result, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.retryButton = (Button) view.findViewById(R.id.retry_button);
        this.finishButton = (Button) view.findViewById(R.id.finish_button);
        this.retryButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        View successLayout = view.findViewById(R.id.successLayout);
        View failedLayout = view.findViewById(R.id.failed_layout);
        TextView bandwidthText = (TextView) view.findViewById(R.id.bandwidth_text);
        TextView clarityText = (TextView) view.findViewById(R.id.clarityText);
        TextView errMessageText;
        // With no arguments, neither branch runs: no text is set and success stays false, so retry
        // would open NetworkCheckFragment.
        if (this.arguments != null) {
            String clarityLevel;
            // getBoolean returns false for a missing key, so a bundle without "success" shows the
            // failure layout.
            if (!this.arguments.getBoolean("success")) {
                this.success = false;
                successLayout.setVisibility(View.INVISIBLE);
                failedLayout.setVisibility(View.VISIBLE);
                // Failure leaves only the retry button, which then takes focus.
                this.finishButton.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.VISIBLE);
                this.retryButton.setText(R.string.speed_test_retcheck);
                this.retryButton.requestFocusFromTouch();
                errMessageText = (TextView) view.findViewById(R.id.speed_network);
                TextView errReasonText = (TextView) view.findViewById(R.id.speed_error);
                errMessageText.setText(this.arguments.getString("network"));
                errReasonText.setText(this.arguments.getString("message"));
                bandwidthText.setText(R.string.speed_test_retry_msg);
                // The clarity line is blanked because only the retry message applies.
                clarityText.setText("");
                return;
            }
            this.success = true;
            failedLayout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.VISIBLE);
            this.retryButton.setVisibility(View.VISIBLE);
            this.finishButton.setVisibility(View.VISIBLE);
            // On success both buttons show, and finish takes focus.
            this.finishButton.requestFocusFromTouch();
            this.retryButton.setText(R.string.speed_test_retry);
            // errMessageText is reused here for the speed value view.
            errMessageText = (TextView) view.findViewById(R.id.speed_value);
            TextView speedUnitText = (TextView) view.findViewById(R.id.speed_uint);
            errMessageText.setText(this.arguments.getString("speed"));
            speedUnitText.setText(this.arguments.getString("unit"));
            // The bandwidth string is inserted into the speed_equeal_text format resource.
            bandwidthText.setText(getString(R.string.speed_equeal_text, new Object[]{this.arguments.getString("bandwidth")}));
            clarityText.setText(this.arguments.getString("clearity"));
            clarityLevel = this.arguments.getString("clearity");
            // ProgressClamp.getClarityColor maps the clarity string to a color resource id,
            // resolved through getResources.
            clarityText.setTextColor(getResources().getColor(ProgressClamp.getClarityColor(clarityLevel)));
        }
    }

    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // Clicks after the fragment is detached are ignored.
        if (activity != null) {
            if (view.getId() == R.id.finish_button) {
                getActivity().finish();
            } else if (view.getId() == R.id.retry_button) {
                Fragment fragment;
                // The retry target depends on the outcome stored in onViewCreated.
                if (this.success) {
                    fragment = new SpeedTestFragment();
                } else {
                    fragment = new NetworkCheckFragment();
                }
                ((NetworkTestActivity) activity).replaceFragment(fragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                // The analytics event is logged after the replacement is requested.
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "networkTestRetry");
            }
        }
    }
}
