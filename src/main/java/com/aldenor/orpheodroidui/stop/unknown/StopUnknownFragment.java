/*
 * Shows a fixed placeholder layout for a stop that the stop factory could not match to a known
 * view, with empty lifecycle hooks and free user rotation. Its action bar hides the back button
 * and, when the stop has a title, shows a fixed not-found message instead.
 */
package com.aldenor.orpheodroidui.stop.unknown;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.stop.StopFragment;

public class StopUnknownFragment extends StopFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stop_unknown, container, false);
        return v;
    }
	
	@Override
	public void updateActionBar() {
		// Only the fragment the menu activity reports as current may change the shared action bar.
		if(getMenuActivityCallback() != null && getMenuActivityCallback().isCurrentFragment(this)) {
			IBrateriaActionBar bar = getMenuActivityCallback().getBrateriaActionBar();
			TextView title = bar.getTitleTextView();

			// The fixed message replaces the title only when the stop has one; otherwise the title
			// view keeps its text.
			if (mStop != null && mStop.getTitle() != null) {
				title.setText("Poi ref not found");
			}
			bar.displayBack(false);
		}
	}
	
	@Override
	public void clear() {
	}


	@Override
	public void refresh() {}


	@Override
	public int preferredScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
}
