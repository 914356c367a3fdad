package com.belbelor.faslinkX2.service;

import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * One command in BleService's queue: the command, its state and the listener told when its reply
 * is in. BleService runs only jobs that are still NEW.
 */
public class ObdCommandJob {
    private Long mId;
    private final ObdCommand mCommand;
    private ObdCommandJobState mState;
    private final OnFinishListener mListener;

    public ObdCommandJob(ObdCommand command) {
        this(command, null);
    }

    public ObdCommandJob(ObdCommand command, OnFinishListener listener) {
        mCommand = command;
        mListener = listener;
        mState = ObdCommandJobState.NEW;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public ObdCommand getCommand() {
        return mCommand;
    }

    public ObdCommandJobState getState() {
        return mState;
    }

    public void setState(ObdCommandJobState state) {
        mState = state;
    }

    /**
     * Tells the listener, if any, that the command holds its reply. BleService calls it on the
     * main thread.
     */
    public void finish() {
        if (mListener != null) {
            mListener.onFinish(mCommand);
        }
    }

    public interface OnFinishListener {
        void onFinish(ObdCommand command);
    }

    public enum ObdCommandJobState {
        NEW,
        RUNNING,
        FINISHED,
        QUEUE_ERROR
    }
}
