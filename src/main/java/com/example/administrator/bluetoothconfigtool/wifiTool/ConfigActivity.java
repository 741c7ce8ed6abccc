/*
 * Shows the identity details of a networked module handed over by the previous screen, and drives
 * operations on that module over the LAN: pushing a WiFi SSID and password, reading its current
 * config into an editor screen, restarting it, and uploading firmware over TCP. Worker threads
 * build binary frames that share a fixed four-byte prefix, a little-endian sequence number taken
 * from indexSample in bytes 4..7, and a little-endian payload length in bytes 8..11, so a frame is
 * 20 + length bytes long. The threads never touch the UI directly. They report outcomes through
 * numeric mHandler message codes, which the main thread turns into toasts and popups (118 asks
 * whether to restart, 999 confirms a restart, 13 closes the screen). Every frame stamped with
 * indexSample then increments it, and reply checks compare the echoed number against
 * indexSample-1.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.print.SmartPrint;
import com.example.administrator.bluetoothconfigtool.wifiTool.das.CustomProgressDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigActivity extends BaseActivity {
	/**
	 * Built in onCreate with mHandler, so it can post to the same message codes. It supplies the
	 * phone's current SSID for code 20 and the sorted scan list used by chooseWF.
	 */
	SmartPrint mSmartPrint = null;
	EditText editsid;
	EditText editpas;
	/**
	 * Read from the "isNull" extra, defaulting to true. When true, the SSID/password panel opens
	 * at start and begins blinking.
	 */
	private boolean isNull;
	/**
	 * Toggled by showPass. True means the password field shows plain text.
	 */
	private boolean mbDisplayFlg=false;
	/**
	 * Module address from the "destIP" extra. conWfOK refuses to send while it is empty, and every
	 * worker thread is started with it.
	 */
	private String destIP="";
	private FrameLayout m_llParent;
	TextView TableRowname,TableRowxinghao,TableRownum,TableRowmac,TableRowver1,TableRowver2;
	Dialog mpDialog;
	/**
	 * The module's own WiFi name from the "destWf" extra. Code 20 compares it with the phone's
	 * SSID to choose a warning, and it is forwarded to the config editor screens.
	 */
	String connectedWifi="";
	/**
	 * Captured on the main thread in conWfOK just before UdpSetConfigThread starts. That thread
	 * reads them to fill the SSID field of the outgoing config.
	 */
	String wfSid="";
	String wfPas="";
	/**
	 * UDP port for reading config, setting config and restarting, and it is also forwarded to the
	 * next screens. cotrlPort is the TCP port used for firmware upload, and the "controlPort"
	 * extra can override it.
	 */
	int udpPort=20000;
	int cotrlPort=20001;
	/**
	 * Running count of bytes written during firmware upload. It appears only in log lines.
	 */
	long fileTotalLen=0;
	/**
	 * Sequence counter shared by every worker thread. A frame carries its value little-endian in
	 * bytes 4..7, and the counter is then incremented, so a reply is expected to echo
	 * indexSample-1.
	 */
	int indexSample=0;
	/**
	 * Percentage from 0 to 100, written by updateThread after each acknowledged block. Code 9
	 * reads it from here, not from the message.
	 */
	private int progress=0;
	private Dialog mDownloadDialog;
    private ProgressBar mProgress; 
	/**
	 * Set by the cancel button on the main thread and polled by updateThread before each command
	 * step and before each firmware block.
	 */
	boolean cancelUpdate = false;
	/**
	 * Sent little-endian in bytes 14..17 of TCP and restart frames. For example, 0xffff becomes ff
	 * ff and 0xff12 becomes 12 ff.
	 */
	int wifiVersion =0xffff;
	int errorCode=0xff12;
	TextView tv_guobao;
	/**
	 * Copied into bytes 18..19 of the same frames.
	 */
	byte[] resv={0x000,0x000};
	/**
	 * Command bytes placed at byte 21, one per updateThread step. The loop index runs 0..5, so
	 * 0x04, 0x15, 0x16, 0x60, 0x61 and 0x62 are sent in that order. 0x60 carries the file length
	 * and 0x61 carries the firmware data.
	 */
	byte[] actCmd={(byte) 0x04,(byte) 0x15,0x16,0x60,0x61,0x62,0x63};
	/**
	 * The SSID/password panel. While it is visible, the back, update, restart and read-config
	 * handlers do nothing.
	 */
	private LinearLayout rlWifi;
	/**
	 * Inflated once on the first firmware update and reused after that. cancel and mProgress point
	 * into it.
	 */
	private View popupWindowUpdate = null;
	private TextView cancel=null;
    private PopupWindow m_pwUpdateSelect = null;
	/**
	 * Popup listing scanned SSIDs. onCreate sizes it to two thirds of the display width and half
	 * its height.
	 */
	private PopupWindow popupWindow;
	/**
	 * 0 when the activity is created, 1 after five quick taps in setWDeviceMode. It selects the
	 * custom screen in goToCustom and is forwarded to the config editors.
	 */
	public int deviceMode;

	/**
	 * Created during activity construction on the main thread, so worker threads can post codes
	 * here and have toasts and popups run on the UI thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(ConfigActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
			} else if(msg.what==2){
				Toast.makeText(ConfigActivity.this, "发送指令失败", Toast.LENGTH_LONG).show();
			}else if(msg.what==3){
				Toast.makeText(ConfigActivity.this, "配置config失败，请确保手机与WiFi模块在同一子网下", Toast.LENGTH_LONG).show();
			} else if(msg.what==4){
				Toast.makeText(ConfigActivity.this, "校验失败", Toast.LENGTH_LONG).show();
			} else if(msg.what==5){
				Toast.makeText(ConfigActivity.this, "接收数据失败,手机和WiFi可能在不同网段", Toast.LENGTH_LONG).show();
			} else if(msg.what==6){
				// Code 6 carries its text in the "udpRcvMsg" extra; the config-set ack paths fill
				// it.
				Bundle data = msg.getData();
				String val = data.getString("udpRcvMsg");
				Toast.makeText(ConfigActivity.this, val, Toast.LENGTH_LONG).show();
			} else if(msg.what==7){
				Toast.makeText(ConfigActivity.this, "获取WiFi当前config失败，请重试...", Toast.LENGTH_LONG).show();
			} else if(msg.what==8){
				if (m_pwUpdateSelect != null) {
					m_pwUpdateSelect.dismiss();
				}
				Toast.makeText(ConfigActivity.this, "获取固件内容失败，请重试...", Toast.LENGTH_LONG).show();
			} else if(msg.what==9){
				// mProgress exists only after the update popup has been inflated. Code 9 is sent
				// only by updateThread, which starts after that inflation.
				mProgress.setProgress(progress);
			} else if(msg.what==10){
				Toast.makeText(ConfigActivity.this, "校验异常,更新失败", Toast.LENGTH_LONG).show();
			} else if(msg.what==11){
				Toast.makeText(ConfigActivity.this, "读取固件信息失败，请确认IP是否正确以及模块是否工作正常...", Toast.LENGTH_LONG).show();
			} else if(msg.what==12){
				if (m_pwUpdateSelect != null) {
					m_pwUpdateSelect.dismiss();
				}
				// The toast text is prefixed with the current sequence counter value.
				Toast.makeText(ConfigActivity.this, indexSample+"更新WiFi固件失败，请确认IP是否正确以及模块是否工作正常...", Toast.LENGTH_LONG).show();
			} else if(msg.what==13){
				Toast.makeText(ConfigActivity.this, "已发送命令，大约15秒完成重启过程", Toast.LENGTH_LONG).show();
				// Sent after the restart frame got any reply. The screen closes because the module
				// is about to go offline.
				finish();
			} else if(msg.what==14){
				Toast.makeText(ConfigActivity.this, "重启失败，wifi响应失败...", Toast.LENGTH_LONG).show();
			} else if(msg.what==15){
				// Code 15 carries the module's error bytes, as hex text, in the "errorCode" extra.
				Bundle data = msg.getData();
				String val = data.getString("errorCode");
				Toast.makeText(ConfigActivity.this, val, Toast.LENGTH_LONG).show();
			} else if (msg.what == 20) {
				String cSid = mSmartPrint.getSsid();

				// Strips the first and last character. For example, an SSID reported with
				// surrounding quotes, 7 characters long, drops to the 5 inner ones. A value
				// shorter than 2 characters is compared unchanged.
				if (cSid.length() >= 2) {
					cSid = cSid.substring(1, cSid.length() - 1);
				}

				// Code 20 means a config query got no reply. If the phone is still on the module's
				// WiFi, the warning blames the module; otherwise it says the phone joined another
				// network.
				if (cSid.equals(connectedWifi)) {
					showWaring("打印机wifi处于异常状态", "请返回首页并重启wifi模块，重试！");
				} else {
					showWaring("手机连上了其他WIFI", "请返回首页并重试！");
				}
			}  else if (msg.what == 118) {
				// Code 118 is sent when the module acknowledged a new config.
				showFind();
			} else if (msg.what == 997) {
				// Code 997 comes from the cancel button. It only closes the popup; the upload
				// thread stops on its own when it next checks cancelUpdate.
				if (m_pwUpdateSelect != null) {
					m_pwUpdateSelect.dismiss();
				}
				Toast.makeText(ConfigActivity.this, "取消固件更新...", Toast.LENGTH_LONG).show();
			} else if (msg.what == 998) {
				if (m_pwUpdateSelect != null) {
					m_pwUpdateSelect.dismiss();
				}
				Toast.makeText(ConfigActivity.this, "固件更新失败，请检查网络连接状态后重新更新...", Toast.LENGTH_LONG).show();
			} else if (msg.what == 999) {
				// Code 999 means the firmware upload finished. The progress popup closes and the
				// restart confirmation opens.
				if (m_pwUpdateSelect != null) {
					m_pwUpdateSelect.dismiss();
				}
				wifiRestart();
			}
		}
	};
	private Handler handler = new Handler();//每一秒调用一次
	/**
	 * Toggles the selected state of tv_guobao and reposts itself after one second, so it blinks
	 * until removeCallbacks stops it. onRlWifi removes it before posting it again, so only one
	 * chain runs at a time.
	 */
	Runnable guobao= new Runnable() {
		@Override
		public void run() {
			if (tv_guobao.isSelected()) {
				tv_guobao.setSelected(false);
			} else {
				tv_guobao.setSelected(true);
			}
			handler.postDelayed(this, 1000);
		}
	};
	/**
	 * Popup shared by showFind and wifiRestart. Each of them rewrites its texts and click
	 * listeners before showing it.
	 */
	private View popupWindowWifi = null;
	private TextView text1= null;
	private TextView text2= null;
	private Button popupContinue = null;
	private Button popupFinish = null;
	private PopupWindow m_pwWifiSelect = null;

	/**
	 * A second popup used by showWaring, so a warning does not overwrite the texts or listeners of
	 * the first one.
	 */
	private View popupWindowWifi2 = null;
	private TextView text3= null;
	private TextView text4= null;
	private Button popupContinue2 = null;
	private Button popupFinish2 = null;
	private PopupWindow m_pwWifiSelect2 = null;
	/**
	 * Counts taps in setWDeviceMode. A timer resets it 2 seconds after each tap.
	 */
	int tapCount = 0;
	/**
	 * Request code for the location settings screen. onActivityResult repeats the location check
	 * when that screen returns.
	 */
	private  int GPS_REQUEST_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_config);
		deviceMode =0;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏

		StatusBarUtil.setRootViewFitsSystemWindows(this, false);

		editsid=findViewById(R.id.userssidin);
        editpas=findViewById(R.id.password);
        tv_guobao=findViewById(R.id.tv_guobao);
		m_llParent = findViewById(R.id.confglay);
		TableRowname=findViewById(R.id.TableRowname);
        TableRowxinghao=findViewById(R.id.TableRowxinghao);
        TableRownum=findViewById(R.id.TableRownum);
        TableRowmac=findViewById(R.id.TableRowmac);
        TableRowver1=findViewById(R.id.TableRowver1);
        TableRowver2=findViewById(R.id.TableRowver2);
		rlWifi = findViewById(R.id.ll_wifiLogin);
		
		// Shares mHandler, so SmartPrint can raise the same message codes.
		mSmartPrint = new SmartPrint(this, mHandler);
		Intent intent=getIntent();
		destIP=intent.getStringExtra("destIP");
		String destWFInfo=intent.getStringExtra("destwifiInfo");
		String devType=intent.getStringExtra("strdevtype");
		connectedWifi=intent.getStringExtra("destWf");
		isNull=intent.getBooleanExtra("isNull",true);
		// Falls back to 20001 when the caller sent no "controlPort".
		cotrlPort=intent.getIntExtra("controlPort",20001);

		LogData.mylog("目标IP："+destIP+";固件信息："+destWFInfo+";类型："+devType);
		// The info string needs at least seven ";;"-separated fields, because indices 1, 2, 3, 5
		// and 6 are read. Fewer fields throw here.
		String firstInfo[]=destWFInfo.split(";;");
		TableRowxinghao.setText(devType);
		TableRownum.setText(firstInfo[1].toUpperCase());
		// Drops the last character of the two version fields, so each must be at least one
		// character long.
		TableRowver2.setText(firstInfo[2].substring(0,(firstInfo[2].length()-1)));
		TableRowver1.setText(firstInfo[3].substring(0,(firstInfo[3].length()-1)));
		TableRowname.setText(firstInfo[6]);
		// Colons are inserted from the highest index downward, so each earlier index still points
		// into unchanged text. For example, AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF. Fewer than 10
		// characters throws.
		StringBuilder sb = new StringBuilder(firstInfo[5]);
		sb.insert(10, ":").insert(8, ":").insert(6, ":").insert(4, ":")
				.insert(2, ":");
		TableRowmac.setText(sb.toString());
		isNullSSID();

		// On a 1080x1920 display this gives a 720x960 list popup. Focusable plus outside-touchable
		// lets a tap outside dismiss it.
		popupWindow = new PopupWindow(this);
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth()*2/3);
		popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight()/2);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	@Override
	protected void onDestroy() {
		// Stops the blink chain so the runnable no longer runs against a destroyed view.
		handler.removeCallbacks(guobao);
		super.onDestroy();
	}
	/**
	 * Opens the panel and starts the blink one second later, when the caller reported no SSID.
	 */
	public void isNullSSID() {
		if(isNull) {
			rlWifi.setVisibility(View.VISIBLE);
			handler.postDelayed(guobao, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 140) {
			if (resultCode == 40) {
				String firmwarePath=data.getExtras().getString("path");
				// Clears state left by an earlier run so a new upload starts at 0% and is not
				// cancelled at once.
				cancelUpdate = false;
				progress = 0;
				// Inflated on the first update only. Later updates reuse the same view, progress
				// bar and popup.
				if (popupWindowUpdate == null) {
					popupWindowUpdate = LayoutInflater.from(this).inflate(R.layout.dialog_update_gj, null);
					this.cancel = popupWindowUpdate.findViewById(R.id.qx);
					this.mProgress = popupWindowUpdate.findViewById(R.id.update_progress_test);
				}

				if (m_pwUpdateSelect == null) {
					m_pwUpdateSelect = new PopupWindow(popupWindowUpdate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}

				// The cancel button posts 997 to close the popup and raises cancelUpdate.
				// updateThread then sends the cancel frames at its next check.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.sendEmptyMessage(997);
						cancelUpdate = true;
					}
				});

				m_pwUpdateSelect.setFocusable(true);
				m_pwUpdateSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);

				new updateThread(destIP,cotrlPort,firmwarePath).start();
			}
		}  else if (requestCode == 222 && resultCode == 888) {
			finish();
		} else if (requestCode == GPS_REQUEST_CODE) {
			// Coming back from location settings checks again. The SSID list opens only if GPS is
			// now enabled; otherwise the prompt shows again.
			openGPSSettings();
		}
	}

	public void cfgsetactivityBack(View v){
		// Back is ignored while the SSID panel is open; onGuanbi has to close it first.
		if (rlWifi.getVisibility() != View.VISIBLE){
			finish();
		}
	}
	
	/**
	 * Swaps the field between plain and masked text and updates the eye icon to match.
	 */
	public void showPass(View v){
		mbDisplayFlg=!mbDisplayFlg;
		   if(mbDisplayFlg){
			   editpas.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			   v.setBackgroundDrawable(getResources().getDrawable(R.drawable.w_password_open));
		   }else{
			   editpas.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码   	 
			   v.setBackgroundDrawable(getResources().getDrawable(R.drawable.w_password_close));
		   }  
		   editpas.postInvalidate();
	}

	/**
	 * Removing the callback before posting keeps a second tap from starting a parallel blink
	 * chain.
	 */
	public void onRlWifi(View v) {
		rlWifi.setVisibility(View.VISIBLE);
		handler.removeCallbacks(guobao);
		handler.postDelayed(guobao,1000);
	}

	/**
	 * Hides the panel and stops the blink without sending anything.
	 */
	public void onGuanbi(View v) {
		rlWifi.setVisibility(View.GONE);
		handler.removeCallbacks(guobao);
	}

	public void conWfOK(View v) {
		handler.removeCallbacks(guobao);
		// The panel is hidden before validation, so it stays closed even when the input is
		// rejected.
		rlWifi.setVisibility(View.GONE);
		try {
			wfSid = editsid.getText().toString();
			wfPas = editpas.getText().toString();
			// Accepts an SSID of 1..32 UTF-8 bytes. The password must be empty, or 8..64
			// characters that each encode to a single byte: "密码12345678" is rejected because its
			// byte count exceeds its length. An empty destIP is also rejected.
			if(destIP.equals("") || wfSid.equals("") || wfSid.getBytes("UTF-8").length > 32 || (!wfPas.equals("") && wfPas.length() < wfPas.getBytes().length) || (!wfPas.equals("") && wfPas.length() < 8) || wfPas.length() > 64){
				Toast.makeText(ConfigActivity.this,"请输入正确的WIFI名/密码",Toast.LENGTH_LONG).show();
			}else{
				//配网验证wifi的信道（2.4G还是5G,5G不支持配网）
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				boolean is5G = false;

				int intfrequency =0;
				// Uses the latest scan results and takes the first entry whose SSID matches. A
				// frequency between 2401 and 2499 MHz counts as 2.4 GHz (2437 passes), anything
				// else as 5 GHz (5180 is refused). If no entry matches, the config is sent anyway.
				List<ScanResult> scanResults = wifiManager.getScanResults();
				for (ScanResult scanResult : scanResults) {
					if (scanResult.SSID.equals(wfSid)) {
						intfrequency = scanResult.frequency;
						if (intfrequency > 2400 && intfrequency < 2500) {
							is5G = false;
						} else {
							is5G = true;
						}
						System.out.println("frequency=" + intfrequency);
						break;
					}
				}

				if (is5G) {
					System.out.println("5G wifi");
					showWaring("当前wifi是5G频道的wifi", "暂不受支持！请选择2.4G的wifi进行配网。");
				} else {
					// Runs on the worker thread. It reads wfSid and wfPas, which were captured
					// just above.
					new UdpSetConfigThread(destIP,udpPort).start();
				}
			}
		} catch (Exception e) {
			LogData.mylog("真悲剧，一点按钮就出错了:" + e.toString());
		}
	}

	public void conclear(View v){
		editsid.setText("");
		editpas.setText("");
	}

	public void chooseWF(View v){
		// Goes through the GPS check first. The SSID list opens only after checkGPSIsOpen returns
		// true.
		openGPSSettings();
	}

	public void chooseWF() {
		// The sorted scan list arrives as one string joined by "#;#". A null or empty string shows
		// the "no WiFi found" toast instead.
		String wfSsid=mSmartPrint.DSGetScanWfResultSort();
		final String[] wfssd;
		if (wfSsid != null && !"".equals(wfSsid)) {
			wfssd = wfSsid.split("#;#");
			LinearLayout layout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.w_dialog,null);
			ListView listView=layout.findViewById(R.id.lv_dialog);
			ArrayAdapter adapter=new ArrayAdapter(this,R.layout.w_text,R.id.tv_text,wfssd);
			listView.setAdapter(adapter);
			popupWindow.setContentView(layout);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			// Choosing an entry only fills the SSID field and may warn about 5 GHz. Sending still
			// waits for conWfOK.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					editsid.setText(wfssd[position]);
					popupWindow.dismiss();
					//配网验证wifi的信道（2.4G还是5G,5G不支持配网）
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					boolean is5G = false;

					int intfrequency =0;
					List<ScanResult> scanResults = wifiManager.getScanResults();
					for (ScanResult scanResult : scanResults) {
						// Same band rule as in conWfOK. The first scan result with this SSID
						// decides, and a frequency outside 2401..2499 MHz triggers the warning.
						if (scanResult.SSID.equals(wfssd[position])) {
							intfrequency = scanResult.frequency;
							if (intfrequency > 2400 && intfrequency < 2500) {
								is5G = false;
							} else {
								is5G = true;
							}
							System.out.println("frequency=" + intfrequency);
							break;
						}
					}

					if (is5G) {
						System.out.println("5G wifi");
						showWaring("当前wifi是5G频道的wifi", "暂不受支持！请选择2.4G的wifi进行配网。");
					}
				}
			});
		}else{
			Toast.makeText(this,"没有搜索到wifi",Toast.LENGTH_SHORT).show();
		}
		
	}

	public void updatawfVersion(View v){
		if (rlWifi.getVisibility() != View.VISIBLE) {
			// The firmware file has to be picked from external storage, so an unmounted card stops
			// the flow before MotActivity opens.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent();
				intent.setClass(ConfigActivity.this, MotActivity.class);
				startActivityForResult(intent, 140);
			} else {
				Toast.makeText(this, "No sdcard or no permissions", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike the other module actions, this ignores the panel's visibility. It passes the UDP port
	 * and the current deviceMode to the custom screen.
	 */
	public void goToCustom(View v) {
		Intent intent = new Intent();
		intent.putExtra("wIp", destIP);
		intent.putExtra("wPort", udpPort);
		intent.putExtra("deviceMode", deviceMode);
		// Mode 0 opens the user screen and mode 1 the developer screen.
		if (deviceMode == 0) {
			intent.setClass(this, WifiCustomUserActivity.class);
		} else if (deviceMode == 1) {
			intent.setClass(this, WifiCustomDeveloperActivity.class);
		}
		startActivity(intent);
	}

	public void goToRestart(View v) {
		if (rlWifi.getVisibility() != View.VISIBLE) {
			// Only shows the confirmation popup. The restart frame is sent when its button is
			// pressed.
			wifiRestart();
		}
	}

	public void setConfig(View v){
		if (rlWifi.getVisibility() != View.VISIBLE) {
			// A modal "processing" dialog that cannot be cancelled. UdpReadThread dismisses it on
			// each of its return paths.
			mpDialog = CustomProgressDialog.createLoadingDialog(this, "处理中");
			mpDialog.setCancelable(false);
			mpDialog.setCanceledOnTouchOutside(false);
			mpDialog.show();
			new UdpReadThread(destIP, udpPort).start();
		}
	}

    /**
     * Shown on code 118 once the module has accepted a new config. The tvFinish button becomes
     * "continue editing" and tvRestart becomes "restart now".
     */
    private void showFind() {
        if (popupWindowWifi == null) {
			popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
			this.text1 = popupWindowWifi.findViewById(R.id.tv_text1);
			this.text2 = popupWindowWifi.findViewById(R.id.tv_text2);
			this.popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
			this.popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
		}

		if (m_pwWifiSelect == null) {
			m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		text1.setText("配置已经完成");
		text2.setText("重启wifi后即可生效");
		popupContinue.setText("继续修改");
		popupFinish.setText("立即重启");

		// Listeners are reassigned on every call because wifiRestart installs different ones on
		// the same two buttons.
		popupFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the restart thread starts. The thread's outcome arrives
				// later as code 13 or 14.
				m_pwWifiSelect.dismiss();
				new restartWifiThread(destIP,udpPort).start();
			}
		});

		popupContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pwWifiSelect.dismiss();
			}
		});

		m_pwWifiSelect.setFocusable(true);
		m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);

    }

    /**
     * Confirmation before restarting, reached from the restart button or from code 999 after a
     * firmware upload.
     */
    private void wifiRestart() {
		if (popupWindowWifi == null) {
			popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
			this.text1 = popupWindowWifi.findViewById(R.id.tv_text1);
			this.text2 = popupWindowWifi.findViewById(R.id.tv_text2);
			this.popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
			this.popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
		}

		if (m_pwWifiSelect == null) {
			m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		text1.setText("即将重启WIFI");
		text2.setText("是否确定？");
		popupContinue.setText("取消");
		popupFinish.setText("立即重启");

		popupContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pwWifiSelect.dismiss();
			}
		});

		// This button starts the restart but does not close the popup. On success, code 13
		// finishes the activity; on failure, code 14 shows a toast and the popup stays open.
		popupFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new restartWifiThread(destIP,udpPort).start();
			}
		});

		m_pwWifiSelect.setFocusable(true);
		m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Single-button warning. The second button is hidden and the first one just dismisses the
	 * popup.
	 */
	private void showWaring(String textOne,String textTwo) {
		if (popupWindowWifi2 == null) {
			popupWindowWifi2 = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
			this.text3 = popupWindowWifi2.findViewById(R.id.tv_text1);
			this.text4 = popupWindowWifi2.findViewById(R.id.tv_text2);
			this.popupContinue2 = popupWindowWifi2.findViewById(R.id.tvFinish);
			this.popupFinish2 = popupWindowWifi2.findViewById(R.id.tvRestart);
		}

		if (m_pwWifiSelect2 == null) {
			m_pwWifiSelect2 = new PopupWindow(popupWindowWifi2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		text3.setText(textOne);
		text4.setText(textTwo);
		popupContinue2.setText("确定");
		popupFinish2.setVisibility(View.GONE);

		popupContinue2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pwWifiSelect2.dismiss();
			}
		});
		m_pwWifiSelect2.setFocusable(true);
		m_pwWifiSelect2.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}

    /**
     * Uploads firmware over TCP. It reads the whole file into memory and connects with a 5 s
     * connect timeout and 25 s per-read timeout. It first saves the module's current config, then
     * walks actCmd steps 0..5. After the 0x62 step it sends an exit frame and writes the saved
     * config back. A failed check or a cancel stops the walk, and any exception ends it with code
     * 12.
     */
    class updateThread extends Thread{
    	String uIp;
		int uPort;
	    String upPath;
	    updateThread(String uIp,int uPort,String upPath){
	    	this.uIp=uIp;
	    	this.uPort=uPort;
	    	this.upPath=upPath;
	    }
		public void run()
		{
	        OutputStream ops=null;
	        InputStream is=null;
	        Socket socket = null;
	        try {
				File file = new File(upPath);
				// The whole file is loaded at once. Its length is cast to int, so the file must
				// stay under 2 GB.
				byte[] data = new byte[(int) file.length()];  
		        try {  
		            DataInputStream dis=new DataInputStream(new FileInputStream(file));  
		            dis.readFully(data);  
		            dis.close();  
		        } catch (Exception e) {  
		            mHandler.sendEmptyMessage(8);
		            return;  
		        }
		        // 279 bytes is the 24-byte command header plus one 255-byte firmware block. bRead
		        // holds 280 bytes, so readReply accepts replies with a payload of at most 260
		        // bytes.
		        byte[] bSendPerTime=new byte[279];
		        int index=0;
		        byte[] bRead= new byte[280];
	        	socket = new Socket();
	        	socket.setSendBufferSize(2000);
	        	socket.setReceiveBufferSize(2000);
	        	socket.connect(new InetSocketAddress(uIp, uPort), 5000);        	
	    	    socket.setSoTimeout( 25000 );
	    	    ops = socket.getOutputStream();
	    	    is=socket.getInputStream();
	    	    int nRcv = 0;
		    	int k=0;
		    	StringBuilder sb=new StringBuilder();
		    	LogData.mylog("开始向WiFi发送指令");
	        	// Config query with length field 4, so the frame is 20 + 4 = 24 bytes. It uses the
	        	// same 0x17 command byte as the UDP config query.
	        	byte[] bConfByte = new byte[24];
	        	bConfByte[0] = (byte) 0x40;
	        	bConfByte[1] = (byte) 0x41;
	        	bConfByte[2] = (byte) 0x2f;
	        	bConfByte[3] = (byte) 0x3f;
	        	bConfByte[4] = (byte) (indexSample & 0xff);
	        	bConfByte[5] = (byte) ((indexSample >> 8) & 0xff);
	        	bConfByte[6] = (byte) ((indexSample >> 16) & 0xff);
	        	bConfByte[7] = (byte) ((indexSample >> 24) & 0xff);
	        	bConfByte[8] = (byte) 0x04;
	        	bConfByte[9] = 0x00;
	        	bConfByte[10] = 0x00;
	        	bConfByte[11] = 0x00;
	        	bConfByte[12] = (byte) 0x05;
	        	bConfByte[13] = (byte) 0x00;
	        	bConfByte[14] = (byte) (wifiVersion & 0xff);
	        	bConfByte[15] = (byte) ((wifiVersion >> 8) & 0xff);
	        	bConfByte[16] = (byte) (errorCode & 0xff);
	        	bConfByte[17] = (byte) ((errorCode >> 8) & 0xff);
	        	bConfByte[18]=resv[0];
	        	bConfByte[19]=resv[1];
	        	bConfByte[20] = (byte) 0x10;
	        	bConfByte[21] = (byte) 0x17;
	        	bConfByte[22] = 0x00;
	        	bConfByte[23] = 0x00;
	        	
	        	LogData.mylog("消息序列号："+indexSample);
	        	sb.append("获取当前config，发送指令为：");
	        	for(k=0;k<bConfByte.length;k++)
	        	{
	        		sb.append(Integer.toHexString(bConfByte[k]& 0xff)+" ");
	        	}
	        	LogData.mylog(sb.toString());
	    		indexSample++;
				ops.write(bConfByte);	
				LogData.mylog("发送完成，等待WiFi响应");
					
				nRcv=readReply(is,bRead);
				sb.delete(0, sb.length());
				sb.append("得到WiFi响应:");				
				for(k=0;k<nRcv;k++)
	        	{
					sb.append(Integer.toHexString(bRead[k] & 0xff)+" ");
	        	}
				LogData.mylog(sb.toString());
				
				// The saved reply gets two bytes inserted after its 24-byte header. Bytes 24..25
				// stay zero and the rest shifts up by two, the same layout UdpSetConfigThread
				// builds before sending a config.
				byte[] cCofig=new byte[nRcv+2];
				System.arraycopy(bRead, 0, cCofig, 0, 24);
				System.arraycopy(bRead, 24, cCofig, 26, nRcv-24);
				
				// The header is adjusted for the two extra bytes. The low length byte and byte 22
				// each grow by 2, and byte 21 becomes 0x18. Byte 23 is kept as received.
				cCofig[8]+=2;
				cCofig[21]=0x18;
				cCofig[22]+=2;
				
				// the last command (0x63) is only sent when the user cancels
				for(int j=0;j<6;j++)
				{
					// Checked before each step, so a cancel is acted on at the next step boundary.
					// After a cancel inside the 0x61 block loop, the next step comes here.
					if(cancelUpdate)
					{
						LogData.mylog("用户取消更新");
				    	byte[] bCommandByte = new byte[24];
				    	bCommandByte[0] = (byte) 0x40;
				    	bCommandByte[1] = (byte) 0x41;
				    	bCommandByte[2] = (byte) 0x2f;
				    	bCommandByte[3] = (byte) 0x3f;
				    	bCommandByte[4] = (byte) (indexSample & 0xff);
				    	bCommandByte[5] = (byte) ((indexSample >> 8) & 0xff);
				    	bCommandByte[6] = (byte) ((indexSample >> 16) & 0xff);
				    	bCommandByte[7] = (byte) ((indexSample >> 24) & 0xff);
				    	bCommandByte[8] = (byte) 0x04;
				    	bCommandByte[9] = 0x00;
				    	bCommandByte[10] = 0x00;
				    	bCommandByte[11] = 0x00;
				    	bCommandByte[12] = (byte) 0x05;
				    	bCommandByte[13] = (byte) 0x00;
				    	bCommandByte[14] = (byte) (wifiVersion & 0xff);
				    	bCommandByte[15] = (byte) ((wifiVersion >> 8) & 0xff);
				    	bCommandByte[16] = (byte) (errorCode & 0xff);
				    	bCommandByte[17] = (byte) ((errorCode >> 8) & 0xff);
				    	bCommandByte[18]=resv[0];
				    	bCommandByte[19]=resv[1];
				    	bCommandByte[20] = (byte) 0x10;
				    	bCommandByte[21] = actCmd[6];
				    	bCommandByte[22] = 0x00;
				    	bCommandByte[23] = 0x00;

				    	LogData.mylog("消息序列号："+indexSample);
				    	sb.append("发送指令为：");
				    	for(k=0;k<bCommandByte.length;k++)
				    	{
				    		sb.append(Integer.toHexString(bCommandByte[k]& 0xff)+" ");
				    	}
				    	LogData.mylog(sb.toString());
						indexSample++;
						ops.write(bCommandByte);	
						LogData.mylog("发送完成，等待WiFi响应");
							
						nRcv=readReply(is,bRead);
						sb.delete(0, sb.length());
						sb.append("得到WiFi响应:");				
						for(k=0;k<nRcv;k++)
			        	{
							sb.append(Integer.toHexString(bRead[k] & 0xff)+" ");
			        	}
						LogData.mylog(sb.toString());

						// A fixed 25-byte frame, 20 plus a length of 5. It carries the same
						// command byte 0x16 and trailing 01 01 01 as the exit frame built after
						// 0x62, but with fixed sequence bytes instead of indexSample.
						ops.write(new byte[]{0x40, 0x41, 0x2f, 0x3f, 0x01, 0x02, 0x03, 0x04, 0x05, 0x00, 0x00, 0x00,0x05, 0x00,  0x0b, 0x16, 0x21, 0x2c, 0x37, 0x42, 0x10, 0x16, 0x01, 0x01, 0x01});
						LogData.mylog("发送退出更新模式完成，等待WiFi响应");
						nRcv=readReply(is,bRead);
						sb.delete(0, sb.length());
						sb.append("得到WiFi响应:");
						for(k=0;k<nRcv;k++)
						{
							sb.append(Integer.toHexString(bRead[k] & 0xff)+" ");
						}
						LogData.mylog(sb.toString());

						// After a cancel the loop ends and the socket closes normally. No further
						// handler code is sent beyond the 997 raised by the button.
						break;
					}

					byte[] bCommandByte = new byte[24];
					bCommandByte[0] = (byte) 0x40;
					bCommandByte[1] = (byte) 0x41;
					bCommandByte[2] = (byte) 0x2f;
					bCommandByte[3] = (byte) 0x3f;
					bCommandByte[4] = (byte) (indexSample & 0xff);
					bCommandByte[5] = (byte) ((indexSample >> 8) & 0xff);
					bCommandByte[6] = (byte) ((indexSample >> 16) & 0xff);
					bCommandByte[7] = (byte) ((indexSample >> 24) & 0xff);
					bCommandByte[8] = (byte) 0x04;
					bCommandByte[9] = 0x00;
					bCommandByte[10] = 0x00;
					bCommandByte[11] = 0x00;
					bCommandByte[12] = (byte) 0x05;
					bCommandByte[13] = (byte) 0x00;
					bCommandByte[14] = (byte) (wifiVersion & 0xff);
					bCommandByte[15] = (byte) ((wifiVersion >> 8) & 0xff);
					bCommandByte[16] = (byte) (errorCode & 0xff);
					bCommandByte[17] = (byte) ((errorCode >> 8) & 0xff);
					bCommandByte[18]=resv[0];
					bCommandByte[19]=resv[1];
					bCommandByte[20] = (byte) 0x10;
					bCommandByte[21] = actCmd[j];
					bCommandByte[22] = 0x00;
					bCommandByte[23] = 0x00;

					// Data step. It repeats block frames until the file is sent or cancelled, and
					// each block has to be acknowledged before the next one goes out.
					if(actCmd[j]==(byte) 0x61)
					{
						// send the firmware in blocks of at most 255 bytes, each one acknowledged by the module
						while(!cancelUpdate && index<data.length)
						{
							// The length field counts the four header bytes 20..23 plus the
							// payload. A full block gives 4 + 255 = 259 = 0x0103, which is why
							// bytes 8..9 below are 03 01 and byte 22 is 0xff.
							int dataLen=4;
							int sum=0;
							// Strictly greater, so the final block is sent through the remainder
							// branch even when it holds exactly 255 bytes. For example, a 510-byte
							// file goes as one full block and then a 255-byte final block.
							if(data.length-index>255)
							{
								System.arraycopy(data, index, bSendPerTime, 24, 255);
								index+=255;
								for(int k1=0;k1<255;k1++)
								{
									// Byte 23 gets the low byte of the plain sum of the payload
									// bytes. A block summing to 0x1234 carries 0x34.
									sum+=bSendPerTime[k1+24]&0xff;
								}
								bCommandByte[4] = (byte) (indexSample & 0xff);
								bCommandByte[5] = (byte) ((indexSample >> 8) & 0xff);
								bCommandByte[6] = (byte) ((indexSample >> 16) & 0xff);
								bCommandByte[7] = (byte) ((indexSample >> 24) & 0xff);
								bCommandByte[8] = (byte) 0x03;
								bCommandByte[9] = (byte) 0x01;
								bCommandByte[10] = 0x00;
								bCommandByte[11] = 0x00;
								bCommandByte[22] = (byte) 0xff;
								bCommandByte[23] = (byte) (sum & 0xff);
								LogData.mylog("消息序列号："+indexSample);
								sb.delete(0, sb.length());
								sb.append("发送指令为:");
								for(k=0;k<bCommandByte.length;k++)
								{
									sb.append(Integer.toHexString(bCommandByte[k]& 0xff)+" ");
								}
								LogData.mylog(sb.toString());
								indexSample++;
								System.arraycopy(bCommandByte, 0, bSendPerTime, 0, 24);
								ops.write(bSendPerTime);
								fileTotalLen+=bSendPerTime.length;
								LogData.mylog("发送完成，已发送长度："+fileTotalLen);
								nRcv=readReply(is,bRead);
								sb.delete(0, sb.length());
								sb.append("得到WiFi响应:");
								for(k=0;k<nRcv;k++)
								{
									sb.append(Integer.toHexString(bRead[k] & 0xff)+" ");
								}
								LogData.mylog(sb.toString());
							}
							else
							{
								// Final block. With a 1000-byte file, three full blocks cover 765
								// bytes, so the remainder is 235 and dataLen is 239. The frame is
								// dataLen + 20 = 259 bytes, and byte 22 is 235.
								System.arraycopy(data, index, bSendPerTime, 24, data.length-index);
								LogData.mylog("文件总大小="+data.length+",余数="+(data.length-index));
								dataLen+=data.length-index;
								for(int k1=0;k1<dataLen-4;k1++)
								{
									sum+=bSendPerTime[k1+24]&0xff;
								}
								index=data.length;
								bCommandByte[4] = (byte) (indexSample & 0xff);
								bCommandByte[5] = (byte) ((indexSample >> 8) & 0xff);
								bCommandByte[6] = (byte) ((indexSample >> 16) & 0xff);
								bCommandByte[7] = (byte) ((indexSample >> 24) & 0xff);
								bCommandByte[8] = (byte) (dataLen & 0xff);
								bCommandByte[9] = (byte) ((dataLen >> 8) & 0xff);
								bCommandByte[10] = (byte) ((dataLen >> 16) & 0xff);
								bCommandByte[11] = (byte) ((dataLen >> 24) & 0xff);
								bCommandByte[22] = (byte) ((dataLen - 4) & 0xff);
								bCommandByte[23] = (byte) (sum & 0xff);
								LogData.mylog("消息序列号："+indexSample);
								sb.delete(0, sb.length());
								sb.append("发送指令为:");
								for(k=0;k<bCommandByte.length;k++)
								{
									sb.append(Integer.toHexString(bCommandByte[k]& 0xff)+" ");
								}
								LogData.mylog(sb.toString());
								indexSample++;
								System.arraycopy(bCommandByte, 0, bSendPerTime, 0, 24);
								// Writes only the filled prefix, so bytes left in the buffer from
								// the previous block are not sent.
								ops.write(bSendPerTime, 0, dataLen+20);
								fileTotalLen+=dataLen-4;
								LogData.mylog("发送完成，已发送长度："+fileTotalLen);
								nRcv=readReply(is,bRead);
								sb.delete(0, sb.length());
								sb.append("得到WiFi响应:");
								for(k=0;k<nRcv;k++)
								{
									sb.append(Integer.toHexString(bRead[k] & 0xff)+" ");
								}
								LogData.mylog(sb.toString());
							}
							// An acknowledgement is exactly 24 bytes with byte 23 zero. Progress
							// is then computed from bytes sent. For example, 765 of 1000 gives
							// 76%.
							if(nRcv==24 && (bRead[23] & 0xff) == 0)
							{
								progress=index*100/data.length;
								mHandler.sendEmptyMessage(9);
								continue;
							}
							// Any other reply reports its bytes 21 and 23 as hex, closes the popup
							// with 998, and abandons all remaining steps.
							Message msg = mHandler.obtainMessage(15);
							Bundle bundle = new Bundle();
							bundle.putString("errorCode", "更新失败,错误码:" + Integer.toHexString(bRead[21] & 0xff) + "-" + Integer.toHexString(bRead[23] & 0xff));
							msg.setData(bundle);
							mHandler.sendMessage(msg);

							mHandler.sendEmptyMessage(998);
							ops.flush();
							ops.close();
							is.close();
							socket.close();
							return;
						}
					}
					else if(actCmd[j]==(byte) 0x60)
					{
						int k1 = 0;
						int fLen = data.length;
				    	byte[] bConf = new byte[28];
				    	bConf[0] = (byte) 0x40;
				    	bConf[1] = (byte) 0x41;
				    	bConf[2] = (byte) 0x2f;
				    	bConf[3] = (byte) 0x3f;
				    	bConf[4] = (byte) (indexSample & 0xff);
				    	bConf[5] = (byte) ((indexSample >> 8) & 0xff);
				    	bConf[6] = (byte) ((indexSample >> 16) & 0xff);
				    	bConf[7] = (byte) ((indexSample >> 24) & 0xff);
				    	bConf[8] = (byte) 0x08;
				    	bConf[9] = 0x00;
				    	bConf[10] = 0x00;
				    	bConf[11] = 0x00;
				    	bConf[12] = (byte) 0x05;
				    	bConf[13] = (byte) 0x00;
				    	bConf[14] = (byte) (wifiVersion & 0xff);
				    	bConf[15] = (byte) ((wifiVersion >> 8) & 0xff);
				    	bConf[16] = (byte) (errorCode & 0xff);
				    	bConf[17] = (byte) ((errorCode >> 8) & 0xff);
				    	bConf[18]=resv[0];
				    	bConf[19]=resv[1];
				    	bConf[20] = (byte) 0x10;
				    	bConf[21] = actCmd[j];
				    	bConf[22] = 0x04;
				    	bConf[23] = (byte) ((fLen>>24&0xff) + ((fLen>>16)&0xff)
				    			+((fLen>>8)&0xff) + (fLen&0xff));
				    	bConf[24] = (byte) ((fLen>>24)&0xff);
				    	bConf[25] = (byte) ((fLen>>16)&0xff);
				    	bConf[26] = (byte) ((fLen>>8)&0xff);
				    	bConf[27] = (byte) (fLen&0xff);
				    	
				    	LogData.mylog("消息序列号："+indexSample);
				    	sb.delete(0, sb.length());
				    	sb.append("发送指令为:");
				    	
				    	for(k1=0;k1<bConf.length;k1++)
				    	{
				    		sb.append(Integer.toHexString(bConf[k1]& 0xff)+" ");
				    	}
				    	LogData.mylog(sb.toString());
						indexSample++;
						ops.write(bConf);	
						LogData.mylog("发送完成，等待WiFi响应");
							
						nRcv=readReply(is,bRead);
						sb.delete(0, sb.length());
						sb.append("得到WiFi响应:");				
						for(k1=0;k1<nRcv;k1++)
			        	{
							sb.append(Integer.toHexString(bRead[k1] & 0xff)+" ");
			        	}
						LogData.mylog(sb.toString());
						// Same acknowledgement rule as for data blocks. A mismatch ends the upload
						// with code 15 followed by 998.
						if(nRcv!=24 || (bRead[23] & 0xff) != 0) {
							Message msg = mHandler.obtainMessage(15);
							Bundle bundle = new Bundle();
							bundle.putString("errorCode", "更新失败,错误码:" + Integer.toHexString(bRead[21] & 0xff) + "-" + Integer.toHexString(bRead[23] & 0xff));
							msg.setData(bundle);
							mHandler.sendMessage(msg);

							mHandler.sendEmptyMessage(998);
							ops.flush();
							ops.close();
							is.close();
							socket.close();
							return;
						}
					}
					else
					{
						int k1 = 0;
						bCommandByte[8] = 0x04;
						bCommandByte[9] = 0x00;
						bCommandByte[10] = 0x00;
						bCommandByte[11] = 0x00;
						bCommandByte[22] = 0x00;
						bCommandByte[23] = 0x00;
						
						LogData.mylog("消息序列号："+indexSample);
				    	sb.delete(0, sb.length());
				    	sb.append("发送指令为:");
				    	
				    	for(k1=0;k1<bCommandByte.length;k1++)
				    	{
				    		sb.append(Integer.toHexString(bCommandByte[k1]& 0xff)+" ");
				    	}
				    	LogData.mylog(sb.toString());
						indexSample++;
						ops.write(bCommandByte);	
						LogData.mylog("发送完成，等待WiFi响应");
							
						nRcv=readReply(is,bRead);
						sb.delete(0, sb.length());
						sb.append("得到WiFi响应:");				
						for(k1=0;k1<nRcv;k1++)
			        	{
							sb.append(Integer.toHexString(bRead[k1] & 0xff)+" ");
			        	}
						LogData.mylog(sb.toString());

						if(actCmd[j]==(byte) 0x62)
						{
							LogData.mylog("更新WiFi固件完成,退出固件更新模式");

							// Exit frame reusing this step's header, with length 5, byte 21 set to
							// 0x16, bytes 22..23 set to 01 01 and a 25th byte of 01. Bytes 4..7
							// keep the number stamped for the 0x62 frame.
							bCommandByte[8] = (byte) 0x05;
							bCommandByte[9] = 0x00;
							bCommandByte[10] = 0x00;
							bCommandByte[11] = 0x00;
							bCommandByte[21] = (byte) 0x16;
							bCommandByte[22] = (byte) 0x01;
							bCommandByte[23] = (byte) 0x01;
							byte[] bExitByte = new byte[25];
							System.arraycopy(bCommandByte, 0, bExitByte, 0, 24);
							bExitByte[24] = (byte) 0x01;
							LogData.mylog("消息序列号："+indexSample);
							sb.delete(0, sb.length());
							sb.append("发送指令为:");

							for(k1=0;k1<bExitByte.length;k1++)
							{
								sb.append(Integer.toHexString(bExitByte[k1]& 0xff)+" ");
							}
							LogData.mylog(sb.toString());
							indexSample++;
							ops.write(bExitByte);
							LogData.mylog("发送完成，等待WiFi响应");

							nRcv=readReply(is,bRead);
							sb.delete(0, sb.length());
							sb.append("得到WiFi响应:");
							for(k1=0;k1<nRcv;k1++)
							{
								sb.append(Integer.toHexString(bRead[k1] & 0xff)+" ");
							}
							LogData.mylog(sb.toString());

							LogData.mylog("更新完成，写入之前配置的config");

							// Writes back the config saved before the upload, with its header
							// already adjusted. Its sequence bytes are the ones echoed in that
							// earlier reply.
							ops.write(cCofig);
							nRcv=readReply(is,bRead);
							// Accepts a 26-byte reply with byte 23 zero, or a 24-byte reply with
							// byte 23 equal to 0x81 (129). Both outcomes end in code 999; a
							// failure only adds a toast asking for reconfiguration after the
							// restart.
							if((nRcv==26 && bRead[23] == 0)||(nRcv==24 && (bRead[23]&0xff) == 129)) {
								LogData.mylog("写入之前配置的config完成");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mHandler.sendEmptyMessage(999);
									}
								});
							} else {
								LogData.mylog("写入之前配置的config失败");
								sb.delete(0, sb.length());
								sb.append("得到的WiFi响应:");
								for(k1=0;k1<nRcv;k1++)
								{
									sb.append(Integer.toHexString(bRead[k1] & 0xff)+" ");
								}
								LogData.mylog(sb.toString());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ConfigActivity.this,"更新完成，请重启后重新配置config。",Toast.LENGTH_LONG).show();
										mHandler.sendEmptyMessage(999);
									}
								});
							}
						}
					}
				}
				ops.flush();
    			ops.close();
    			is.close();
    			socket.close();
	        	return;
	        }
	        catch (Exception e) {
	        	// Reached on a connect failure, a 25 s read timeout, the stream ending mid-reply,
	        	// or a reply too long for bRead. The socket closes and code 12 closes the progress
	        	// popup.
	        	e.printStackTrace();
				LogData.mylog(e.toString());
				try 
				{
					socket.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				mHandler.sendEmptyMessage(12);
			}
			
		}
	}    

	/**
	 * Reads one reply into buf and returns its length: the first 12 bytes, then the rest of
	 * the 20 + LE32 [8..11] bytes they give, since TCP may deliver a reply in parts. A reply
	 * longer than buf, or the end of the stream, throws.
	 */
	public static int readReply(InputStream is,byte[] buf) throws IOException {
		DataInputStream in=new DataInputStream(is);
		in.readFully(buf,0,12);
		// Bytes 8..11 of 04 00 00 00 give 24, so 12 more bytes are read. A length field of 260 or
		// less fits the 280-byte bRead used by updateThread.
		int len=20+((buf[8]&0xff)|(buf[9]&0xff)<<8|(buf[10]&0xff)<<16|(buf[11]&0xff)<<24);
		in.readFully(buf,12,len-12);
		return len;
	}
	
    /**
     * Reads the module's current config. It first sends a 20-byte query, with length 0 and type
     * 0x0e in byte 12, trying up to three times with a 3 s timeout each. If the reply carries 02
     * 00 in bytes 16..17, it switches to the 24-byte 0x17 query. The final reply is validated, and
     * its shape picks which of four editor screens opens.
     */
    class UdpReadThread extends Thread{
    	private DatagramPacket packetSend,packetRcv;
        InetAddress hostAddress = null;
        /**
         * Datagrams longer than 500 bytes are cut to this buffer's size.
         */
        byte[] bRcv = new byte[500]; 
        String rIp;
		int rPort;
        private DatagramSocket socket = null;
        public UdpReadThread(String rIp,int rPort){
        	this.rIp=rIp;
        	this.rPort=rPort;
        }
		public void run()
		{
			
            try {
				socket = new DatagramSocket();
				socket.setSoTimeout( 3000 );
				
				packetRcv = new DatagramPacket(bRcv, bRcv.length);
				hostAddress = InetAddress.getByName(rIp);
				
			}catch (Exception e) {  
				// Socket creation or address lookup failed. Code 1 reports it and the loading
				// dialog is closed here.
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
				LogData.mylog("UdpReadThread1:"+e.toString());
				mpDialog.dismiss();
				return;
			}
            byte[] Send=new byte[20];
			Send[0] = (byte) 0x40;
            Send[1] = (byte) 0x41;
            Send[2] = (byte) 0x2f;
			Send[3] = (byte) 0x3f;
			Send[4] = (byte) (indexSample & 0xff);
			Send[5] = (byte) ((indexSample >> 8) & 0xff);
			Send[6] = (byte) ((indexSample >>16) & 0xff);
			Send[7] = (byte) ((indexSample >> 24) & 0xff);
			Send[8]=0x00;
			Send[9]=0x00;
			Send[10]=0x00;
			Send[11]=0x00;
			Send[12]=0x0e;
			Send[13]=0x00;
			// This query puts a fixed 11 22 33 44 55 66 pattern in bytes 14..19 instead of the
			// version, error and resv bytes.
			Send[14] = (byte) 0x11;
			Send[15] = (byte) 0x22;
			Send[16] = (byte) 0x33;
			Send[17] = (byte) 0x44;
			Send[18] = (byte) 0x55;
			Send[19] = (byte) 0x66;
			packetSend = new DatagramPacket(Send, Send.length, hostAddress, rPort);  
			StringBuilder sb=new StringBuilder();
			int k=0;
			boolean isVersion=true;
	    	LogData.mylog("消息序列号："+indexSample);
	    	sb.append("获取当前config，发送指令为：");
	    	for(k=0;k<Send.length;k++)
	    	{
	    		sb.append(Integer.toHexString(Send[k]& 0xff)+" ");
	    	}
	    	LogData.mylog(sb.toString());
	    	boolean isReceive=false;
	    	// indexSample advances on every attempt, while the packet bytes are built once before
	    	// the loop. Three timeouts in a row lead to code 20.
	    	for(k=0;k<3;k++)
			{
				try 
				{
		    		indexSample++;
					socket.send(packetSend);
					socket.receive(packetRcv);
					isReceive=true;
					break;
				} catch (IOException e) {
					LogData.mylog("UdpReadThread2:"+e.toString());
					continue;
				}     
			}
			if(!isReceive)
			{
				mHandler.sendEmptyMessage(20);
				mpDialog.dismiss();
				socket.close();
				return;
			}
			// This copy only feeds the 02 00 check just below. realByte is rebuilt from packetRcv
			// after the socket closes.
			byte[] realByte = new byte[packetRcv.getLength()];
	        System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
            realByte=DataUtil.byteMerger(realByte, new byte[packetRcv.getLength()]);
			// A reply with 02 00 in bytes 16..17 selects the newer format. isVersion becomes false
			// and the 0x17 query is sent with the same three-try rule.
			if(realByte.length>17 && realByte[16]==0x02 && realByte[17]==0x00) {
				isVersion=false;
				Send = new byte[24];
				Send[0] = (byte) 0x40;
				Send[1] = (byte) 0x41;
				Send[2] = (byte) 0x2f;
				Send[3] = (byte) 0x3f;
				Send[4] = (byte) (indexSample & 0xff);
				Send[5] = (byte) ((indexSample >> 8) & 0xff);
				Send[6] = (byte) ((indexSample >> 16) & 0xff);
				Send[7] = (byte) ((indexSample >> 24) & 0xff);
				Send[8] = 0x04;
				Send[9] = 0x00;
				Send[10] = 0x00;
				Send[11] = 0x00;
				Send[12] = (byte) 0x05;
				Send[13] = 0x00;
				Send[14] = (byte) 0x11;
				Send[15] = (byte) 0x22;
				Send[16] = (byte) 0x33;
				Send[17] = (byte) 0x44;
				Send[18] = (byte) 0x55;
				Send[19] = (byte) 0x66;
				Send[20] = 0x10;
				Send[21] = (byte) 0x17;
				Send[22] = 0x00;
				Send[23] = 0x00;

				packetSend = new DatagramPacket(Send, Send.length, hostAddress, rPort);
				sb = new StringBuilder();
				LogData.mylog("消息序列号："+indexSample);
				sb.append("获取当前config，发送指令为：");
				for(k=0;k<Send.length;k++)
				{
					sb.append(Integer.toHexString(Send[k]& 0xff)+" ");
				}
				LogData.mylog(sb.toString());
				isReceive=false;
				for(k=0;k<3;k++)
				{
					try
					{
						indexSample++;
						socket.send(packetSend);
						socket.receive(packetRcv);
						isReceive=true;
						break;
					} catch (IOException e) {
						LogData.mylog("UdpReadThread2:"+e.toString());
						continue;
					}
				}
				if(!isReceive)
				{
					mHandler.sendEmptyMessage(20);
					mpDialog.dismiss();
					socket.close();
					return;
				}
			}
			// The socket closes before validation; the remaining work only parses the last
			// received datagram.
			socket.close();
			try {
				realByte = new byte[packetRcv.getLength()];
				System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
				// A valid reply is exactly 20 plus its length field long and echoes indexSample-1,
				// and in the newer format its byte 22 must be nonzero. For example, a 272-byte
				// reply must carry the length fc 00 00 00 (252).
				int lenCheck=(realByte[8]&0xff)+((realByte[9]&0xff)<<8)+((realByte[10]&0xff)<<16)+((realByte[11]&0xff)<<24);
				int msgNoCheck=(realByte[4]&0xff)+((realByte[5]&0xff)<<8)+((realByte[6]&0xff)<<16)+((realByte[7]&0xff)<<24);
				if((!isVersion && realByte[22]==0)||realByte.length!=(20+lenCheck)|| msgNoCheck!=indexSample-1) {
					sb=new StringBuilder("校验失败：");
					for(k=0;k<realByte.length;k++) {
						sb.append(String.format("%02x",realByte[k])+" ");
					}
					LogData.mylog(sb.toString());
					mHandler.sendEmptyMessage(4);
					mpDialog.dismiss();
					return;
				}

				mpDialog.dismiss();

				Intent intent=new Intent();
				intent.putExtra("recvConfig", realByte);
				intent.putExtra("jsonPath","");
				intent.putExtra("wIp", rIp);
				intent.putExtra("wPort", udpPort);
				intent.putExtra("connectedWf", connectedWifi);
				intent.putExtra("deviceMode", deviceMode);
				// The older format opens WifiConfigUw. In the newer format, a 272-byte reply opens
				// WifiConfigCon, byte 28 equal to 7 opens WifiConfigProxyFixed, and anything else
				// opens WifiConfigFixed. Request code 222 lets a result of 888 close this screen
				// as well.
				if (isVersion) {
					intent.setClass(ConfigActivity.this, WifiConfigUw.class);
				}else if(realByte.length==272){
					intent.setClass(ConfigActivity.this, WifiConfigCon.class);
				} else if(((realByte[28]&0xff)==7)){
					intent.setClass(ConfigActivity.this, WifiConfigProxyFixed.class);
				} else {
					intent.setClass(ConfigActivity.this, WifiConfigFixed.class);
				}

				startActivityForResult(intent,222);
			} catch (Exception e) {
				e.printStackTrace();
				LogData.mylog("UdpReadThread3:"+e.toString());
				mHandler.sendEmptyMessage(5);
				mpDialog.dismiss();
			}
		}
	}
	
	/**
	 * Sends a single 24-byte restart frame with command byte 0x11 over UDP and waits up to 3 s for
	 * an answer. There is no retry: any non-empty datagram counts as success (code 13), and a
	 * timeout or error gives code 14.
	 */
	class restartWifiThread extends Thread{
    	private DatagramPacket packetSend,packetRcv;
        InetAddress hostAddress = null;
        byte[] bRead= new byte[256]; 
        String uIp;
		int uPort;
        private DatagramSocket socket = null;
        public restartWifiThread(String uIp,int uPort){
        	this.uIp=uIp;
        	this.uPort=uPort;
        }
		public void run()
		{
			
            try {
				socket = new DatagramSocket();
				socket.setSoTimeout( 3000 );
				
				packetRcv = new DatagramPacket(bRead, bRead.length);
				hostAddress = InetAddress.getByName(uIp);
				LogData.mylog("开始向WiFi发送指令");
				StringBuilder sb=new StringBuilder();
	        	byte[] bSend = new byte[24];
	        	bSend[0] = (byte) 0x40;
	        	bSend[1] = (byte) 0x41;
	        	bSend[2] = (byte) 0x2f;
	        	bSend[3] = (byte) 0x3f;
	        	bSend[4] = (byte) (indexSample & 0xff);
	        	bSend[5] = (byte) ((indexSample >> 8) & 0xff);
	        	bSend[6] = (byte) ((indexSample >>16) & 0xff);
	        	bSend[7] = (byte) ((indexSample >> 24) & 0xff);
	        	bSend[8]=0x04;
	        	bSend[9]=0x00;
	        	bSend[10]=0x00;
	        	bSend[11]=0x00;
	        	bSend[12]=0x05;
	        	bSend[13]=0x00;
	        	bSend[14] = (byte) (wifiVersion & 0xff);
	        	bSend[15] = (byte) ((wifiVersion >> 8) & 0xff);
	        	bSend[16] = (byte) (errorCode & 0xff);
	        	bSend[17] = (byte) ((errorCode >> 8) & 0xff);
	        	bSend[18]=resv[0];
	        	bSend[19]=resv[1];
	        	bSend[20] = (byte) 0x10;
	        	bSend[21] = (byte) 0x11;
	        	bSend[22] = 0x00;
	        	bSend[23] = 0x00;
	        	
	        	LogData.mylog("消息序列号："+indexSample);
	        	sb.delete(0, sb.length());
	        	sb.append("发送指令为:");
	        	for(int k=0;k<bSend.length;k++)
	        	{
	        		sb.append(Integer.toHexString(bSend[k]& 0xff)+" ");
	        	}
	        	LogData.mylog(sb.toString());
	        	packetSend = new DatagramPacket(bSend, bSend.length, hostAddress, uPort);
	    		indexSample++;
				socket.send(packetSend);	
				LogData.mylog("发送完成，等待WiFi响应");
					
				socket.receive(packetRcv);
				byte[] realByte = new byte[packetRcv.getLength()];
				System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
				int nRcv=realByte.length;
				sb.delete(0, sb.length());
				sb.append("得到WiFi响应:");				
				for(int j=0;j<nRcv;j++)
	        	{
					sb.append(Integer.toHexString(realByte[j] & 0xff)+" ");
	        	}
				LogData.mylog(sb.toString());
				// The reply's content is only logged. Its length alone decides success.
				if(nRcv>0) {
					mHandler.sendEmptyMessage(13);
				}else{
					mHandler.sendEmptyMessage(14);
				}
				socket.close();
	        	return;
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
				LogData.mylog("$$$"+e.toString());
				mHandler.sendEmptyMessage(14);
				if (socket != null) socket.close();
			}
		}
	}
	
    /**
     * Pushes the entered SSID and password to the module. It sends the 0x0e query once, with no
     * retries. In the older format the reply itself is the config to edit; for a 02 00 reply, it
     * sends the 0x17 query and uses that reply instead. The fields are patched at format-specific
     * offsets, the CRC and header are recomputed, and the result is sent. The acknowledgement
     * leads to code 118 or code 6.
     */
    class UdpSetConfigThread extends Thread{
    	private DatagramPacket packetSend,packetRcv;
        InetAddress hostAddress = null;
        byte[] bRcv = new byte[500]; 
        String rIp;
		int rPort;
        private DatagramSocket socket = null;
        public UdpSetConfigThread(String rIp,int rPort){
        	this.rIp=rIp;
        	this.rPort=rPort;
        }
		public void run()
		{
            try {
				socket = new DatagramSocket();
				socket.setSoTimeout( 3000 );
				
				packetRcv = new DatagramPacket(bRcv, bRcv.length);
				hostAddress = InetAddress.getByName(rIp);
				
			}catch (Exception e) {  
				// Socket or address setup failed. No dialog is open on this path, so only code 1
				// is sent.
				mHandler.sendEmptyMessage(1);
				e.printStackTrace();
				LogData.mylog("1出错了:"+e.toString());
				return;
			}
			boolean isVersion=true;
            byte[] Send=new byte[20];
			Send[0] = (byte) 0x40;
            Send[1] = (byte) 0x41;
            Send[2] = (byte) 0x2f;
			Send[3] = (byte) 0x3f;
			Send[4] = (byte) (indexSample & 0xff);
			Send[5] = (byte) ((indexSample >> 8) & 0xff);
			Send[6] = (byte) ((indexSample >>16) & 0xff);
			Send[7] = (byte) ((indexSample >> 24) & 0xff);
			Send[8]=0x00;
			Send[9]=0x00;
			Send[10]=0x00;
			Send[11]=0x00;
			Send[12]=0x0e;
			Send[13]=0x00;
			Send[14] = (byte) 0x11;
			Send[15] = (byte) 0x22;
			Send[16] = (byte) 0x33;
			Send[17] = (byte) 0x44;
			Send[18] = (byte) 0x55;
			Send[19] = (byte) 0x66;
			byte[] realByte;
			try
			{
				packetSend = new DatagramPacket(Send, Send.length, hostAddress, rPort);  
				indexSample++;
				socket.send(packetSend);
				socket.receive(packetRcv);
				realByte = new byte[packetRcv.getLength()];
		        System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
		        // A reply shorter than 18 bytes throws here and is reported as code 2.
		        if(realByte[16]==0x02 && realByte[17]==0x00) {
					Send = new byte[24];
					Send[0] = (byte) 0x40;
					Send[1] = (byte) 0x41;
					Send[2] = (byte) 0x2f;
					Send[3] = (byte) 0x3f;
					Send[4] = (byte) (indexSample & 0xff);
					Send[5] = (byte) ((indexSample >> 8) & 0xff);
					Send[6] = (byte) ((indexSample >> 16) & 0xff);
					Send[7] = (byte) ((indexSample >> 24) & 0xff);
					Send[8] = 0x04;
					Send[9] = 0x00;
					Send[10] = 0x00;
					Send[11] = 0x00;
					Send[12] = (byte) 0x05;
					Send[13] = 0x00;
					Send[14] = (byte) 0x11;
					Send[15] = (byte) 0x22;
					Send[16] = (byte) 0x33;
					Send[17] = (byte) 0x44;
					Send[18] = (byte) 0x55;
					Send[19] = (byte) 0x66;
					Send[20] = 0x10;
					Send[21] = (byte) 0x17;
					Send[22] = 0x00;
					Send[23] = 0x00;

					packetSend = new DatagramPacket(Send, Send.length, hostAddress, rPort);
					indexSample++;
					socket.send(packetSend);
					// The reply to this second query is not read here; the branch below receives
					// it.
					isVersion=false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				LogData.mylog("2出错了:"+e.toString());
				mHandler.sendEmptyMessage(2);
				return;
			}
	        if(isVersion){
				realByte = new byte[packetRcv.getLength()];
				System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
				// Bytes up to index 269 are written below, so an older-format reply must be at
				// least 270 bytes.
				if (realByte.length < 270) {
					LogData.mylog("校验失败：" + realByte.length);
					mHandler.sendEmptyMessage(7);
					return;
				}
				int lenCheck = (realByte[8] & 0xff) + ((realByte[9] & 0xff) << 8) + ((realByte[10] & 0xff) << 16) + ((realByte[11] & 0xff) << 24);
				int indexSampleCheck = (realByte[4] & 0xff) + ((realByte[5] & 0xff) << 8) + ((realByte[6] & 0xff) << 16) + ((realByte[7] & 0xff) << 24);
				if (realByte.length != (20 + lenCheck) || indexSampleCheck != indexSample - 1) {
					StringBuilder sb = new StringBuilder("校验失败：");
					for (int k = 0; k < realByte.length; k++) {
						sb.append(String.format("%02x", realByte[k]) + " ");
					}
					LogData.mylog(sb.toString());
					mHandler.sendEmptyMessage(7);
					return;
				} else {
					// The SSID field is 33 bytes at 64..96 and the password field 65 bytes at
					// 97..161. Both are zeroed before writing. conWfOK caps the SSID at 32 UTF-8
					// bytes and the password at 64 single-byte characters, and Android's default
					// charset is UTF-8, so each fits with at least one trailing zero.
					for (int i = 0; i < 33; i++) {
						realByte[i + 64] = 0;
					}
					byte[] wByte = wfSid.getBytes();
					System.arraycopy(wByte, 0, realByte, 64, wByte.length);
					for (int i = 0; i < 65; i++) {
						realByte[i + 97] = 0;
					}
					if (!wfPas.equals("")) {
						byte[] wfpasByte = wfPas.getBytes();
						System.arraycopy(wfpasByte, 0, realByte, 97, wfpasByte.length);
					}
					// Sets the low bit of byte 269 and clears byte 265 before sending.
					realByte[269] |= 1;
					realByte[265] = 0;
				}
			}else{
				try {
					socket.receive(packetRcv);
					realByte = new byte[packetRcv.getLength()];
			        System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
					int lenCheck=(realByte[8]&0xff)+((realByte[9]&0xff)<<8)+((realByte[10]&0xff)<<16)+((realByte[11]&0xff)<<24);
					int indexSampleCheck=(realByte[4]&0xff)+((realByte[5]&0xff)<<8)+((realByte[6]&0xff)<<16)+((realByte[7]&0xff)<<24);
					// Same validity rule as UdpReadThread's newer format: exact length, nonzero
					// byte 22, and the echoed sequence number equal to indexSample-1.
					if(realByte.length!=(lenCheck+20) || realByte[22]==0 || indexSampleCheck!=indexSample-1) {
						StringBuilder sb=new StringBuilder("校验失败：");
						for(int k=0;k<realByte.length;k++) {
							sb.append(String.format("%02x",realByte[k])+" ");
						}
						LogData.mylog(sb.toString());
						mHandler.sendEmptyMessage(7);
						return;
					} else {
						int i=0;
						// A 272-byte config puts the SSID at 68..100 and a 60-byte password area
						// at 101..160.
						if(realByte.length==272) {
							for(i=0;i<33;i++) {
								realByte[i+68]=0;
							}
							byte[] wByte=wfSid.getBytes();
							System.arraycopy(wByte, 0, realByte, 68, wByte.length);
							for(i=0;i<60;i++) {
								realByte[i+101]=0;
							}
							if(!wfPas.equals(""))
							{
								byte[] wfpasByte=wfPas.getBytes();
								System.arraycopy(wfpasByte, 0, realByte, 101, wfpasByte.length);
							}
							realByte[268]|=0x01;
							realByte[264]=0x00;
						}
						else if(((realByte[28]&0xff)==7)) {
							for(i=0;i<33;i++) {
								realByte[i+68]=0;
							}
							byte[] wByte=wfSid.getBytes();
							System.arraycopy(wByte, 0, realByte, 68, wByte.length);
							for(i=0;i<65;i++) {
								realByte[i+101]=0;
							}
							if(!wfPas.equals(""))
							{
								byte[] wfpasByte=wfPas.getBytes();
								System.arraycopy(wfpasByte, 0, realByte, 101, wfpasByte.length);
							}
							realByte[273]|=0x01;
							realByte[269]=0x00;
						}else {
							for(i=0;i<33;i++) {
								realByte[i+62]=0;
							}
							byte[] wByte=wfSid.getBytes();
							System.arraycopy(wByte, 0, realByte, 62, wByte.length);
							for(i=0;i<65;i++) {
								realByte[i+95]=0;
							}
							if(!wfPas.equals(""))
							{
								byte[] wfpasByte=wfPas.getBytes();
								System.arraycopy(wfpasByte, 0, realByte, 95, wfpasByte.length);
							}
							realByte[0xa0]=0x01;
							realByte[0xc8]=0x00;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogData.mylog("3出错了:"+e.toString());
					mHandler.sendEmptyMessage(3);
					return;
				}
			}
			
			// CRC-8 with polynomial 0x31 and initial value 0, run over nLength bytes from offset
			// 28. nLength is big-endian in bytes 22..23, and the result goes to byte 25. Bits
			// above the low eight never feed back, so the byte cast gives the CRC. For example, a
			// single payload byte 0x01 yields 0x31.
			if(isVersion){
				byte[] setSendCofg = realByte;
				int crc = 0x0000;
				int index = 28;
				int nLength = (realByte[22]&0xff) * 256  + (setSendCofg[23]&0xff);

				for(int j=0;j<nLength && index<setSendCofg.length;j++){
					crc ^= setSendCofg[index];
					index++;
					for(int k=0;k<8;k++){
						if ((crc & 0x80) != 0) {
							crc = ((crc << 1) ^ 0x31);
						} else {
							crc <<= 1;
						}
					}
				}

				setSendCofg[25] = (byte) crc;
				// The length field is rewritten from the real size and byte 12 becomes 0x0f, where
				// the query used 0x0e. A 270-byte config gets the length fa 00 00 00 (250).
				int mLenth = setSendCofg.length-20;
				setSendCofg[8] = (byte)(mLenth & 0xff);
				setSendCofg[9] = (byte)((mLenth>>8) & 0xff);
				setSendCofg[10] = (byte)((mLenth>>16) & 0xff);
				setSendCofg[11] = (byte)((mLenth>>24) & 0xff);
				setSendCofg[12]=0x0f;
				setSendCofg[13]=0;
				packetSend = new DatagramPacket(setSendCofg, setSendCofg.length, hostAddress, rPort);
				try {
					socket.send(packetSend);
					// only the header is logged, the payload holds the WiFi password
					StringBuilder sb=new StringBuilder("setconfig数据：");
					for(int k=0;k<setSendCofg.length && k<24;k++) {
						sb.append(String.format("%02x",setSendCofg[k])+" ");
					}
					LogData.mylog(sb.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("udpClient", "发送失败");
					mHandler.sendEmptyMessage(2);
					return;
				}
				try 
				{
					socket.receive( packetRcv);
					realByte = new byte[packetRcv.getLength()];
					System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
					StringBuilder sb=new StringBuilder("收到数据：");
					for(int k=0;k<realByte.length;k++) {
						sb.append(String.format("%02x",realByte[k])+" ");
					}
					LogData.mylog(sb.toString());
					// Success is a 20-byte reply with bytes 16..17 both zero. Anything else shows
					// byte 23 as a signed decimal error, or an empty code for a short reply.
					if (realByte.length == 20 && realByte[16] == 0 && realByte[17] == 0) {
						mHandler.sendEmptyMessage(118);
					} else {
						Message msg = mHandler.obtainMessage(6);
						Bundle bundle = new Bundle();
						bundle.putString("udpRcvMsg", "配置config失败,错误码:" + (realByte.length > 23 ? String.valueOf(realByte[23]) : ""));
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
						e.printStackTrace();
						LogData.mylog("3出错了:"+e.toString());
						mHandler.sendEmptyMessage(3);
						return;
				}

			}else {
				// Same CRC, shifted four bytes later: it runs from offset 32, its length is
				// big-endian in bytes 26..27, and it lands in byte 29. It is written into realByte
				// before the two-byte insertion, so it ends up at byte 31 of the outgoing frame.
				byte[] setSendCofg = new byte[realByte.length + 2];
				System.arraycopy(realByte, 0, setSendCofg, 0, 24);

				int crc = 0x0000;
				int index = 32;
				int nLength = (realByte[26] & 0xff) * 256 + (realByte[27] & 0xff);

				for (int j = 0; j < nLength && index < realByte.length; j++) {
					crc ^= realByte[index];
					index++;
					for (int k = 0; k < 8; k++) {
						if ((crc & 0x80) != 0) {
							crc = ((crc << 1) ^ 0x31);
						} else {
							crc <<= 1;
						}
					}
				}
				realByte[29] = (byte) crc;
				System.arraycopy(realByte, 24, setSendCofg, 26, realByte.length - 24);

				// The sum covers every byte from 24 on, including the two inserted zeros, and its
				// low byte goes to byte 23. Byte 22 becomes the payload size, so a 272-byte config
				// gives 250. The length field grows by 2, for example from 252 to 254.
				int sum = 0;
				for (int k = 24; k < setSendCofg.length; k++) {
					sum += setSendCofg[k]&0xff;
				}
				setSendCofg[8] += 2;
				setSendCofg[21] = 0x18;
				setSendCofg[22] = (byte) (realByte.length + 2 - 24);
				setSendCofg[23] = (byte) sum;

				// only the header is logged, the payload holds the WiFi password
				StringBuilder sb = new StringBuilder("一键配网指令：");
				for (int k = 0; k < setSendCofg.length && k < 24; k++) {
					sb.append(String.format("%02x", setSendCofg[k]) + " ");
				}
				LogData.mylog(sb.toString());
				packetSend = new DatagramPacket(setSendCofg, setSendCofg.length, hostAddress, rPort);
				try {
					socket.send(packetSend);
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("udpClient", "发送失败");
					mHandler.sendEmptyMessage(2);
					return;
				}
				try {
					socket.receive(packetRcv);
					realByte = new byte[packetRcv.getLength()];
					System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
					sb = new StringBuilder("收到数据：");
					for (int k = 0; k < realByte.length; k++) {
						sb.append(String.format("%02x", realByte[k]) + " ");
					}
					LogData.mylog(sb.toString());
					// Accepts a 26-byte reply with byte 23 zero, or any reply longer than 23 bytes
					// with byte 23 equal to 0x81. This matches the rule updateThread uses when
					// restoring a config.
					if ((realByte.length == 26 && realByte[23] == 0)||(realByte.length > 23 && realByte[23]==(byte) 0x81)) {
						mHandler.sendEmptyMessage(118);
					} else {
						Message msg = mHandler.obtainMessage(6);
						Bundle bundle = new Bundle();
						bundle.putString("udpRcvMsg", "配置config失败,错误码:" + (realByte.length > 23 ? String.valueOf(realByte[23]) : ""));
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogData.mylog("4出错了:" + e.toString());
					mHandler.sendEmptyMessage(3);
					return;
				}
			}
		}
	}
	    
	/**
	 * Developer mode needs five taps. Each tap schedules its own 2 s reset, so the reset from the
	 * first tap clears the count unless the fifth tap comes within about 2 seconds of it. Once
	 * set, the mode stays 1 for the life of this activity.
	 */
	public void setWDeviceMode(View view){
		if(deviceMode == 1){
			Toast.makeText(this,"当前处于开发者模式",Toast.LENGTH_LONG).show();
		}else{
			if(tapCount == 4){
				deviceMode =1;
			}else{
				tapCount++;
				//创建一个计时器
				Timer timer =new Timer();
				//创建计时器任务
				TimerTask timerTask =new TimerTask() {
					@Override
					public void run() {
						tapCount = 0;
					}
				};
				timer.schedule(timerTask,2000);
			}
		}
	}

	/**
	 * True when the GPS location provider is enabled.
	 */
	private boolean checkGPSIsOpen() {
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/**
	 * When GPS is on, it opens the SSID list straight away. Otherwise it shows a dialog that
	 * cannot be cancelled and offers the location settings screen; coming back from that screen
	 * runs this check again through onActivityResult.
	 */
	private void openGPSSettings() {
		if (checkGPSIsOpen()) {
			chooseWF();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.notifyTitle)
					.setMessage(R.string.gpsNotifyMsg)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.setting,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, GPS_REQUEST_CODE);

								}
							}).setCancelable(false).show();
		}
	}
}
