/*
 * Callback carrying the current download speed as display-ready text.
 */
package com.zendedor.teradownloader.Downloader.Events;

public interface OnSpeedChanged {
    void onSpeedChanged(String speed);
}
