package com.brasalor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ConfigFile {
	private String path = "";
	private int FlagPath=0;

	public ConfigFile() {
		FlagPath=0;
	}

	public void SetPath(String Impath) {
		this.path = Impath;
		FlagPath=1;
	}
	
	
	
	// read config file by index line 
	// return: line context, null if the line does not exist or on error
	public String readFileByLines(String fileName,int index) {
		File file = new File(fileName);
		BufferedReader reader = null;
		String tempString = null;
		int line = 1;
		try {
			reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null) {
				if (index == line) {
					break;
				}
				line++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			tempString=null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		
		return tempString;
	}
	
	/*Function Description:Read device number from the second line of the config file
	* Return:  number of devices
	*/
	public int GetDeviceNum() {
		int deviceCount=0;
		String tmpstr="";
		int i=0;
		int flag=0;
		String count="";
		
		if (FlagPath==0){
			path=System.getProperty("java.home");
			path+="/FMDevice.conf";
		}
		tmpstr=readFileByLines(this.path,2);
		
		for(i=0;i<tmpstr.length();i++){
			if(tmpstr.charAt(i)=='='){
				flag=1;
			}else if((flag==1) && (tmpstr.charAt(i) != ' ') && (tmpstr.charAt(i) != '\n')){
				count+=tmpstr.charAt(i);
			}
		}
		
		deviceCount=Integer.parseInt(count);
		return deviceCount;
	}
	
	/*Function Description:Read connection number from the line after the device ip lines
	* Return:  number of connections
	*/
	public int GetConnectNum() {
		int connectCount=0;
		String tmpstr="";
		int deviceCount=0;
		int i=0;
		int flag=0;
		String count="";
		
		if (FlagPath==0){
			path=System.getProperty("java.home");
			path+="/FMDevice.conf";
		}
		deviceCount=GetDeviceNum();		
		tmpstr=readFileByLines(this.path,deviceCount+3);
		
		for(i=0;i<tmpstr.length();i++){
			if(tmpstr.charAt(i)=='='){
				flag=1;
			}else if((flag==1) && (tmpstr.charAt(i) != ' ') && (tmpstr.charAt(i) != '\n')){
				count+=tmpstr.charAt(i);
			}
		}
		
		connectCount=Integer.parseInt(count);
		return connectCount;
	}
	
	
	/*Function Description:Read ip address
	* index:index of device
	* Return:  ip address of the device
	*/
	public String ReadIPFromConfig(int index) {
		String IPStr;
		String tmpstr="";
		int i=0;
		int flag=0;
		IPStr="";
		
		if (FlagPath==0){
			path=System.getProperty("java.home");
			path+="/FMDevice.conf";
		}
		tmpstr=readFileByLines(this.path,index+3);		
		for(i=0;i<tmpstr.length();i++){
			if(tmpstr.charAt(i)=='='){
				flag=1;
			}else if((flag==1) && (tmpstr.charAt(i) != ' ') && (tmpstr.charAt(i) != '\n')){
				IPStr+=tmpstr.charAt(i);
			}
		}
		return IPStr;
	}
}
