package com.fennolor.ecg.ecg;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fennolor.ecg.base.BaseDate;
import com.fennolor.ecg.base.Isender;

/**
 * Sends each queued command through the Isender until stopped. The queue is static, so a command
 * can be queued before the thread has run.
 */
public class PC80BSendCMDThread extends Thread {

    private static final LinkedBlockingQueue<byte[]> cmdQueue = new LinkedBlockingQueue<byte[]>();
    private Isender sender;
    private volatile boolean bStop = false;

    public PC80BSendCMDThread(Isender sender){
        this.sender = sender;
    }

    public void Stop(){
        bStop = true;
    }

    //查询版本
    public static void sendInquire(){
        cmdQueue.offer(new byte[]{(byte) BaseDate.HEAD, BaseDate.TYPE_VER, 0});
    }

    @Override
    public void run() {
        while (!bStop){
            try {
                byte[] cmd = cmdQueue.poll(100, TimeUnit.MILLISECONDS);
                if(cmd != null && bStop){
                    // left for the send thread that runs next
                    cmdQueue.offer(cmd);
                }else if(cmd != null){
                    sender.send(cmd);
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
