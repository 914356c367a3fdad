package com.belbelor.faslinkX2.utils.db;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.database.LiveDataReportDao;
import com.belbelor.faslinkX2.model.LiveDataReport;

import java.util.List;

/**
 * The saved live-data logs.
 */
public class LiveDataReportService {
    private static LiveDataReportService sInstance;

    public static synchronized LiveDataReportService instance() {
        if (sInstance == null) {
            sInstance = new LiveDataReportService();
        }
        return sInstance;
    }

    private LiveDataReportDao getDao() {
        return FlApplication.sInstance.getDaoSession().getLiveDataReportDao();
    }

    /**
     * Newest first.
     */
    public List<LiveDataReport> getLiveDataReportList() {
        return getDao().queryBuilder().orderDesc(LiveDataReportDao.Properties.Time).list();
    }

    /**
     * A report whose id is already stored replaces it.
     */
    public void save(LiveDataReport report) {
        getDao().insertOrReplace(report);
    }

    /**
     * An id that is not stored, like the sample report's -1, deletes nothing.
     */
    public void delete(LiveDataReport report) {
        getDao().delete(report);
    }
}
