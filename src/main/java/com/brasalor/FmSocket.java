/*
 * Manages a pool of TCP connections on port 8012 to at most five devices, with every socket,
 * stream and status kept in static GloabObject arrays shared by all instances. CreateSocketConnect
 * builds the pool once, reference-counts opens in opentime and starts the keep-alive thread, and
 * ClosetSocketConnect tears the pool down when that count returns to zero. FMInputData claims a
 * connection, sends and receives on it, then frees it, and rebuilds the device after repeated
 * failures. socketSemaphore guards the status tables (1 available, 2 busy, 0 closed), while
 * WaitSockSemaphore wakes threads waiting for a free connection.
 */
package com.brasalor;

import java.net.Socket;

public class FmSocket {
    ConfigFile confile=null;
    /**
     * One address per device. The five slots match the device dimension of GloabObject's arrays.
     */
    String [] serverIP=new String[5];
    /**
     * Set to 1 by SetSockIP so that CreateSocketConnect takes addresses and counts from memory
     * instead of the config file.
     */
    int iSockIPFlag=0;
    int deviceCount=0;
    int connectCount=0;

    public FmSocket(){
        serverIP[0]=serverIP[1]=serverIP[2]=serverIP[3]=serverIP[4]="";
        iSockIPFlag=0;
        confile = new ConfigFile();
    }
    
    /**
     * A null or empty path is ignored, which leaves ConfigFile's default of FMDevice.conf under
     * java.home.
     */
    public void SetConfigFile(String path){
    	if(path!=null && path.length()>0){
    		confile.SetPath(path);
    	}
    }

    
	/**
	 * A null argIP is reported and the method returns with no state changed. argIP must have at
	 * most five entries because serverIP has five slots, and its length becomes the device count.
	 */
	public void SetSockIP(String [] argIP,int connectcount){
    	int i=0;
    	
    	if(argIP==null)
    	{
			 try { 
	                throw new Exception("Set Server Ip is error");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			 return;
    	}
    	
    	if(connectcount>100){
    		 try { 
	                throw new Exception("Connect count exceeed 100");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
    	}
    	for(i=0;i<argIP.length;i++)
    	{
    		serverIP[i]=argIP[i];
    	}
    	iSockIPFlag=1;
    	deviceCount=argIP.length;
    	connectCount=connectcount;
    }

    /**
     * open Socket connect
     * @throws FMException
     */
    public void CreateSocketConnect() throws FMException {
        int i=0,j=0;

        // The lock serializes open and close. Only the first open builds the pool, and later opens
        // just increment opentime.
        GloabObject.socketSemaphore.acquire();
        if (!GloabObject.initflag) {
        	try {
        		if(iSockIPFlag==0){
        			deviceCount=confile.GetDeviceNum();	// device number
        		}
        		GloabObject.devCount=deviceCount;
        		for(i=0;i<deviceCount;i++){// device number
        			// A sixth device aborts the build because the shared arrays are five devices
        			// wide.
        			if(i>4){
        				throw new Exception("Device count is too much");
        			}
        			if(iSockIPFlag==0){
        				serverIP[i]=confile.ReadIPFromConfig(i); //Create socket ip
        				// Read from config line deviceCount+3 and applied to every device.
        				connectCount=confile.GetConnectNum();//Get connect num
        			}
        			//////////Create socket 
                	 for(j=0;j<connectCount;j++){ // connect number
                		 	GloabObject.FMSocket[i][j] = new Socket(serverIP[i], 8012);
                        	GloabObject.FMOutputStreams[i][j] = GloabObject.FMSocket[i][j].getOutputStream();
                     		GloabObject.FMInputStreams[i][j] = GloabObject.FMSocket[i][j].getInputStream(); //Create socket input stream
                     		GloabObject.socketStatue[i][j] = 1; // this socket is alive 
                	 }				
                	 // socnum records how many slots were opened, so the other methods scan only
                	 // those slots.
                	 GloabObject.socnum[i]=connectCount;
                	 GloabObject.DeviceStatus[i]=1;
        		}            	 
            }catch(Exception e){
            	// Undoes a partial build by closing every slot of the completed devices a<i and
            	// slots 0 to j on the failing device. Slot j can be null if its constructor threw.
            	// Example: a failure at device 1, connection 3 closes all of device 0 plus slots 0
            	// to 3 of device 1.
            	for(int a=0;a<=i && a<GloabObject.FMSocket.length;a++){
            		int n=(a<i)?GloabObject.socnum[a]:j+1;
            		for(int b=0;b<n && b<GloabObject.FMSocket[a].length;b++){
            			try {
            				if(GloabObject.FMSocket[a][b]!=null){
            					GloabObject.FMSocket[a][b].close();
            				}
            			}catch(Exception ce){
            			}
            			GloabObject.socketStatue[a][b] = 0;
            		}
            	}
            	// Released before throwing so that later open and close calls do not block.
            	GloabObject.socketSemaphore.release();
            	throw new FMException("Create Socket Connect Error");
            }
            GloabObject.initflag = true;
            Thread jump=new ThreadJump();
            jump.start();
        }
        GloabObject.opentime++; // open socket connect number
        GloabObject.socketSemaphore.release();
    }
   
	/*Function Description:Rebuild all the link to device
	   * DevIndex:index of device
	*/
	public void RepairSocket(int DevIndex){
		int i=0,j=0,ExceptionNum=0,connectCount=0;
		boolean flag=true;
	
		if(DevIndex>=deviceCount){
			 try { 
	                throw new Exception("Decvice Index is exceed Device count");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
		}
		
		// Retries until at least one connection reopens. Meanwhile DeviceStatus 0 makes
		// GetDevIndex skip this device, and releasing the lock each pass lets other threads run
		// between attempts.
		while(flag){
			GloabObject.socketSemaphore.acquire();
			i=DevIndex;
			connectCount=GloabObject.socnum[i];		
			ExceptionNum = 0;	
			for(j=0;j<connectCount;j++){
				// Skipped busy slots are not counted as failures, so a single busy slot ends the
				// retry loop.
				if(GloabObject.socketStatue[i][j] == 2){
					continue; // this socket is in use
				}
				try {
					if(GloabObject.FMSocket[i][j]!=null){
						try {
							GloabObject.FMSocket[i][j].close();
						}catch(Exception ce){
						}
					}
					GloabObject.FMSocket[i][j] = new Socket(serverIP[i], 8012);
					GloabObject.FMOutputStreams[i][j] = GloabObject.FMSocket[i][j].getOutputStream();
					GloabObject.FMInputStreams[i][j] = GloabObject.FMSocket[i][j].getInputStream(); //Create socket input stream
					GloabObject.socketStatue[i][j] = 1; // this socket is available 
				}catch(Exception e)  {
					ExceptionNum++;
				}
			}
			if(ExceptionNum==connectCount){
				GloabObject.DeviceStatus[i]=0;
				flag=true;
			}else{
				GloabObject.DeviceStatus[i]=1;
				flag=false;
			}
			GloabObject.socketSemaphore.release();
		}
	}
    
    /**
     * close socket connect
     * @throws FMException
     */
    public void ClosetSocketConnect() throws FMException {
        int i = 0,j=0;
        boolean closeError = false;

        GloabObject.socketSemaphore.acquire();
        // Only the last matching close tears the pool down.
        GloabObject.opentime--;
        if (GloabObject.opentime==0) {
        	for(i=0;i<GloabObject.devCount;i++){
        		j = 0;
                while (j < GloabObject.socnum[i]) {
                    // A failed close is remembered and the loop moves on, so every slot still gets
                    // a close attempt. Status drops to 0 only on a successful close.
                    try {
                        GloabObject.FMSocket[i][j].close();
                        GloabObject.socketStatue[i][j] = 0;
                        j++;
                    } catch (Exception e) {
                        closeError = true;
                        j++;
                    }
                }
        	}
            GloabObject.initflag = false;
        }

        GloabObject.socketSemaphore.release();
        // Thrown after the lock is released.
        if (closeError) {
            throw new FMException("Close Socket Connect Error");
        }
    }


    /**
     * find a free socket,send data, receive data
     * @param data
     * @return
     */
    public byte[] FMInputData(byte[] data) {
        byte[] res = null;
        int i=0;
        int j = 0,trycount=0;
        boolean flag=true;

        boolean flag1 = true;
        while(flag){//Find Device
            while (flag1) {
                // The claim happens under the lock. Setting status 2 reserves the slot, and if
                // GetConIndex returned a slot that is not available, the loop picks again.
                GloabObject.socketSemaphore.acquire();

                i = GetDevIndex(); //get Device Index
                
                try {
					j = GetConIndex(i); //get connection Index
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 

    			if (GloabObject.socketStatue[i][j] == 1) {
    				flag1 = false;
    				GloabObject.socketStatue[i][j] = 2;
    			}
 
                GloabObject.socketSemaphore.release();
            }
            try {
                SendData(data,i,j);
                res = RecvData(i,j);
                flag=false;
            }catch(Exception e){
            	// Failures retry on the same connection. On the 61st failure the method frees it,
            	// rebuilds the device and forces a fresh pick.
            	trycount++;
            	if(trycount>60){
            		try {
            			FreeConnect(i,j);
            		} catch (InterruptedException ie) {
            			ie.printStackTrace();
            		}
            		RepairSocket(i);
            		trycount=0;
            		flag1=true;
            	}
            }
        }
        
        try {
			// Each free also releases a WaitSockSemaphore permit for any thread blocked in
			// GetConIndex.
			FreeConnect(i,j);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} //set this connect free
        
        return res;
    }

    
    /**
     * send data to card
     * @param data
     * @param devindex
     * @param conindex
     * @throws FMException
     */
    public void SendData(byte[] data,int devindex,int conindex) throws FMException {
        try {
            GloabObject.FMOutputStreams[devindex][conindex].write(data);
            GloabObject.FMOutputStreams[devindex][conindex].flush();
        } catch (Exception e) {
            // FMInputData counts this exception as one failed attempt.
            throw new FMException("Send Data Error");
        }
    }
    
    /**
     * receive data from card
     * @return
     * @throws FMException
     */
    public byte[] RecvData(int devindex,int conindex) throws FMException {
        int num,totallen,offset;
        num=totallen=offset=0;
        byte[] ordandlen=new byte[4];
        byte[] data=new byte[GloabObject.MAXDATALEN];
        byte[] tmp=new byte[GloabObject.MAXDATALEN];
        int revnum=0;

        try {
            // The first read takes up to MAXDATALEN (32768) bytes. Replies longer than the buffer
            // make arraycopy throw, which surfaces as FMException.
            revnum = GloabObject.FMInputStreams[devindex][conindex].read(data);
            System.arraycopy(data,0,ordandlen,0,ordandlen.length);
            totallen= Util.ByteArrayToint(ordandlen);

            // An order word of 0 or 0x08000000 means the first read is returned as it is.
            if(totallen==0 || totallen==0x08000000){

            }else{
                System.arraycopy(data,4,ordandlen,0,ordandlen.length);
                totallen= Util.ByteArrayToint(ordandlen);
                // The second word is the payload length, so a complete reply is length+8 bytes.
                // Example: length 100 with a first read of 60 keeps reading until 108 bytes have
                // arrived.
                if(totallen==(revnum-8)){

                }else{
                    if(totallen>(revnum-8)) {
                        while ((totallen != (revnum - 8)) && (totallen > (revnum - 8))) {
                            num = GloabObject.FMInputStreams[devindex][conindex].read(tmp);
                            System.arraycopy(tmp, 0, data, revnum, num);
                            revnum = revnum + num;
                        }
                    }
                }
            }
            // The result is trimmed to exactly the bytes received.
            byte[] res = new byte[revnum];
            System.arraycopy(data,0,res,0,revnum);
            return res;
        }catch(Exception e){
            throw new FMException("Recavice Data Error");
        }
    }

    /**
     * Runs without socketSemaphore. Each call adds one permit to WaitSockSemaphore.
     */
    public void FreeConnect(int i,int j) throws InterruptedException{
        GloabObject.socketStatue[i][j] = 1;
        GloabObject.WaitSockSemaphore.release();
    }
    
    public void SetConnectBusy(int i,int j){
        GloabObject.socketStatue[i][j]=2;
    }

    /**
     * Draws random indices in [0, devCount) until it finds a device whose DeviceStatus is nonzero,
     * and keeps spinning while every device is down.
     */
    public int GetDevIndex(){
        int i=0;
        i=GetRandom(0,GloabObject.devCount);
        while(true){
            if(GloabObject.DeviceStatus[i]!=0){
            	break;
            }else{
                i=GetRandom(0,GloabObject.devCount);
            }
        }
        return i;
    }
    
    public int GetConIndex(int devIndex) throws InterruptedException {
        int i=0;
        int j=0;
        // Returns the first available slot found.
        for(i=0 ; i<GloabObject.socnum[devIndex];i++){
            if(GloabObject.socketStatue[devIndex][i] == 1){
                GloabObject.CicircleSchemel=1;//Circle Schemel
                return i;
            }
        }
        
        // When no slot is free it blocks until a FreeConnect permit arrives, then rescans.
        if(i==GloabObject.socnum[devIndex]){
            GloabObject.WaitForSocknum=1;
            GloabObject.WaitSockSemaphore.acquire();

            for(i=0 ; i<GloabObject.socnum[devIndex];i++){
                if(GloabObject.socketStatue[devIndex][i] == 1){
                	return i;
                }
            }
        }
        
        // If the rescan still finds nothing, a random slot is returned, and FMInputData rejects it
        // unless its status is 1.
        if(i==GloabObject.socnum[devIndex]){
	        try {
	            i=GetRandom(0,GloabObject.socnum[devIndex]);
	        }catch(Exception e){e.printStackTrace();}
        }

        return i;
    }

    public int GetRandom(int min,int max){
        int res=0;
        boolean flag=true;

        while(flag){
            // floor(random*max) lies in [0, max-1] for max > 0, for example 0 to 4 when max is 5.
            // Draws below min are discarded.
            res=(int)Math.round(Math.floor(Math.random()*max));
            if(res>=min)
                flag=false;
        }
        return res;
    }
}
