/*
 * Downloads one link over HTTP GET into a file created in a chosen or default folder, on an
 * AsyncTask background thread, and reports the outcome to registered listeners. While
 * doInBackground copies the stream, it updates downloadedSize and percentage. A 500 ms timer on
 * SpeedHadler reschedules itself and posts those values, along with a speed figure, to the main
 * looper for the progress and speed listeners. A volatile pause flag makes the copy loop spin
 * until it is resumed, and a cancel ends the loop. At the end, onPostExecute stops the timer and
 * calls onSuccess or onError on each completion listener, or onCancelled stops it, deletes the
 * partial file and notifies the cancel listeners.
 */
package com.zendedor.teradownloader.Downloader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.zendedor.teradownloader.Downloader.Events.OnDowloadCanceled;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadProgress;
import com.zendedor.teradownloader.Downloader.Events.OnSpeedChanged;
import com.zendedor.teradownloader.Downloader.Models.DownloadResponse;
import com.zendedor.teradownloader.Utils.Constants;
import com.zendedor.teradownloader.Utils.Helpers.Helper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<Void, Void, DownloadResponse> {

    private String link;
    private String downloadSpeed;
    private String customName;
    private Context context;
    /**
     * These are the bytes written so far and the count at the previous speed tick; each tick
     * measures the difference between them.
     */
    private long downloadedSize,oldDownloadedSize;
    /**
     * This total comes from a separate Helper.getFileSize(link) lookup, not from this connection,
     * and it is the divisor for percentage.
     */
    private long fileSize;
    private DocumentFile pickedDir;
    /**
     * This stays null until createFile runs, so a cancel before that point deletes nothing.
     */
    private DocumentFile downloadedFile;
    /**
     * Completion and cancel listeners are lists, called in the order they were added; progress and
     * speed take a single listener, which a later set replaces.
     */
    private List<OnDownloadComplete> onDownloadComplete ;
    private List<OnDowloadCanceled> onDowloadCanceled ;
    private OnDownloadProgress onDownloadProgress;
    private OnSpeedChanged onSpeedChanged;
    private Handler SpeedHadler,ProgressHandler;
    private Runnable SpeedCalculAction,ProgressAction;
    /**
     * The field is volatile so that the background copy loop sees a change made from another
     * thread.
     */
    private volatile boolean isPaused;
    private int percentage;



    public DownloadTask(Context context, String link) {
        this.context = context;
        this.link = link;
        onDownloadComplete = new ArrayList<>();
        onDowloadCanceled = new ArrayList<>();
        // Both handlers bind to the constructing thread's Looper, which that thread must have; the
        // speed timer's later ticks run there.
        SpeedHadler = new Handler();
        ProgressHandler = new Handler();
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setPickedDir(DocumentFile pickedDir) {
        this.pickedDir = pickedDir;
    }

    @Override
    protected DownloadResponse doInBackground(Void... voids) {
        SpeedCalculTimer();
        DownloadResponse downloadResponse = new DownloadResponse();
        downloadResponse.isError = true;
        downloadResponse.message = "Unknown Error";
        downloadResponse.duration = 0L;
        // The duration is measured in nanoseconds from this point, so it includes connecting and
        // creating the file.
        long startTime = System.nanoTime();
        HttpURLConnection connection = null;
        InputStream read = null;
        OutputStream write = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.connect();
            // A missing or deleted folder falls back to Constants.DEFAULT_PATH; mkdir creates only
            // the last level of that path.
            if (pickedDir == null || !pickedDir.exists()) {
                File defaultDir = new File(Constants.DEFAULT_PATH);
                if (!defaultDir.exists()) {
                    defaultDir.mkdir();
                }
                pickedDir = DocumentFile.fromFile(defaultDir);
            }
            String mimeType = Helper.getMimeType(link);
            if (customName == null) {
                customName = Helper.getFileName(link);
                // The link's own name already carries its extension, so no type is given that
                // would add it again.
                mimeType = null;
            }
            DocumentFile file = pickedDir.createFile(mimeType, customName);
            downloadedFile = file;
            fileSize = Helper.getFileSize(link);
            read = connection.getInputStream();
            write = context.getContentResolver().openOutputStream(file.getUri());
            // The copy moves 1024 bytes at a time, so downloadedSize and percentage advance in
            // steps of at most 1 KB.
            byte[] bytes = new byte[1024];

            int len;
            // read returns -1 at end of stream, which ends the loop; so does a cancel.
            while ((len = read.read(bytes)) > 0 && !isCancelled()) {
                // busy-wait while the download is paused, until it is resumed or cancelled
                while (isPaused && !isCancelled()){

                }
                downloadedSize += len;
                // For example, 512 bytes of a 2048-byte file gives 512*100/2048 = 25, counted
                // before the chunk is written. A fileSize of 0 throws here, and the catch turns
                // that into an error response.
                percentage = (int)(downloadedSize * 100 /fileSize);
                write.write(bytes, 0, len);
            }
            write.flush();
            write.close();
            long endTime = System.nanoTime();
            // A cancel that ends the loop normally also reaches this point, but AsyncTask then
            // calls onCancelled instead of onPostExecute, so the result goes unused.
            downloadResponse.isError = false;
            downloadResponse.message = "Download Completed Successfully";
            downloadResponse.duration = endTime - startTime;
            // This asks the media scanner to index the new file by its URI.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = file.getUri();
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure in connecting, creating the file, reading or writing gives an error
            // response carrying the exception's message; HttpURLConnection also throws from
            // getInputStream on HTTP error codes.
            downloadResponse.isError = true;
            downloadResponse.message = "Exception: " + e.getMessage();
            downloadResponse.duration = 0L;
        } finally {
            // An error leaves the streams open; closing the written one again after success does
            // nothing.
            try {
                if (write != null) write.close();
                if (read != null) read.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
        return downloadResponse;
    }


    @Override
    protected void onPostExecute(DownloadResponse downloadResponse) {
        // This runs on the main thread after a run that was not cancelled. The pending tick is
        // removed first so that no progress or speed callback fires after the result.
        if ( SpeedHadler != null) {
            if ( SpeedCalculAction != null)
                SpeedHadler.removeCallbacks( SpeedCalculAction);
        }
        if ( ProgressHandler != null) {
            if ( ProgressAction != null)
                ProgressHandler.removeCallbacks( ProgressAction);
        }
        super.onPostExecute(downloadResponse);
        if (downloadResponse.isError) {
            for (OnDownloadComplete onDownloadComplete :onDownloadComplete) {
                onDownloadComplete.onError(downloadResponse.message);
            }

        } else {
            // For a file-scheme URI, such as one in the default folder, the URI path is already
            // the path on storage.
            String path = downloadedFile.getUri().getPath();
            // A picked folder's file is a document, e.g. "primary:Music/a.mp3": its volume is mapped
            // to storage as Helper.getFreeSpace(Uri) does, so the record names the file on storage.
            if (ContentResolver.SCHEME_CONTENT.equals(downloadedFile.getUri().getScheme())) {
                String[] id = DocumentsContract.getDocumentId(downloadedFile.getUri()).split(":", 2);
                // For example, "1234-ABCD:Movies/b.mp4" becomes "/storage/1234-ABCD/Movies/b.mp4".
                path = (id[0].equals("primary") ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + id[0]) + "/" + id[id.length - 1];
            }
            for (OnDownloadComplete onDownloadComplete :onDownloadComplete) {
                // downloadSpeed is the last figure the speed timer computed, and duration is in
                // nanoseconds.
                onDownloadComplete.onSuccess(customName, path, downloadSpeed,fileSize,downloadResponse.duration);
            }

        }
    }

    @Override
    protected void onCancelled() {
        // This runs on the main thread in place of onPostExecute once a cancel has been requested.
        if ( SpeedHadler != null) {
            if ( SpeedCalculAction != null)
                SpeedHadler.removeCallbacks( SpeedCalculAction);
        }
        if ( ProgressHandler != null) {
            if ( ProgressAction != null)
                ProgressHandler.removeCallbacks( ProgressAction);
        }
        super.onCancelled();
        // The partial file is deleted before the cancel listeners run.
        DownloadCancel();
        for (OnDowloadCanceled onDowloadCanceled :onDowloadCanceled) {
            onDowloadCanceled.onDownloadCanceled("Download Canceled");
        }

    }


    public void addOnDowloadCanceled(OnDowloadCanceled onDowloadCanceled) {
        this.onDowloadCanceled.add(onDowloadCanceled);
    }

    public void addOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        this.onDownloadComplete.add(onDownloadComplete);
    }

    public void setOnDownloadProgress(OnDownloadProgress onDownloadProgress) {
        this.onDownloadProgress = onDownloadProgress;
    }

    public void setOnSpeedChanged(OnSpeedChanged onSpeedChanged) {
        this.onSpeedChanged = onSpeedChanged;
    }

    /**
     * The copy loop reads this flag while it spins; a pause keeps the connection open and only
     * stops reading.
     */
    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Each tick posts a speed update and a progress update to the main thread, then schedules the
     * next tick 500 ms later on SpeedHadler. The ticks repeat until onPostExecute or onCancelled
     * removes SpeedCalculAction.
     */
    private void SpeedCalculTimer() {
        speed();
        progress();
        // The field is reassigned on every tick so that removeCallbacks targets the runnable still
        // pending.
        SpeedHadler.postDelayed( SpeedCalculAction = new Runnable()
        {
            public void run()
            {
                SpeedCalculTimer();
            }
        }, 500 );
    } private void ProgressTimer() {
        progress();
        ProgressHandler.postDelayed( ProgressAction = new Runnable()
        {
            public void run()
            {
                ProgressTimer();
            }
        }, 1 );
    }

    private void progress() {
        // The first call comes from the background thread, so the listener call is posted to the
        // main looper and the listener always runs there.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadProgress != null) {
                    onDownloadProgress.onDownloadProgress(percentage,downloadedSize,fileSize);
                }
            }
        });
    }

    private void speed() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This compares the byte count now with the count at the previous tick, about 500
                // ms earlier. Because oldDownloadedSize then advances, each tick covers only its
                // own interval.
                String speed = Helper.getSpeed(oldDownloadedSize,downloadedSize);
                downloadSpeed = speed;
                if (onSpeedChanged != null) {
                    onSpeedChanged.onSpeedChanged(speed);
                }
                oldDownloadedSize = downloadedSize;
            }
        });
    }

    /**
     * This removes the partial file left by a cancel, if a file was created.
     */
    private void DownloadCancel() {
        if (downloadedFile!=null)
        {
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }
        }
    }

}
