package com.fennolor.ecg.example;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import com.fennolor.ecg.device.ECGDevice;
import com.fennolor.ecg.ecg.ECG;
import com.fennolor.ecg.ecg.IECGCallBack;
import com.fennolor.ecg.filemanage.ECGFile;
import com.fennolor.ecg.filemanage.FileOperation;

/**
 * A caller's part, against the stand-in device in stubs/.
 * Arguments: output folder, HR, RR, samples.
 */
public class ECGExample {

    public static void main(String[] args) throws Exception {
        int nHR = Integer.parseInt(args[1]);
        int nRR = Integer.parseInt(args[2]);
        List<Integer> samples = new ArrayList<Integer>();
        for(int i=3;i<args.length;i++){
            samples.add(Integer.valueOf(args[i]));
        }
        // A Vector because the callback adds to it on the link's thread while main reads it after
        // Stop.
        final List<Integer> received = new Vector<Integer>();

        ECGDevice device = new ECGDevice(1, 2);
        InputStream in = device.getInput();
        OutputStream out = device.getOutput();
        ECG ecg = new ECG(in::read, out::write, new IECGCallBack(){

            @Override
            public void OnGetDeviceVer(int nHWVer, int nSWVer) {
                System.out.println("version: HW " + nHWVer + ", SW " + nSWVer);
            }

            @Override
            public void OnGetRealTimeData(List<Integer> data, int nHR, int nRR) {
                System.out.println("wave: HR " + nHR + ", RR " + nRR + ", " + data);
                received.addAll(data);
            }

            @Override
            public void OnConnectLose() {
                System.out.println("link lost");
            }
        });
        ecg.Start();
        // The pauses give the link's threads time to read and dispatch what the device sends
        // before the next step or Stop.
        Thread.sleep(300);
        device.SendStatus(nHR, nRR);
        device.SendWave(samples);
        Thread.sleep(300);
        ecg.Pause();
        // After Continue the HR and RR passed to OnGetRealTimeData are 0 until the next status
        // packet.
        ecg.Continue();
        ecg.QueryDeviceVer();
        Thread.sleep(300);
        ecg.Stop();
        device.Close();

        ECGFile ecgFile = new ECGFile();
        ecgFile.nIndex = 1;
        // PackECGFile parses time, so it must have this layout (an unparseable time throws
        // NumberFormatException).
        ecgFile.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ecgFile.nAverageHR = nHR;
        ecgFile.ecgData = received;
        FileOperation.PackECGFile(ecgFile, args[0]);

        Vector<Integer> bytes = new Vector<Integer>();
        // The file is named from nIndex plus ".ECG". Each byte is widened with its sign, as the
        // analyser expects.
        for(byte b : Files.readAllBytes(Paths.get(args[0], "1.ECG"))){
            bytes.add((int) b);
        }
        ECGFile read = FileOperation.AnalyseECGFile(bytes);
        System.out.println("read back: " + read);
        // The read-back data has trailing zero padding, so only as many samples as were received
        // are printed.
        System.out.println("first samples: " + read.ecgData.subList(0, received.size()));
    }
}
