/*
 * Creates and versions the single SQLite database that both DAOs open, with a contact table keyed
 * by an integer id and a signature table keyed by a text id. The table names are public static so
 * the DAOs build their queries against the same names.
 */
package com.cysatec.kinggrid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName = "KGDataBase";
    /**
     * Raising this value makes the next open run onUpgrade, which wipes both tables.
     */
    private static int databaseVersion = 1;

    public static String contactTableName = "userContact";
    public static String signatureTableName = "signature";
    private String createContactTableSql;
    private String createSignatureTableSql;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        // Built in the constructor from the table-name fields, so onCreate always uses the names
        // the DAOs query.
        createContactTableSql = "CREATE TABLE " + contactTableName + " (id INTEGER PRIMARY KEY NOT NULL , name text, phone text)";
        createSignatureTableSql = "CREATE TABLE " + signatureTableName + " (signatureId TEXT PRIMARY KEY NOT NULL , signatureName TEXT, signatureData TEXT, bitmapFilePath TEXT, isDefault TEXT)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建联系人表。表属性：id, name, phone
        db.execSQL(createContactTableSql);
        //创建签章表。表属性：signatureId, signatureName, signatureData, bitmapFilePath, isDefault
        db.execSQL(createSignatureTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops both tables and recreates them empty, so every stored contact
        // and signature is lost.
        if (oldVersion < newVersion) {
            //更新表关系
            //先删除表格，再重新创建
            db.execSQL("Drop table if exists " + contactTableName);
            db.execSQL("Drop table if exists " + signatureTableName);
            onCreate(db);
        }
    }
}
