/*
 * Callback that receives a message when a download is canceled.
 */
package com.zendedor.teradownloader.Downloader.Events;

public interface OnDowloadCanceled {
    void onDownloadCanceled(String message);
}
