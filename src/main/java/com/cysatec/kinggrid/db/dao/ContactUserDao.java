/*
 * Reads and writes the contact table through a writable database opened once in the constructor.
 * Each public method wraps its work in a transaction, logs any exception instead of throwing it,
 * and reports failure through its return value: -1 from insertUser and updateUser, 0 from the
 * deletes, null from queryAll and false from insertUsers. Update and delete match rows by phone,
 * although the table's key is id.
 */
package com.cysatec.kinggrid.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysatec.kinggrid.db.DatabaseHelper;
import com.cysatec.kinggrid.entity.ContactUserBean;

import java.util.ArrayList;
import java.util.List;

public class ContactUserDao {

    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private Context context;

    public ContactUserDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
        // Opening here is where DatabaseHelper creates or upgrades the schema if needed.
        db = helper.getWritableDatabase();
    }

    /**
     * @param user
     * @return 返回-1表示添加失败，否则成功。
     */
    public long insertUser(ContactUserBean user) {
        // Stays -1 when anything throws; db.insert itself also returns -1 on a conflict such as a
        // duplicate id, so callers cannot tell the two cases apart.
        long row = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", user.getId());
            values.put("name", user.getName());
            values.put("phone", user.getPhone());
            row = db.insert(DatabaseHelper.contactTableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * Removes every row with this phone and returns how many; 0 means no match or an exception.
     */
    public int deleteUser(String phone) {
        int row = 0;
        try {
            db.beginTransaction();
            row = db.delete(DatabaseHelper.contactTableName, "phone = ?", new String[]{phone});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * Only the name changes: phone is the match key and id is left alone. Returns the rows
     * updated, 0 when no phone matches, -1 on an exception.
     */
    public int updateUser(ContactUserBean user) {
        int row = -1;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("name", user.getName());
            row = db.update(DatabaseHelper.contactTableName, values, "phone = ?", new String[]{user.getPhone()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }

    /**
     * Returns an empty list for an empty table but null when the query or parsing throws, so
     * callers must handle both.
     */
    public List<ContactUserBean> queryAll() {
        List<ContactUserBean> userList = null;
        try {
            db.beginTransaction();
            String[] columns = {"id", "name", "phone"};
            Cursor cursor = queryCursor(columns, null, null);
            userList = parseCursor(cursor);
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return userList;
    }

    private Cursor queryCursor(String[] columns, String where, String[] args) {
        return db.query(DatabaseHelper.contactTableName, columns,
                where, args, null, null, null);
    }

    private List<ContactUserBean> parseCursor(Cursor cursor) {
        List<ContactUserBean> userList = new ArrayList<>();
        // The cursor starts before the first row, and columns are looked up by name, so the order
        // in the projection does not matter.
        while (cursor.moveToNext()) {
            ContactUserBean user = new ContactUserBean();
            user.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            user.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            user.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
            userList.add(user);
        }
        return userList;
    }

    /**
     * A failed insert only clears the flag; the transaction is still marked successful, so the
     * other rows are committed. For three users where the second repeats an existing id, two rows
     * are written and false is returned. Only an exception rolls the whole batch back.
     */
    public boolean insertUsers(List<ContactUserBean> userList) {
        boolean addSucceed = true;
        try {
            db.beginTransaction();
            // An empty list writes nothing and returns true.
            for (int i = 0; i < userList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", userList.get(i).getId());
                values.put("name", userList.get(i).getName());
                values.put("phone", userList.get(i).getPhone());
                long row = db.insert(DatabaseHelper.contactTableName, null, values);
                if (row == -1) {
                    addSucceed = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            addSucceed = false;
            Log.i("lsm", "exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return addSucceed;
    }

    public int deleteAllUser() {
        int row = 0;
        try {
            db.beginTransaction();
            // A null where clause deletes every row, and the count of deleted rows is returned.
            row = db.delete(DatabaseHelper.contactTableName, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("lsm", "delete all user exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return row;
    }
}
