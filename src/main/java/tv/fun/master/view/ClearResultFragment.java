/*
 * Shows two result texts, for memory and garbage, which the caller sets on the fields before the
 * view exists, plus three buttons. Focus starts on the network-check button so a remote can act at
 * once. Each click, handled only while attached, opens settings, finishes the activity, or swaps
 * this screen for a network check in the host MainActivity with fade animations.
 */
package tv.fun.master.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.fun.master.MainActivity;
import tv.fun.master.R;
import tv.fun.master.SettingsActivity;

public final class ClearResultFragment extends Fragment implements View.OnClickListener {
    private static final String tag = ClearResultFragment.class.getSimpleName();
    private View networkDetectButton;
    /**
     * Read only in onCreateView, so both must be set before the view is created; later changes are
     * not shown.
     */
    String memoryText;
    String garbageText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clear_result, null);
        rootView.findViewById(R.id.button_network_detect).setOnClickListener(this);
        this.networkDetectButton = rootView.findViewById(R.id.button_network_detect);
        rootView.findViewById(R.id.button_finish).setOnClickListener(this);
        rootView.findViewById(R.id.set).setOnClickListener(this);
        TextView memoryView = (TextView) rootView.findViewById(R.id.delete_memory);
        TextView garbageView = (TextView) rootView.findViewById(R.id.delete_garbage);
        memoryView.setText(this.memoryText);
        garbageView.setText(this.garbageText);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the button focus even in touch mode, so D-pad navigation starts there.
        this.networkDetectButton.requestFocusFromTouch();
    }

    @Override
    public final void onClick(View view) {
        Activity activity = getActivity();
        // getActivity is null once detached; the click is then ignored.
        if (activity != null) {
            long start = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.set:
                    startActivity(new Intent(activity, SettingsActivity.class));
                    break;
                case R.id.button_finish:
                    activity.finish();
                    break;
                // The host must be MainActivity; any other activity makes this cast throw
                // ClassCastException.
                case R.id.button_network_detect:
                    ((MainActivity) activity).showFragment(new NetworkCheckFragment(), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                    break;
            }
            new StringBuilder("onClick spend ").append(System.currentTimeMillis() - start).append("ms");
        }
    }
}
