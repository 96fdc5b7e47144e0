/*
 * A process-wide singleton that passes signature cache operations straight to a SignatureDao built
 * from the application context. It adds no logic beyond choosing the instance, and the DAO's
 * return values come back unchanged.
 */
package com.cysatec.kinggrid.user;

import android.content.Context;

import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.db.dao.SignatureDao;
import com.cysatec.kinggrid.entity.SignatureBean;

import java.util.List;

/**
 * The local copy of the user's signatures.
 */
public class SignatureCacheManager {

    /**
     * Replaced, not reused, when the application context object changes; only the synchronized
     * getInstance touches it, so the class lock guards it.
     */
    private static SignatureCacheManager instance;

    private final Context context;
    private final SignatureDao dao;

    private SignatureCacheManager(Context context) {
        this.context = context;
        this.dao = new SignatureDao(context);
    }

    /**
     * One manager per application context, so a new application gets its own database.
     */
    public static synchronized SignatureCacheManager getInstance() {
        Context context = XQApplication.getAppContext();
        // A reference comparison: a different context object rebuilds the manager along with its
        // DAO.
        if (instance == null || instance.context != context) {
            instance = new SignatureCacheManager(context);
        }
        return instance;
    }

    public boolean insertSignatures(List<SignatureBean> signatures) {
        return dao.insertSignatures(signatures);
    }

    public int deleteSignatureById(String signatureId) {
        return dao.deleteSignatureById(signatureId);
    }

    public int deleteAllSignature() {
        return dao.deleteAllSignature();
    }

    /**
     * Writes only isDefault. A null bean writes nothing: the DAO catches the failure and
     * returns -1.
     */
    public int updateSignature(SignatureBean signature) {
        return dao.update(signature);
    }
}
