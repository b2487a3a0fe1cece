package com.zendedor.teradownloader.Downloader.Events;

public interface OnStatusChange {
    /**
     * DownloadingFragment ignores running and simply re-reads the downloads list.
     */
    void onStatusChange(boolean running);
}
