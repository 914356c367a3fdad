package com.belbelor.faslinkX2.utils.db;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.database.VehicleReportDao;
import com.belbelor.faslinkX2.model.VehicleReport;

import java.util.List;

/**
 * The saved vehicle-info reports.
 */
public class VehicleReportService {
    private static VehicleReportService sInstance;

    public static synchronized VehicleReportService instance() {
        if (sInstance == null) {
            sInstance = new VehicleReportService();
        }
        return sInstance;
    }

    private VehicleReportDao getDao() {
        return FlApplication.sInstance.getDaoSession().getVehicleReportDao();
    }

    /**
     * Newest first.
     */
    public List<VehicleReport> getVehicleReportList() {
        return getDao().queryBuilder().orderDesc(VehicleReportDao.Properties.Time).list();
    }

    /**
     * Null when no report has this id.
     */
    public VehicleReport getVehicleReportById(long id) {
        return getDao().load(id);
    }

    /**
     * A report whose id is already stored replaces it.
     */
    public void save(VehicleReport report) {
        getDao().insertOrReplace(report);
    }

    /**
     * An id that is not stored, like the sample report's -1, deletes nothing.
     */
    public void delete(VehicleReport report) {
        getDao().delete(report);
    }
}
