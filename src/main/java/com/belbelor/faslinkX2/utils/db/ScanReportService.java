package com.belbelor.faslinkX2.utils.db;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.database.ScanReportDao;
import com.belbelor.faslinkX2.model.ScanReport;

import java.util.List;

/**
 * The saved trouble-code scans.
 */
public class ScanReportService {
    private static ScanReportService sInstance;

    public static synchronized ScanReportService instance() {
        if (sInstance == null) {
            sInstance = new ScanReportService();
        }
        return sInstance;
    }

    private ScanReportDao getDao() {
        return FlApplication.sInstance.getDaoSession().getScanReportDao();
    }

    /**
     * Newest first.
     */
    public List<ScanReport> getScanReportList() {
        return getDao().queryBuilder().orderDesc(ScanReportDao.Properties.Time).list();
    }

    /**
     * Null when no report has this id.
     */
    public ScanReport getScanReportById(long id) {
        return getDao().load(id);
    }

    /**
     * A report whose id is already stored replaces it.
     */
    public void save(ScanReport report) {
        getDao().insertOrReplace(report);
    }

    /**
     * An id that is not stored, like the sample report's -1, deletes nothing.
     */
    public void delete(ScanReport report) {
        getDao().delete(report);
    }
}
