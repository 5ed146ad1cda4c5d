/*
 * Runs a network speed test and shows its live progress. onViewCreated makes the gauge views
 * visible and starts SpeedTester with a SpeedTestHandler bound to this fragment, and the tester's
 * messages come back through handleMessage. A progress message (302) moves the circle, updates the
 * speed text and adds a point to the line chart. A failure (303) or final result (304) replaces
 * this fragment with SpeedTestResultFragment through NetworkTestActivity, passing the outcome in
 * its arguments. The paused flag stops the tester across onPause/onResume and holds back failure
 * navigation while paused.
 */
package tv.fun.master.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fun.master.MasterApplication;
import tv.fun.master.NetworkTestActivity;
import tv.fun.master.R;

import unnamed.NetworkInfoUtils;
import unnamed.ProgressClamp;
import unnamed.SpeedTestHandler;
import unnamed.SpeedTester;

public class SpeedTestFragment extends Fragment implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Scale factors that rise from 0.3, overshoot to 1.03, dip to 0.975 and settle at 1.0.
     */
    private static final float[] BOUNCE_SCALES = new float[]{0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.025f, 1.03f, 1.03f, 1.025f, 1.0f, 0.975f, 0.975f, 1.0f, 1.01f, 1.02f, 1.02f, 1.01f, 1.0f};
    private ProgressCircle progressCircle;
    private TextView speedValueView;
    private TextView speedUnitView;
    private LineChartView chartView;
    private View baseImage;
    /**
     * When true, progress messages also update the speed value and unit text; onViewCreated and
     * onAnimationEnd set it.
     */
    private boolean finished = false;
    private final Handler handler;
    private boolean paused;

    public SpeedTestFragment() {
        // The handler exists from construction, so it is ready before SpeedTester.start is first
        // called.
        this.handler = new SpeedTestHandler(this);
        this.paused = false;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.paused = false;
        return layoutInflater.inflate(R.layout.activity_speedtest, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.baseImage = view.findViewById(R.id.base_img);
        this.baseImage.setVisibility(View.INVISIBLE);
        this.progressCircle = (ProgressCircle) view.findViewById(R.id.seek_circle);
        this.progressCircle.setProgress(0);
        this.speedValueView = (TextView) view.findViewById(R.id.speed_value);
        this.speedValueView.setVisibility(View.INVISIBLE);
        this.speedUnitView = (TextView) view.findViewById(R.id.speed_uint);
        this.speedUnitView.setVisibility(View.INVISIBLE);
        this.chartView = (LineChartView) view.findViewById(R.id.line_chart_view);
        this.chartView.pointSpan = 29;
        this.speedValueView.setVisibility(View.VISIBLE);
        this.speedUnitView.setVisibility(View.VISIBLE);
        this.baseImage.setVisibility(View.VISIBLE);
        // Marked finished here, so the first progress message already updates the text.
        this.finished = true;
        this.progressCircle.enabled = true;
        // Started last, after every view field is set, because handleMessage uses them.
        SpeedTester.start(this.handler);
    }

    private void showFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, and navigation is then skipped; the host is assumed
        // to be a NetworkTestActivity.
        if (activity != null) {
            ((NetworkTestActivity) activity).replaceFragment(fragment, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void onPause() {
        super.onPause();
        // A paused fragment does not navigate on failure, and the tester is stopped until onResume.
        this.paused = true;
        SpeedTester.stop();
    }

    public void onResume() {
        super.onResume();
        // Restarts the tester that onPause stopped; a first resume finds it running from
        // onViewCreated.
        if (this.paused) {
            this.paused = false;
            SpeedTester.start(this.handler);
        }
    }

    public void onAnimationStart(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        // Animator callbacks can arrive after the fragment is removed; isAdded keeps them from
        // touching its views then.
        if (isAdded()) {
            this.finished = true;
            this.progressCircle.enabled = true;
        }
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; the same scale goes to the circle, base image
        // and both text views.
        float scale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        if (isAdded()) {
            this.progressCircle.setScale(scale);
            this.baseImage.setScaleX(scale);
            this.baseImage.setScaleY(scale);
            this.speedValueView.setScaleX(scale);
            this.speedValueView.setScaleY(scale);
            this.speedUnitView.setScaleX(scale);
            this.speedUnitView.setScaleY(scale);
        }
    }

    public final void handleMessage(Message message) {
        Fragment speedTestResultFragment;
        Bundle bundle;
        String[] speedInfo;
        switch (message.what) {
            case 302:
                // arg1 is used both as the progress for the circle and text and as the speed value
                // plotted on the chart.
                int progress = message.arg1;
                this.progressCircle.setProgress(progress);
                // Element 0 is the value text and element 1 the unit.
                String[] progressInfo = ProgressClamp.formatSpeed(progress);
                if (this.finished) {
                    this.speedValueView.setText(progressInfo[0]);
                    this.speedUnitView.setText(progressInfo[1]);
                }
                int speed = message.arg1;
                LineChartView lineChartView = this.chartView;
                float value = (float) speed;
                ArrayList values = lineChartView.values;
                float bottom = lineChartView.chartBottom;
                // The full chart range is 95% of chartBottom, and the interpolation below returns
                // a fraction of it.
                float height = lineChartView.chartBottom * 0.95f;
                int index = 0;
                float accumulated = 0.0f;
                // Interpolates the chart height between the sample points around the value
                while (index < 6) {
                    // Each sample point's y is a percentage of the range, and earlier points' y
                    // add up in accumulated. Example with points (10,20) and (50,30) and value 30:
                    // index 0 fails, accumulated=20; at index 1 ratio=(30-10)/(50-10)=0.5, so
                    // height=(30/100·0.5+20/100)·range=0.35·range. A value at or below the first x
                    // gets y0/100 of the range. A value above the sixth x leaves height at the
                    // full range.
                    if (value <= LineChartView.samplePoints[index].x) {
                        if (index == 0) {
                            height = (((float) LineChartView.samplePoints[0].y) / 100.0f) * height;
                        } else {
                            float ratio = (value - LineChartView.samplePoints[index - 1].x) / (LineChartView.samplePoints[index].x - LineChartView.samplePoints[index - 1].x);
                            height = (((float) LineChartView.samplePoints[index].y) / 100.0f) * height * ratio + (accumulated / 100.0f) * height;
                        }
                        break;
                    }
                    accumulated += (float) LineChartView.samplePoints[index].y;
                    index++;
                }
                // Screen y grows downward, so the point is stored as its distance up from the
                // chart bottom.
                values.add(Float.valueOf(bottom - height));
                lineChartView.invalidate();
                return;
            case 303:
                // Failure is ignored while paused; the success case below has no such check.
                if (!this.paused) {
                    speedTestResultFragment = new SpeedTestResultFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    // Carries the name of the current network type, looked up by NetworkInfoUtils.
                    bundle.putString("network", MasterApplication.getInstance().getString(NetworkInfoUtils.getNetworkTypeRes()));
                    int errorCode = message.arg2;
                    bundle.putString("message", "\u7f51\u7edc\u5f02\u5e38");
                    speedTestResultFragment.setArguments(bundle);
                    showFragment(speedTestResultFragment);
                    return;
                }
                return;
            case 304:
                // The four strings become the speed, unit, bandwidth and clearity keys that
                // SpeedTestResultFragment reads.
                speedInfo = ProgressClamp.formatSpeed(message.arg1);
                speedTestResultFragment = new SpeedTestResultFragment();
                bundle = new Bundle();
                bundle.putBoolean("success", true);
                bundle.putString("speed", speedInfo[0]);
                bundle.putString("unit", speedInfo[1]);
                bundle.putString("bandwidth", speedInfo[2]);
                bundle.putString("clearity", speedInfo[3]);
                speedTestResultFragment.setArguments(bundle);
                showFragment(speedTestResultFragment);
                return;
            default:
                return;
        }
    }
}
