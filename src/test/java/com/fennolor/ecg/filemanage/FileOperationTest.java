/*
 * Round-trips ECG and SPO records through FileOperation's pack and analyse methods in a temporary
 * folder. It also reads a hand-built SCP byte image and checks the inputs that analyse rejects
 * with null and the packs that throw. Files are read back as one signed int per byte, the form the
 * analyse methods are given.
 */
package com.fennolor.ecg.filemanage;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperationTest {

    /**
     * Each test gets a fresh folder, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Vector<Integer> read(File file) throws Exception {
        Vector<Integer> v = new Vector<Integer>();
        // The cast widens with the sign, so bytes from 0x80 up become negative values.
        for(byte b : Files.readAllBytes(file.toPath())){
            v.add((int) b);
        }
        return v;
    }

    /**
     * Overwrites consecutive positions from at; set needs them to exist, so the vector is
     * pre-filled.
     */
    private static void put(Vector<Integer> v, int at, int... bytes){
        for(int b : bytes){
            v.set(at++, b);
        }
    }

    private static SPOFile spo(int nIndex, Integer... pairs){
        SPOFile f = new SPOFile();
        f.nIndex = nIndex;
        f.nMeasureMode = SPOFile.SPO2_MODE_NEONATE;
        f.time = "2023-11-02 13:04:59";
        f.data.put(SPOFile.DATATYPEKEY_SPO, new ArrayList<Integer>());
        f.data.put(SPOFile.DATATYPEKEY_PR, new ArrayList<Integer>());
        // Arguments alternate SpO2 then PR. An odd count would index past the end.
        for(int i=0;i<pairs.length;i+=2){
            f.data.get(SPOFile.DATATYPEKEY_SPO).add(pairs[i]);
            f.data.get(SPOFile.DATATYPEKEY_PR).add(pairs[i+1]);
        }
        return f;
    }

    @Test
    public void ecgFileRoundTrip() throws Exception {
        ECGFile f = new ECGFile();
        f.ecgData.addAll(Arrays.asList(0x0ABC, 1, 0x800));
        f.time = "2024-03-05 07:08:09";
        f.nIndex = 7;
        // 300 does not fit in one byte, so the round trip checks the HR is stored whole.
        f.nAverageHR = 300;
        f.nGain = 3;
        f.nMeasureMode = ECGFile.MEASUREMODE_CONTINUOUS;
        f.nSmoothingMode = ECGFile.SMOOTHINGMODE_ENHANCE;
        f.unitType = 2;
        // The file name is taken from nIndex, here 7.ECG.
        FileOperation.PackECGFile(f, folder.getRoot().getPath());

        ECGFile r = FileOperation.AnalyseECGFile(read(new File(folder.getRoot(), "7.ECG")));
        assertEquals("2024-03-05 07:08:09", r.time);
        assertEquals(7, r.nIndex);
        assertEquals(300, r.nAverageHR);
        assertEquals(3, r.nGain);
        assertEquals(ECGFile.MEASUREMODE_CONTINUOUS, r.nMeasureMode);
        assertEquals(ECGFile.SMOOTHINGMODE_ENHANCE, r.nSmoothingMode);
        assertEquals(2, r.unitType);
        List<Integer> expected = new ArrayList<Integer>(f.ecgData);
        // The read-back record holds 4500 samples: the three written, then zeros.
        expected.addAll(Collections.nCopies(4497, 0));
        assertEquals(expected, r.ecgData);
    }

    @Test
    public void spoFileRoundTrip() throws Exception {
        // The pairs are (98, 72) and (95, 300), so one PR value exceeds a byte.
        FileOperation.PackSPOFile(spo(7, 98, 72, 95, 300), folder.getRoot().getPath());

        SPOFile r = FileOperation.AnalyseSPOFile(read(new File(folder.getRoot(), "7.SPO")));
        assertEquals(7, r.nIndex);
        assertEquals(SPOFile.SPO2_MODE_NEONATE, r.nMeasureMode);
        assertEquals("2023-11-02 13:04:59", r.time);
        assertEquals(Arrays.asList(98, 95), r.data.get(SPOFile.DATATYPEKEY_SPO));
        assertEquals(Arrays.asList(72, 300), r.data.get(SPOFile.DATATYPEKEY_PR));
    }

    /**
     * Section table entries 1, 4 and 5 point at the date/time, samples and measurement blocks.
     */
    private static Vector<Integer> scp(){
        // 9000 bytes. A zero image one byte shorter is rejected in errorPaths.
        Vector<Integer> v = new Vector<Integer>(Collections.nCopies(9000, 0));
        // Each pointer is two little-endian bytes at offset 6 of its entry, for example 0x2D, 1 is
        // 0x012D = 301.
        put(v, 22+10+6, 101, 0);
        put(v, 22+40+6, 201, 0);
        put(v, 22+50+6, 0x2D, 1);
        // date/time at 116: year LE at 3-4, month, day, hour at 10, minute, second
        put(v, 116+3, 0xE8, 0x07, 12, 31, 0, 0, 0, 23, 5, 9);
        // samples: byte count 6 at 218+4, then 3 samples LE
        put(v, 218+4, 6, 0, 0xBC, 0x0A, 0x01, 0x00, 0x34, 0x12);
        // measurement block at 316
        put(v, 316+3, 0x2C, 0x01);
        put(v, 316+8, 4);
        put(v, 316+12, 1);
        put(v, 316+16, 1);
        // 9, 1 little-endian is 0x0109 = 265, the index expected below.
        put(v, 316+29, 9, 1);
        put(v, 316+71, 1);
        return v;
    }

    @Test
    public void scpFileRead() throws Exception {
        ECGFile r = FileOperation.AnalyseSCPFile(scp());
        // 0xE8, 0x07 is the year 0x07E8 = 2024. Then come month 12 and day 31, and at 116+10 the
        // hour 23, minute 5 and second 9.
        assertEquals("2024-12-31 23:05:09", r.time);
        // The third sample was written as 0x1234 and reads back as 0x234, so only its low 12 bits
        // are kept.
        assertEquals(Arrays.asList(0xABC, 1, 0x234), r.ecgData);
        // 0x2C, 0x01 little-endian is 0x012C = 300.
        assertEquals(300, r.nAverageHR);
        assertEquals(4, r.nGain);
        assertEquals(1, r.nAnalysis);
        assertEquals(ECGFile.MEASUREMODE_CONTINUOUS, r.nMeasureMode);
        assertEquals(265, r.nIndex);
        assertEquals(ECGFile.SMOOTHINGMODE_ENHANCE, r.nSmoothingMode);
    }

    @Test
    public void errorPaths() throws Exception {
        // Images of all zeros are rejected with null rather than an exception.
        assertNull(FileOperation.AnalyseECGFile(new Vector<Integer>(Collections.nCopies(9999, 0))));
        assertNull(FileOperation.AnalyseSPOFile(new Vector<Integer>(Collections.nCopies(14, 0))));
        assertNull(FileOperation.AnalyseSCPFile(new Vector<Integer>(Collections.nCopies(8999, 0))));

        Vector<Integer> spoBytes = new Vector<Integer>(Collections.nCopies(20, 0));
        put(spoBytes, 13, 0, 6);
        assertNull(FileOperation.AnalyseSPOFile(spoBytes));
        Vector<Integer> scpBytes = scp();
        // Sets the measurement pointer to 0x2320 = 8992, after which the image is rejected.
        put(scpBytes, 22+50+6, 0x20, 0x23);
        assertNull(FileOperation.AnalyseSCPFile(scpBytes));

        ECGFile ecg = new ECGFile();
        ecg.time = "yesterday";
        try {
            // The time cannot be parsed, so packing throws, and the file it would write, 0.ECG,
            // must not exist afterwards.
            FileOperation.PackECGFile(ecg, folder.getRoot().getPath());
            fail("no exception");
        } catch (NumberFormatException e) {
            assertFalse(new File(folder.getRoot(), "0.ECG").exists());
        }
        // an output file that cannot be deleted: a directory with a file in it
        File undeletable = folder.newFolder("5.ECG");
        new File(undeletable, "x").createNewFile();
        ecg.time = "2024-03-05 07:08:09";
        ecg.nIndex = 5;
        try {
            FileOperation.PackECGFile(ecg, folder.getRoot().getPath());
            fail("no exception");
        } catch (Exception e) {
            // The failed pack must leave the directory in place.
            assertTrue(undeletable.isDirectory());
        }

        FileOperation.PackSPOFile(spo(3, 98, 72), folder.getRoot().getPath());
        File spoFile = new File(folder.getRoot(), "3.SPO");
        byte[] before = Files.readAllBytes(spoFile.toPath());
        // Packing again under an existing 3.SPO must leave the file's bytes unchanged.
        FileOperation.PackSPOFile(spo(3, 90, 60, 91, 61), folder.getRoot().getPath());
        assertArrayEquals(before, Files.readAllBytes(spoFile.toPath()));
    }
}
