package com.belbelor.faslinkX2.command.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A request to the ELM327-style adapter and the reading of its reply. BleService sends
 * getCommand(), or each of getCmds() in turn when getCommand() is empty, and hands the reply back
 * with setRawData (one reply) or setResultList (one per command): spaces removed, the closing
 * "\r>" dropped, inner "\r" kept. Subclasses read the reply in parse(), so their getters work
 * whether getFormattedResult() was called first or not. With nothing usable the result is "NODATA".
 */
public abstract class ObdCommand {
    protected static final String NO_DATA = "NODATA";

    private final String mCommand;
    private final List<String> mCmds;
    protected String mRawData = "";
    protected List<String> mResultList = new ArrayList<>();
    protected String mName;
    protected String mEName;
    protected String mUnit;

    /**
     * One command with one reply; the name is the English one.
     */
    protected ObdCommand(String command, String name, String unit) {
        mCommand = command;
        mCmds = new ArrayList<>();
        mName = name;
        mEName = name;
        mUnit = unit;
    }

    /**
     * Several commands sent in turn, one reply each.
     */
    protected ObdCommand(List<String> cmds, String name) {
        mCommand = "";
        mCmds = cmds;
        mName = name;
        mEName = name;
        mUnit = "";
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCmds() {
        return mCmds;
    }

    public void setRawData(String rawData) {
        mRawData = rawData == null ? "" : rawData;
        parse();
    }

    /**
     * The list is copied: BleService clears its own right after this call.
     */
    public void setResultList(List<String> resultList) {
        mResultList = new ArrayList<>(resultList);
        parse();
    }

    /**
     * Reads the reply just set.
     */
    protected void parse() {
    }

    public abstract String getFormattedResult();

    public String getName() {
        return mName;
    }

    public String getEName() {
        return mEName;
    }

    public String getUnit() {
        return mUnit;
    }

    /**
     * The reply's messages as hex text, one per ECU answer. A multi-frame CAN answer comes as a
     * line with its byte count ("014") and numbered frames ("0:490201...", "1:..."), which are
     * joined and cut to that count. Lines that are not hex ("SEARCHING...", "NODATA") are skipped.
     */
    protected static List<String> getMessages(String reply) {
        List<String> messages = new ArrayList<>();
        StringBuilder frames = null;
        int length = 0;
        for (String line : reply.split("[\r\n]+")) {
            line = line.trim().toUpperCase(Locale.US);
            if (line.matches("[0-9A-F]{3}")) {
                addFrames(messages, frames, length);
                frames = new StringBuilder();
                length = Integer.parseInt(line, 16);
            } else if (frames != null && line.matches("[0-9A-F]:[0-9A-F]*")) {
                frames.append(line.substring(2));
            } else {
                addFrames(messages, frames, length);
                frames = null;
                if (line.matches("([0-9A-F]{2})+")) {
                    messages.add(line);
                }
            }
        }
        addFrames(messages, frames, length);
        return messages;
    }

    private static void addFrames(List<String> messages, StringBuilder frames, int length) {
        if (frames != null && frames.length() > 0) {
            messages.add(frames.substring(0, Math.min(frames.length(), length * 2)));
        }
    }

    /**
     * The bytes after the header (e.g. "410D": mode 01 answer, PID 0D) of the first message that
     * starts with it, or null when no message does.
     */
    protected static int[] getData(String reply, String header) {
        for (String message : getMessages(reply)) {
            if (message.startsWith(header)) {
                String hex = message.substring(header.length());
                int[] data = new int[hex.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                }
                return data;
            }
        }
        return null;
    }

    /**
     * A two-byte value A*256+B after the header, or -1 without one.
     */
    protected static int getWord(String reply, String header) {
        int[] data = getData(reply, header);
        return data == null || data.length < 2 ? -1 : data[0] * 256 + data[1];
    }

    /**
     * Seconds as "h:mm:ss" with two-digit hours, e.g. 5400 gives "01:30:00".
     */
    protected static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Kilometres in km (metric) or in miles, e.g. 120 gives "120 km" and "74.6 mi".
     */
    protected static String formatDistance(int km, boolean metric) {
        return metric ? km + " km" : String.format(Locale.US, "%.1f mi", km * 0.621371);
    }
}
