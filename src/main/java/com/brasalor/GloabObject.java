package com.brasalor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;

public class GloabObject {
    public static int MAXDATALEN = 1024*32;		//The max data buffer
    public static int PUBKEYLEN  = 516;//(sizeof(RSARefPublicKeyBlob)-256+2) //RSA Public length
    public static int PRIKEYLEN = 1412; //sizeof(RSARefPrivateKeyBlob)-256+2;
    public static int ECCPUBKEYLEN  = 68;//(sizeof(ECCRefPublicKeyBlob)-64);  //ECC Public length
    public static int ECCPRIKEYLEN  = 36;//(sizeof(ECCRefPrivateKeyBlob)-32); //ECC Private Length
    public static int ECCSIGNLEN  = 64;//(sizeof(ECCSignatureBlob)-64); //ECC Sign length
    public static int ECCCIPHEREN  = 260;//(sizeof(ECCCipherBlob)+5-256); //ECC Cipher Blob length
    public static int ECCCURVEEN  = 196;//(sizeof(ECCCurveBlob)-192);  //ECC Curve Length
	public static int  SOCKETNUM = 100; //Default number of socket connection

    public static int[] socnum=new int[5];            
    public static int[] DeviceStatus=new int[5];  //status of device
    public static Socket[][] FMSocket=new Socket[5][SOCKETNUM];     //socket connection array
    public static int[][] socketStatue=new int[5][SOCKETNUM];   //socket connection status:1 available 0 not available 2 busy

    public static OutputStream[][] FMOutputStreams=new OutputStream[5][SOCKETNUM]; //output stream
    public static InputStream[][] FMInputStreams=new InputStream[5][SOCKETNUM];   //input stream of specific socket connect
    
    public static int devCount=0;
    
    public static boolean initflag = false;        //if the device is initialized
    public static boolean aliveflag=true;
    public static int opentime=0;
    public static FMSemaphore socketSemaphore = new FMSemaphore(1);
    public static FMSemaphore WaitSockSemaphore=new FMSemaphore(0);
    public static FMSemaphore FreeSockSemaphore=new FMSemaphore(1);
    public static FMSemaphore SM3Semaphore=new FMSemaphore(1);
    public static int CicircleSchemel=0;
    public static int WaitForSocknum=0; 


    public static final int FM_ALG_SM2_1=003;  //SM2 signature
    public static final int FM_ALG_SM2_2=004;  //SM2 exchange
    public static final int FM_ALG_SM2_3=005;  //SM2 crypto


    public static MessageDigest md;
    public static int offset=0;        //Offset
    public static int hashflag=0;        //if it is the hash operation
    
}
