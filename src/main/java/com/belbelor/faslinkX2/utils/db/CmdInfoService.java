package com.belbelor.faslinkX2.utils.db;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.database.CmdInfoDao;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The live-data items. A menuType 1 row is a top-level item: a PID of its own, or a parent
 * (hasChild) whose menuType 2 children share its pid. A parent counts as checked while any of
 * its children is.
 */
public class CmdInfoService {
    private static final int MENU_TOP = 1;
    private static final int MENU_CHILD = 2;
    private static CmdInfoService sInstance;

    public static synchronized CmdInfoService instance() {
        if (sInstance == null) {
            sInstance = new CmdInfoService();
        }
        return sInstance;
    }

    /**
     * The definitions ship in res/raw/cmd_info.json and fill the table when it is empty.
     */
    private CmdInfoDao getDao() {
        CmdInfoDao dao = FlApplication.sInstance.getDaoSession().getCmdInfoDao();
        if (dao.count() == 0) {
            try (Reader reader = new InputStreamReader(FlApplication.sInstance.getResources()
                    .openRawResource(R.raw.cmd_info), StandardCharsets.UTF_8)) {
                List<CmdInfo> list = new Gson().fromJson(reader, new TypeToken<List<CmdInfo>>() {
                }.getType());
                dao.insertInTx(list);
            } catch (IOException e) {
                // Only closing the resource throws it.
            }
        }
        return dao;
    }

    /**
     * Top-level items.
     */
    public List<CmdInfo> getCmdInfoList() {
        return getDao().queryBuilder().where(CmdInfoDao.Properties.MenuType.eq(MENU_TOP))
                .orderAsc(CmdInfoDao.Properties.Id).list();
    }

    /**
     * The children of the parent with this pid.
     */
    public List<CmdInfo> getCmdInfoByPid(String pid) {
        return getDao().queryBuilder().where(CmdInfoDao.Properties.Pid.eq(pid),
                CmdInfoDao.Properties.MenuType.eq(MENU_CHILD)).orderAsc(CmdInfoDao.Properties.Id).list();
    }

    /**
     * The checked items that are read: top-level ones without children, and children.
     */
    public List<CmdInfo> getCmdInfoCheckedList() {
        return getDao().queryBuilder().where(CmdInfoDao.Properties.Checked.eq(true),
                CmdInfoDao.Properties.HasChild.eq(false)).orderAsc(CmdInfoDao.Properties.Id).list();
    }

    /**
     * Checked top-level items, parents included.
     */
    public List<CmdInfo> getCmdInfoCheckedType1List() {
        return getDao().queryBuilder().where(CmdInfoDao.Properties.Checked.eq(true),
                CmdInfoDao.Properties.MenuType.eq(MENU_TOP)).orderAsc(CmdInfoDao.Properties.Id).list();
    }

    /**
     * The checked children of the parent with this pid.
     */
    public List<CmdInfo> getCmdInfoCheckedByPid(String pid) {
        return getDao().queryBuilder().where(CmdInfoDao.Properties.Pid.eq(pid),
                CmdInfoDao.Properties.MenuType.eq(MENU_CHILD), CmdInfoDao.Properties.Checked.eq(true))
                .orderAsc(CmdInfoDao.Properties.Id).list();
    }

    /**
     * One item, or null.
     */
    public CmdInfo getCmdInfoById(long id) {
        return getDao().load(id);
    }

    /**
     * Stores the item's settings (range, unit, decimals).
     */
    public void save(CmdInfo cmdInfo) {
        getDao().update(cmdInfo);
    }

    /**
     * Stores the item's checked flag; a child's parent follows its children.
     */
    public void saveCheck(CmdInfo cmdInfo) {
        CmdInfoDao dao = getDao();
        dao.update(cmdInfo);
        if (cmdInfo.getMenuType() == MENU_CHILD) {
            CmdInfo parent = dao.queryBuilder().where(CmdInfoDao.Properties.Pid.eq(cmdInfo.getPid()),
                    CmdInfoDao.Properties.MenuType.eq(MENU_TOP)).unique();
            parent.setChecked(!getCmdInfoCheckedByPid(cmdInfo.getPid()).isEmpty());
            dao.update(parent);
        }
    }
}
