/*
 * Builds one database session over the glucose and blood-pressure tables. The constructor clones
 * each DAO config from the passed map and gives each clone an identity scope of the requested
 * type. It then creates the two DAOs on those clones and registers them by entity class. clear()
 * empties both identity scopes, dropping entities cached by the session without touching the
 * database.
 */
package enuo.device.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig glucoseDaoConfig;
    private final DaoConfig bloodPressureDaoConfig;
    
    private final GlucoseDao glucoseDao;
    private final BloodPressureDao bloodPressureDao;
    
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        
        // The clone gets its own identity scope, so the config held in the shared map is not
        // changed; a missing map entry throws a NullPointerException here.
        glucoseDaoConfig = daoConfigMap.get(GlucoseDao.class).clone();
        glucoseDaoConfig.initIdentityScope(type); 
        
        bloodPressureDaoConfig = daoConfigMap.get(BloodPressureDao.class).clone();
        bloodPressureDaoConfig.initIdentityScope(type); 

        glucoseDao = new GlucoseDao(glucoseDaoConfig, this);        
        bloodPressureDao = new BloodPressureDao(bloodPressureDaoConfig, this);        
        
        registerDao(Glucose.class, glucoseDao);
        registerDao(BloodPressure.class, bloodPressureDao);
    }
    
    public void clear() {
        glucoseDaoConfig.getIdentityScope().clear();
        bloodPressureDaoConfig.getIdentityScope().clear(); 
    }    

    public GlucoseDao getGlucoseDao() {
        return glucoseDao;
    }
    
    public BloodPressureDao getBloodPressureDao() {
        return bloodPressureDao;
    }
        
}
