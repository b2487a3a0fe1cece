/*
 * Callback with no arguments, fired when the manager reports all downloads done.
 */
package com.zendedor.teradownloader.Downloader.Events;

public interface OnDownloadAllComplete {
    void onDownloadAllComplete();
}
