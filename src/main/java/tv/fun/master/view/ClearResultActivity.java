/*
 * Shows the outcome of a clear: the strings ClearFragment puts in the starting intent under
 * memory_clear and rubbish_clear fill the two text views, and the finish button closes the screen.
 */
package tv.fun.master.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tv.fun.master.BaseActivity;
import tv.fun.master.R;

public final class ClearResultActivity extends BaseActivity implements android.view.View.OnClickListener {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_clear_result);
        findViewById(R.id.button_finish).setOnClickListener(this);
        TextView memoryView = (TextView)findViewById(R.id.delete_memory);
        TextView garbageView = (TextView)findViewById(R.id.delete_garbage);
        Intent intent = getIntent();
        // A missing extra gives null, which setText shows as empty text.
        memoryView.setText(intent.getStringExtra("memory_clear"));
        garbageView.setText(intent.getStringExtra("rubbish_clear"));
    }

    @Override
    public final void onClick(View view) {
        // Only the finish button registers this listener, so no other id is expected here.
        switch (view.getId()) {
            case R.id.button_finish:
                finish();
                break;
        }
    }
}
