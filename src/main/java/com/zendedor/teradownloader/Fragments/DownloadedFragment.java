/*
 * Lists finished downloads that are stored in the local database and offers per-item actions.
 * getItems empties the shared downloadeds list and refills it from a database cursor. The adapter
 * was built over that same list object, so each refill followed by notifyDataSetChanged redraws
 * the rows. Refills happen on view creation, after each successful download reported by the
 * manager, and after the options dialog reports a delete result. A tap shows the file path, and a
 * long press opens the options dialog for that row.
 */
package com.zendedor.teradownloader.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendedor.teradownloader.Adapters.DownloadedAdapter;
import com.zendedor.teradownloader.Downloader.DownloadsManager;
import com.zendedor.teradownloader.Downloader.Events.OnDownloadComplete;
import com.zendedor.teradownloader.MainActivity;
import com.zendedor.teradownloader.Models.downloaded;
import com.zendedor.teradownloader.R;
import com.zendedor.teradownloader.Utils.Dialogs.DownloadedOptionsDialog;
import com.zendedor.teradownloader.Utils.SqlDatabaseHelper;
import com.zendedor.teradownloader.Utils.Toasts;

import java.util.ArrayList;

public class DownloadedFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private DownloadedAdapter adapter;
    private ArrayList<downloaded> downloadeds;
    private SqlDatabaseHelper database;
    private DownloadsManager manager;
    private DownloadedOptionsDialog optionsDialog;

    /**
     * The fragment manager restores the page with this constructor when the activity is recreated,
     * and onCreateView then takes the activity's manager.
     */
    public DownloadedFragment() {
    }

    /**
     * Takes the shared manager directly, so onCreateView does not need to look it up from the
     * activity.
     */
    public DownloadedFragment(DownloadsManager manager){
        this.manager = manager;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The manager is null only after the no-argument constructor; the cast then requires the
        // host activity to be MainActivity.
        if (manager == null)
            manager = ((MainActivity) getActivity()).getManager();
        // The list must exist before getItems and the adapter use it; afterwards it is only
        // cleared and refilled, never replaced, so the adapter keeps seeing it.
        downloadeds = new ArrayList<>();
        database = new SqlDatabaseHelper(getContext());


        // Loading before the adapter is attached means the first draw already shows the stored
        // rows.
        getItems();

        listView = rootView.findViewById(R.id.listView);
        adapter = new DownloadedAdapter(getContext(), downloadeds);
        listView.setAdapter(adapter);
        optionsDialog = new DownloadedOptionsDialog(getContext());

        manager.addOnDownloadComplete(new OnDownloadComplete() {
            @Override
            public void onSuccess(String fileName, String filePath, String fileSpeed, long fileSize,long duration) {
                // DownloadingFragment writes the new row in its own completion listener, so
                // whether that row is already in the table here depends on the order in which the
                // manager calls its listeners.
                getItems();
                adapter.notifyDataSetChanged();
            }

            // Failed downloads add nothing to the table, so there is nothing to reload.
            @Override
            public void onError(String message) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is shown with the error-style toast helper.
                Toasts.showErrorToast(getActivity(),downloadeds.get(position).filePath);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the row's name, database id and path; the dialog reports its outcome
                // through the callback.
                optionsDialog.showDilog(downloadeds.get(position).fileName, downloadeds.get(position).id, downloadeds.get(position).filePath, new DownloadedOptionsDialog.OnDeleteListener() {
                    @Override
                    public void onDeleteListener(boolean isDelete) {

                        if (isDelete) {
                            Toasts.showToast(getActivity(), "Deleted Successfully");
                        } else
                            Toasts.showErrorToast(getActivity(), "Some Error Occured");

                        // Reload after either outcome so the list matches whatever the table now
                        // holds.
                        getItems();
                        adapter.notifyDataSetChanged();

                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });


        return rootView;
    }

    /**
     * Reads every row from getData and maps columns by position, 0 through 5, onto the downloaded
     * constructor in the order id, name, size, path, speed and duration.
     */
    private void getItems() {
        downloadeds.clear();
        Cursor cursor = database.getData();
        while (cursor.moveToNext()) {
            downloaded item = new downloaded(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5));
            downloadeds.add(item);
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();

        Log.d("DOWNLOADED", "downloaded fragment getItems: " + downloadeds.size());

    }


}
