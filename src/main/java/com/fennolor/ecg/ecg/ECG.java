/*
 * Wraps a receive thread, a command-send thread and an analyse thread around one input, one sender
 * and one callback. Start rebuilds all three, stopping any earlier instance first, and Stop tears
 * them down. Pause and Continue touch only the receive and analyse threads. QueryDeviceVer polls
 * for the device version on its own short-lived thread.
 */
package com.fennolor.ecg.ecg;

import com.fennolor.ecg.base.BaseDate;
import com.fennolor.ecg.base.Ireader;
import com.fennolor.ecg.base.Isender;

/**
 *ECG 负责将 R/S/A 三个线程封装
 *
 * 构造函数需要输入i  s, o s, CallBack
 *
 * 在一次 通讯过程中，线程R/A/S可能会多次启停
 *
 *
 */

public class ECG {

    private Ireader is;
    private Receive recvTh;
    private AnalyseData analyseTh;
    /**
     * Volatile because the QueryDeviceVer polling thread reads it to notice when Start or Stop
     * replaces it.
     */
    private volatile PC80BSendCMDThread sendTh;
    private Isender sender;
    private IECGCallBack callBack;

    /**
     * Nothing starts here; until Start runs, the other methods find null threads and do nothing.
     */
    public ECG(Ireader is, Isender sender, IECGCallBack callBack){
        this.is = is;
        this.sender = sender;
        this.callBack = callBack;
    }

    public void Start(){

        // Stopping the old thread first means repeated Start calls leave only one thread of each
        // kind running.
        if(recvTh != null){
            recvTh.Stop();
            recvTh = null;
        }
        recvTh = new Receive(is, callBack);
        recvTh.Start();

        if(sendTh != null){
            sendTh.Stop();
            sendTh = null;
        }
        sendTh = new PC80BSendCMDThread(sender);
        sendTh.setName("sendcmd thread");
        sendTh.start();
        //查询版本
        PC80BSendCMDThread.sendInquire();

        if(analyseTh != null){
            analyseTh.Stop();
            analyseTh = null;
        }
        analyseTh = new AnalyseData(callBack);
        analyseTh.setName("analyse thread");
        analyseTh.start();
    }

    public void Stop(){
        if(recvTh != null){
            recvTh.Stop();
            recvTh = null;
        }
        if(analyseTh != null){
            analyseTh.Stop();
            analyseTh = null;
        }
        if(sendTh != null){
            sendTh.Stop();
            sendTh = null;
        }
    }

    /**
     * The send thread keeps running, so commands can still go out while paused.
     */
    public void Pause(){
        if(recvTh != null){
            recvTh.Pause();
        }
        if(analyseTh != null){
            analyseTh.Pause();
        }
    }
    public void Continue(){
        //开始采集消除HR/RR
        StatusMsg.cleanPRAR();

        if(recvTh != null){
            recvTh.Continue();
        }
        if(analyseTh != null){
            analyseTh.Continue();
        }
    }

    //查询版本
    public void QueryDeviceVer(){
        if(sendTh != null){
            // The current thread is captured so the loop can compare it with the field and stop
            // once it changes or becomes null.
            final PC80BSendCMDThread th = sendTh;
            new Thread(){

                @Override
                public void run() {
                    // Cleared first so the loop keeps asking until the flag is set true elsewhere.
                    BaseDate.isReadVer = false;
                    // The inquiry is resent every 100 ms, and the loop ends when isReadVer becomes
                    // true or when Stop or Start replaces this send thread.
                    while (!BaseDate.isReadVer && sendTh == th){
                        //查询版本
                        PC80BSendCMDThread.sendInquire();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt ends polling without sending another inquiry.
                            return;
                        }
                    }
                }
            }.start();

        }



    }

}
