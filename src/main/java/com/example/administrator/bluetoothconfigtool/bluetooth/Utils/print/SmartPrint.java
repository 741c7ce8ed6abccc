/*
 * Wraps one WifiAdmin, built in the constructor from the given Activity and Handler, and passes
 * most calls straight to it. These calls open and close Wi-Fi, scan, link, choose a network by
 * SSID, password and type, check or remove saved configurations, and read state. All of them share
 * that one instance and its state. Two helpers work on their own: checkIpForm parses dotted IPv4
 * text, and stringIsMac checks colon-separated MAC text.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.print;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

public class SmartPrint {
	
	private WifiAdmin mWifiAdmin;
	
	public SmartPrint(Activity  activity,Handler  handler ){
		this.mWifiAdmin=new WifiAdmin(activity,handler);
	           }
	
	   /**
	    * 检查IP地址的格式是否正确
	    * @param tipTemp    所输入的IP地址字符串
	    * @return  第一个字节为1时IP地址正确，否则为错误；其后四个字节为各段的值
	    */
		 public byte[] checkIpForm(String tipTemp){
		
			// Index 0 is the success flag and stays 0 unless all four parts pass. Indexes 1 to 4
			// hold the parsed parts.
			byte[] resReturn= new byte[5];
				int dotIndex;
				try
				{
					dotIndex=tipTemp.indexOf(".");
			        // Each part is the text before the next dot. A missing dot makes indexOf
			        // return -1, substring then throws, and the catch returns a failed result.
			        int part=Integer.parseInt(tipTemp.substring(0, dotIndex));
			        if (part<0 || part>255)
			        {
			        	resReturn[0] = 0;
				        return resReturn;
			        }
			        // Values from 128 to 255 are stored as negative bytes; for example, 200
			        // becomes -56. Reading one back as a number needs & 0xFF.
			        resReturn[1] = (byte) part;
			        tipTemp = tipTemp.substring(dotIndex+1);
			        dotIndex=tipTemp.indexOf(".");
			        part=Integer.parseInt(tipTemp.substring(0, dotIndex));
			        if (part<0 || part>255)
			        {
			        	resReturn[0] = 0;
				        return resReturn;
			        }
			        resReturn[2] = (byte) part;
			        tipTemp = tipTemp.substring(dotIndex+1);
			        dotIndex=tipTemp.indexOf(".");
			        part=Integer.parseInt(tipTemp.substring(0, dotIndex));
			        if (part<0 || part>255)
			        {
			        	resReturn[0] = 0;
				        return resReturn;
			        }
			        resReturn[3] = (byte) part;
			        tipTemp = tipTemp.substring(dotIndex+1);
			        part=Integer.parseInt(tipTemp);
			        if (part<0 || part>255)
			        {
			        	resReturn[0] = 0;
				        return resReturn;
			        }
			        resReturn[4] = (byte) part;
			        resReturn[0] = 1;
				} catch (Exception e)
				{
					// Any exception, such as null input or a non-numeric part, returns the flag 0
					// along with any parts already filled in.
					return resReturn;
				}
				return resReturn;
		}
		 /**
		  * 读取消息长度
		  * @return  返回长度
		  */
		 public int read_MessageLength(){
			 return this.mWifiAdmin.readMessageLength();
		 }
		 
		 
		 
		 public String DSReadStat(){
			 
			
			 return this.mWifiAdmin.ReadStat();
		 }
		  /**
		   * 打开Wifi无线网络
		   */
		 public void DSOpenWifi(){
			 
			 this.mWifiAdmin.WFOpen();
		 }
		
		 
		 /**
		  * 获取搜索WiFi网络结果
		  * @return 搜索结果字符串
		  */
		 public String DSGetScanWfResultSort(){
			 
			return this.mWifiAdmin.getScanResult();
		 }
		 
		 
		 /**
		  * 连接Wifi网络
		  * @param ssid  所要连接的网络
		  */
		 public void DSLinkWifi(String ssid){
			 
			 this.mWifiAdmin.WIFILink(ssid);
		 }
		 
		 /**
		  * 判断所连接的SSID是否存在
		  * @param SSID   所要连接的SSID名称
		  * @return 该SSID对应的WifiConfiguration
		  */
		public WifiConfiguration DSWifiIsExsits(String SSID){
		
			
			return this.mWifiAdmin.IsExsits(SSID);
		}
		
		/**
		 * 移除SSID网络到配置
		 * @param sid   所要移除的SSID名称
		 */
		public void DSremoveWfCfg(String sid){
			
			this.mWifiAdmin.removeWfCfg(sid);
		}
		
		
		
		/**
		 * 验证SSID登陆信息
		 * @return true:本机已登陆WiFi
		 */
		  public boolean checkSysWif(){
			  
			  
			  return this.mWifiAdmin.isSysCfg();
			  
		  }
		
		  /**
		   * 判断一个字符串是否是正确的MAC地址格式
		   * @param val  需要被判断的字符串
		   * @return  true为MAC地址格式
		   */
		 public  boolean stringIsMac(String  val){
			 String trueMacAddress = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
			 // matches must fit the whole string: six two-digit hex pairs joined by colons, such
			 // as 0A:1b:2C:3d:4E:5f. Dashes or a missing pair give false, and null input throws.
			 return val.matches(trueMacAddress);
		 }
		 
		
		 public boolean DSWifiState(){
			 return this.mWifiAdmin.WIFIState();
		 }
		      /**
			   * 关闭Wifi无线网络
			   */
		 public void DSCloseWifi(){
			 
			 this.mWifiAdmin.WIFIClose();
			 
		 }
		 
		 /**
		  * 关闭无线网络
		  */
		 public void DSCloseWF(){
			this.mWifiAdmin.WFClose();
			 
		 }
		 /**
		  * 对WIFI进行选择 *
		  * @param ssid:
		  *            WIFI的NAME *
		  * @param password:
		  *            WIFI的密码 *
		  * @param type:
	          *            WIFI类型 *
		  */
		 public boolean  WIFI_Choose(String ssid,String password,int type){
			
			 return this.mWifiAdmin.chooseWifi(ssid, password, type);
		 }
		 
		 public String getSsid(){
			
			 return this.mWifiAdmin.getWSSID();
		 }
		 
		 public void DisconCurrentWifi(String ssid){   
			 this.mWifiAdmin.disconnectWifi(ssid);
			
		 }
		 
		 public boolean DSIsWifiOpened(){
			 return this.mWifiAdmin.isOpened();
		 }
}
