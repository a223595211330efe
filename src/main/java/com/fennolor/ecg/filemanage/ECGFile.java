/*
 * Holds one ECG recording as public fields: settings, a time string and the sample list.
 * FileOperation fills these fields when it parses a file and reads them when it writes one. The
 * nested sectionInfo holds one entry of the section table that AnalyseSCPFile reads, and those
 * entries are collected in a static list.
 */
package com.fennolor.ecg.filemanage;

import java.util.ArrayList;
import java.util.List;

public class ECGFile {
    public static final int MEASUREMODE_QUICK = 0;
    public static final int MEASUREMODE_CONTINUOUS = 1;
    
    public int unitType;
    
    public int nMeasureMode; // 0：quick;1:continuous;
    public static final int SMOOTHINGMODE_NORMAL = 0;
    public static final int SMOOTHINGMODE_ENHANCE = 1;
    public int nSmoothingMode; // 0:normal;1:enhance;
    public String time; // Format:YYYY-MM-DD HH:MM:SS
    public List<Integer> ecgData;
    public int nAverageHR;
    /**
     * Gain used when none is parsed; PackECGFile stores it as one byte at offset 64.
     */
    public int nGain = 2;
    public int nAnalysis;
    
    public int nIndex;
    
    public ECGFile() {
        ecgData = new ArrayList<Integer>();
        unitType = 1;
    }
    
    /**
     * Static, so every ECGFile shares one list; AnalyseSCPFile clears and refills it on each call.
     */
    public static List<sectionInfo> sectionInfoList = new ArrayList<sectionInfo>(); 

    @Override
    public String toString() {
        return "ECGFile [nMeasureMode=" + nMeasureMode + ", nSmoothingMode="
                + nSmoothingMode + ", time=" + time + ", ecgData=" + ecgData.size()
                + ", nAverageHR=" + nAverageHR + ", nGain=" + nGain + ", nAnalysis="
                + nAnalysis + ", nIndex=" + nIndex+"]";
    }

    
    public static class sectionInfo{
        public int sectionID;
        public int sectionLength;
        public int sectionIndex;
        @Override
        public String toString() {
            return "sectionInfo [sectionID=" + sectionID + ", sectionLength="
                    + sectionLength + ", sectionIndex=" + sectionIndex + "]";
        }

            
    } 
}
