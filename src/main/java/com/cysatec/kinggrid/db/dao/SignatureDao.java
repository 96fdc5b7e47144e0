/*
 * Reads and writes the signature table, keyed by the signatureId string, with the same pattern as
 * the contact DAO. Each public method runs in a transaction on the writable database opened at
 * construction, logs and swallows exceptions, and signals failure only through its return value.
 * After insertion only the isDefault column can be changed. It is stored as TEXT, holding whatever
 * string the bean carries.
 */
package com.cysatec.kinggrid.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysatec.kinggrid.db.DatabaseHelper;
import com.cysatec.kinggrid.entity.SignatureBean;

import java.util.ArrayList;
import java.util.List;

public class SignatureDao {

    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private Context context;

    public SignatureDao(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(this.context);
        // Each DAO instance builds its own helper and opens the database itself.
        this.db = helper.getWritableDatabase();
    }

    /**
     * @param signatureBean
     * @return 返回-1表示添加失败，否则成功。
     */
    public long insertSignature(SignatureBean signatureBean) {
        // Stays -1 when something throws; insert also returns -1 on a conflict such as a repeated
        // signatureId, so both cases look the same.
        long row = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("signatureId", signatureBean.getSignatureId());
            values.put("signatureName", signatureBean.getSignatureName());
            values.put("signatureData", signatureBean.getSignatureData());
            values.put("bitmapFilePath", signatureBean.getBitmapFilePath());
            values.put("isDefault", signatureBean.getIsDefault());
            row = db.insert(DatabaseHelper.signatureTableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "insert signature exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * @param signatureId
     * @return 返回受影响的行数。
     */
    public int deleteSignatureById(String signatureId) {
        // Also stays 0 when no row has this id or the delete throws.
        int row = 0;
        try {
            db.beginTransaction();
            row = db.delete(DatabaseHelper.signatureTableName, "signatureId = ?", new String[]{signatureId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "delete signature exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * Only table rows are removed; this code does not touch any file named in bitmapFilePath.
     */
    public int deleteAllSignature() {
        int row = 0;
        try {
            db.beginTransaction();
            row = db.delete(DatabaseHelper.signatureTableName, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "delete all signature exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * Returns an empty list for an empty table but null after an exception, so callers must check
     * both.
     */
    public List<SignatureBean> queryAll() {
        List<SignatureBean> signatureBeanList = null;
        try {
            db.beginTransaction();
            String[] columns = {"signatureId", "signatureName", "signatureData", "bitmapFilePath", "isDefault"};
            Cursor cursor = queryCursor(columns, null, null);
            signatureBeanList = parseCursor(cursor);
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "query all signature exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return signatureBeanList;
    }

    private List<SignatureBean> parseCursor(Cursor cursor) {
        List<SignatureBean> signatureBeanList = new ArrayList<>();
        signatureBeanList.clear();
        // Every column, isDefault included, is read back as a string, matching how the columns
        // were declared.
        while (cursor.moveToNext()) {
            SignatureBean signatureBean = new SignatureBean();
            signatureBean.setSignatureId(cursor.getString(cursor.getColumnIndexOrThrow("signatureId")));
            signatureBean.setSignatureName(cursor.getString(cursor.getColumnIndexOrThrow("signatureName")));
            signatureBean.setSignatureData(cursor.getString(cursor.getColumnIndexOrThrow("signatureData")));
            signatureBean.setBitmapFilePath(cursor.getString(cursor.getColumnIndexOrThrow("bitmapFilePath")));
            signatureBean.setIsDefault(cursor.getString(cursor.getColumnIndexOrThrow("isDefault")));
            signatureBeanList.add(signatureBean);
        }
        return signatureBeanList;
    }

    private Cursor queryCursor(String[] columns, String where, String[] args) {
        return db.query(DatabaseHelper.signatureTableName, columns,
                where, args, null, null, null);
    }

    /**
     * As with contacts, a single failed insert only sets the flag while the rest are committed:
     * for a batch of three where one id already exists, two rows are added and false is returned.
     * Only an exception rolls back the whole batch, and an empty list returns true.
     */
    public boolean insertSignatures(List<SignatureBean> signatureBeanList) {
        boolean addSucceed = true;
        try {
            db.beginTransaction();
            for (int i = 0; i < signatureBeanList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("signatureId", signatureBeanList.get(i).getSignatureId());
                values.put("signatureName", signatureBeanList.get(i).getSignatureName());
                values.put("signatureData", signatureBeanList.get(i).getSignatureData());
                values.put("bitmapFilePath", signatureBeanList.get(i).getBitmapFilePath());
                values.put("isDefault", signatureBeanList.get(i).getIsDefault());
                long row = db.insert(DatabaseHelper.signatureTableName, null, values);
                if (row == -1) {
                    addSucceed = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            addSucceed = false;
            Log.i("lsm", "insert signatures exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return addSucceed;
    }

    /**
     * @param signatureBean
     * @return 返回受影响的行数。
     */
    public int update(SignatureBean signatureBean) {
        // -1 signals an exception and 0 means no row has this id. Only the given row changes, so
        // any other row's isDefault keeps its value and callers wanting one default must update
        // the old row themselves.
        int row = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("isDefault", signatureBean.getIsDefault());
            // Concatenating an empty string yields a String argument even when the id is null, in
            // which case the text null is what gets matched.
            row = db.update(DatabaseHelper.signatureTableName, values, "signatureId = ?",
                    new String[]{signatureBean.getSignatureId() + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "update signature exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }
}
