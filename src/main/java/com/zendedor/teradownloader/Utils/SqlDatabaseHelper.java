/*
 * Keeps a history of downloads in one SQLite table, which also names the database file. Each row
 * holds name, size, path, speed and duration as text, plus an autoincrement ID. addData inserts a
 * row, getData returns a cursor over every row, and deleteData removes a row by ID.
 */
package com.zendedor.teradownloader.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME="tera_downloads";

    public static final String  COL0="ID",COL1="name",COL2="size",COL3="path",COL4="speed",COL5="duration";

    public SqlDatabaseHelper(Context context){
        // Schema version 1; raising it runs onUpgrade.
        super(context,TABLE_NAME,null,1);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL0 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL1 + " TEXT, " + COL2 + " TEXT, "+ COL3 + " TEXT, "+ COL4 + " TEXT, "+ COL5 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored row and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    /**
     * Note the parameter order differs from the column order: path goes to COL3 and size to COL2.
     */
    public boolean addData(String item,String path,String size,String speed,String time){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(COL1,item);
        contentValues.put(COL2,size);
        contentValues.put(COL3,path);
        contentValues.put(COL4,speed);
        contentValues.put(COL5,time);
        long result=db.insert(TABLE_NAME,null,contentValues);
        // insert returns -1 on failure, otherwise the new row ID.
        if(result==-1){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * The caller owns the returned cursor and should close it.
     */
    public Cursor getData(){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery("SELECT * FROM "+TABLE_NAME,null);
        return c;
    }

    public boolean deleteData(int ID){
        SQLiteDatabase db=this.getWritableDatabase();
        // The int ID is concatenated into the where clause. The count of deleted rows decides the
        // result, so an unknown ID returns false.
        int r=db.delete(TABLE_NAME,COL0+"="+ID,null);
        if(r>0)
            return true;
        else
            return false;
    }
}
