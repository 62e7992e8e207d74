/*
 * Shows a keyboard screen that acts as a code prompt: on play, a typed code equal to a string
 * resource opens a debug activity looked up by class name, while any other non-empty text is
 * cleared. The action bar shows only a close control, with back hidden and debug mode off.
 */
package com.aldenor.orpheodroidui.debug;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.keyboard.KeyboardActivity;
import com.aldenor.orpheodroidutils.ClassUtils;

public class DebugKeyboardActivity extends KeyboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the base setup, orientation is locked to portrait only where the isTablet resource
        // is false.
        super.onCreate(savedInstanceState);

        //Lock Orientation
        if(!getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    @Override
    protected void initActionBar(){
        // Update ActionBar
        actionBar.setTitle("");
        actionBar.displayHome(false);
        actionBar.displayClose(true);
        actionBar.disableDebugMode();
    }

    @Override
    protected void updateBackButtonVisibility() {
        actionBar.displayBack(false);
    }

    @Override
    protected void onPlayClicked(View v) {
        String text = txtDisplay.getText().toString();
        // Empty input is ignored and leaves the display unchanged.
        if(text.isEmpty()) {
            return;
        } else if(text.equals(getString(R.string.debug_keyboard_code))) {
            startDebugActivity();
            // Runs even when no debug class resolves, so this screen still closes.
            finish();
        } else {
            // A wrong code clears the entry for another attempt.
            txtDisplay.setText("");
        }
    }

    protected void startDebugActivity() {
        Class debugActivityClass = ClassUtils.getClassFromClassName(getString(R.string.intent_debug_activity));
        // A null class, from an unresolvable name, starts nothing.
        if(debugActivityClass != null) startActivity(new Intent(this, debugActivityClass));
    }
}
