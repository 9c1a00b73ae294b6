/*
 * Builds one greenDAO session around InsBeanDao: it clones the shared DaoConfig so this session
 * gets its own identity scope of the requested type, creates the DAO on that config and registers
 * it with the session.
 */
package download;

import com.mt.downloader.bean.InsBeanDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** greenDAO session holding the InsBeanDao. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig insBeanDaoConfig;

    private final InsBeanDao insBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity caches of separate sessions apart; if InsBeanDao was not
        // registered in the map, get returns null and this line throws.
        insBeanDaoConfig = daoConfigMap.get(InsBeanDao.class).clone();
        insBeanDaoConfig.initIdentityScope(type);

        insBeanDao = new InsBeanDao(insBeanDaoConfig, this);

        registerDao(DownloadInfo.class, insBeanDao);
    }

    public void clear() {
        // Empties the cached entities, so later loads read the rows from the database again.
        insBeanDaoConfig.clearIdentityScope();
    }

    public InsBeanDao getInsBeanDao() {
        return insBeanDao;
    }

}
