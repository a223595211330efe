package com.fennolor.ecg.ecg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fennolor.ecg.base.BaseDate;

/**
 * Takes the received bytes from the BaseDate.bufData it was made with, finds the packets in them
 * and dispatches each. While paused, packets are read and dropped.
 */
public class AnalyseData extends Thread {

    private IECGCallBack callBack;
    private volatile boolean bStop = false;
    private volatile boolean bPause = false;
    private boolean bCut = false;
    // the buffer of the run that this thread was made for
    private LinkedBlockingQueue<Byte> bufData = BaseDate.bufData;

    public AnalyseData(IECGCallBack callBack){
        this.callBack = callBack;
    }

    public void Stop(){
        bStop = true;
        // ends a wait for the next byte at once
        interrupt();
    }

    public void Pause(){
        bPause = true;
    }

    public void Continue(){
        bPause = false;
    }

    @Override
    public void run() {
        try {
            while (!bStop){
                bCut = false;
                // 跳过不是包头的字节
                if(next() != BaseDate.HEAD) continue;
                int nType = next();
                int[] payload = new int[Math.max(next(), 0)];
                for(int i=0;i<payload.length;i++){
                    payload[i] = next();
                }
                if(!bCut && !bPause && !bStop){
                    Dispatch(nType, payload);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void Dispatch(int nType, int[] payload){
        if(nType == BaseDate.TYPE_VER && payload.length >= 2){
            BaseDate.isReadVer = true;
            callBack.OnGetDeviceVer(payload[0], payload[1]);
        }else if(nType == BaseDate.TYPE_STATUS && payload.length >= 4){
            StatusMsg.nHR = (payload[0]<<8)+payload[1];
            StatusMsg.nRR = (payload[2]<<8)+payload[3];
        }else if(nType == BaseDate.TYPE_WAVE){
            // 12-bit samples, high byte first, as in the .ECG file
            List<Integer> data = new ArrayList<Integer>();
            for(int i=0;i+1<payload.length;i+=2){
                data.add(((payload[i] & 0xf)<<8)+payload[i+1]);
            }
            callBack.OnGetRealTimeData(data, StatusMsg.nHR, StatusMsg.nRR);
        }
    }

    /**
     * The next received byte as 0-255, or -1 once the buffer is found empty while paused: Receive
     * drops what it reads while paused, so the packet being read is cut and is dropped.
     */
    private int next() throws InterruptedException {
        Byte b = null;
        while (!bCut && (b = bufData.poll(100, TimeUnit.MILLISECONDS)) == null){
            bCut = bPause;
        }
        return bCut ? -1 : b & 0xff;
    }
}
