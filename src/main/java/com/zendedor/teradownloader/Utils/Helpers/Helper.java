package com.zendedor.teradownloader.Utils.Helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * This class contains methods used to transform data
 */
public class Helper {

    /**
     * get file name from url
     * @param url to parse and get filename
     * @return filename
     */
    public static String getFileName(String url){
        // Delegates to URLUtil, which guesses the name from the URL path without using a content
        // disposition or MIME type.
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * get file extension from url
     * @param url to parse and get filename
     * @return file extension, including the leading dot
     */
    public static String getFileExtension(String url){
        // The name comes from the same guess as getFileName, so both methods agree on the name.
        String st = URLUtil.guessFileName(url, null, null);
       return st.substring(st.lastIndexOf("."));
    }

    /**
     * transform size in byte in representable string
     * @param size in byte
     * @return size representable string
     */
    public static String getSizeString(long size){
        // Thresholds are strict, so exactly 1024 prints "1024 B"; 1536 prints "1.50 KB".
        if (size > 1024*1024*1024)
            return new DecimalFormat("#.00").format((float) size / (1024*1024*1024))+" GB";
        else if (size > 1024*1024)
            return new DecimalFormat("#.00").format((float) size / (1024*1024))+" MB";
        else if (size > 1024)
            return new DecimalFormat("#.00").format((float) size / 1024)+" KB";
        else return size+" B";
    }

    /**
     * get free space in storage by path
     * @param path to local file
     * @return free space max available block * block size
     */
    public static long getFreeSpace(String path){
        // A null or empty path falls back to the external storage root.
        if (path == null || path.isEmpty()){
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The cast to long comes before the multiplication so large block counts cannot
            // overflow int.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        StatFs stat = new StatFs(path);
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * get free space in storage by uri
     * @param uri
     * @return free space max available block * block size
     */
    public static long getFreeSpace(Uri uri){
        // Maps a tree URI path to a storage path, e.g. "/tree/1234-5678:Movies" becomes
        // "/storage/1234-5678/Movies".
        String p = uri.getPath().replace("tree", "storage").replace(":", "/");
        // The primary volume is measured at the external storage root rather than at the rewritten
        // path.
        if (p.contains("primary")){
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        StatFs stat = new StatFs(p);
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     *make device vibrate
     * @param context
     * @param time during which the vibration occurs.
     */
    public static void vibrate(Context context, int time){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the long-duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(time);
        }
    }


    /**
     * get file mime type by name;
     * @param file file name
     * @return file mime type
     */
    public static String getMimeType(String file){
        String type = null;
        // With no dot, lastIndexOf gives -1, so the whole name is used as the extension.
        String extension = file.substring(file.lastIndexOf(".")+1);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * get size of link file in background
     * @param link ;
     * @return link file size in byte
     */
    public static long getFileSize(String link) {
        // A one-element array lets the anonymous Runnable write the result, since captured locals
        // must be effectively final.
        long[] fileSize = {0L};
        // The request runs off the calling thread, but join below still blocks the caller until it
        // ends.
        Thread sThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(link);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");

                    //Read the response; getHeaderField ignores the case of the header name
                    String sLength = connection.getHeaderField("content-Length");
                    if (sLength != null) {
                        fileSize[0] = Long.parseLong(sLength);
                    }
                } catch (Exception e) {
                    // Not rethrown: on the worker thread that would end the app. The size stays 0.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        sThread.start();
        try {
            sThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns 0 when the header is missing or the request failed.
        return fileSize[0];
    }

    /**
     * Get downloads speed by diff in downloaded byte between twice check
     * @param oldCount
     * @param newCount
     * @return speed as  downloads count * 2
     */
    public static String getSpeed(long oldCount, long newCount){
        // Doubling assumes the two counts are read half a second apart; a 512000 byte difference
        // gives "1000.00 KB".
        return getSizeString((int)(newCount-oldCount)*2); //get speed on 1 second
    }

    /**
     * Get time in text format
     * @param time in ns
     * @return days hours minutes seconds
     */
    public static String getTimeString(long time){
        // Input is nanoseconds; 3725000000000 gives "1h 2min 5s ", with a trailing space.
        String Text = "";
        long days, hours, minutes, seconds, longVal;
        longVal = time / 1000000000;
        seconds = longVal % 60;
        longVal = longVal / 60;
        minutes = longVal % 60;
        longVal = longVal / 60;
        hours = longVal % 24;
        longVal = longVal / 24;
        days = longVal;
        // Leading zero units are dropped, but every smaller unit after the first nonzero one is
        // kept.
        if (days != 0) {Text = days + "d " + hours+"h "+minutes+"min "+seconds+"s "; return Text;}
        if (hours != 0) {Text = hours + "h "+minutes+"min "+seconds+"s "; return Text;}
        if (minutes != 0) {Text = minutes + "min "+seconds+"s "; return Text;}
        Text = seconds + "s "; return Text;
    }

    /**
     * delete file by path
     * @param path
     * @return true if ok or false if not
     */
    public static boolean deleteFile(String path){
        DocumentFile file = DocumentFile.fromFile(new File(path));
        // Returns whatever DocumentFile reports for the deletion.
        if (file.delete()) return true;
        return false;
    }
}
