package com.Brivovo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.Brivovo.offline.FileListBean;
import com.Brivovo.offline.HostListBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "HOST_LIST_BEAN", in the form greenDAO's generator gives it.
 */
public class HostListBeanDao extends AbstractDao<HostListBean, String> {

    public static final String TABLENAME = "HOST_LIST_BEAN";

    /**
     * Properties of entity HostListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        public final static Property FileList = new Property(2, String.class, "fileList", false, "FILE_LIST");
    }

    private final HostListBean.FileListConverter fileListConverter = new HostListBean.FileListConverter();

    public HostListBeanDao(DaoConfig config) {
        super(config);
    }

    public HostListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOST_LIST_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"HOST\" TEXT," + // 1: host
                "\"FILE_LIST\" TEXT);"); // 2: fileList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOST_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HostListBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }

        List<FileListBean> fileList = entity.getFileList();
        if (fileList != null) {
            stmt.bindString(3, fileListConverter.convertToDatabaseValue(fileList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HostListBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }

        List<FileListBean> fileList = entity.getFileList();
        if (fileList != null) {
            stmt.bindString(3, fileListConverter.convertToDatabaseValue(fileList));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public HostListBean readEntity(Cursor cursor, int offset) {
        HostListBean entity = new HostListBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // host
                cursor.isNull(offset + 2) ? null : fileListConverter.convertToEntityProperty(cursor.getString(offset + 2)) // fileList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HostListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileList(cursor.isNull(offset + 2) ? null : fileListConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    }

    @Override
    protected final String updateKeyAfterInsert(HostListBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(HostListBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HostListBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
