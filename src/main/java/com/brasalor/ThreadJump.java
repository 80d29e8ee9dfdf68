/*
 * Runs a background loop that writes the 4-byte order 0x02000005 on every status-1 connection
 * listed in the shared GloabObject tables. It sleeps 3 ms between passes and stops when aliveflag
 * is false after a pass or when any send throws.
 */
package com.brasalor;

public class ThreadJump extends Thread {
	 /**
	  * Used only for SendData, which reads the shared static streams.
	  */
	 FmSocket fmsock=new FmSocket(); 	
	
	 // periodically sends a keep-alive order on every available connection
	 @Override 
	public void run(){
		int i=0,j=0;
		int order=0x02000005;
			 try{
					while(true){
						for(i=0;i<GloabObject.devCount;i++){
							for(j=0;j<GloabObject.socnum[i];j++){
								if(GloabObject.socketStatue[i][j]==1){
									byte[] sendData=Convert.intToByteArray(order);
									fmsock.SendData(sendData, i,j);
								}
							}
						}
						if(GloabObject.aliveflag==false)
						{
							return;
						}
						sleep(3);
					}
				
				}catch(Exception e)
				{
					
				}
		 }


}
