/*
 * Supplies a stop fragment whose clear, refresh, pause and resume hooks are all empty, so its only
 * effect is fixing fixed landscape orientation.
 */
package com.aldenor.orpheodroidui.stop.unity;

import android.content.pm.ActivityInfo;

import com.aldenor.orpheodroidui.stop.StopFragment;

public class StopUnityFragment extends StopFragment {


	@Override
	public void clear() {
	}


	@Override
	public void refresh() {}


	/**
		Always locked to landscape
	 */
	@Override
	public int preferredScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
}
