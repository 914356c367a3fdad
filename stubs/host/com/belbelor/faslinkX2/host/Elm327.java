/*
 * Stand-in for a device: the ELM327-style interpreter inside the OBD adapter stand-in
 * (ObdAdapterStandIn). It takes one command line at a time and prints what an ELM327 v1.5 prints:
 * AT commands change its settings (echo, linefeeds, spaces, headers, protocol) or report (ATI,
 * ATDP, ATDPN, ATRV); a hex line is an OBD request to the vehicle (Vehicle), whose messages it
 * prints as the protocol carries them — one line per message, a CAN message longer than 7 bytes as
 * its byte count and numbered frames — or "NO DATA", "SEARCHING...", "UNABLE TO CONNECT" and the
 * bus errors.
 */
package com.belbelor.faslinkX2.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Elm327 {
    static final String ID = "ELM327 v1.5";
    private static final String[] PROTOCOLS = {"AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2",
            "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
            "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
            "SAE J1939 (CAN 29/250)", "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};
    /**
     * Settings that are only acknowledged.
     */
    private static final String[] ACCEPTED = {"AT", "ST", "CAF", "M", "PC", "SH", "CRA", "AL", "NL", "R", "V", "D1", "D0"};

    private volatile Vehicle mVehicle;
    private boolean mEcho, mLinefeeds, mSpaces, mHeaders, mAuto;
    private int mProtocol;
    private int mFound;
    private String mLast = "";

    Elm327(Vehicle vehicle) {
        mVehicle = vehicle;
        defaults();
    }

    synchronized void setVehicle(Vehicle vehicle) {
        mVehicle = vehicle;
        mFound = mAuto ? 0 : mProtocol;
    }

    private void defaults() {
        mEcho = true;
        mLinefeeds = false;
        mSpaces = true;
        mHeaders = false;
        mAuto = true;
        mProtocol = 0;
        mFound = 0;
    }

    /**
     * The line end it prints: CR, or CR LF with linefeeds on.
     */
    String eol() {
        return mLinefeeds ? "\r\n" : "\r";
    }

    /**
     * The lines printed for one command line, the echo first when it is on; the prompt follows them.
     */
    synchronized List<String> execute(String line) {
        List<String> out = new ArrayList<>();
        if (mEcho) {
            out.add(line);
        }
        String cmd = line.replace(" ", "").toUpperCase(Locale.US);
        if (cmd.isEmpty()) {
            cmd = mLast;
        }
        mLast = cmd;
        if (cmd.startsWith("AT")) {
            out.add(at(cmd.substring(2)));
        } else if (cmd.matches("[0-9A-F]+")) {
            request(cmd, out);
        } else {
            out.add("?");
        }
        return out;
    }

    private String at(String at) {
        if (at.equals("Z") || at.equals("WS")) {
            defaults();
            return ID;
        }
        if (at.equals("I")) {
            return ID;
        }
        if (at.equals("@1")) {
            return "OBDII to RS232 Interpreter";
        }
        if (at.equals("D")) {
            defaults();
            return "OK";
        }
        if (at.matches("[ELSH][01]")) {
            boolean on = at.charAt(1) == '1';
            switch (at.charAt(0)) {
                case 'E': mEcho = on; break;
                case 'L': mLinefeeds = on; break;
                case 'S': mSpaces = on; break;
                default: mHeaders = on; break;
            }
            return "OK";
        }
        if (at.matches("[ST]PA?[0-9A-C]")) {
            mProtocol = Integer.parseInt(at.substring(at.length() - 1), 16);
            mAuto = mProtocol == 0 || at.charAt(2) == 'A';
            mFound = mAuto ? 0 : mProtocol;
            return "OK";
        }
        if (at.equals("DP")) {
            return mFound == 0 ? "AUTO" : (mAuto ? "AUTO, " : "") + PROTOCOLS[mFound];
        }
        if (at.equals("DPN")) {
            return (mAuto ? "A" : "") + Integer.toHexString(mFound == 0 ? mProtocol : mFound).toUpperCase(Locale.US);
        }
        if (at.equals("RV")) {
            return String.format(Locale.US, "%.1fV", mVehicle.getBattery());
        }
        for (String accepted : ACCEPTED) {
            if (at.startsWith(accepted)) {
                return "OK";
            }
        }
        return "?";
    }

    private void request(String hex, List<String> out) {
        if (hex.length() % 2 == 1) {
            // A last single digit says how many answers to wait for.
            hex = hex.substring(0, hex.length() - 1);
        }
        int[] request = new int[hex.length() / 2];
        for (int i = 0; i < request.length; i++) {
            request[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Vehicle vehicle = mVehicle;
        if (mFound == 0) {
            // Searching: every protocol is tried until the vehicle answers.
            out.add("SEARCHING...");
            if (!vehicle.isResponding()) {
                out.add("UNABLE TO CONNECT");
                return;
            }
            mFound = vehicle.getProtocol();
        }
        if (mFound != vehicle.getProtocol()) {
            out.add(mFound >= 3 && mFound <= 5 ? "BUS INIT: ...ERROR" : "NO DATA");
            return;
        }
        List<int[]> messages = vehicle.respond(request);
        if (messages.isEmpty()) {
            out.add("NO DATA");
            return;
        }
        for (int[] message : messages) {
            if (mFound >= 6) {
                can(message, out);
            } else {
                out.add(bytes(mHeaders ? withHeader(message) : message, 0, mHeaders ? message.length + 4 : message.length));
            }
        }
    }

    /**
     * A non-CAN message with its header (priority, receiver, sender) and checksum.
     */
    private static int[] withHeader(int[] message) {
        int[] m = new int[message.length + 4];
        m[0] = 0x48;
        m[1] = 0x6B;
        m[2] = 0x10;
        System.arraycopy(message, 0, m, 3, message.length);
        int sum = 0;
        for (int i = 0; i < m.length - 1; i++) {
            sum += m[i];
        }
        m[m.length - 1] = sum & 0xFF;
        return m;
    }

    /**
     * A CAN message as ISO 15765-2 frames: a single frame, or a first frame of 6 bytes and
     * consecutive frames of 7 (padded). Without headers the frame bytes are shown, numbered, after
     * the byte count; with headers each frame shows the sender and its control bytes.
     */
    private void can(int[] message, List<String> out) {
        String sender = mFound == 7 || mFound == 9 ? (mSpaces ? "18 DA F1 10" : "18DAF110") : "7E8";
        String gap = mSpaces ? " " : "";
        if (message.length <= 7) {
            out.add(mHeaders ? sender + gap + bytes(new int[]{message.length}, 0, 1) + gap + bytes(message, 0, message.length)
                    : bytes(message, 0, message.length));
            return;
        }
        if (!mHeaders) {
            out.add(String.format("%03X", message.length));
        }
        for (int frame = 0, at = 0; at < message.length; frame++) {
            int size = frame == 0 ? 6 : 7;
            String data = bytes(message, at, at + size);
            if (mHeaders) {
                String pci = frame == 0 ? String.format("%02X%s%02X", 0x10 | message.length >> 8, gap, message.length & 0xFF)
                        : String.format("%02X", 0x20 | frame & 0x0F);
                out.add(sender + gap + pci + gap + data);
            } else {
                out.add(Integer.toHexString(frame & 0x0F).toUpperCase(Locale.US) + ":" + gap + data);
            }
            at += size;
        }
    }

    /**
     * The bytes from..to-1 as hex, missing ones (padding) as 00.
     */
    private String bytes(int[] data, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from && mSpaces) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", i < data.length ? data[i] : 0));
        }
        return sb.toString();
    }
}
