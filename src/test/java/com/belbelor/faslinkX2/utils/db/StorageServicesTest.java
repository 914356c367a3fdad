/*
 * Exercises the app's greenDAO-backed storage in Robolectric through the singleton services and
 * the application's DaoSession. The report test saves one scan, one vehicle and one live-data
 * report and reads them back. It compares objects through their Gson JSON, so every serialized
 * field must survive the round trip. It then checks that a save replaces a row and that a delete
 * removes one. The command test expects a seeded CmdInfo table and follows how checking entries
 * changes the checked lists. Before reading back, each test detaches cached entities so that the
 * reads reach SQLite.
 */
package com.belbelor.faslinkX2.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbelor.faslinkX2.Bean.DeviceInfoBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.database.DaoSession;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.utils.DatabaseUtils;
import com.belbelor.faslinkX2.utils.ResUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The greenDAO storage behind the saved reports and the live-data items, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class StorageServicesTest {

    @Test
    public void reportsSaveListByIdAndDelete() {
        ScanReportService scans = ScanReportService.instance();
        ScanReport older = new ScanReport(1000L, "VIN1", "Civic", "Honda", "2012", 1000L,
                "[{\"code\":\"P0301\",\"explain\":\"NA\"}]", "[]");
        ScanReport newer = new ScanReport(2000L, "VIN2", "null", "null", "null", 2000L, "[]", "[]");
        scans.save(older);
        scans.save(newer);
        VehicleReport vehicle = new VehicleReport(3000L, "VIN3", "F-150", null, "2015", 3000L,
                "[{\"label\":\"Engine\"}]", "[]", "[]");
        VehicleReportService.instance().save(vehicle);
        LiveDataReport live = new LiveDataReport(4000L, "VIN4", "null", "null", "null", 4000L,
                "[{\"name\":\"Engine RPM\",\"points\":[\"800\"]}]");
        LiveDataReportService.instance().save(live);
        // Without detaching, greenDAO's identity scope could hand back the very objects saved
        // above, and the assertions would pass without reading the database.
        forgetLoadedRows();

        Gson gson = new Gson();
        // The list is expected in descending id order (the time field equals the id here), so 2000
        // comes before 1000 although it was saved second.
        assertEquals(Arrays.asList(2000L, 1000L), scanIds(scans.getScanReportList()));
        assertEquals(gson.toJson(older), gson.toJson(scans.getScanReportById(1000L)));
        // An id with no row is expected to give null rather than throw.
        assertNull(scans.getScanReportById(5000L));
        // The vehicle's make is null; Gson leaves null fields out of its JSON by default, so the
        // strings match only if the column came back null too.
        assertEquals(gson.toJson(vehicle), gson.toJson(VehicleReportService.instance().getVehicleReportById(3000L)));
        assertEquals(gson.toJson(vehicle), gson.toJson(VehicleReportService.instance().getVehicleReportList().get(0)));
        assertEquals(gson.toJson(live), gson.toJson(LiveDataReportService.instance().getLiveDataReportList().get(0)));

        // Saving an id again replaces the row; the sample report's -1 deletes nothing.
        newer.setVin("VIN2B");
        scans.save(newer);
        ScanReport sample = new ScanReport();
        sample.setId(-1);
        scans.delete(sample);
        // Deletes through the entity read back by id 1000, not the object that was saved.
        scans.delete(scans.getScanReportById(1000L));
        VehicleReportService.instance().delete(vehicle);
        LiveDataReportService.instance().delete(live);
        forgetLoadedRows();
        List<ScanReport> left = scans.getScanReportList();
        // Only 2000 remains, and its VIN is the changed one, so the second save of id 2000 updated
        // the row instead of adding another.
        assertEquals(Arrays.asList(2000L), scanIds(left));
        assertEquals("VIN2B", left.get(0).getVin());
        assertTrue(VehicleReportService.instance().getVehicleReportList().isEmpty());
        assertTrue(LiveDataReportService.instance().getLiveDataReportList().isEmpty());
    }

    /**
     * Expects a seeded table: top-level ids 1 to 7, of which 1, 2 and 3 start checked, and entry 7
     * has children listed under pid "14" (ids 8 and 9).
     */
    @Test
    public void cmdInfoListsFollowTheCheckedFlags() {
        CmdInfoService service = CmdInfoService.instance();
        List<CmdInfo> top = service.getCmdInfoList();
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L), cmdIds(top));
        List<CmdInfo> all = new ArrayList<>(top);
        all.addAll(service.getCmdInfoByPid("14"));
        // Indexes 7 and 8 are the two children appended after the seven top-level entries.
        assertEquals(Arrays.asList(8L, 9L), cmdIds(all.subList(7, 9)));
        for (CmdInfo cmdInfo : all) {
            // A result of -1 is what the test treats as a name with no string resource; the name
            // is the failure message.
            assertNotEquals(cmdInfo.getName(), -1, ResUtil.getResId(cmdInfo.getName(), R.string.class));
        }
        assertTrue(top.get(6).getHasChild());
        assertEquals(Arrays.asList(1L, 2L, 3L), cmdIds(service.getCmdInfoCheckedList()));
        assertEquals(Arrays.asList(1L, 2L, 3L), cmdIds(service.getCmdInfoCheckedType1List()));

        // As the adapters do: flip the flag, then saveCheck. A parent is checked while any child is.
        CmdInfo voltage = all.get(7);
        voltage.setChecked(true);
        service.saveCheck(voltage);
        CmdInfo trim = all.get(8);
        trim.setChecked(true);
        service.saveCheck(trim);
        CmdInfo rpm = top.get(0);
        rpm.setChecked(false);
        service.saveCheck(rpm);
        forgetLoadedRows();
        // The checked list is flat and includes children. The type-1 list holds only top-level
        // entries, and it shows 7 because a child of 7 is checked.
        assertEquals(Arrays.asList(2L, 3L, 8L, 9L), cmdIds(service.getCmdInfoCheckedList()));
        assertEquals(Arrays.asList(2L, 3L, 7L), cmdIds(service.getCmdInfoCheckedType1List()));

        // Index 0 is expected to be id 8, the lower of the two checked children.
        voltage = service.getCmdInfoCheckedByPid("14").get(0);
        voltage.setChecked(false);
        service.saveCheck(voltage);
        // Parent 7 stays in the list because child 9 is still checked.
        assertEquals(Arrays.asList(2L, 3L, 7L), cmdIds(service.getCmdInfoCheckedType1List()));
        trim = service.getCmdInfoCheckedByPid("14").get(0);
        assertEquals(9L, trim.getId());
        trim.setChecked(false);
        service.saveCheck(trim);
        // With no child checked, 7 leaves the list as well.
        assertEquals(Arrays.asList(2L, 3L), cmdIds(service.getCmdInfoCheckedType1List()));
        assertTrue(service.getCmdInfoCheckedByPid("14").isEmpty());
    }

    @Test
    public void isExistMacLooksTheAddressUp() {
        // A null id lets greenDAO assign one on insert.
        FlApplication.sInstance.getDaoSession().getDeviceInfoBeanDao()
                .insert(new DeviceInfoBean(null, "00:11:22:33:44:55"));
        assertTrue(DatabaseUtils.INSTANCE.isExistMac("00:11:22:33:44:55"));
        // An address differing only in its last octet must not match.
        assertFalse(DatabaseUtils.INSTANCE.isExistMac("00:11:22:33:44:66"));
    }

    /** Drops the session's cached entities, so that the next reads come from SQLite. */
    private static void forgetLoadedRows() {
        // Clears the identity scope of the four DAOs whose entities the tests read back and
        // compare.
        DaoSession session = FlApplication.sInstance.getDaoSession();
        session.getScanReportDao().detachAll();
        session.getVehicleReportDao().detachAll();
        session.getLiveDataReportDao().detachAll();
        session.getCmdInfoDao().detachAll();
    }

    /**
     * Keeps list order, so the assertions check ordering as well as membership.
     */
    private static List<Long> scanIds(List<ScanReport> list) {
        List<Long> ids = new ArrayList<>();
        for (ScanReport report : list) {
            ids.add(report.getId());
        }
        return ids;
    }

    private static List<Long> cmdIds(List<CmdInfo> list) {
        List<Long> ids = new ArrayList<>();
        for (CmdInfo cmdInfo : list) {
            ids.add(cmdInfo.getId());
        }
        return ids;
    }
}
