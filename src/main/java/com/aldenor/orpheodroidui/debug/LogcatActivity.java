/*
 * Shows the device log live on screen: a background thread runs "logcat -v time", keeps the lines
 * that contain the filter text and adds them to a pending buffer, while a main-thread runnable
 * moves that buffer into the text view once a second. Applying a filter restarts this pipeline
 * with an empty view, and pausing the activity stops it. The screen opens with the filter
 * "trigger" already applied.
 */
package com.aldenor.orpheodroidui.debug;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatActivity extends NavigationViewActivity {

    private Thread readThread;
    private boolean autoScroll = true;
    private TextView textView;
    private String filter;
    /**
     * Filled by the reader thread and emptied by updateView on the main thread; holds text not yet
     * shown.
     */
    private String pendingLogs = "";
    private final Handler handler = new Handler();
    /**
     * Reschedules itself every 1000 ms once started, so the view keeps refreshing until
     * stopProcess removes it from the handler.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {

            updateView();

            handler.postDelayed(updateRunnable, 1000);

        }
    };

    private boolean hideTags = true;

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {

        setContentView(R.layout.logcat);

        textView = (TextView) findViewById(R.id.logcat_textview);
        textView.setMovementMethod(new ScrollingMovementMethod());

        final TextView textUserFilter = (TextView) findViewById(R.id.logcat_filter);

        final View buttonApply = findViewById(R.id.logcat_apply);
        buttonApply.setOnClickListener(v -> {
            // Both the filter and each line are lowercased, so matching ignores case; an empty
            // filter matches every line.
            filter = textUserFilter.getText().toString().toLowerCase();
            startProcess();
        });

        textUserFilter.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buttonApply.performClick();
            }
            return false;
        });

        final CheckBox cbHideTags = (CheckBox) findViewById(R.id.logcat_hide_tags);
        hideTags = cbHideTags.isChecked();
        cbHideTags.setOnCheckedChangeListener((buttonView, isChecked) -> hideTags = isChecked);

        final CheckBox cbAutoscroll = (CheckBox) findViewById(R.id.logcat_auto_scroll);
        autoScroll = cbAutoscroll.isChecked();
        cbAutoscroll.setOnCheckedChangeListener((buttonView, isChecked) -> autoScroll = isChecked);

        // Any touch on the log unchecks auto-scroll so the user can read without being pulled to
        // the bottom; returning false keeps normal scrolling.
        textView.setOnTouchListener((v, event) -> {
            cbAutoscroll.setChecked(false);
            return false;
        });

        textUserFilter.setText("trigger");
        buttonApply.performClick();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopProcess();
        super.onPause();
    }

    private synchronized void startProcess() {

        // Stopping first keeps at most one reader thread and one refresh loop running.
        stopProcess();
        textView.setText("");

        readThread = new Thread() {

            private boolean running = true;

            // interrupt also clears the running flag, because a thread blocked in readLine is not
            // freed by interruption alone; the loop ends once the next line is read or the stream
            // ends, and the logcat process is then destroyed.
            @Override
            public void interrupt() {
                super.interrupt();
                running = false;
            }

            @Override
            public void run() {
                Process process = null;

                try {
                    pendingLogs = "";
                    process = Runtime.getRuntime().exec("logcat -v time");
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;

                    while (running && ((line = in.readLine()) != null)) {

                        if (line.toLowerCase().contains(filter)) {
                            if (hideTags) {
                                // Removes every span from a slash up to the next colon, so "D/Tag(
                                // 12): hello" becomes "D hello".
                                line = line.replaceAll("/[^:]*:", "");
                            }
                            pendingLogs += "\n" + line;
                        }
                    }
                } catch (final IOException e) {
                    runOnUiThread(() -> Toast.makeText(LogcatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());
                }

                if (process != null) {
                    process.destroy();
                }
            }
        };
        readThread.start();
        // Running the runnable directly shows pending text at once and starts the one-second loop.
        updateRunnable.run();
    }

    private synchronized void stopProcess() {
        if (readThread != null) {
            pendingLogs = "";
            readThread.interrupt();
            handler.removeCallbacks(updateRunnable);
            readThread = null;
        }
    }

    private void updateView() {
        textView.append(pendingLogs);
        pendingLogs = "";
        if (autoScroll && textView.getLayout() != null) {
            // The target is the bottom of the text minus the view height: 2000 px of text in a 500
            // px view scrolls to 1500, and text shorter than the view scrolls to 0.
            int scrollAmount = textView.getLayout().getLineTop(textView.getLineCount()) - textView.getHeight();
            if (scrollAmount > 0) {
                textView.scrollTo(0, scrollAmount);
            } else {
                textView.scrollTo(0, 0);
            }
        }
    }

}
