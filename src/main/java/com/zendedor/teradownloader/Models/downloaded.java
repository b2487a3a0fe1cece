/*
 * Holds one stored download: database id, name, path, and size, speed and duration already
 * formatted as text.
 */
package com.zendedor.teradownloader.Models;

public class downloaded {
    public String fileName;
    public String fileSize;
    public String duration;
    public int id;
    public String filePath;
    public String fileSpeed;

    /**
     * The argument order follows the database columns read in DownloadedFragment.
     */
    public downloaded(int id,String fileName,  String fileSize,String filePath, String fileSpeed, String duration) {
        // The id is the table row id that DownloadedFragment passes to the options dialog.
        this.id = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileSpeed = fileSpeed;
        this.duration = duration;
    }




}
