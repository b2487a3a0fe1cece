/*
 * Shows running downloads and turns DownloadsManager events into list refreshes, toasts,
 * vibration, a progress notification and database rows. The list comes from the manager, is given
 * to the adapter, and each listener re-reads getDownloadings and calls notifyDataSetChanged. The
 * adapter keeps the list object it was built with, so reassigning the field does not change what
 * the adapter holds. A successful download is written to the database with its size and duration
 * formatted as text, which is where DownloadedFragment later reads it. Progress and speed ticks
 * update the manager's entry first and then the notification, and the notification is cancelled
 * when the manager reports that all downloads are done.
 */
package com.zendedor.teradownloader.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendedor.teradownloader.Adapters.DownloadingAdapter;
import com.zendedor.teradownloader.Downloader.DownloadsManager;
import com.zendedor.teradownloader.Downloader.Events.OnDowloadCanceled;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadAllComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadComplete;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadProgress;
import com.zendedor.teradownloader.Downloader.Events.OnSpeedChanged;
import com.zendedor.teradownloader.Downloader.Events.OnStatusChange;
import com.zendedor.teradownloader.MainActivity;
import com.zendedor.teradownloader.Models.downloading;
import com.zendedor.teradownloader.R;
import com.zendedor.teradownloader.Utils.Dialogs.DownloadingOptionsDialog;
import com.zendedor.teradownloader.Utils.Helpers.Helper;
import com.zendedor.teradownloader.Utils.Notification.NotificationUtils;
import com.zendedor.teradownloader.Utils.SqlDatabaseHelper;
import com.zendedor.teradownloader.Utils.Toasts;

import java.util.ArrayList;

public class DownloadingFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private ArrayList<downloading> downloadings;
    private DownloadingAdapter adapter;
    private NotificationUtils notification;
    private DownloadsManager manager;
    private SqlDatabaseHelper database;
    private DownloadingOptionsDialog itemOptions;

    /**
     * The fragment manager restores the page with this constructor when the activity is recreated,
     * and onCreateView then takes the activity's manager.
     */
    public DownloadingFragment() {
    }

    /**
     * Takes the shared manager directly; onCreateView only looks it up when this is null.
     */
    public DownloadingFragment(DownloadsManager manager) {
        this.manager = manager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The manager is null only after the no-argument constructor; the cast requires the host
        // activity to be MainActivity.
        if (manager == null)
            manager = ((MainActivity) getActivity()).getManager();

        // The list belongs to the manager, so the rows shown here are the manager's own entries.
        downloadings = manager.getDownloadings();


        listView = rootView.findViewById(R.id.listView);
        adapter = new DownloadingAdapter(getContext(), downloadings);
        listView.setAdapter(adapter);

        // The notification is updated by the progress and speed callbacks and cancelled by the
        // all-complete callback.
        notification = new NotificationUtils(getContext());

        itemOptions = new DownloadingOptionsDialog(getContext());


        database = new SqlDatabaseHelper(getContext());

        manager.setOnDownloadAllComplete(new OnDownloadAllComplete() {
            @Override
            public void onDownloadAllComplete() {
                // Removes the progress notification once nothing is left downloading.
                notification.Cancel();
            }
        });

        manager.addOnDownloadComplete(new OnDownloadComplete() {
            @Override
            public void onSuccess(String fileName, String filePath, String fileSpeed, long fileSize, long duration) {
                Toasts.showToast(getActivity(), "Download Complete");
                Helper.vibrate(getContext(), 300);
                // Size and duration are stored as formatted text, so DownloadedFragment reads them
                // back as strings.
                String size = Helper.getSizeString(fileSize);
                String time = Helper.getTimeString(duration);
                // Adds the finished file to the table that DownloadedFragment lists.
                database.addData(fileName, filePath, size, fileSpeed, time);
                downloadings = manager.getDownloadings();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // Shows the manager's error message, vibrates for 300 ms and refreshes the list.
                Toasts.showErrorToast(getActivity(), message);
                Helper.vibrate(getContext(), 300);
                downloadings = manager.getDownloadings();
                adapter.notifyDataSetChanged();
            }
        });


        manager.setOnDownloadProgress(new OnDownloadProgress() {
            @Override
            public void onDownloadProgress(int percentage, long downloadedSize, long size) {

                // The manager applies the new numbers to its running entry before the list is
                // re-read for drawing.
                manager.updateDownloading(percentage, downloadedSize, size);
                downloadings = manager.getDownloadings();
                adapter.notifyDataSetChanged();

                // Only this callback calls Notify; it sets the percentage with null name and
                // speed, while the speed callback passes -1 together with the name and speed. With
                // an empty list the notification is left as it is.
                if (downloadings.size() > 0) {
                    notification.SetNotification(percentage, null, null);
                    notification.Notify();
                }


            }
        });
        manager.setOnSpeedChanged(new OnSpeedChanged() {
            @Override
            public void onSpeedChanged(String speed) {
                // Stores the speed text on the manager's entry so the next list redraw shows it.
                manager.updateDownloadingSpeed(speed);
                // Assumes the running download is the first entry in the list. A tick posted just
                // before the last download ended finds the list empty.
                if (downloadings.size() > 0)
                    notification.SetNotification(-1, downloadings.get(0).fileName, speed);
            }
        });

        manager.setOnDowloadCanceled(new OnDowloadCanceled() {
            @Override
            public void onDownloadCanceled(String message) {
                // A canceled download is reported with the error toast and a 300 ms vibration.
                Toasts.showErrorToast(getActivity(), message);
                Helper.vibrate(getContext(), 300);
                downloadings = manager.getDownloadings();
                adapter.notifyDataSetChanged();
            }
        });
        manager.setOnStatusChange(new OnStatusChange() {
            @Override
            public void onStatusChange(boolean paused) {
                // The paused flag is not used; any status change just re-reads the list.
                downloadings = manager.getDownloadings();
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog gets the file name and the manager, so any action it takes is
                // addressed by name.
                itemOptions.showDilog(downloadings.get(position).fileName, manager);

                // Returning true consumes the long press.
                return true;
            }
        });


        return rootView;
    }
}
