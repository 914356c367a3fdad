package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelor.faslinkX2.Bean.ImBean;
import com.belbelor.faslinkX2.command.common.ControlModuleVoltageObdCommand;
import com.belbelor.faslinkX2.command.common.InfoObdCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.TimeWithMILOnObdCommand;
import com.belbelor.faslinkX2.command.common.VinObdCommand;
import com.belbelor.faslinkX2.command.common.VoltageObdCommand;
import com.belbelor.faslinkX2.command.control.DtcNumberObdCommand;
import com.belbelor.faslinkX2.command.distance.MILDistanceObdCommand;
import com.belbelor.faslinkX2.command.engine.EngineRuntimeObdCommand;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How the command layer reads replies as BleService hands them over (spaces gone, "\r>" dropped). */
public class ObdCommandRulesTest {

    private static <T extends ObdCommand> T reply(T command, String raw) {
        command.setRawData(raw);
        return command;
    }

    @Test
    public void multiLineReplies() {
        String vin = "1FLX2ELM0R7000001";
        // CAN: byte count, numbered frames, the last one padded; the search line comes first.
        assertEquals(vin, reply(new VinObdCommand(),
                "SEARCHING...\r014\r0:49020131464C\r1:5832454C4D3052\r2:37303030303031").getFormattedResult());
        assertEquals(vin, reply(new VinObdCommand(),
                "014\r0:49020131464C\r1:5832454C4D3052\r2:37303030303031\r3:AA0000000000").getFormattedResult());
        // Other protocols: five messages of four bytes, the first padded with zeros.
        assertEquals(vin, reply(new VinObdCommand(), "490201000000" + "31\r4902024" + "64C5832\r490203454C4D30"
                + "\r49020452373030\r49020530303031").getFormattedResult());
        // Two control units answer: the first answer counts; an echoed command is no answer.
        assertEquals("01:30:00", reply(new TimeWithMILOnObdCommand(), "014D\r414D005A\r414D0001").getTime());

        // The protocol and the VIN, one reply each; BleService clears its list right after.
        List<String> replies = new ArrayList<>(Arrays.asList("AUTO,ISO15765-4(CAN11/500)",
                "014\r0:49020131464C\r1:5832454C4D3052\r2:37303030303031"));
        InfoObdCommand info = new InfoObdCommand();
        info.setResultList(replies);
        replies.clear();
        assertEquals("AUTO,ISO15765-4(CAN11/500)", info.getProtocol());
        assertEquals(vin, info.getVin());
        assertEquals(Arrays.asList("ATDP", "0902"), info.getCmds());
        assertEquals("", info.getCommand());
    }

    @Test
    public void noDataAndBrokenReplies() {
        for (String raw : new String[]{"NODATA", "SEARCHING...\rUNABLETOCONNECT", "BUSINIT:...ERROR", "?", "414D0", "", "4100BE3FA813"}) {
            assertEquals(raw, "NODATA", reply(new TimeWithMILOnObdCommand(), raw).getTime());
            assertEquals(raw, "NODATA", reply(new EngineRuntimeObdCommand(), raw).getTime());
            assertEquals(raw, "NODATA", reply(new MILDistanceObdCommand(), raw).getDistance(false));
            assertEquals(raw, "NODATA", reply(new VinObdCommand(), raw).getFormattedResult());
            DtcNumberObdCommand dtc = reply(new DtcNumberObdCommand(), raw);
            assertEquals(raw, "NODATA", dtc.getFormattedResult());
            assertFalse(dtc.getMilOn());
            assertFalse(dtc.isSmogReady());
            assertTrue(dtc.getList().isEmpty());
        }
        // The battery screen falls back to ATRV when 0142 gives no number.
        try {
            Double.parseDouble(reply(new ControlModuleVoltageObdCommand(), "NODATA").getFormattedResult());
            fail();
        } catch (NumberFormatException expected) {
        }
        assertEquals("12.602", reply(new ControlModuleVoltageObdCommand(), "4142313A").getFormattedResult());
        assertEquals("12.6V", reply(new VoltageObdCommand(), "12.6V").getFormattedResult());
        assertEquals("NODATA", reply(new VoltageObdCommand(), "?").getFormattedResult());
    }

    @Test
    public void valuesAndUnits() {
        assertEquals("00:15:30", reply(new EngineRuntimeObdCommand(), "411F03A2").getTime());
        assertEquals("1092:15:00", reply(new TimeWithMILOnObdCommand(), "414DFFFF").getTime());
        MILDistanceObdCommand distance = reply(new MILDistanceObdCommand(), "41210078");
        assertEquals("120 km", distance.getDistance(true));
        assertEquals("74.6 mi", distance.getDistance(false));
        assertEquals("120 km", distance.getFormattedResult());
    }

    private static String statuses(List<ImBean> list) {
        StringBuilder sb = new StringBuilder();
        for (ImBean bean : list) {
            sb.append(bean.getStatus() == -1 ? "|" : String.valueOf(bean.getStatus()));
        }
        return sb.toString();
    }

    @Test
    public void readinessBitFields() {
        // A: light on, 3 codes; B: spark, continuous all supported and complete; C: catalyst,
        // evaporative, O2 sensor, O2 heater, EGR supported; D: none incomplete.
        DtcNumberObdCommand ready = reply(new DtcNumberObdCommand(), "41018307E500");
        assertTrue(ready.getMilOn());
        assertEquals("3", ready.getFormattedResult());
        assertTrue(ready.isSmogReady());
        assertEquals("|111|12122111", statuses(ready.getList()));
        assertEquals("Continuous Monitors", ready.getList().get(0).geteName());
        assertEquals("Evaporative System", ready.getList().get(7).geteName());
        assertEquals(2, ready.getList().get(8).getStatus());

        // Evaporative system incomplete, fuel system incomplete, misfire not supported.
        DtcNumberObdCommand notReady = reply(new DtcNumberObdCommand(), "41010026E504");
        assertFalse(notReady.getMilOn());
        assertEquals("0", notReady.getFormattedResult());
        assertFalse(notReady.isSmogReady());
        assertEquals("|201|12022111", statuses(notReady.getList()));

        // A compression engine (B bit 3) has its own monitors, the reserved bits left out.
        DtcNumberObdCommand diesel = reply(new DtcNumberObdCommand(), "4101000FE100");
        assertEquals("|111|122111", statuses(diesel.getList()));
        assertEquals("NMHC Catalyst", diesel.getList().get(5).geteName());
        assertEquals("PM Filter", diesel.getList().get(9).geteName());
    }
}
