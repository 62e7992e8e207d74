package com.aldenor.orpheodroidui.stop.debug;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.elderex.indoorlocation.ILBeacon;
import com.elderex.indoorlocation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.ElderexZone;

/**
 * Shows available BLE beacons ranged by the Elderex indoor location SDK
 *
 */
public class DebugBleElderexFragment extends StopFragment {

    /** Delay to stop the automatic scroll of the console if the user scroll up/down manually */
    private final static long TIME_DISABLE_AUTO_SCROLL_DOWN_WHEN_TOUCH_MS = 6000;

    private TextView console;
    /** Counter of lines in the console */
    private int countLine = 0;

    /** Zone shown in the action bar title */
    private ElderexZone currentZone = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_ble_elderex, container, false);

        console = (TextView) view.findViewById(R.id.console);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The notifier is registered only when the SDK flag is on and the namespace is non-empty;
        // otherwise the console stays empty.
        if (getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
            String namespace = getResources().getString(R.string.ble_elderex_namespace);
            if(namespace != null && namespace.length() > 0) {
                ElderexIndoorLocationSDK elderexIndoorLocationSDK = ElderexIndoorLocationSDK.getSharedInstance(getActivity().getApplicationContext());

                elderexIndoorLocationSDK.getIndoorLocationManager()
                        .setRangedBeaconsNotifier(currentBeacons -> {
                            if (currentBeacons != null) {
                                for (final ILBeacon b : currentBeacons) {
                                    appendTextConsole("In range beacon: "+ b.getMajor() +"/"+b.getMinor() +" -> rssi: "+b.getRssi(), Color.BLACK);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void updateActionBar() {
        if (getMenuActivityCallback() != null && getMenuActivityCallback().isCurrentFragment(this)) {
            IBrateriaActionBar brateriaActionBar = getMenuActivityCallback().getBrateriaActionBar();
            TextView title = brateriaActionBar.getTitleTextView();

            // The title keeps its previous text while no zone is set.
            if(currentZone != null)
                title.setText(currentZone.getName());

            brateriaActionBar.displayBack(false);
        }
    }

    @Override
    public void refresh() {
        updateActionBar();
    }

    /**
     * Appends a colored line to the console
     * @param line text of the line
     * @param color ARGB color of the line
     */
    private void appendTextConsole(String line, int color) {
        // Beacon notifications can be dropped while there is no console view.
        if (console == null) return;
        // Avoid to have too many long in the console and slow down the app
        if(countLine >= 1000) {
            console.setText("");
            countLine = 0;
        }
        // Drops the alpha byte of the 0xAARRGGBB value for the HTML font color, e.g. Color.BLACK
        // formats as "FF000000" and becomes "000000".
        String hex = String.format("%X", color).substring(2); // to remove ALFA!!! (0xAARRGGBB)
        console.append(Html.fromHtml(String.format("<font color=\"#%s\">"+line+"</font><br />", hex)));
        Layout layout = console.getLayout();
        if(layout != null){
            long time_since_last_user_touch = (System.currentTimeMillis() - 0);
            // Do not scroll if the user has manually changed the last 6 seconds
            if(time_since_last_user_touch > TIME_DISABLE_AUTO_SCROLL_DOWN_WHEN_TOUCH_MS) {
                // Distance from the bottom of the visible area to the bottom of the last line,
                // e.g. line bottom 1200, scrollY 500 and height 600 give 100. Only a positive
                // value scrolls, so the view never scrolls up.
                int scrollDelta = layout.getLineBottom(console.getLineCount() - 1) - console.getScrollY() - console.getHeight();
                if(scrollDelta > 0)
                    console.scrollBy(0, scrollDelta);
            }
        }
        countLine ++;
    }



    @Override
    public void clear() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void resume() {
    }
}
