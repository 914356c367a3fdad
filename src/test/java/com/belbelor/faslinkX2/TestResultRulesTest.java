/*
 * Feeds raw adapter replies into command objects and checks what they decode: freeze frame values
 * and the stored code, supported-id bitmaps for modes 06 and 05, oxygen sensor presence, and mode
 * 06 and mode 05 test results with their scaling. Each case sets the reply through setRawData or
 * setResultList and then reads the formatted result, the unit or the built beans, so only the
 * parsing is exercised.
 */
package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbelor.faslinkX2.Bean.Mode6Bean;
import com.belbelor.faslinkX2.Bean.Mode6Bean2;
import com.belbelor.faslinkX2.command.common.Mode6Command;
import com.belbelor.faslinkX2.command.common.Mode6Command2;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.OxygenSensorCommand;
import com.belbelor.faslinkX2.command.common.PIDsSupportObdCommand;
import com.belbelor.faslinkX2.command.common.PidObdCommand1;
import com.belbelor.faslinkX2.command.common.PidObdCommand3;
import com.belbelor.faslinkX2.command.oxygensensor.OxygenSensors1Command;
import com.belbelor.faslinkX2.command.oxygensensor.OxygenSensors2Command;
import com.belbelor.faslinkX2.command.utils.ObdUtil;
import com.belbelor.faslinkX2.utils.CmdHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Freeze frame values, supported-id bitmaps and test results, read from replies as BleService hands them over. */
public class TestResultRulesTest {

    /**
     * Generic so the caller keeps the concrete command type and can chain its own getters, such as
     * getSupportIds or getMode6BeanList.
     */
    private static <T extends ObdCommand> T reply(T command, String raw) {
        command.setRawData(raw);
        return command;
    }

    /** The value and unit as the freeze frame screen shows them (NODATA without a unit). */
    private static String frame(String token, String raw) {
        ObdCommand command = reply(ObdUtil.getObdCommandByCmd2(token), raw);
        String result = command.getFormattedResult();
        // A missing value stays plain NODATA with no unit after it.
        return "NODATA".equals(result) ? result : result + command.getUnit();
    }

    /**
     * Joins id and name, minimum, value, maximum and unit with single spaces, so an empty unit
     * leaves a trailing space. Mode6Bean2 rows go through it as well.
     */
    private static String bean(Mode6Bean b) {
        return b.getTidAndName() + " " + b.getMin() + " " + b.getValue() + " " + b.getMax() + " " + b.getUnit();
    }

    @Test
    public void freezeFrameValuesFollowThePidFormulas() {
        // Echo, then 42 PID 00 and the bytes; 2400 rpm is 0x2580 quarters.
        ObdCommand rpm = reply(ObdUtil.getObdCommandByCmd2("020C00"), "020C00\r420C002580");
        // 0x2580 is 9600, and divided by four that gives 2400.
        assertEquals("2400", rpm.getFormattedResult());
        assertEquals("Engine RPM", rpm.getName());
        assertEquals("020C00", rpm.getCommand());
        assertEquals("-40°C", frame("020500", "42050000"));
        // The letter picks the value; the request stays six characters.
        assertEquals("021400", ObdUtil.getObdCommandByCmd2("021400P").getCommand());
        // 0x5A is 90, and 90 * 0.005 V = 0.450 V. The P form reads the next byte, 0x85 = 133, as
        // (133 - 128) * 100 / 128 = 3.9 %.
        assertEquals("0.450V", frame("021400V", "4214005A85"));
        assertEquals("3.9%", frame("021400P", "4214005A85"));
        // The ratio is 0x8000 * 2 / 65536 = 1.000, and the V form reads 0x6000 = 24576 as 24576 *
        // 8 / 65536 = 3.000 V.
        assertEquals("1.000", frame("022400", "42240080006000"));
        assertEquals("3.000V", frame("022400V", "42240080006000"));
        // 0x8100 / 256 = 129, minus 128 gives 1.00 mA.
        assertEquals("1.00mA", frame("023400A", "42340080008100"));
        // Signed: evap vapour pressure below the atmosphere.
        assertEquals("-50.00Pa", frame("023200", "423200FF38"));
        // Too short, another PID, or no answer.
        assertEquals("NODATA", frame("020C00", "420C0025"));
        // The reply answers PID 0D and not the requested 0C.
        assertEquals("NODATA", frame("020C00", "420D0000"));
        assertEquals("NODATA", frame("020C00", "NODATA"));

        // The code that stored the frame; 0000 is none.
        assertEquals("P0301", frame("0102", "SEARCHING...\r41020301"));
        // 0xC1 has top bits 11, which select U, and the remaining bits with 0x23 give 0123.
        assertEquals("U0123", frame("0102", "4102C123"));
        assertEquals("NODATA", frame("0102", "41020000"));
        assertEquals("NODATA", frame("0102", "NODATA"));
    }

    @Test
    public void supportedIdsAreBitmapsOfThirtyTwo() {
        List<String> replies = new ArrayList<>(Arrays.asList("SEARCHING...\r4600C0000001", "46200000000000", "NODATA"));
        PidObdCommand1 can = new PidObdCommand1();
        can.setResultList(replies);
        // The results read below must survive this clear, so the command has to keep what it needs
        // when the list is set.
        replies.clear();
        // 0xC0000001 sets the first, second and last of the 32 characters, read from the left.
        assertEquals("11000000000000000000000000000001", can.getPid0600());
        assertEquals("00000000000000000000000000000000", can.getPid0620());
        // The third reply is NODATA and 06E0 gets no reply at all, yet both read NODATA.
        assertEquals("NODATA", can.getPid0640());
        assertEquals("NODATA", can.getPid06E0());
        // The requests run from 0600 to 06E0 in steps of 0x20, eight in all.
        assertEquals(8, can.getCmds().size());
        assertEquals("06E0", can.getCmds().get(7));
        PidObdCommand3 other = new PidObdCommand3();
        other.setResultList(Collections.singletonList("46008000000000"));
        assertEquals("10000000000000000000000000000000", other.getPid0600());
        assertEquals("NODATA", other.getPid0620());

        // Mode 05: 45 00, the sensor, the bitmap.
        assertEquals("11100000000000000000000000000000", reply(new PIDsSupportObdCommand("050001"), "450001E0000000").getFormattedResult());
        // The reply names sensor 01, so a request that ends in sensor 05 finds nothing.
        assertEquals("NODATA", reply(new PIDsSupportObdCommand("050005"), "450001E0000000").getFormattedResult());
        assertEquals("NODATA", reply(new PIDsSupportObdCommand("050001"), "NODATA").getFormattedResult());

        // Sensors present: bit i is sensor i + 1.
        assertEquals(Arrays.asList("01", "05"), reply(new OxygenSensors1Command(), "411311").getSupportIds());
        // 0x87 is 10000111, so bits 0, 1, 2 and 7 give sensors 01, 02, 03 and 08.
        assertEquals(Arrays.asList("01", "02", "03", "08"), reply(new OxygenSensors2Command(), "411D87").getSupportIds());
        OxygenSensors1Command none = reply(new OxygenSensors1Command(), "NODATA");
        assertTrue(none.getSupportIds().isEmpty());
        assertEquals("NODATA", none.getFormattedResult());
        assertEquals("Bank 1 – Sensor 1", CmdHelper.getNameBySensorId("01"));
        assertEquals("Bank 2 – Sensor 4", CmdHelper.getNameBySensorId("08"));
    }

    @Test
    public void testResultsAreScaledByTheirUnits() {
        // CAN: two tests of monitor 01 in three frames: 0.450 V in 0.400-0.500, 120 ms over 100.
        Mode6Command o2 = reply(new Mode6Command("0601"),
                "013\r0:460101 0B01C2\r1:019001F401 0510\r2:00780000006400".replace(" ", ""));
        // The 0x13 = 19 bytes are 46 and two nine-byte records (monitor, TID, scale id, value,
        // minimum, maximum), so the result is the record count.
        assertEquals("2", o2.getFormattedResult());
        // Scale 0x0B is 0.001 V: 0x01C2 = 450, 0x0190 = 400 and 0x01F4 = 500 give 0.450, 0.400 and
        // 0.500.
        assertEquals("01 Rich to lean sensor threshold voltage 0.400 0.450 0.500 V", bean(o2.getMode6BeanList().get(0)));
        // Scale 0x10 is milliseconds, and the value 0x78 = 120 lies above the maximum 0x64 = 100.
        assertEquals("05 Rich to lean sensor switch time 0 120 100 ms", bean(o2.getMode6BeanList().get(1)));
        // Temperature with its -40 offset; the signed id without it; an id without a scale as sent.
        Mode6Command catalyst = reply(new Mode6Command("0621"),
                "46 21811602580000 03E8 21829 6FF38FC18 0000 2183F0FFFF00010002".replace(" ", ""));
        // Scale 0x16 is 0.1 °C minus 40: 0x0258 = 600 gives 20.0, 0 gives -40.0 and 0x03E8 = 1000
        // gives 60.0.
        assertEquals("81 Manufacturer defined test -40.0 20.0 60.0 °C", bean(catalyst.getMode6BeanList().get(0)));
        // Scale 0x96 is read signed: 0xFF38 = -200 gives -20.0 and 0xFC18 = -1000 gives -100.0.
        assertEquals("82 Manufacturer defined test -100.0 -20.0 0.0 °C", bean(catalyst.getMode6BeanList().get(1)));
        assertEquals("83 Manufacturer defined test 1 65535 2 ", bean(catalyst.getMode6BeanList().get(2)));
        assertTrue(reply(new Mode6Command("0601"), "NODATA").getMode6BeanList().isEmpty());

        // Other protocols: one line per component, the limit a minimum when bit 7 is set.
        Mode6Command2 test = reply(new Mode6Command2("0601"), "46010101C201F4\r46018101C20190\r46050101C201F4");
        List<Mode6Bean2> results = test.getMode6BeanList();
        // The third line is for TID 05 while the request asks for TID 01, so only two rows come
        // back.
        assertEquals(2, results.size());
        // Component 0x01 has bit 7 clear, so 0x01F4 = 500 is the maximum and the minimum shows --.
        assertEquals("01 Rich to lean sensor threshold voltage -- 450 500 ", bean(results.get(0)));
        // Component 0x81 has bit 7 set, so 0x0190 = 400 is the minimum. The row's id drops that
        // bit and reads 01.
        assertEquals("01 Rich to lean sensor threshold voltage 400 450 -- ", bean(results.get(1)));
        assertEquals("01", results.get(1).getComponentId());

        // Mode 05: voltages 0.005 V, times 0.004 s, one byte each; the sensor ends the request.
        OxygenSensorCommand voltage = reply(new OxygenSensorCommand("050105"), "4501055A5064");
        // The bytes after 45 01 05 are value, minimum and maximum: 0x5A, 0x50 and 0x64 are 90, 80
        // and 100, each times 0.005 V.
        assertEquals("01 Rich to lean sensor threshold voltage 0.400 0.450 0.500 V", bean(voltage.getMode6Bean()));
        assertEquals("050105", voltage.getCommand());
        // 0x14 = 20, 0x00 and 0x19 = 25, times 0.004 s, give 0.080, 0.000 and 0.100. The trailing
        // 00 does not show up.
        assertEquals("09 Time between sensor transitions 0.000 0.080 0.100 s",
                bean(reply(new OxygenSensorCommand("050901"), "45090114001900").getMode6Bean()));
        OxygenSensorCommand none = reply(new OxygenSensorCommand("050101"), "NODATA");
        assertEquals("NODATA", none.getFormattedResult());
        // Without a reply no bean is built at all.
        assertNull(none.getMode6Bean());
    }
}
