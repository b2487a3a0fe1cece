/*
 * Holds the display state of one active download. Size, downloaded size and speed are display
 * strings, the percentage is an int, and a running flag and an error flag are kept. The setters
 * change these fields one at a time.
 */
package com.zendedor.teradownloader.Models;

public class downloading {
    public String fileName;
    public String size;
    public String downloadedSize;
    public String downloadSpeed;
    public int percentage;
    public boolean isRunning;
    /**
     * The constructor leaves this false; only setError changes it.
     */
    public boolean isError = false;

    /**
     * The argument order puts speed before downloaded size, which differs from the field order, so
     * callers must follow this signature.
     */
    public downloading(String fileName, String size, String downloadSpeed, String downloadedSize, int percentage, boolean isRunning) {
        this.fileName = fileName;
        this.downloadSpeed = downloadSpeed;
        this.downloadedSize = downloadedSize;
        this.percentage = percentage;
        this.size = size;
        this.isRunning = isRunning;
    }


    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDownloadedSize(String downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }
}
