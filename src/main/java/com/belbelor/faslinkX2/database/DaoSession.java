/*
 * Holds one DAO for each of the five entity types and ties them all to a single database handle.
 * The constructor copies each DAO's config from the shared map, gives the copy an identity scope
 * of the requested type, builds the DAO on that copy and registers it under its entity class, so
 * the base session's generic calls can route an entity to the right DAO. The getters hand back
 * these same instances for the whole life of the session.
 */
package com.belbelor.faslinkX2.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.belbelor.faslinkX2.Bean.DeviceInfoBean;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.model.VehicleReport;

// In the form that greenDAO 3.3.0 generates (written by hand).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; each carries its own identity scope, so entities cached
     * by one session are not seen by another session built from the same map.
     */
    private final DaoConfig cmdInfoDaoConfig;
    private final DaoConfig deviceInfoBeanDaoConfig;
    private final DaoConfig liveDataReportDaoConfig;
    private final DaoConfig scanReportDaoConfig;
    private final DaoConfig vehicleReportDaoConfig;

    private final CmdInfoDao cmdInfoDao;
    private final DeviceInfoBeanDao deviceInfoBeanDao;
    private final LiveDataReportDao liveDataReportDao;
    private final ScanReportDao scanReportDao;
    private final VehicleReportDao vehicleReportDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class used here; a missing one makes get return
        // null and the clone call throw. Cloning before initIdentityScope keeps the scope off the
        // shared original.
        cmdInfoDaoConfig = daoConfigMap.get(CmdInfoDao.class).clone();
        cmdInfoDaoConfig.initIdentityScope(type);

        deviceInfoBeanDaoConfig = daoConfigMap.get(DeviceInfoBeanDao.class).clone();
        deviceInfoBeanDaoConfig.initIdentityScope(type);

        liveDataReportDaoConfig = daoConfigMap.get(LiveDataReportDao.class).clone();
        liveDataReportDaoConfig.initIdentityScope(type);

        scanReportDaoConfig = daoConfigMap.get(ScanReportDao.class).clone();
        scanReportDaoConfig.initIdentityScope(type);

        vehicleReportDaoConfig = daoConfigMap.get(VehicleReportDao.class).clone();
        vehicleReportDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, and each receives this session so
        // it can reach the others.
        cmdInfoDao = new CmdInfoDao(cmdInfoDaoConfig, this);
        deviceInfoBeanDao = new DeviceInfoBeanDao(deviceInfoBeanDaoConfig, this);
        liveDataReportDao = new LiveDataReportDao(liveDataReportDaoConfig, this);
        scanReportDao = new ScanReportDao(scanReportDaoConfig, this);
        vehicleReportDao = new VehicleReportDao(vehicleReportDaoConfig, this);

        // Registration keys each DAO by its entity class; without it, session-level insert, update
        // or load calls for that class would find no DAO.
        registerDao(CmdInfo.class, cmdInfoDao);
        registerDao(DeviceInfoBean.class, deviceInfoBeanDao);
        registerDao(LiveDataReport.class, liveDataReportDao);
        registerDao(ScanReport.class, scanReportDao);
        registerDao(VehicleReport.class, vehicleReportDao);
    }


    public CmdInfoDao getCmdInfoDao() {
        return cmdInfoDao;
    }

    public DeviceInfoBeanDao getDeviceInfoBeanDao() {
        return deviceInfoBeanDao;
    }

    public LiveDataReportDao getLiveDataReportDao() {
        return liveDataReportDao;
    }

    public ScanReportDao getScanReportDao() {
        return scanReportDao;
    }

    public VehicleReportDao getVehicleReportDao() {
        return vehicleReportDao;
    }

}
