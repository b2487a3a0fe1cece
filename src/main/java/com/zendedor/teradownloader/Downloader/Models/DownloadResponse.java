/*
 * Holds a download's result message, its duration and an error flag.
 */
package com.zendedor.teradownloader.Downloader.Models;

public class DownloadResponse {
    public String message;
    public long duration;
    public boolean isError;

}
