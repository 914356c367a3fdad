package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelor.faslinkX2.command.common.ClearTroubleCodeObdCommand;
import com.belbelor.faslinkX2.command.control.TroubleCodesTotalObdCommand;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How modes 03/07/0A and 04 are read from the replies as BleService hands them over. */
public class TroubleCodeRulesTest {

    /** The command after the replies to 03, 07 and 0A; BleService clears its list right after. */
    private static TroubleCodesTotalObdCommand codes(int protocolType, String... replies) {
        TroubleCodesTotalObdCommand command = new TroubleCodesTotalObdCommand();
        command.setProtocolType(protocolType);
        List<String> list = new ArrayList<>(Arrays.asList(replies));
        command.setResultList(list);
        list.clear();
        return command;
    }

    @Test
    public void canSkipsTheCountByte() {
        TroubleCodesTotalObdCommand can = codes(2, "430203010171", "47010420", "4A00");
        assertEquals(Arrays.asList("P0301", "P0171"), can.getCodes());
        assertEquals(Collections.singletonList("P0420"), can.getPendingCodes());
        assertTrue(can.getPermanentCodes().isEmpty());
        // Read as another protocol, the count byte would start the first code.
        assertEquals(Arrays.asList("P0203", "P0101"), codes(1, "430203010171", "", "").getCodes());
        // Four codes take two frames, the last one padded; two control units answer on two lines.
        assertEquals(Arrays.asList("P0301", "P0171", "P0420", "C0123"),
                codes(2, "00A\r0:430403010171\r1:04204123000000", "", "").getCodes());
        assertEquals(Arrays.asList("P0301", "B1234"), codes(2, "43010301\r43019234", "", "").getCodes());
    }

    @Test
    public void otherProtocolsTakeThreeCodesALineAndSkipThePadding() {
        TroubleCodesTotalObdCommand other = codes(1, "SEARCHING...\r43030101710420\r43C00100000000",
                "47000000000000", "4AF0010000B000");
        assertEquals(Arrays.asList("P0301", "P0171", "P0420", "U0001"), other.getCodes());
        assertTrue(other.getPendingCodes().isEmpty());
        assertEquals(Arrays.asList("U3001", "B3000"), other.getPermanentCodes());
        // The protocol not known yet (as the smog check reads it) is read the same way.
        assertEquals(other.getCodes(), codes(0, "43030101710420\r43C00100000000", "", "").getCodes());
    }

    @Test
    public void noAnswerGivesEmptyListsAndClearNeedsFortyFour() {
        TroubleCodesTotalObdCommand none = codes(2, "NODATA", "SEARCHING...\rUNABLETOCONNECT", "?");
        assertTrue(none.getCodes().isEmpty() && none.getPendingCodes().isEmpty() && none.getPermanentCodes().isEmpty());
        assertEquals("NODATA", none.getFormattedResult());
        assertFalse(codes(2, "4300", "4700", "NODATA").getFormattedResult().equals("NODATA"));

        ClearTroubleCodeObdCommand clear = new ClearTroubleCodeObdCommand();
        assertEquals("04", clear.getCommand());
        clear.setRawData("44");
        assertTrue(clear.getFormattedResult().contains("44"));
        clear.setRawData("NODATA");
        assertFalse(clear.getFormattedResult().contains("44"));
    }
}
