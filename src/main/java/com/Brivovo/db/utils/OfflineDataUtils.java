/*
 * Keeps records of hosts for offline analysis, each holding a list of files, through the greenDAO
 * session that the DaoManager singleton supplies. Plain inserts and saves go through the
 * HostListBean DAO, while updates, deletes and loads use the generic session with the entity
 * class. The file-level helpers load one host by id, change its file list in memory and then write
 * the whole host back with update, so a file change only reaches the database through its host.
 * The methods from insertMultiple through changeFile catch any exception, print it and return
 * false. The inserts, saveData and the queries let exceptions reach the caller.
 */
package com.Brivovo.db.utils;

import com.Brivovo.db.DaoManager;
import com.Brivovo.offline.FileListBean;
import com.Brivovo.offline.HostListBean;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 保存离线分析的地址
 */
public class OfflineDataUtils {


    /**
     * 数据库 增加待项目
     * @param bean  对象
     * @return  boolea  增加数据库是否成功
     */
    public static boolean insert(HostListBean bean) {
        // greenDAO's insert returns the new row id, and a result of -1 is reported as false.
        return  DaoManager.getInstance().getDaoSession().getHostListBeanDao().insert(bean) != -1;
    }
    /**
     * Inserts every bean in one transaction through insertInTx and reports nothing back, so a
     * failure surfaces only as an exception.
     */
    public static void  insert(List<HostListBean> list){
         DaoManager.getInstance().getDaoSession().getHostListBeanDao().insertInTx(list);
    }
    /**
     * save inserts the bean when it has no key yet and otherwise updates the existing row.
     */
    public static void saveData(HostListBean bean){
        DaoManager.getInstance().getDaoSession().getHostListBeanDao().save(bean);
    }

    /**
     * 批量 增加 待项目
     * @param beans
     * @return
     */
    public static boolean insertMultiple(final List<HostListBean> beans) {
        try {
            // runInTx wraps the whole loop in one transaction, so an exception on any bean rolls
            // back the beans already written before the catch returns false.
            DaoManager.getInstance().getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (HostListBean bean : beans) {
                        // insertOrReplace overwrites a row with the same key, so duplicate ids in
                        // the list leave the last one stored.
                        DaoManager.getInstance().getDaoSession().insertOrReplace(bean);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 修改 待项目
     * @param bean
     * @return
     */
    public static boolean update(HostListBean bean) {
        try {
            // The session finds the DAO from the bean's class, and the bean must already carry the
            // key of an existing row.
            DaoManager.getInstance().getDaoSession().update(bean);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除 待项目
     * @param bean
     * @return
     */
    public static boolean delete(HostListBean bean) {
        try {
            DaoManager.getInstance().getDaoSession().delete(bean);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据Id删除
     * @param id
     * @return
     */
    public static boolean deleteById(String id) {
        try {
            // The key is a String, so it must match the id stored on the HostListBean.
            DaoManager.getInstance().getDaoSession().getHostListBeanDao().deleteByKey(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据 hostId fileId 删除 待项目
     * @param id
     * @return
     */
    public static boolean deleteFileById(String id,String fileId) {
        try {
            // When no host has this id, load yields null and the next line throws, which the catch
            // turns into false.
            HostListBean load=DaoManager.getInstance().getDaoSession().load(HostListBean.class,id);
            if (load.getFileList() != null) {
                // Removing through the iterator avoids a ConcurrentModificationException, and
                // every entry whose fileId matches is removed, not just the first one.
                Iterator<FileListBean> iterator = load.getFileList().iterator();
                while (iterator.hasNext()){
                    if(iterator.next().getFileId().equals(fileId)){
                        iterator.remove();
                    }
                }
                // Writes the shortened list back by updating the host. When the list is null
                // nothing is written, yet the method still returns true.
                DaoManager.getInstance().getDaoSession().update(load);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据 hostId Id 新增 待项目
     * @param id
     * @return
     */
    public static boolean addFile(String id,FileListBean file) {
        try {
            HostListBean load=DaoManager.getInstance().getDaoSession().load(HostListBean.class,id);
            if (load.getFileList() != null) {
                // No duplicate check is made, so adding the same fileId twice leaves two entries.
                // A null list skips the add but still returns true.
                load.getFileList().add(file);
                DaoManager.getInstance().getDaoSession().update(load);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据 hostId Id 修改 待项目
     * @param
     * @param fileListBean
     * @return
     */
    public static boolean changeFile(String hostId, FileListBean fileListBean) {
        // A null bean is rejected before any database access.
        if(fileListBean == null)
            return false;
        try {
            HostListBean load = DaoManager.getInstance().getDaoSession().load(HostListBean.class, hostId);
            if (load.getFileList() != null) {
                {
                    Iterator<FileListBean> iterator = load.getFileList().iterator();
                    while (iterator.hasNext()) {
                        FileListBean file = iterator.next();
                        // The match is by fileId alone, and every matching entry gets all seven
                        // fields copied from the given bean.
                        if (file.getFileId().equals(fileListBean.getFileId())
                                   ) {
                            file.setHostId(fileListBean.getHostId());
                            file.setFileId(fileListBean.getFileId());
                            file.setLocalPath(fileListBean.getLocalPath());
                            file.setNotRewrite(fileListBean.getNotRewrite());
                            file.setType(fileListBean.getType());
                            file.setUrl(fileListBean.getUrl());
                            file.setVersion(fileListBean.getVersion());
                        }
                    }
                }
                // Both the path with a list and the path without one return true. Only an
                // exception, including a missing host, gives false.
                DaoManager.getInstance().getDaoSession().update(load);
                return true;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * 查询所有
     * @return
     */
    public static List<HostListBean> queryAll(){
        return DaoManager.getInstance().getDaoSession().loadAll(HostListBean.class);
    }

    /**
     * 根据 Id进行查询
     * @param id
     * @return
     */
    public static HostListBean queryById(String id){
        // Returns null when no host has this id.
        return DaoManager.getInstance().getDaoSession().load(HostListBean.class,id);
    }

    /**
     * 根据条件进行查询
     * 通过 Properties 进行条件拼装
     * @param where
     * @param params
     * @return
     */
    public static List<HostListBean> queryByQueryBuilder(WhereCondition where, WhereCondition... params){
        // greenDAO's where joins the first condition and all extra ones with AND. For example,
        // where(A, B, C) keeps only rows matching all three.
        return DaoManager.getInstance().getDaoSession().queryBuilder(HostListBean.class).where(where,params).list();
    }


}
