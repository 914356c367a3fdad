package com.belbelor.faslinkX2.inter;

import com.belbelor.faslinkX2.service.ObdCommandJob;

/**
 * Operations of the OBD service that clients reach through ObdBinder.
 */
public interface IObdService {
    /***
     * 取消任务
     */
    void cancelTask();

    /**
     * 添加任务到队列
     */
    void addJobToQueue(ObdCommandJob job);

    /**
     * 启动蓝牙服务监听线程
     */
    void startBTService();

    /**
     * 停止蓝牙任务
     */
    void stopBTService();

    /**
     * 更改设备名字
     * @param newName
     * @param cb
     */
    void updateName(String newName, UpdateCallback cb);

}
