/*
 * Looks up device records by address through the application's shared DAO session to tell whether
 * that address is already stored.
 */
package com.belbelor.faslinkX2.utils

import com.belbelor.faslinkX2.FlApplication
import com.belbelor.faslinkX2.database.DeviceInfoBeanDao

object DatabaseUtils {
    /**
     * 是否存在 Mac，true存在，false不存在
     */
    fun isExistMac(address: String): Boolean {
        // The query loads every matching row into a list just to count them.
        val query = FlApplication.sInstance.daoSession.getDeviceInfoBeanDao()
                .queryBuilder()
                .where(DeviceInfoBeanDao.Properties.Address.eq(address))
                .list()
        // One or more matches returns true; an empty list returns false.
        return query.size > 0
    }
}
