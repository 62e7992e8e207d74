/*
 * Starts application or tour downloads by id, with the given persistence, and reports the outcome
 * through a DownloadHandler.
 */
package com.aldenor.orpheodroidcontroller.download;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;

public interface IDataDownload {
    void downloadApplication(Context context, String applicationId, IDataPersistence persistence, DownloadHandler handler);
    void downloadTour(Context context, String tourId, IDataPersistence persistence, DownloadHandler handler);
}
