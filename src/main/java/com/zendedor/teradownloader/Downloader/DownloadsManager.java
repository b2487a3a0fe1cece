/*
 * Runs downloads one at a time as a queue: each link gets a Downloader in downloaders and a
 * display record in downloadings, and the two lists stay aligned by index. Only the head, at
 * currentPosition, is started, and currentPosition stays 0. When the head succeeds or is
 * cancelled, it is removed from both lists and the next one starts; an empty queue fires the
 * all-complete listener. A failed head is flagged rather than removed, which holds the queue until
 * cancelCurrent clears it. The manager's own listeners are attached before the caller's, so caller
 * listeners find the queue already advanced.
 */
package com.zendedor.teradownloader.Downloader;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.zendedor.teradownloader.Downloader.Events.OnDowloadCanceled;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadAllComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadProgress;
import com.zendedor.teradownloader.Downloader.Events.OnSpeedChanged;
import com.zendedor.teradownloader.Downloader.Events.OnStatusChange;
import com.zendedor.teradownloader.Models.downloading;
import com.zendedor.teradownloader.Utils.Helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class DownloadsManager {

    private ArrayList<Downloader> downloaders;
    private Context context;
    private List<OnDownloadComplete> onDownloadComplete;
    private OnDownloadProgress onDownloadProgress;
    private OnSpeedChanged onSpeedChanged;
    private OnDowloadCanceled onDowloadCanceled;
    private OnDownloadAllComplete onDownloadAllComplete;
    /**
     * Each record sits at the same index as its Downloader, and callers read the records through
     * getDownloadings.
     */
    private ArrayList<downloading> downloadings ;
    private OnStatusChange onStatusChange;
    private int currentPosition = 0;

    public DownloadsManager(Context context) {
        this.context = context;
        downloaders = new ArrayList<>();
        downloadings = new ArrayList<>();
        // This constructor leaves the progress, speed, cancel and status listeners null until they
        // are set.
        onDownloadComplete = new ArrayList<>();
    }
    public DownloadsManager(Context context, OnDownloadProgress onDownloadProgress, OnDownloadComplete onDownloadComplete) {
        this.context = context;
        this.onDownloadProgress = onDownloadProgress;
        this.onDownloadComplete = new ArrayList<>();
        this.onDownloadComplete.add(onDownloadComplete);
        downloaders = new ArrayList<>();
        downloadings = new ArrayList<>();
    }

    public void download(String link) {
        Downloader downloader = new Downloader(context, link);
        createDownloader(downloader, null);

    }

    public void download(String link, String customName) {
        Downloader downloader = new Downloader(context, link);
        downloader.setCustomName(customName);
        createDownloader(downloader, customName);

    }

    public void download(String link, String customName, DocumentFile pickedDir) {
        Downloader downloader = new Downloader(context, link);
        downloader.setCustomName(customName);
        downloader.setDownloadDirectory(pickedDir);
        createDownloader(downloader, customName);

    }

    private void createDownloader(Downloader downloader,String name){
        // On success the head is removed and the next download is started; on error the head is
        // only flagged, so it stays at the front.
        downloader.addOnDownloadComplete(new OnDownloadComplete() {
            @Override
            public void onSuccess(String filename, String path, String speed, long size, long duration) {
                moveToNext();
            }

            @Override
            public void onError(String error) {
                // Only the head is ever started, so the failed task is the head and the flag lands
                // on its own record.
                downloadings.get(currentPosition).setError(true);
            }
        });
        downloader.addOnDowloadCanceled(new OnDowloadCanceled() {
            @Override
            public void onDownloadCanceled(String status) {
                moveToNext();
            }
        });
        downloaders.add(downloader);
        addDownloading(downloader, name);
        // Called after the add, so the list is non-empty. The head is RUNNING or flagged only if an
        // earlier download is in progress or failed, and otherwise it is started now.
        if (!isDownloading()) {
            startDownload();
        } else if (onStatusChange != null) {
            // The waiting entry is listed now: a flagged head sends no progress that would refresh
            // the list.
            onStatusChange.onStatusChange(isCurrentPaused());
        }
    }

    private void addDownloading(Downloader downloader, String name) {
        // A null name is taken from the link. The record starts at zero with running false,
        // because the new task is still PENDING.
        if (name == null)
            name = Helper.getFileName(downloader.getLink());
        downloading download = new downloading(name, "0 B", "0 B", "0 B", 0, downloader.isRunning());
        downloadings.add(download);
    }


    public void setOnDownloadProgress(OnDownloadProgress onDownloadProgress) {
        this.onDownloadProgress = onDownloadProgress;
    }

    public void addOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        this.onDownloadComplete.add(onDownloadComplete);
    }

    public void setOnDowloadCanceled(OnDowloadCanceled onDowloadCanceled) {
        this.onDowloadCanceled = onDowloadCanceled;
    }

    public void setOnDownloadAllComplete(OnDownloadAllComplete onDownloadAllComplete) {
        this.onDownloadAllComplete = onDownloadAllComplete;
    }

    public void setOnSpeedChanged(OnSpeedChanged onSpeedChanged) {
        this.onSpeedChanged = onSpeedChanged;
    }

    public void setOnStatusChange(OnStatusChange onStatusChange) {
        this.onStatusChange = onStatusChange;
    }

    private void startDownload() {
        // The listeners are attached just after Start. The task delivers every callback through
        // the main looper, so when this runs on the main thread they are in place before the first
        // one fires.
        downloaders.get(currentPosition).Start();
        downloaders.get(currentPosition).setOnDownloadProgress(onDownloadProgress);
        downloaders.get(currentPosition).setOnSpeedChanged(onSpeedChanged);
        for (OnDownloadComplete d:onDownloadComplete) {
            downloaders.get(currentPosition).addOnDownloadComplete(d);
        }
        downloaders.get(currentPosition).addOnDowloadCanceled(onDowloadCanceled);
        downloadings.get(currentPosition).setRunning(true);
    }

    public void pauseCurrent() {
        // pauseCurrent and resumeCurrent need a non-empty queue and an onStatusChange listener.
        // The record and the listener are updated even when Downloader.Pause or Resume has no
        // effect because the task is not running.
        downloaders.get(currentPosition).Pause();
        downloadings.get(currentPosition).setRunning(false);
        onStatusChange.onStatusChange(true);
    }
    public void resumeCurrent() {
        downloaders.get(currentPosition).Resume();
        downloadings.get(currentPosition).setRunning(true);
        onStatusChange.onStatusChange(false);
    }

    public boolean isCurrentPaused() {
        // This reads the head task's pause flag, so the queue must not be empty.
        return  downloaders.get(currentPosition).isPaused();
    }
    public void cancelCurrent() {
        // A flagged entry has already ended, so its task reports no cancel: it is removed here.
        if (downloadings.get(currentPosition).isError) {
            moveToNext();
            if (onDowloadCanceled != null)
                onDowloadCanceled.onDownloadCanceled("Download Canceled");
            return;
        }
        // The task's onCancelled then calls the manager's cancel listener, which removes the
        // entry, and after that the caller's cancel listener.
        downloaders.get(currentPosition).Cancel();
    }

    private void moveToNext() {
        // Removing index 0 moves the next entry into currentPosition before startDownload uses it.
        downloaders.remove(currentPosition);
        downloadings.remove(currentPosition);
        if (downloaders.size() > 0) {
            startDownload();
        }else{
            if (onDownloadAllComplete != null) {
                onDownloadAllComplete.onDownloadAllComplete();
            }
        }
    }

    /**
     * The result is true, meaning nothing should be started, when the head is running or flagged,
     * and also when the queue is empty.
     */
    private boolean isDownloading() {
        if (downloaders.size() > 0) {
            if (downloaders.get(currentPosition).isRunning() || downloadings.get(currentPosition).isError)
                return true;
            else
                return false;
        } else {
            return true;
        }
    }

    public int getCount() {
        return downloaders.size();
    }

    public ArrayList<downloading> getDownloadings(){
        // This returns the live list, so later updates show in the caller's view of it.
        return downloadings;
    }

    public void updateDownloading(int percentage , long downloadedSize , long size){
        // This is skipped when the queue is empty, for example after the last download ended and
        // was removed.
        if (downloadings.size()>currentPosition) {
            // Sizes are formatted with Helper.getSizeString before they are stored.
            downloadings.get(currentPosition).setDownloadedSize(Helper.getSizeString(downloadedSize));
            downloadings.get(currentPosition).setPercentage(percentage);
            downloadings.get(currentPosition).setSize(Helper.getSizeString(size));
        }
    } public void updateDownloadingSpeed(String speed ){
        if (downloadings.size()>currentPosition) {
            downloadings.get(currentPosition).setDownloadSpeed(speed);
        }
    }


}
