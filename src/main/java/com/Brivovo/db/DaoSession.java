package com.Brivovo.db;

import com.Brivovo.offline.HostListBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hostListBeanDaoConfig;

    private final HostListBeanDao hostListBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        hostListBeanDaoConfig = daoConfigMap.get(HostListBeanDao.class).clone();
        hostListBeanDaoConfig.initIdentityScope(type);

        hostListBeanDao = new HostListBeanDao(hostListBeanDaoConfig, this);

        registerDao(HostListBean.class, hostListBeanDao);
    }

    public void clear() {
        hostListBeanDaoConfig.clearIdentityScope();
    }

    public HostListBeanDao getHostListBeanDao() {
        return hostListBeanDao;
    }

}
