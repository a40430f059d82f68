package com.Brivovo.db;

import android.content.Context;

/**
 * 数据库管理: one greenDAO session over the offline database, opened on first use.
 * MyApplication calls init(context) once; OfflineDataUtils goes through getInstance().getDaoSession().
 */
public class DaoManager {
    private static final String DB_NAME = "offline.db";

    private static volatile DaoManager manager;

    private Context context;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager();
                }
            }
        }
        return manager;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        daoSession = null;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
