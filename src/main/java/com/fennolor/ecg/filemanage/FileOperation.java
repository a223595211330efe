/*
 * Converts ECG and SpO2 recordings between ECGFile/SPOFile objects and fixed byte layouts. The
 * Pack methods build an image and write it as "<nIndex>.ECG" or "<nIndex>.SPO" inside a directory.
 * The matching Analyse methods take a Vector of byte values, mostly using each element's low 8
 * bits, and read the same offsets back. AnalyseSCPFile reads a different layout found through a
 * section table, and it also refills the static ECGFile.sectionInfoList. Time strings are split
 * from and rebuilt into the "YYYY-MM-DD HH:MM:SS" form, and hasBytes guards the reads whose
 * lengths come from the input.
 */
package com.fennolor.ecg.filemanage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FileOperation {

    /**
     * Writes a complete image in one write call; AnalyseECGFile reads the same offsets back.
     */
    public static void PackECGFile(ECGFile EcgFile,String Addr) throws Exception{
        if(EcgFile==null||(Addr==null)||(Addr.equals(""))) {
            new NullPointerException();
            return;
        }
        int index=0;
        // Addr must name a directory or nothing: an existing plain file throws, and a missing
        // directory is created with mkdir, which does not create missing parents.
        File saveFile=new File(Addr);
        if(saveFile.exists()){
            if(saveFile.isFile()) {
                throw new Exception ("Addr is not a directory");
            }
        }else{
            saveFile.mkdir();
        }
        String filename=String.valueOf(EcgFile.nIndex)+".ECG";
        saveFile=new File(saveFile.getPath()+"/"+filename);
        
        // A previous file with the same nIndex is deleted so the new image replaces it; if
        // deletion fails the method throws.
        if(saveFile.exists()){
            if(!saveFile.delete()) {
                throw new Exception(saveFile.getPath()+" is exist");
            }
            saveFile.createNewFile();
        }
        
        
        // Layout by offset: 0-22 fixed bytes, 23 unitType, 24-53 zeros, 54-69 time and settings,
        // 70-507 zero blocks, 508-9507 samples, 9508-10019 zeros; bytes 10020-10039 stay zero from
        // array initialisation.
        byte[] dstECGfile=new byte[10040];
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x10;
        // section info:
        // section 1:
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x10;
        dstECGfile[index++]=0x02;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x02;
        dstECGfile[index++]=0x10;
        dstECGfile[index++]=0x23;
        dstECGfile[index++]=0x28;
        dstECGfile[index++]=0x25;
        dstECGfile[index++]=0x38;
        // section 2:
        dstECGfile[index++]=0x02;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x01;
        dstECGfile[index++]=0x01;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        dstECGfile[index++]=0x00;
        // Offset 23, the fixed position AnalyseECGFile reads unitType from.
        dstECGfile[index++]=(byte) EcgFile.unitType;
        for(int i=0;i<30;i++){
            dstECGfile[index++]=0x00;
        }
        // section 3 
        String date=EcgFile.time.split(" ")[0];
        dstECGfile[index++]=(byte) (Integer.valueOf(date.split("-")[0])>>>8);
        dstECGfile[index++]=(byte) (Integer.valueOf(date.split("-")[0])&0xff);
        dstECGfile[index++]=(byte) (Integer.valueOf(date.split("-")[1])&0xff);
        dstECGfile[index++]=(byte) (Integer.valueOf(date.split("-")[2])&0xff);
        String time=EcgFile.time.split(" ")[1];
        dstECGfile[index++]=(byte) (Integer.valueOf(time.split(":")[0])&0xff);
        dstECGfile[index++]=(byte) (Integer.valueOf(time.split(":")[1])&0xff);
        dstECGfile[index++]=(byte) (Integer.valueOf(time.split(":")[2])&0xff);
        dstECGfile[index++]=(byte) EcgFile.nMeasureMode;
        // Offsets 62-63, big-endian: nIndex 300 is stored as 0x01, 0x2C.
        dstECGfile[index++]=(byte) (EcgFile.nIndex>>>8);
        dstECGfile[index++]=(byte) (EcgFile.nIndex&0xff);
        dstECGfile[index++]=(byte) EcgFile.nGain;
        dstECGfile[index++]=(byte) EcgFile.nSmoothingMode;
        // Offset 66 is written as zero; AnalyseECGFile reads past it without using it.
        dstECGfile[index++]=0;
        // Offsets 67-68, big-endian, so only the low 16 bits of nAverageHR are kept.
        dstECGfile[index++]=(byte) (EcgFile.nAverageHR>>>8);
        dstECGfile[index++]=(byte) EcgFile.nAverageHR;
        dstECGfile[index++]=(byte) EcgFile.nAnalysis;
        // section 4 
        for(int i=0;i<200;i++){
            dstECGfile[index++]=0;
        }
        // section 5 
        for(int i=0;i<42;i++){
            dstECGfile[index++]=0;
        }
        // section 6 
        dstECGfile[index++]=0;
        // TODO add the wave amplitude
        for(int i=0;i<60;i++){
            dstECGfile[index++]=0;
        }
        // TODO add the wave duration
        for(int i=0;i<60;i++){
            dstECGfile[index++]=0;
        }
        // section 7
        for(int i=0;i<75;i++){
            dstECGfile[index++]=0;
        }
        // section 8
        int size=EcgFile.ecgData.size();
        // Always 508 in this layout.
        int dataStart=index;
        try{
            // Exactly 4500 samples are stored, each as high byte then low byte; samples past 4500
            // are dropped.
            for(int i=0;i<4500;i++){
                dstECGfile[index++]=(byte) ((EcgFile.ecgData.get(i)>>>8)&0xff);
                dstECGfile[index++]=(byte) (EcgFile.ecgData.get(i)&0xff);
            }            
        }catch(IndexOutOfBoundsException e){
            // pad the missing samples with zeros
            index=dataStart+size*2;
            for(int i=0;i<(4500-size)*2;i++){
                dstECGfile[index++]=0;
            }
        }
        
        // section 9
        for(int i=0;i<512;i++){
            dstECGfile[index++]=0;
        }
        // write the content to the file
        FileOutputStream fos=new FileOutputStream(saveFile);
        if(fos!=null){
            try{
                fos.write(dstECGfile);
            }finally{
                fos.close();
            }
            fos=null;
        }
    }
    
    
    /**
     * Reads the PackECGFile layout; its last read is at offset 9507, so the 10000-element minimum
     * covers every get below.
     */
    public static ECGFile AnalyseECGFile(Vector<Integer> srcECGFile){
        if(srcECGFile==null||(srcECGFile.size()<10000))    return null;
        
        ECGFile ecgFile=new ECGFile(); 
        // start position
        int index=54;
        
        int year=0;
        int month=0;
        int day=0;
        
        int h=0;
        int m=0;
        int s=0;
        
        int temp=0;
        int temp1=0;
        // Offset 23, the unitType byte, is read directly before index jumps to the time block at
        // 54.
        ecgFile.unitType = srcECGFile.get(23) & 0xff;
        
        temp=srcECGFile.get(index++) & 0xff;
        temp1=srcECGFile.get(index++) & 0xff;
        year=(temp<<8)+temp1;
        
        month=srcECGFile.get(index++) & 0xff;
        day=srcECGFile.get(index++) & 0xff;
        String MM="";
        String D="";
        // Month, day and the time parts are zero-padded to two digits, so the rebuilt string has
        // the same shape PackECGFile later splits apart.
        if(month<10){
            MM="0"+month;
        }else{
            MM=month+"";
        }
        
        if(day<10){
            D="0"+day;
        }else{
            D=day+"";
        }
        ecgFile.time=year+"-"+MM+"-"+D+" ";
        
        h=srcECGFile.get(index++) & 0xff;
        m=srcECGFile.get(index++) & 0xff;
        s=srcECGFile.get(index++) & 0xff;
        
        String H="";
        String M="";
        String S="";
        if(h<10) H="0"+h;    else    H=h+"";
        if(m<10) M="0"+m;    else    M=m+"";
        if(s<10) S="0"+s;    else    S=s+"";
        ecgFile.time+=H+":"+M+":"+S;
        
        // measureMode
        ecgFile.nMeasureMode=srcECGFile.get(index++) & 0xff;
        // index
        temp=srcECGFile.get(index++) & 0xff;
        temp1=srcECGFile.get(index++) & 0xff;
        ecgFile.nIndex=(temp<<8)+temp1;
        // nGain
        ecgFile.nGain=srcECGFile.get(index++) & 0xff;
        // smooth mode
        ecgFile.nSmoothingMode=srcECGFile.get(index++) & 0xff;
        // zero adjust
        srcECGFile.get(index++);
        // averageHR
        temp=srcECGFile.get(index++) & 0xff;
        temp1=srcECGFile.get(index++) & 0xff;
        ecgFile.nAverageHR=(temp<<8)+temp1;
        // analysis
        ecgFile.nAnalysis=srcECGFile.get(index++) & 0xff;
        // nDiagnosis
        for(int i=0;i<200;i++){
            index++;
        }
//        ---------- section2
        
        // macAddr
        for(int i=0;i<42;i++){
            index++;
        }
        
//        ---------- section3
        //nStandardOP
        index++;
        
        // each wave
        // TODO
        for(int i=0;i<195;i++){
            index++;
        }
//        ---------- section4
        for(int i=0;i<4500;i++){
            // Big-endian, with the high byte cut to 4 bits, so values range 0-4095: a sample
            // written as 0x1234 is read back as 0x234.
            temp=srcECGFile.get(index++) & 0xf;
            temp1=srcECGFile.get(index++) & 0xff;
            ecgFile.ecgData.add((temp<<8)+temp1);
        }
        
        return ecgFile;
    }
    
    /**
     * Layout: 3 fixed bytes, nIndex at 3-4, mode at 5, seven date/time bytes at 6-12, a 2-byte
     * payload length at 13-14, then 3 bytes per sample (SpO2 as one byte and pulse rate as two
     * big-endian bytes).
     */
    public static void PackSPOFile(SPOFile SPOfile,String Addr){
        if(SPOfile==null||Addr==null||Addr.equals("")){new NullPointerException();return;}
        File saveFile=new File(Addr);
        
        if(saveFile.isFile()) {
            new Exception ("Addr is not a directory");
            return ;
        }
    
        if(!saveFile.exists()) saveFile.mkdir();
        String filename=String.valueOf(SPOfile.nIndex)+".SPO";
        saveFile=new File(saveFile.getPath()+"/"+filename);
        
        if(saveFile.exists()){
            new Exception ("File "+saveFile.getPath()+" is exist");
            return ;
        }
        
        int i=0;
        // The SPO list fixes the sample count; the PR list must hold at least as many entries, or
        // get(j) throws, and a missing SPO key makes the HashMap return null here.
        int count=SPOfile.data.get(SPOFile.DATATYPEKEY_SPO).size();
        byte[] data=new byte[count*3+15];
        data[i++]=0;
        data[i++]=1;
        data[i++]=0;
        // measure index
        data[i++]=(byte) (SPOfile.nIndex>>>8);
        data[i++]=(byte) (SPOfile.nIndex&0xff);
        // measure Mode
        data[i++]=(byte) SPOfile.nMeasureMode;
        // measure time
        String date=SPOfile.time.split(" ")[0];
        data[i++]=(byte) (Integer.valueOf(date.split("-")[0])>>>8);
        data[i++]=(byte) (Integer.valueOf(date.split("-")[0])&0xff);
        data[i++]=(byte) (Integer.valueOf(date.split("-")[1])&0xff);
        data[i++]=(byte) (Integer.valueOf(date.split("-")[2])&0xff);
        String time=SPOfile.time.split(" ")[1];
        data[i++]=(byte) (Integer.valueOf(time.split(":")[0])&0xff);
        data[i++]=(byte) (Integer.valueOf(time.split(":")[1])&0xff);
        data[i++]=(byte) (Integer.valueOf(time.split(":")[2])&0xff);
        // spo length
        data[i++]=(byte) ((count*3)>>>8);
        data[i++]=(byte) ((count*3)&0xff);
        // spo to specific byte number
        for(int j=0;j<count;j++){
            data[i++]=(byte) (SPOfile.data.get(SPOFile.DATATYPEKEY_SPO).get(j)&0xff);
            data[i++]=(byte) (SPOfile.data.get(SPOFile.DATATYPEKEY_PR).get(j)>>>8);
            data[i++]=(byte) (SPOfile.data.get(SPOFile.DATATYPEKEY_PR).get(j)&0xff);
        }
        // Open, write and close failures are only printed with printStackTrace, and the method
        // returns normally.
        FileOutputStream fos=null;
        try {
            fos=new FileOutputStream(saveFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if(fos!=null){
            try {
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos=null;
            }
        }
    }
    
    /**
     * Bytes 0-2 are not read, and nMeasureMode is taken unmasked. Returns null for fewer than 15
     * elements or when the length field runs past the end.
     */
    public static SPOFile AnalyseSPOFile(Vector<Integer> SPOfile){
        if(SPOfile==null||SPOfile.isEmpty()||SPOfile.size()<15) return null;
        
        SPOFile spoFile = new SPOFile();
        // index
        int index=3;
        int temp=0;
        int temp1=0;
        temp=SPOfile.get(index++) & 0xff;
        temp1=SPOfile.get(index++) & 0xff;
        spoFile.nIndex=(temp<<8)+temp1;
        // measure mode
        spoFile.nMeasureMode= SPOfile.get(index++);
        
        int year=0;
        int month=0;
        int day=0;
        
        int h=0;
        int m=0;
        int s=0;
        
        temp=SPOfile.get(index++) & 0xff;
        temp1=SPOfile.get(index++) & 0xff;
        year=(temp<<8)+temp1;
        
        month=SPOfile.get(index++) & 0xff;
        day=SPOfile.get(index++) & 0xff;
        String MM="";
        String D="";
        if(month<10){
            MM="0"+month;
        }else{
            MM=month+"";
        }
        
        if(day<10){
            D="0"+day;
        }else{
            D=day+"";
        }
        spoFile.time=year+"-"+MM+"-"+D+" ";
        
        h=SPOfile.get(index++) & 0xff;
        m=SPOfile.get(index++) & 0xff;
        s=SPOfile.get(index++) & 0xff;
        
        String H="";
        String M="";
        String S="";
        if(h<10) H="0"+h;    else    H=h+"";
        if(m<10) M="0"+m;    else    M=m+"";
        if(s<10) S="0"+s;    else    S=s+"";
        spoFile.time+=H+":"+M+":"+S;
        
        // count
        temp=SPOfile.get(index++) & 0xff;
        temp1=SPOfile.get(index++) & 0xff;
        // count is the payload length in bytes; hasBytes checks that count/3 whole triples fit
        // after offset 15, so count 300 needs at least 315 elements.
        int count=(temp<<8)+temp1;
        if(!hasBytes(SPOfile,index,(count/3)*3)) return null;
        
        List<Integer> spo = new ArrayList<Integer>();
        List<Integer> pr = new ArrayList<Integer>();
        
        // Any remainder of count that is not a multiple of 3 is ignored.
        for(int i=0;i<(count/3);i++){
            spo.add(SPOfile.get(index++) & 0xff);
            temp=SPOfile.get(index++) & 0xff;
            temp1=SPOfile.get(index++) & 0xff;
            pr.add((temp<<8)+temp1);
        }
        
        // Only the SPO and PR keys are filled; PI stays absent from the map.
        spoFile.data.put(SPOFile.DATATYPEKEY_SPO, spo);
        spoFile.data.put(SPOFile.DATATYPEKEY_PR, pr);
        return spoFile;
    }
    
    
    
    /**
     * A six-entry table starts at offset 22, with 10 bytes per entry: byte 0 is the ID, bytes 2-3
     * are a little-endian length, and bytes 6-7 are a little-endian 1-based offset. The other
     * bytes are read and dropped, and entries 1, 4 and 5 then locate the date/time, sample and
     * settings blocks.
     */
    public static ECGFile AnalyseSCPFile(Vector<Integer> scpFile) throws Exception{
        // The table ends at offset 81; later reads are bounded by hasBytes instead of this size
        // check.
        if(scpFile==null||(scpFile.size()<9000))    return null;
        ECGFile ecgFile= new ECGFile();
        int index=22;
        // information section count
        int count=6;
        int temp=0;
        int temp1=0;

        //        ---------- section 1
        ECGFile.sectionInfo tInfo;
        // drop the sections of a previously parsed file
        ECGFile.sectionInfoList.clear();
        // get sectionInfoList
        for(int i=0;i<count;i++){
            tInfo=new ECGFile.sectionInfo();
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            tInfo.sectionID=temp;
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            tInfo.sectionLength=(temp1<<8)+temp;
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            // Example: entry bytes 6-7 of 0x10, 0x02 give sectionIndex 0x0210 = 528.
            tInfo.sectionIndex=(temp1<<8)+temp;
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            ecgFile.sectionInfoList.add(tInfo);
        }

        // date and time
        index=ecgFile.sectionInfoList.get(1).sectionIndex-1+16;
        if(!hasBytes(scpFile,index,13)) return null;
        // sampling year
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        int year=(temp1<<8)+temp;
        
        // sampling month and day
        int month=scpFile.get(index++) & 0xff;
        String MM="";
        if(month<10){
            MM="0"+month;
        }else{
            MM=month+"";
        }
        int day=scpFile.get(index++) & 0xff;
        String D="";
        if(day<10){
            D="0"+day;
        }else{
            D=day+"";
        }
        ecgFile.time=year+"-"+MM+"-"+D;
        // sampling hour
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        int h=scpFile.get(index++) & 0xff;
        String H="";
        if(h<10)    H="0"+h;    else    H=h+"";
        int m=scpFile.get(index++) & 0xff;
        String M="";
        if(m<10)    M="0"+m;    else    M=m+"";
        ecgFile.time+=" "+H+":"+M;
        int s=scpFile.get(index++) & 0xff;
        String S="";
        if(s<10)    S="0"+s;    else    S=s+"";
        ecgFile.time+=":"+S;
//        ---------- section5
        // sampling rate
        index=ecgFile.sectionInfoList.get(4).sectionIndex-1+16+2;
        if(!hasBytes(scpFile,index,6)) return null;
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        int sampleInterval=(temp1<<8)+temp;
        // get the number of ecg data
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        int pointCount=(temp1<<8)+temp;
        // pointCount counts bytes, so 9000 yields 4500 samples and an odd last byte is ignored; if
        // the samples would run past the end, the method returns null.
        if(!hasBytes(scpFile,index,(pointCount/2)*2)) return null;
        // get ecg data
        for(int i=0;i<(pointCount/2);i++){
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
            // Little-endian here, unlike the .ECG block, and masked to 12 bits: bytes 0x34, 0x12
            // give 0x234.
            ecgFile.ecgData.add((temp+(temp1<<8)) & 0xfff);
        }
//        ---------- section6
        index=ecgFile.sectionInfoList.get(5).sectionIndex-1+16;
        if(!hasBytes(scpFile,index,72)) return null;
        // averageHR
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        ecgFile.nAverageHR=(temp1<<8)+temp;
        // 8 gain
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        ecgFile.nGain=scpFile.get(index++) & 0xff;
        // 12 analysis
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        ecgFile.nAnalysis=scpFile.get(index++) & 0xff;
        // 16 measure mode
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        ecgFile.nMeasureMode=scpFile.get(index++) & 0xff;
        // 20 factory code
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        // measure index
        temp=scpFile.get(index++) & 0xff;
        temp1=scpFile.get(index++) & 0xff;
        ecgFile.nIndex=(temp1<<8)+temp;
        // 3 byte reserved
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        
        // TODO skip two section but not section 10
        for(int i=0;i<17;i++){
            temp=scpFile.get(index++) & 0xff;
            temp1=scpFile.get(index++) & 0xff;
        }
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        temp=scpFile.get(index++) & 0xff;
        ecgFile.nSmoothingMode=scpFile.get(index++) & 0xff;
        return ecgFile;
    }
    
    /**
     * True when the range [start, start+length) lies inside src, as in start 15 with length 300
     * needing 315 elements; a negative start or length gives false.
     */
    private static boolean hasBytes(Vector<Integer> src,int start,int length){
        return start>=0&&length>=0&&start+length<=src.size();
    }
}
