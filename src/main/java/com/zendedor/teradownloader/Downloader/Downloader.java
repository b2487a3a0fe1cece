/*
 * Wraps a single DownloadTask for one link, forwarding settings and listeners to it and exposing
 * start, cancel, pause and resume. An AsyncTask can execute only once, so each instance can start
 * only once, and a new download needs a new Downloader.
 */
package com.zendedor.teradownloader.Downloader;

import android.content.Context;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import com.zendedor.teradownloader.Downloader.Events.OnDowloadCanceled;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadProgress;
import com.zendedor.teradownloader.Downloader.Events.OnSpeedChanged;

public class Downloader {
    private String link;
    private Context context;
    private DownloadTask downloader;


    public Downloader(Context context, String link) {
        this.context = context;
        this.link = link;
        this.downloader = new DownloadTask(context, link);
    }

    public void setCustomName(String customName) {
        this.downloader.setCustomName(customName);
    }

    public void setDownloadDirectory(DocumentFile pickedDir) {
        this.downloader.setPickedDir(pickedDir);
    }

    public void Start() {
        // A second call on the same task throws IllegalStateException, because AsyncTask allows
        // only one execution.
        this.downloader.execute();
    }

    public void Cancel() {
        // This interrupts the task's thread and marks it cancelled; the copy loop and the pause
        // wait both check that mark, and onCancelled follows.
        this.downloader.cancel(true);
    }

    public void Pause() {
        // Pause and Resume do nothing unless the task is RUNNING, so neither has any effect before
        // Start or after the task ends.
        if (isRunning()) {
            if (!this.downloader.isPaused())
                this.downloader.setPaused(true);
        }
    }
    public void Resume() {
        if (isRunning()) {
            if (this.downloader.isPaused())
                this.downloader.setPaused(false);
        }
    }

    public  boolean isPaused() {
        return this.downloader.isPaused();
    }

    public void addOnDowloadCanceled(OnDowloadCanceled onDowloadCanceled) {
        this.downloader.addOnDowloadCanceled(onDowloadCanceled);
    }

    public void addOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        this.downloader.addOnDownloadComplete(onDownloadComplete);
    }

    public void setOnDownloadProgress(OnDownloadProgress onDownloadProgress) {
        this.downloader.setOnDownloadProgress(onDownloadProgress);
    }

    public void setOnSpeedChanged(OnSpeedChanged onSpeedChanged) {
        this.downloader.setOnSpeedChanged(onSpeedChanged);
    }

    public boolean isRunning() {

        // This is true only between Start and the end of the task; PENDING and FINISHED both give
        // false.
        if (this.downloader.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return true;
        }
        return false;

    }

    public  String getLink() {
        return link;
    }
}
