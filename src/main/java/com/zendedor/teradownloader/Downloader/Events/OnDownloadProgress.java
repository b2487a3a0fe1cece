/*
 * Callback carrying percentage, downloaded amount and total size of a download.
 */
package com.zendedor.teradownloader.Downloader.Events;

public interface OnDownloadProgress {
    void onDownloadProgress(int percentage,long downloadedSize,long size);
}
