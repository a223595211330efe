package com.fennolor.ecg.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import com.fennolor.ecg.base.BaseDate;

/**
 * A plain stand-in for the ECG recorder, which is not rebuilt; for the tests and the example only.
 * It talks the link's packet layout over a loopback socket pair: getInput and getOutput are the
 * caller's side. It answers each version inquiry with the numbers it was made with, and sends
 * status and wave packets when asked. After Close, reads on the caller's side end with -1.
 */
public class ECGDevice {

    private final Socket host;
    private final Socket device;
    private final int nHWVer;
    private final int nSWVer;
    /**
     * How many version inquiries the device has received.
     */
    public volatile int nInquiries;

    public ECGDevice(int nHWVer, int nSWVer) throws IOException {
        this.nHWVer = nHWVer;
        this.nSWVer = nSWVer;
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        host = new Socket(server.getInetAddress(), server.getLocalPort());
        device = server.accept();
        server.close();
        new Thread("device"){

            @Override
            public void run() {
                Answer();
            }
        }.start();
    }

    public InputStream getInput() throws IOException {
        return host.getInputStream();
    }

    public OutputStream getOutput() throws IOException {
        return host.getOutputStream();
    }

    public void SendStatus(int nHR, int nRR) throws IOException {
        Send(BaseDate.TYPE_STATUS, new byte[]{(byte) (nHR>>>8), (byte) nHR, (byte) (nRR>>>8), (byte) nRR});
    }

    /**
     * Sends the samples in wave packets of up to 100 samples each.
     */
    public void SendWave(List<Integer> samples) throws IOException {
        for(int i=0;i<samples.size();i+=100){
            List<Integer> part = samples.subList(i, Math.min(samples.size(), i+100));
            byte[] payload = new byte[part.size()*2];
            for(int j=0;j<part.size();j++){
                payload[j*2] = (byte) ((part.get(j)>>>8)&0x0f);
                payload[j*2+1] = (byte) (part.get(j)&0xff);
            }
            Send(BaseDate.TYPE_WAVE, payload);
        }
    }

    public void Close() throws IOException {
        device.close();
    }

    private synchronized void Send(int nType, byte[] payload) throws IOException {
        OutputStream os = device.getOutputStream();
        os.write(new byte[]{(byte) BaseDate.HEAD, (byte) nType, (byte) payload.length});
        os.write(payload);
        os.flush();
    }

    private void Answer(){
        try {
            InputStream in = device.getInputStream();
            int b;
            while ((b = in.read()) >= 0){
                if(b != BaseDate.HEAD) continue;
                int nType = in.read();
                for(int nLen = in.read();nLen > 0;nLen--){
                    in.read();
                }
                if(nType == BaseDate.TYPE_VER){
                    nInquiries++;
                    Send(BaseDate.TYPE_VER, new byte[]{(byte) nHWVer, (byte) nSWVer});
                }
            }
        } catch (IOException e) {
            // closed
        }
    }
}
