package com.belbelor.faslinkX2.Bean;

import com.belbelor.faslinkX2.model.CmdInfo;

import java.util.List;

/**
 * A group of live-data items under one parent: the parent's name (an R.string name) and its
 * children.
 */
public class CmdListBean {
    private final String name;
    private final List<CmdInfo> cmdInfos;

    public CmdListBean(String name, List<CmdInfo> cmdInfos) {
        this.name = name;
        this.cmdInfos = cmdInfos;
    }

    public String getName() {
        return name;
    }

    public List<CmdInfo> getCmdInfos() {
        return cmdInfos;
    }
}
