package com.fennolor.ecg.ecg;

/**
 * The latest HR and RR that the device reported in a status packet.
 */
public class StatusMsg {
    public static volatile int nHR;
    public static volatile int nRR;

    //消除HR/RR
    public static void cleanPRAR(){
        nHR = 0;
        nRR = 0;
    }
}
