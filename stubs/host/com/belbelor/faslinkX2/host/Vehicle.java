/*
 * Stand-in for a device: the vehicle behind the OBD adapter stand-in (ObdAdapterStandIn), i.e. its
 * engine control unit as OBD-II (SAE J1979) shows it. A run sets its state — protocol, VIN, check
 * engine light, confirmed/pending/permanent codes, readiness monitors, mode 01 PIDs and their
 * values, a freeze frame, oxygen sensors, on-board monitor test results, battery voltage, or no
 * answer at all — and every answer is computed from that state: mode 01 (supported-PID bitmaps
 * from the PIDs set, PID 01 from the light, codes and monitors, PID 02 the frame's code, values
 * encoded by the standard formulas), 02 (the frame), 03/07/0A (codes), 04 (clear), 05 (the oxygen
 * sensor tests, non-CAN only), 06 (test results: by monitor on CAN, by test and component on the
 * other protocols) and 09 (VIN). Other modes go unanswered (NO DATA).
 */
package com.belbelor.faslinkX2.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Vehicle {
    /**
     * Mode 01 PIDs that pid(int, double) encodes: {bytes, scale, offset}, raw = (value - offset) / scale.
     */
    private static final Map<Integer, double[]> FORMULAS = new HashMap<>();

    static {
        FORMULAS.put(0x04, new double[]{1, 100 / 255.0, 0});     // engine load %
        FORMULAS.put(0x05, new double[]{1, 1, -40});             // coolant °C
        for (int pid = 0x06; pid <= 0x09; pid++) {
            FORMULAS.put(pid, new double[]{1, 100 / 128.0, -100}); // fuel trims %
        }
        FORMULAS.put(0x0A, new double[]{1, 3, 0});               // fuel pressure kPa
        FORMULAS.put(0x0B, new double[]{1, 1, 0});               // intake manifold pressure kPa
        FORMULAS.put(0x0C, new double[]{2, 0.25, 0});            // engine speed rpm
        FORMULAS.put(0x0D, new double[]{1, 1, 0});               // vehicle speed km/h
        FORMULAS.put(0x0E, new double[]{1, 0.5, -64});           // timing advance °
        FORMULAS.put(0x0F, new double[]{1, 1, -40});             // intake air °C
        FORMULAS.put(0x10, new double[]{2, 0.01, 0});            // MAF g/s
        FORMULAS.put(0x11, new double[]{1, 100 / 255.0, 0});     // throttle %
        FORMULAS.put(0x1F, new double[]{2, 1, 0});               // run time since engine start s
        FORMULAS.put(0x21, new double[]{2, 1, 0});               // distance with MIL on km
        FORMULAS.put(0x2F, new double[]{1, 100 / 255.0, 0});     // fuel level %
        FORMULAS.put(0x31, new double[]{2, 1, 0});               // distance since codes cleared km
        FORMULAS.put(0x33, new double[]{1, 1, 0});               // barometric pressure kPa
        FORMULAS.put(0x42, new double[]{2, 0.001, 0});           // control module voltage V
        FORMULAS.put(0x46, new double[]{1, 1, -40});             // ambient air °C
        FORMULAS.put(0x4D, new double[]{2, 1, 0});               // time run with MIL on min
        FORMULAS.put(0x4E, new double[]{2, 1, 0});               // time since codes cleared min
        FORMULAS.put(0x5C, new double[]{1, 1, -40});             // oil temperature °C
        FORMULAS.put(0x5E, new double[]{2, 0.05, 0});            // fuel rate L/h
    }

    private int mProtocol = 6;
    private String mVin = "1FLX2ELM0R7000001";
    private boolean mResponding = true;
    private boolean mMil;
    private final List<String> mConfirmed = new ArrayList<>();
    private final List<String> mPending = new ArrayList<>();
    private final List<String> mPermanent = new ArrayList<>();
    private final TreeMap<Integer, int[]> mPids = new TreeMap<>();
    private double mBattery = 12.4;
    private boolean mCompression;
    private int mContinuousSupported = 0x07;
    private int mContinuousIncomplete;
    private int mNonContinuousSupported = 0xE5;
    private int mNonContinuousIncomplete;
    private String mFrameCode;
    private final Map<Integer, int[]> mFrame = new HashMap<>();
    // {OBDMID, TID, unit-and-scaling id, value, minimum, maximum}
    private final List<int[]> mTests = new ArrayList<>();

    /**
     * A petrol car on CAN (11 bit, 500 kbaud), engine idling, light off, no codes, every monitor
     * complete.
     */
    public Vehicle() {
        pid(0x04, 20).pid(0x05, 88).pid(0x0C, 750).pid(0x0D, 0).pid(0x0F, 25).pid(0x11, 14.5)
                .pid(0x1F, 600).pid(0x21, 0).pid(0x2F, 60).pid(0x31, 1500).pid(0x33, 101)
                .pid(0x46, 21).pid(0x4D, 0).pid(0x4E, 2400);
    }

    /**
     * The protocol by the adapter's number: 1 SAE J1850 PWM, 2 J1850 VPW, 3 ISO 9141-2, 4 ISO
     * 14230-4 (5 baud init), 5 ISO 14230-4 (fast init), 6 to 9 ISO 15765-4 CAN (11/500, 29/500,
     * 11/250, 29/250).
     */
    public synchronized Vehicle protocol(int protocol) {
        mProtocol = protocol;
        return this;
    }

    public synchronized Vehicle vin(String vin) {
        mVin = vin;
        return this;
    }

    /**
     * False: the control unit answers nothing (ignition off, or a car the adapter cannot reach).
     */
    public synchronized Vehicle responding(boolean responding) {
        mResponding = responding;
        return this;
    }

    public synchronized Vehicle mil(boolean on) {
        mMil = on;
        return this;
    }

    public synchronized Vehicle confirmed(String... codes) {
        mConfirmed.clear();
        mConfirmed.addAll(Arrays.asList(codes));
        return this;
    }

    public synchronized Vehicle pending(String... codes) {
        mPending.clear();
        mPending.addAll(Arrays.asList(codes));
        return this;
    }

    public synchronized Vehicle permanent(String... codes) {
        mPermanent.clear();
        mPermanent.addAll(Arrays.asList(codes));
        return this;
    }

    /**
     * A mode 01 PID that the car supports, with its value in the PID's unit (e.g. 0x0C rpm,
     * 0x4D minutes, 0x42 volts); it is encoded by the PID's standard formula.
     */
    public synchronized Vehicle pid(int pid, double value) {
        double[] f = FORMULAS.get(pid);
        if (f == null) {
            throw new IllegalArgumentException(String.format("PID %02X has no formula here: use pidBytes", pid));
        }
        long raw = Math.round((value - f[2]) / f[1]);
        mPids.put(pid, f[0] == 1 ? new int[]{(int) raw & 0xFF} : new int[]{(int) (raw >> 8) & 0xFF, (int) raw & 0xFF});
        return this;
    }

    /**
     * A mode 01 PID that the car supports, with its data bytes as sent.
     */
    public synchronized Vehicle pidBytes(int pid, int... bytes) {
        mPids.put(pid, bytes.clone());
        return this;
    }

    public synchronized Vehicle removePid(int pid) {
        mPids.remove(pid);
        return this;
    }

    /**
     * The battery's voltage, which the adapter reads on its supply pin (ATRV).
     */
    public synchronized Vehicle battery(double volts) {
        mBattery = volts;
        return this;
    }

    /**
     * The readiness monitors (PID 01 bytes B to D): compression (diesel) or spark engine, and
     * bit masks of the continuous (bits 0-2: misfire, fuel system, components) and the
     * non-continuous monitors (bits 0-7) supported and not yet complete.
     */
    public synchronized Vehicle monitors(boolean compression, int continuousSupported, int continuousIncomplete,
                                         int nonContinuousSupported, int nonContinuousIncomplete) {
        mCompression = compression;
        mContinuousSupported = continuousSupported;
        mContinuousIncomplete = continuousIncomplete;
        mNonContinuousSupported = nonContinuousSupported;
        mNonContinuousIncomplete = nonContinuousIncomplete;
        return this;
    }

    /**
     * A trouble code sets and the control unit stores a freeze frame: the values of its mode 01
     * PIDs as they are now, which mode 02 (frame 0) then gives.
     */
    public synchronized Vehicle freezeFrame(String code) {
        mFrameCode = code;
        mFrame.clear();
        for (Map.Entry<Integer, int[]> pid : mPids.entrySet()) {
            mFrame.put(pid.getKey(), pid.getValue().clone());
        }
        return this;
    }

    /**
     * The oxygen sensors fitted, numbered as PID 13 gives them (two banks of four: 1-4 bank 1,
     * 5-8 bank 2).
     */
    public synchronized Vehicle o2Sensors(int... sensors) {
        int mask = 0;
        for (int sensor : sensors) {
            mask |= 1 << (sensor - 1);
        }
        return pidBytes(0x13, mask);
    }

    /**
     * An on-board monitor test result as mode 06 gives it on CAN: the monitor (OBDMID, e.g. 01 the
     * oxygen sensor bank 1 sensor 1, 21 the catalyst bank 1), the test (TID), the unit-and-scaling
     * id and the raw two-byte value, minimum and maximum. On the other protocols the same result is
     * given under its TID, the component being the monitor's number (bits 0-6), once with the
     * maximum and once more with the minimum when that is above 0 (TIDs 20, 40, ... ask there for
     * the bitmaps, so no test goes by them). An oxygen sensor monitor's test
     * 01-0A in mV (unit-and-scaling 0B) or ms (10) is also that sensor's mode 05 test.
     */
    public synchronized Vehicle test(int mid, int tid, int unitAndScaling, int value, int min, int max) {
        mTests.add(new int[]{mid, tid, unitAndScaling, value, min, max});
        return this;
    }

    public synchronized int getProtocol() {
        return mProtocol;
    }

    public synchronized boolean isCan() {
        return mProtocol >= 6;
    }

    public synchronized boolean isResponding() {
        return mResponding;
    }

    public synchronized double getBattery() {
        return mBattery;
    }

    /**
     * The control unit's answer to a request (service byte and its parameters), as the messages it
     * sends: on CAN one message however long, on the other protocols messages of up to 7 bytes.
     * Empty when it does not answer.
     */
    public synchronized List<int[]> respond(int[] request) {
        if (!mResponding || request.length == 0) {
            return Collections.emptyList();
        }
        switch (request[0]) {
            case 0x01:
                return request.length == 2 ? one(mode01(request[1])) : Collections.emptyList();
            case 0x02:
                return request.length == 3 && request[2] == 0 ? one(mode02(request[1])) : Collections.emptyList();
            case 0x03:
                return codes(0x43, mConfirmed);
            case 0x04:
                clear();
                return one(new int[]{0x44});
            case 0x05:
                return request.length == 3 && !isCan() ? one(mode05(request[1], request[2])) : Collections.emptyList();
            case 0x06:
                return request.length == 2 ? mode06(request[1]) : Collections.emptyList();
            case 0x07:
                return codes(0x47, mPending);
            case 0x09:
                return request.length == 2 ? mode09(request[1]) : Collections.emptyList();
            case 0x0A:
                return codes(0x4A, mPermanent);
            default:
                return Collections.emptyList();
        }
    }

    private static List<int[]> one(int[] message) {
        return message == null ? Collections.emptyList() : Collections.singletonList(message);
    }

    private static int[] message(int... head) {
        return head;
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private int[] mode01(int pid) {
        int[] data;
        if (pid % 0x20 == 0) {
            data = supported(pid);
        } else if (pid == 0x02) {
            data = mFrameCode == null ? null : encode(mFrameCode);
        } else if (pid == 0x01) {
            data = new int[]{(mMil ? 0x80 : 0) | Math.min(mConfirmed.size(), 0x7F),
                    (mContinuousSupported & 7) | (mCompression ? 0x08 : 0) | (mContinuousIncomplete & mContinuousSupported & 7) << 4,
                    mNonContinuousSupported & 0xFF, mNonContinuousIncomplete & mNonContinuousSupported & 0xFF};
        } else {
            data = mPids.get(pid);
        }
        return data == null ? null : concat(message(0x41, pid), data);
    }

    /**
     * Bit 31 - i of the bitmap of PID "base" stands for PID base + 1 + i; the last one says that the
     * next bitmap is there. Null when this bitmap itself is not supported.
     */
    private int[] supported(int base) {
        List<Integer> pids = new ArrayList<>(mPids.keySet());
        pids.add(0x01);
        if (mFrameCode != null) {
            pids.add(0x02);
        }
        return bitmap(base, pids);
    }

    /**
     * The bitmap of the ids above base, as supported() makes it for PIDs.
     */
    private static int[] bitmap(int base, List<Integer> ids) {
        if (base > 0 && ids.stream().noneMatch(p -> p > base)) {
            return null;
        }
        long bits = 0;
        for (int p : ids) {
            if (p > base && p <= base + 0x20) {
                bits |= 1L << (0x20 - (p - base));
            }
            if (p > base + 0x20) {
                bits |= 1;
            }
        }
        return new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
    }

    /**
     * Mode 02, frame 0: 42 PID 00 and the PID's bytes as stored; PID 02 the frame's code.
     */
    private int[] mode02(int pid) {
        int[] data = pid == 0x02 && mFrameCode != null ? encode(mFrameCode) : mFrame.get(pid);
        return data == null ? null : concat(message(0x42, pid, 0x00), data);
    }

    /**
     * Mode 05 for one oxygen sensor: 45 TID sensor, then value, minimum and maximum in a byte each
     * (0.005 V or 0.004 s a bit), from its monitor's tests; TID 00, 20, ...: the tests it has.
     */
    private int[] mode05(int tid, int sensor) {
        List<Integer> tids = new ArrayList<>();
        int[] found = null;
        for (int[] test : mTests) {
            if (test[0] == sensor && test[0] <= 0x10 && test[1] >= 1 && test[1] <= 0x0A
                    && (test[2] == 0x0B || test[2] == 0x10)) {
                tids.add(test[1]);
                found = test[1] == tid ? test : found;
            }
        }
        if (tid % 0x20 == 0) {
            int[] bits = tids.isEmpty() ? null : bitmap(tid, tids);
            return bits == null ? null : concat(message(0x45, tid, sensor), bits);
        }
        if (found == null) {
            return null;
        }
        int step = found[2] == 0x0B ? 5 : 4;
        return message(0x45, tid, sensor, Math.min(255, found[3] / step), Math.min(255, found[4] / step),
                Math.min(255, found[5] / step));
    }

    /**
     * Mode 06: on CAN, 46 and nine bytes per test of monitor "id" (OBDMID TID unit value minimum
     * maximum); on the other protocols one message per component that test "id" ran on, 46 TID
     * component value limit (component bit 7 set: the limit is a minimum). Id 00, 20, ...: the
     * monitors (CAN) or tests there are.
     */
    private List<int[]> mode06(int id) {
        boolean can = isCan();
        if (id % 0x20 == 0) {
            List<Integer> ids = new ArrayList<>();
            for (int[] test : mTests) {
                ids.add(can ? test[0] : test[1]);
            }
            int[] bits = ids.isEmpty() ? null : bitmap(id, ids);
            return bits == null ? Collections.emptyList() : one(concat(message(0x46, id), bits));
        }
        List<int[]> messages = new ArrayList<>();
        int[] all = message(0x46);
        for (int[] test : mTests) {
            if (can && test[0] == id) {
                all = concat(all, new int[]{test[0], test[1], test[2], test[3] >> 8 & 0xFF, test[3] & 0xFF,
                        test[4] >> 8 & 0xFF, test[4] & 0xFF, test[5] >> 8 & 0xFF, test[5] & 0xFF});
            } else if (!can && test[1] == id) {
                messages.add(message(0x46, id, test[0] & 0x7F, test[3] >> 8 & 0xFF, test[3] & 0xFF,
                        test[5] >> 8 & 0xFF, test[5] & 0xFF));
                if (test[4] > 0) {
                    messages.add(message(0x46, id, test[0] & 0x7F | 0x80, test[3] >> 8 & 0xFF, test[3] & 0xFF,
                            test[4] >> 8 & 0xFF, test[4] & 0xFF));
                }
            }
        }
        return all.length > 1 ? one(all) : messages;
    }

    /**
     * Two bytes per code: P/C/B/U in the top two bits, then the code's four digits.
     */
    private static int[] encode(String code) {
        int letter = "PCBU".indexOf(Character.toUpperCase(code.charAt(0)));
        int digits = Integer.parseInt(code.substring(1), 16);
        return new int[]{letter << 6 | digits >> 8, digits & 0xFF};
    }

    private List<int[]> codes(int answer, List<String> codes) {
        if (isCan()) {
            int[] m = message(answer, codes.size());
            for (String code : codes) {
                m = concat(m, encode(code));
            }
            return one(m);
        }
        // Three codes to a message, padded with 0000; no codes is one message of zeros.
        List<int[]> messages = new ArrayList<>();
        for (int i = 0; i == 0 || i < codes.size(); i += 3) {
            int[] m = new int[7];
            m[0] = answer;
            for (int j = 0; j < 3 && i + j < codes.size(); j++) {
                int[] c = encode(codes.get(i + j));
                m[1 + j * 2] = c[0];
                m[2 + j * 2] = c[1];
            }
            messages.add(m);
        }
        return messages;
    }

    /**
     * Mode 04: codes, light, freeze frame and test results cleared, the counters with the light on
     * and since clearing back to 0, and the non-continuous monitors incomplete again. Permanent
     * codes stay.
     */
    private void clear() {
        mConfirmed.clear();
        mPending.clear();
        mMil = false;
        mFrameCode = null;
        mFrame.clear();
        mTests.clear();
        for (int pid : new int[]{0x21, 0x31, 0x4D, 0x4E}) {
            if (mPids.containsKey(pid)) {
                pid(pid, 0);
            }
        }
        mNonContinuousIncomplete = mNonContinuousSupported;
    }

    private List<int[]> mode09(int pid) {
        if (pid == 0x00) {
            return one(message(0x49, 0x00, mVin == null ? 0x00 : 0x40, 0x00, 0x00, 0x00));
        }
        if (pid != 0x02 || mVin == null) {
            return Collections.emptyList();
        }
        byte[] vin = mVin.getBytes(StandardCharsets.US_ASCII);
        if (isCan()) {
            int[] m = message(0x49, 0x02, 0x01);
            for (byte b : vin) {
                m = concat(m, new int[]{b});
            }
            return one(m);
        }
        // Five messages 49 02 n with four bytes each, the VIN after three zero bytes.
        int[] padded = new int[20];
        for (int i = 0; i < vin.length && i < 17; i++) {
            padded[3 + i] = vin[i];
        }
        List<int[]> messages = new ArrayList<>();
        for (int n = 0; n < 5; n++) {
            messages.add(concat(message(0x49, 0x02, n + 1), Arrays.copyOfRange(padded, n * 4, n * 4 + 4)));
        }
        return messages;
    }
}
