package com.fennolor.ecg.base;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * State that the link's threads share, and the packet layout of the link: HEAD, a type byte, a
 * payload length byte, then the payload (see the README's table).
 */
public class BaseDate {
    public static final int HEAD = 0xAA;
    public static final int TYPE_VER = 0x01;
    public static final int TYPE_STATUS = 0x02;
    public static final int TYPE_WAVE = 0x03;

    /**
     * Set true by AnalyseData when it reads a version reply. ECG.QueryDeviceVer clears and polls
     * it on another thread.
     */
    public static volatile boolean isReadVer = false;

    /**
     * The bytes received from the device: Receive fills it, AnalyseData drains it. Receive.Start
     * makes a new one for each run.
     */
    public static volatile LinkedBlockingQueue<Byte> bufData = new LinkedBlockingQueue<Byte>();
}
