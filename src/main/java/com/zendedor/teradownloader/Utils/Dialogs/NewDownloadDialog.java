/*
 * Runs the add-download dialog. A link is given or typed, then checked asynchronously through
 * VerifyURL. When the check passes, the name and size appear with a download button that hands
 * url, filename and the chosen folder to the DownloadsManager. Typed links are checked only after
 * a 5-second pause in edits. A folder can be picked with the system document-tree picker, and the
 * hosting Activity must forward onActivityResult to activityResult to receive it.
 */
package com.zendedor.teradownloader.Utils.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.zendedor.teradownloader.Downloader.DownloadsManager;
import com.zendedor.teradownloader.R;
import com.zendedor.teradownloader.Utils.Helpers.Helper;
import com.zendedor.teradownloader.Utils.Helpers.Verification.OnVerificationFinich;
import com.zendedor.teradownloader.Utils.Helpers.Verification.VerifyURL;
import com.zendedor.teradownloader.Utils.Toasts;

import java.io.File;

public class NewDownloadDialog implements View.OnClickListener, TextWatcher {
    private Activity context;
    private Button btnDownload,btnBrowse;
    private EditText linkET,dirET;
    private TextView infosTV;
    private ProgressBar pbCheck;
    /**
     * Size from the latest verification callback. It stays 0 before any callback, and
     * activityResult compares it with the free space at a newly picked folder.
     */
    private long filesize;
    /**
     * url is what the download button sends. It starts as the link passed to showNewDownloadDialog
     * and is replaced by the typed text when a debounced check runs.
     */
    private String url,filename;
    /**
     * Starts as a file-based DocumentFile for the initial path and becomes a tree DocumentFile
     * once the user picks a folder.
     */
    private DocumentFile pickDirectory;
    /**
     * Stays null until a dialog is built, so activityResult and updatePathUI ignore results that
     * arrive earlier.
     */
    private AlertDialog newDownloadDialog=null;
    private DownloadsManager manager;


    /**
     * The handler runs on the thread that built this object. action holds the pending debounced
     * check so that the next edit can cancel it.
     */
    private Handler handler;
    private Runnable action;

    public NewDownloadDialog(Activity context,DownloadsManager manager){
        this.context=context;
        handler=new Handler();
        this.manager=manager;

    }

    public void showNewDownloadDialog(String path,String link,boolean hide_link_ET,String fileName){
        this.url=link;
        this.filename=fileName;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View addLinkView = inflater.inflate(R.layout.add_link_dialog,null);

        builder.setView(addLinkView);
        newDownloadDialog=builder.create();
        newDownloadDialog.setCanceledOnTouchOutside(false);

        initViews(addLinkView);

        // Only the last path segment is shown, and removing the key listener makes the field
        // display-only. For example, "/x/Downloads" shows "Downloads".
        dirET.setText(Uri.parse(path).getLastPathSegment());
        dirET.setKeyListener(null);

        // When a link is given, setting linkET's text here also fires the TextWatcher, which
        // schedules another check 5 seconds later in addition to the immediate one below.
        initUI(link,hide_link_ET);

        if(link!=null){
            verifyURL(link,fileName);
        }

        pickDirectory=DocumentFile.fromFile(new File(path));

        newDownloadDialog.show();

    }

    private void initViews(View addLinkView) {
        //init views
        btnDownload=addLinkView.findViewById(R.id.btnDownload);
        linkET=addLinkView.findViewById(R.id.linkEditText);
        linkET.addTextChangedListener(this);
        infosTV=addLinkView.findViewById(R.id.infosText);
        pbCheck=addLinkView.findViewById(R.id.pbCheck);
        pbCheck.setVisibility(View.GONE);
        btnBrowse=addLinkView.findViewById(R.id.browseBtn);
        dirET=addLinkView.findViewById(R.id.dirEditText);

        btnBrowse.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
    }

    private void initUI(String link, boolean hide_link_ET) {
        //init UI
        if(link!=null&&!link.isEmpty()){
            linkET.setText(link);
        }

        if(hide_link_ET){
            linkET.setVisibility(View.GONE);
        }

        infosTV.setText("");
        btnDownload.setVisibility(View.GONE);
        pbCheck.setVisibility(View.GONE);
    }

    /**
     * The name shown is the url-derived name when no filename is given; otherwise it is filename
     * plus the extension taken from url. The free-space warning does not hide the download button.
     */
    private void updateUI(String url,String filename,long size){
        pbCheck.setVisibility(View.GONE);
        String rawName = Helper.getFileName(url);
        String fileName="";
        if(filename==null||filename.isEmpty()){
            fileName=rawName;
        }else{
            fileName=filename+Helper.getFileExtension(url);
        }

        String sizeString= Helper.getSizeString(size);
        infosTV.setText("NAME: "+fileName+"\nSIZE: "+sizeString);
        btnDownload.setVisibility(View.VISIBLE);
        if(Helper.getFreeSpace("") < size){
            Toasts.showErrorToast(context,"insufficient space");
            Helper.vibrate(context, 300);
        }

    }

    private void updatePathUI(String path) {
        if(newDownloadDialog!=null){
            dirET.setText(path);
        }
    }

    private void verifyURL(String link,String filename) {
        pbCheck.setVisibility(View.VISIBLE);
        VerifyURL verifyURL=new VerifyURL();
        verifyURL.verify(context,link);
        verifyURL.setOnVerificationFinich(new OnVerificationFinich() {
            @Override
            public void onVerificationFinish(boolean verify, String status, long size) {
                filesize=size;
                if(verify){
                    updateUI(link,filename,size);
                }
                else{
                    // Failures whose status starts with "Exep:" produce no toast.
                    if(!status.startsWith("Exep:"))
                        Toasts.showErrorToast(context,status);
                }
            }
        });

    }

    public void activityResult(int requestCode, int resultCode, Intent data){
        // 9999 matches the request code used when onClick launches the folder picker.
        if(requestCode==9999&&newDownloadDialog!=null){
            if(data!=null){
                Uri uri=data.getData();
                pickDirectory=DocumentFile.fromTreeUri(context,uri);
                String dir=pickDirectory.getUri().getLastPathSegment();
                // The free space at the picked folder is compared with the size from the last
                // verification.
                if(Helper.getFreeSpace(uri) < filesize){
                    Toasts.showErrorToast(context,"insufficient space");
                    Helper.vibrate(context, 300);
                }
                updatePathUI(dir);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.browseBtn:
                // Launching can fail when no app handles the tree picker; that case is caught and
                // reported with a toast.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    context.startActivityForResult(intent, 9999);
                } catch (Exception e) {
                    Toasts.showErrorToast(context,"No Document Tree Found");
                }
                break;
            case R.id.btnDownload:
                // The dialog is dismissed only after the download is handed to the manager.
                manager.download(url,filename,pickDirectory);
                if(newDownloadDialog.isShowing())
                    newDownloadDialog.dismiss();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty edit hides the download button and clears the info text until the new link
        // passes verification.
        if(s!=null&&!s.toString().isEmpty()){
            if(!s.toString().isEmpty()){
                pbCheck.setVisibility(View.VISIBLE);
                infosTV.setText("");
                btnDownload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // debounce: verify the link only after typing has paused
        if(action!=null){
            handler.removeCallbacks(action);
        }
        // The runnable reads s only when it fires. Typing at 1 s, 2 s and 3 s leaves just one
        // check, at 8 s. Text that is only whitespace is stored in url but not verified.
        action=new Runnable() {
            @Override
            public void run() {
                url=s.toString();
                if(url!=null&&!url.isEmpty()&&!url.trim().isEmpty()){
                    verifyURL(url,filename);
                }
            }
        };
        handler.postDelayed(action,5000);
    }

}
