package com.fennolor.ecg.ecg;

import java.util.List;

/**
 * What the caller of ECG implements to get what the device reports. Called on the link's threads.
 */
public interface IECGCallBack {
    /**
     * The version that the device reports in reply to an inquiry.
     */
    void OnGetDeviceVer(int nHWVer, int nSWVer);

    /**
     * The samples of one wave packet, with the HR and RR of the latest status packet (0 after
     * ECG.Continue until the next one).
     */
    void OnGetRealTimeData(List<Integer> data, int nHR, int nRR);

    /**
     * The read failed or ended while the link was not stopped.
     */
    void OnConnectLose();
}
