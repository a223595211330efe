package com.fennolor.ecg.ecg;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import com.fennolor.ecg.base.BaseDate;
import com.fennolor.ecg.base.Ireader;

/**
 * Reads from the Ireader on its own thread into BaseDate.bufData. While paused, what it reads is
 * dropped. Once stopped, the thread ends after the read it is in, whose bytes it still queues: on
 * a restart they belong to the new run, and otherwise the next Start drops them.
 */
public class Receive {

    private Ireader is;
    private IECGCallBack callBack;
    private volatile boolean bStop = false;
    private volatile boolean bPause = false;

    public Receive(Ireader is, IECGCallBack callBack){
        this.is = is;
        this.callBack = callBack;
    }

    public void Start(){
        // a new buffer for this run: bytes left from an earlier run are not analysed in it
        BaseDate.bufData = new LinkedBlockingQueue<Byte>();
        new Thread("receive thread"){

            @Override
            public void run() {
                byte[] buffer = new byte[256];
                int nLen;
                try {
                    while (!bStop && (nLen = is.read(buffer)) >= 0){
                        for(int i=0;i<nLen && !bPause;i++){
                            BaseDate.bufData.offer(buffer[i]);
                        }
                    }
                } catch (IOException e) {
                    // reported below as the link lost
                }
                if(!bStop){
                    callBack.OnConnectLose();
                }
            }
        }.start();
    }

    public void Stop(){
        bStop = true;
    }

    public void Pause(){
        bPause = true;
    }

    public void Continue(){
        bPause = false;
    }
}
