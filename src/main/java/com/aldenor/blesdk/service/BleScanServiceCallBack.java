package com.aldenor.blesdk.service;

/**
 * {@link BleScanServiceCallBack} is an interface to listen event for {@link BleScanService}
 *
 */
public interface BleScanServiceCallBack {

	void onSuccessStartScan();

	/**
	 * Called from the watchdog thread, once per timeout.
	 */
	void onScanServiceTimedOut();

	void onScanServiceDestroyed();

	void onErrorStartScan(String message);

}
