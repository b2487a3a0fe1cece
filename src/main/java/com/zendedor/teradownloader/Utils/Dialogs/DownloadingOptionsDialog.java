/*
 * Shows a menu for the download that a DownloadsManager is running, with a pause-or-resume item
 * and a cancel item, and passes the choice back to that manager. The first item's label is chosen
 * from isCurrentPaused when the dialog opens. onClick checks that state again when the item is
 * tapped, so item 0 toggles whatever the state is at that moment.
 */
package com.zendedor.teradownloader.Utils.Dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zendedor.teradownloader.Downloader.DownloadsManager;

public class DownloadingOptionsDialog implements DialogInterface.OnClickListener {
    private Context context;
    /**
     * Both arrays keep cancel at index 1, so onClick can handle it the same way whichever list was
     * shown.
     */
    private String[] listItems={"PAUSE DOWNLOAD","CANCEL DOWNLOAD"};
    private String[] pausedListItems={"RESUME DOWNLOAD","CANCEL DOWNLOAD"};
    private DownloadsManager manager;

    public DownloadingOptionsDialog(Context context){
        this.context=context;
    }

    public void showDilog(String title, DownloadsManager manager){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);

        this.manager=manager;

        if(manager.isCurrentPaused())
            builder.setItems(pausedListItems,this);
        else
            builder.setItems(listItems,this);

        AlertDialog options=builder.create();

        options.show();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case 0:
                // Reading the state again, rather than trusting the label that was shown, keeps
                // the action right if the download paused or resumed while the dialog was open.
                if(manager.isCurrentPaused()){
                    manager.resumeCurrent();
                }
                else {
                    manager.pauseCurrent();
                }
                break;

            case 1:
                manager.cancelCurrent();
        }
        dialog.dismiss();
    }
}
