package com.fennolor.ecg.ecg;

import static org.junit.Assert.*;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fennolor.ecg.base.BaseDate;
import com.fennolor.ecg.device.ECGDevice;

public class ECGTest implements IECGCallBack {

    /**
     * A blocking queue, so the test thread can wait with a timeout for events posted on the link's
     * threads.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final List<Integer> samples = new Vector<Integer>();
    private ECGDevice device;
    private ECG ecg;

    @Override
    public void OnGetDeviceVer(int nHWVer, int nSWVer) {
        events.add("ver " + nHWVer + "." + nSWVer);
    }

    @Override
    public void OnGetRealTimeData(List<Integer> data, int nHR, int nRR) {
        samples.addAll(data);
        events.add("wave " + nHR + " " + nRR);
    }

    @Override
    public void OnConnectLose() {
        events.add("lost");
    }

    /**
     * Waits for the next event that starts with prefix, passing over the others.
     */
    private String await(String prefix) throws InterruptedException {
        String e;
        do {
            // poll gives null after 3 seconds, which fails with the missing prefix.
            e = events.poll(3, TimeUnit.SECONDS);
            assertNotNull("no " + prefix, e);
        } while (!e.startsWith(prefix));
        return e;
    }

    private void assertQuiet() throws InterruptedException {
        // The 300 ms lets any late dispatch arrive before the queue is checked for being empty.
        Thread.sleep(300);
        assertTrue(events.toString(), events.isEmpty());
    }

    @Before
    public void setUp() throws Exception {
        device = new ECGDevice(3, 4);
        ecg = new ECG(device.getInput()::read, device.getOutput()::write, this);
        // isReadVer is static and outlives earlier tests, so it is cleared before Start and only
        // this run's reply can set it.
        BaseDate.isReadVer = false;
        ecg.Start();
        assertEquals("ver 3.4", await("ver"));
    }

    @After
    public void tearDown() throws Exception {
        ecg.Stop();
        device.Close();
    }

    @Test
    public void startReadsVersion() {
        assertTrue(BaseDate.isReadVer);
    }

    @Test
    public void streamedSamplesInOrder() throws Exception {
        List<Integer> sent = new ArrayList<Integer>();
        for(int i=0;i<250;i++){
            // The mask keeps each value within 12 bits, which the wave packets can carry; for
            // example i=200 gives 7400 & 0xfff = 3304.
            sent.add((i*37) & 0xfff);
        }
        device.SendStatus(300, 820);
        device.SendWave(sent);
        // 250 samples go out as packets of 100, 100 and 50, so there are three wave events, each
        // with the latest status.
        for(int i=0;i<3;i++){
            assertEquals("wave 300 820", await("wave"));
        }
        assertEquals(sent, samples);
    }

    @Test
    public void pauseThenContinueClearsHRAndRR() throws Exception {
        device.SendStatus(72, 800);
        device.SendWave(Arrays.asList(1));
        assertEquals("wave 72 800", await("wave"));
        ecg.Pause();
        device.SendWave(Arrays.asList(2));
        // The packet with sample 2 arrives while paused and must be dropped with no event.
        assertQuiet();
        ecg.Continue();
        device.SendWave(Arrays.asList(3));
        assertEquals("wave 0 0", await("wave"));
        device.SendStatus(75, 790);
        device.SendWave(Arrays.asList(4));
        assertEquals("wave 75 790", await("wave"));
        // Sample 2 is absent, since it was dropped while paused.
        assertEquals(Arrays.asList(1, 3, 4), samples);
    }

    @Test
    public void queryDeviceVerIsAnsweredAgain() throws Exception {
        // Start has already caused one inquiry, so the count is compared with its value before
        // this query.
        int nBefore = device.nInquiries;
        ecg.QueryDeviceVer();
        assertEquals("ver 3.4", await("ver"));
        assertTrue(device.nInquiries > nBefore);
        assertTrue(BaseDate.isReadVer);
        // lets the polling thread see the reply before isReadVer is cleared again
        Thread.sleep(200);
        // unanswered, since replies are dropped while paused: polling ends at Stop
        ecg.Pause();
        ecg.QueryDeviceVer();
        ecg.Stop();
        Thread.sleep(300);
        // Threads of classes nested in ECG name ECG as their enclosing class. None may still be
        // alive 300 ms after Stop.
        for(Thread th : Thread.getAllStackTraces().keySet()){
            assertFalse(th.isAlive() && th.getClass().getEnclosingClass() == ECG.class);
        }
    }

    @Test
    public void nothingAfterStop() throws Exception {
        // No event may follow Stop, not even "lost" when the device closes, because Receive
        // reports a lost link only when it is not stopped.
        ecg.Stop();
        device.SendStatus(72, 800);
        device.SendWave(Arrays.asList(1, 2));
        device.Close();
        assertQuiet();
    }

    @Test
    public void closedDeviceIsLinkLost() throws Exception {
        // Closing the device makes the caller's reads end with -1, which Receive reports as a lost
        // link.
        device.Close();
        await("lost");
    }

    @Test
    public void restartStopsTheOldSendThread() throws Exception {
        // A second Start without Stop. After a single Stop, no thread named "sendcmd thread" may
        // remain alive.
        ecg.Start();
        await("ver");
        ecg.Stop();
        Thread.sleep(300);
        for(Thread th : Thread.getAllStackTraces().keySet()){
            assertFalse(th.isAlive() && th.getName().equals("sendcmd thread"));
        }
    }

    @Test
    public void bytesOutsidePacketsAreSkipped() throws Exception {
        ecg.Stop();
        PipedOutputStream out = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(out);
        // A separate link over a pipe, with a sender that discards commands, so only the bytes
        // written below reach the analyser.
        ECG other = new ECG(in::read, data -> {}, this);
        other.Start();
        // bytes before a packet
        out.write(new byte[]{0x03, 0x02, 0x55, (byte) 0xAA, 0x03, 0x04, 0x01, 0x23, 0x0A, (byte) 0xBC});
        out.flush();
        await("wave");
        // a packet cut by a pause
        out.write(new byte[]{(byte) 0xAA, 0x03, 0x04, 0x04, 0x56});
        out.flush();
        Thread.sleep(200);
        other.Pause();
        out.write(new byte[]{0x07, (byte) 0x89});
        out.flush();
        Thread.sleep(200);
        other.Continue();
        // A 2-byte wave packet after Continue gives 0x0F<<8 + 0xED = 0xFED.
        out.write(new byte[]{(byte) 0xAA, 0x03, 0x02, 0x0F, (byte) 0xED});
        out.flush();
        await("wave");
        other.Stop();
        out.close();
        // No sample of the cut packet appears.
        assertEquals(Arrays.asList(0x123, 0xABC, 0xFED), samples);
    }
}
