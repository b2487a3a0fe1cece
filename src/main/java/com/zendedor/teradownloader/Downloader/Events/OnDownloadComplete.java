/*
 * Callback for one finished download: file details on success, message on error.
 */
package com.zendedor.teradownloader.Downloader.Events;

public interface OnDownloadComplete {
    void onSuccess(String fileName,String filePath,String fileSpeed,long fileSize,long duration);
    void onError(String message);

}
