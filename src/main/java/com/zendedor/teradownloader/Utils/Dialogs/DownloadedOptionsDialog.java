/*
 * Shows a two-item list dialog for a finished download and removes it according to the choice. The
 * first item deletes only its database row; the second deletes the row and also the file at its
 * path. showDilog stores the row id, path and listener in fields, and onClick reads them when an
 * item is tapped. The listener gets true only if every deletion that was asked for succeeded.
 */
package com.zendedor.teradownloader.Utils.Dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zendedor.teradownloader.Utils.Helpers.Helper;
import com.zendedor.teradownloader.Utils.SqlDatabaseHelper;

public class DownloadedOptionsDialog implements DialogInterface.OnClickListener {
    private Context context;
    private OnDeleteListener onDeleteListener;
    private SqlDatabaseHelper database;
    private int id;
    private String path;
    /**
     * Item order matters: onClick maps index 0 to a row-only delete and index 1 to a row-plus-file
     * delete.
     */
    private String[] listItems={"DELETE FROM DOWNLOAD","DELETE FROM DOWNLOAD + FILE"};

    public DownloadedOptionsDialog(Context context){
        this.context=context;
        this.database=new SqlDatabaseHelper(context);
    }

    /**
     * The fields set here are read later by onClick, so a second call replaces them for any dialog
     * from this instance that is still open.
     */
    public void showDilog(String title,int id,String path,OnDeleteListener onDeleteListener){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(listItems,this);

        AlertDialog options=builder.create();

        this.id=id;
        this.path=path;
        this.onDeleteListener=onDeleteListener;

        options.show();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean result=false;
        switch (which){
            case 0:
                result = database.deleteData(id);
                if(onDeleteListener!=null){
                    onDeleteListener.onDeleteListener(result);
                }
                break;

            // The file delete runs even when the row delete fails, and the listener gets the AND
            // of both results. For example, a missing row with an existing file still deletes the
            // file but reports false.
            case 1:
                result=database.deleteData(id);
                boolean fileDeleted=Helper.deleteFile(path);
                if(onDeleteListener!=null){
                    onDeleteListener.onDeleteListener(result&&fileDeleted);
                }
        }
        dialog.dismiss();
    }

    public interface OnDeleteListener{
        void onDeleteListener(boolean result);
    }
}
