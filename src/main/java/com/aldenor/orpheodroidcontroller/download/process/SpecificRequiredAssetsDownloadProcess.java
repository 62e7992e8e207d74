package com.aldenor.orpheodroidcontroller.download.process;

/**
 * Behaves exactly like CompleteDownloadProcess: every asset is required.
 */
public class SpecificRequiredAssetsDownloadProcess extends CompleteDownloadProcess {
}
