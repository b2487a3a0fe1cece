package com.zendedor.teradownloader.Downloader.Events;

public interface OnStatusChange {
    /**
     * DownloadingFragment ignores paused and simply re-reads the downloads list.
     */
    void onStatusChange(boolean paused);
}
