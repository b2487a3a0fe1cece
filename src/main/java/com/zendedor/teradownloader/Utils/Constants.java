/*
 * Holds the default download folder, a "Tera Downloader" directory inside the public Downloads
 * directory.
 */
package com.zendedor.teradownloader.Utils;

import android.os.Environment;

public class Constants {

   public static final String DEFAULT_PATH=
           Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Tera Downloader";

}
