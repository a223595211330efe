package com.fennolor.ecg.filemanage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SpO2 record. data maps DATATYPEKEY_SPO and DATATYPEKEY_PR to parallel per-sample lists, which
 * PackSPOFile reads and AnalyseSPOFile fills.
 */
public class SPOFile {
    public int nIndex;
    /**
     * SPOFile measure time format:YYYY-MM-DD HH:MM:SS
     *
     */
    public String time;
    
    /**
     * spo2 mode data type define
     */
    public static final int SPO2_MODE_ADULT=0;
    public static final int SPO2_MODE_NEONATE=1;
    public static final int SPO2_MODE_ANIMAL=2;
    
    /**
     * measure maode can be SPO2_MODE_ADULT,SPO2_MODE_NEONATE,SPO2_MODE_ANIMAL
     */
    public int nMeasureMode; // 0:Adult;1:Neonate
    
    /**
     * DATATYPEKEY is used just like key of map
     */
    public static final String DATATYPEKEY_SPO="spo";
    public static final String DATATYPEKEY_PR="PR";
    public static final String DATATYPEKEY_PI="PI";
    
    public Map<String, List<Integer>> data=new HashMap<String, List<Integer>>();
}
