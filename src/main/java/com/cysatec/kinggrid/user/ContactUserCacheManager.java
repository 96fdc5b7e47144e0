/*
 * A process-wide singleton that passes cached-contact reads and writes to a ContactUserDao built
 * from the application context. Apart from choosing the instance, it only changes a null query
 * result into an empty list. Results of the writes are the DAO's own return values, passed back
 * unchanged.
 */
package com.cysatec.kinggrid.user;

import android.content.Context;

import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.db.dao.ContactUserDao;
import com.cysatec.kinggrid.entity.ContactUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's contacts, shown before the server's list arrives.
 */
public class ContactUserCacheManager {

    /**
     * Read and replaced only inside the synchronized getInstance, so the class lock guards it.
     */
    private static ContactUserCacheManager instance;

    private final Context context;
    private final ContactUserDao dao;

    private ContactUserCacheManager(Context context) {
        this.context = context;
        this.dao = new ContactUserDao(context);
    }

    /**
     * One manager per application context, so a new application gets its own database.
     */
    public static synchronized ContactUserCacheManager getInstance() {
        Context context = XQApplication.getAppContext();
        // A reference comparison: a different context object from getAppContext rebuilds both the
        // manager and its DAO.
        if (instance == null || instance.context != context) {
            instance = new ContactUserCacheManager(context);
        }
        return instance;
    }

    /**
     * Never null: a failed query gives an empty list, since callers addAll the result.
     */
    public List<ContactUserBean> queryAll() {
        List<ContactUserBean> users = dao.queryAll();
        return users != null ? users : new ArrayList<ContactUserBean>();
    }

    public long insertUser(ContactUserBean user) {
        return dao.insertUser(user);
    }

    public boolean insertUsers(List<ContactUserBean> users) {
        return dao.insertUsers(users);
    }

    /**
     * Removes every cached contact with this phone.
     */
    public int deleteUser(String phone) {
        return dao.deleteUser(phone);
    }

    public int deleteAllUser() {
        return dao.deleteAllUser();
    }
}
