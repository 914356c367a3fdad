package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelor.faslinkX2.command.common.PidObdCommand;
import com.belbelor.faslinkX2.utils.CommUtils;

import org.junit.Test;

import java.util.Arrays;

/** The supported-PID bitmaps as the vehicle answers them, and the unit rules that the live tab reads. */
public class LiveRulesTest {
    private static final String NONE = "00000000000000000000000000000000";

    @Test
    public void supportedPidBitmaps() {
        PidObdCommand command = new PidObdCommand();
        assertEquals(Arrays.asList("0100", "0120", "0140", "0160", "0180"), command.getCmds());
        assertEquals("", command.getCommand());
        // Two control units answer 0100 (a PID counts if either has it); 0120 after a search line;
        // 0140 unanswered; no reply at all for the last two.
        command.setResultList(Arrays.asList("4100BE1FA813\r410080000001", "SEARCHING...\r412080000000", "NODATA"));
        assertEquals("10111110000111111010100000010011", command.getPid0100());
        assertEquals("10000000000000000000000000000000", command.getPid0120());
        assertEquals(NONE, command.getPid0140());
        assertEquals(NONE, command.getPid0180());
        // Nothing read yet.
        assertEquals(NONE, new PidObdCommand().getPid0160());
    }

    @Test
    public void isSupportReadsTheBitmaps() {
        String[] pids = {"10000000000110101000000000000001", "10000000000000000000000000000000", NONE, NONE,
                "00000000000000000000000000000001"};
        assertTrue(CommUtils.isSupport(pids, "01"));
        assertTrue(CommUtils.isSupport(pids, "0C"));
        assertTrue(CommUtils.isSupport(pids, "0d"));
        assertFalse(CommUtils.isSupport(pids, "0E"));
        assertTrue(CommUtils.isSupport(pids, "20"));
        assertTrue(CommUtils.isSupport(pids, "21"));
        assertFalse(CommUtils.isSupport(pids, "22"));
        assertTrue(CommUtils.isSupport(pids, "A0"));
        // Out of the five bitmaps, and nothing known yet.
        assertFalse(CommUtils.isSupport(pids, "00"));
        assertFalse(CommUtils.isSupport(pids, "A1"));
        assertFalse(CommUtils.isSupport(null, "0C"));
    }

    @Test
    public void unitsAndDecimals() {
        assertTrue(CommUtils.isMetric("km/h"));
        assertTrue(CommUtils.isMetric("rpm"));
        assertTrue(CommUtils.isMetric(null));
        assertFalse(CommUtils.isMetric("°F"));
        assertEquals(2, CommUtils.getUnitChoose("°C"));
        assertEquals(0, CommUtils.getUnitChoose("%"));
        // Not customised (-1 or null): at most two places; otherwise exactly as many as set.
        assertEquals("-40", CommUtils.getUnit(2, false, -1, -1).getValue(-40));
        assertEquals("190.4", CommUtils.getUnit(2, false, 1, null).getValue(88));
        assertEquals("158.45", CommUtils.getUnit(1, false, 0, -1).getValue(255));
        assertEquals("62", CommUtils.getUnit(1, false, -1, 0).getValue(100));
        assertEquals("14.50", CommUtils.getUnit(3, false, -1, 2).getValue(100));
        // The metric side: no conversion, the metric places.
        assertEquals("255.0", CommUtils.getUnit(1, true, 1, 0).getValue(255));
        assertEquals("°C", CommUtils.getUnit(2, true, null, null).getUnit());
        assertEquals("mph", CommUtils.getUnit(1, false, null, null).getUnit());
    }
}
