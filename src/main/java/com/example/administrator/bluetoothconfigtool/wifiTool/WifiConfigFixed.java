/*
 * Lets the user view and edit a WiFi device's binary configuration block, then writes it back to
 * the device over UDP and can ask the device to restart. The block arrives as an Intent byte
 * array, is decoded at fixed offsets into edit fields and selectors in onCreate, and is written
 * back into the same array by the toggles, the spinners and OldCfgOK. OldCfgOK validates every
 * field before starting UdpSetThread, which adds a checksum, reframes the block, sends it and
 * waits for a reply. Both network threads report back only through nHandler, which shows toasts,
 * opens the restart popup or finishes the activity with result 888.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class WifiConfigFixed extends Activity {
    /**
     * Shared configuration buffer: decoded in onCreate, changed in place by the UI, then read by
     * UdpSetThread on a background thread.
     */
    byte[] bConfig = null;
    RelativeLayout m_llParent;
    String rIp;
    /**
     * Target port for both UDP threads; defaults to 20000 when the Intent has no "wPort".
     */
    int rPort;
    EditText cfg_wfip,cfg_yanma,cfg_gate,cfg_udpport,cfg_controlport,cfg_dataport;
    EditText cfg_serIp,cfg_maindns,cfg_beiyongdns;
    EditText cfg_luyouSsid,cfg_luyouPas;
    EditText cfg_serUrl;
    EditText cfg_reconTime;
    EditText device_name;
    String conedWifi = "";
    String[] sudu = {"低","正常","高" };
    String[] chanel = {"1","2","3","4","5","6","7","8","9","10","11" };
    String[] dhcp = {"无效","有效" };
    String[] dns = { "关闭" , "开启" };
    private MySpinner myspinnersudu;
    private MySpinner myspinnerChanel;
    private MySpinner myspinnerdhcp;
    private MySpinner myspinnerdns;
    TextView iconIp,iconYanma,iconWangGuan,iconServerUrl,iconMainDNS,iconReserveDNS;
    TextView textIp,textYanma,textWangGuan,textServerUrl,textMainDNS,textReserveDNS;
    TextView selectorDHCP,selectorDNS;
    /**
     * Mirrors the DHCP selector state; setUI copies it into bConfig[160] as 1 or 0.
     */
    Boolean isDHCP;
    Boolean isDNS;
    /**
     * Runs once per launch; every field must be bound before setUI is called below, because setUI
     * touches the icons, labels and edit fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_activity_wifi_config_fixed);
        m_llParent = findViewById(R.id.wifi_cfgold);
        Intent intent=getIntent();
        bConfig = intent.getByteArrayExtra("recvConfig");
        rIp = intent.getStringExtra("wIp");
        rPort = intent.getIntExtra("wPort",20000);
        conedWifi = intent.getStringExtra("connectedWf");
        // Byte 200 is always reset to 0 here, so any value the device reported there is never sent
        // back.
        bConfig[200] = 0;
        LinearLayout hide_2 = findViewById(R.id.ll_hide_2);
        // Mode 0 hides the ll_hide_2 section; any other value leaves it visible.
        int deviceMode = intent.getIntExtra("deviceMode",0);
        if(deviceMode == 0){
            hide_2.setVisibility(View.GONE);
        }
        cfg_wfip = findViewById(R.id.oldcfg_wfip);
        cfg_wfip.setText((bConfig[32+3]&0xff) + "." +
                (bConfig[32+2]&0xff) + "." +
                (bConfig[32+1]&0xff) + "." +
                (bConfig[32]&0xff));
        cfg_wfip.setOnFocusChangeListener(listener);
        cfg_yanma = findViewById(R.id.oldcfg_yanma);
        cfg_yanma.setText((bConfig[36+3]&0xff) + "." +
                (bConfig[36+2]&0xff) + "." +
                (bConfig[36+1]&0xff) + "." +
                (bConfig[36]&0xff));
        cfg_yanma.setOnFocusChangeListener(listener);
        cfg_gate = findViewById(R.id.oldcfg_gate);
        cfg_gate.setText((bConfig[40+3]&0xff) + "." +
                (bConfig[40+2]&0xff) + "." +
                (bConfig[40+1]&0xff) + "." +
                (bConfig[40]&0xff));
        cfg_gate.setOnFocusChangeListener(listener);
        cfg_udpport = findViewById(R.id.oldcfg_udpport);
        // Ports are little-endian 16-bit values: bytes 56=0x50 and 57=0x1F give 0x1F50, shown as
        // "8016".
        cfg_udpport.setText(""+((bConfig[56]&0xff)+((bConfig[57]&0xff)<<8)));
        cfg_udpport.setOnFocusChangeListener(listener);
        cfg_controlport = findViewById(R.id.oldcfg_controlport);
        cfg_controlport.setText(""+((bConfig[58]&0xff)+((bConfig[59]&0xff)<<8)));
        cfg_controlport.setOnFocusChangeListener(listener);
        cfg_dataport = findViewById(R.id.oldcfg_dataport);
        cfg_dataport.setText(""+((bConfig[60]&0xff)+((bConfig[61]&0xff)<<8)));
        cfg_dataport.setOnFocusChangeListener(listener);
        cfg_serIp = findViewById(R.id.oldcfg_serIp);
        cfg_serIp.setText((bConfig[44+3]&0xff) + "." +
                (bConfig[44+2]&0xff) + "." +
                (bConfig[44+1]&0xff) + "." +
                (bConfig[44]&0xff));
        cfg_serIp.setOnFocusChangeListener(listener);
        cfg_maindns = findViewById(R.id.oldcfg_maindns);
        cfg_maindns.setText((bConfig[48+3]&0xff) + "." +
                (bConfig[48+2]&0xff) + "." +
                (bConfig[48+1]&0xff) + "." +
                (bConfig[48]&0xff));
        cfg_maindns.setOnFocusChangeListener(listener);
        cfg_beiyongdns = findViewById(R.id.oldcfg_beiyongdns);
        cfg_beiyongdns.setText((bConfig[52+3]&0xff) + "." +
                (bConfig[52+2]&0xff) + "." +
                (bConfig[52+1]&0xff) + "." +
                (bConfig[52]&0xff));
        cfg_beiyongdns.setOnFocusChangeListener(listener);
        cfg_luyouSsid = findViewById(R.id.oldcfg_luyouSsid);
        // Fixed-width text fields are zero-padded; trim() drops the trailing NULs as well as
        // spaces, since both are at or below U+0020.
        cfg_luyouSsid.setText(new String(bConfig,62,32).trim());
        cfg_luyouSsid.setOnFocusChangeListener(listener);
        cfg_luyouPas = findViewById(R.id.oldcfg_luyouPas);
        cfg_luyouPas.setText(new String(bConfig,95,64).trim());
        cfg_luyouPas.setOnFocusChangeListener(listener);
        device_name = findViewById(R.id.et_device_name);
        // The 21-byte name window starts at 160, the same byte as the DHCP flag, and also covers
        // 161, which is read as the reconnect time below.
        device_name.setText(new String(bConfig,160,21).trim());
        device_name.setOnFocusChangeListener(listener);
        cfg_serUrl = findViewById(R.id.oldcfg_serUrl);
        cfg_serUrl.setText(new String(bConfig,213,32).trim());
        cfg_serUrl.setOnFocusChangeListener(listener);
        cfg_reconTime = findViewById(R.id.oldcfg_reconTime);
        // The reconnect time is one unsigned byte, so it is shown as 0..255.
        cfg_reconTime.setText(""+(bConfig[160+1]&0xff));
        cfg_reconTime.setOnFocusChangeListener(listener);
        iconIp = findViewById(R.id.icon_ip);
        iconYanma = findViewById(R.id.icon_yanma);
        iconWangGuan = findViewById(R.id.icon_wangguan);
        iconServerUrl = findViewById(R.id.icon_serverurl);
        iconMainDNS = findViewById(R.id.icon_maindns);
        iconReserveDNS = findViewById(R.id.icon_reservedns);
        textIp = findViewById(R.id.text_ip);
        textYanma = findViewById(R.id.text_yanma);
        textWangGuan = findViewById(R.id.text_wangguan);
        textServerUrl = findViewById(R.id.text_serverurl);
        textMainDNS = findViewById(R.id.text_maindns);
        textReserveDNS = findViewById(R.id.text_reservedns);
        selectorDHCP = findViewById(R.id.tv_dhcp_selector);
        selectorDNS = findViewById(R.id.tv_dns_selector);
        //存储的速度值(0/2/3)转换为下拉框序号
        int indextemp0 = bConfig[200+1]&0xff;
        // Stored speed values 0, 2 and 3 map to spinner indexes 0, 1 and 2; any other stored value
        // is passed through unchanged as the index.
        if(indextemp0 == 2){
            indextemp0 = 1;
        }else if(indextemp0 == 3){
            indextemp0 = 2;
        }
        myspinnersudu = findViewById(R.id.s_suduold);
        myspinnersudu.setData(Arrays.asList(sudu), indextemp0);
        myspinnersudu.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Reverses the mapping above: index 1 stores 2, index 2 stores 3, and anything
                // else stores 0.
                if(position == 1){
                    bConfig[200+1] = 2;
                }else if(position == 2){
                    bConfig[200+1] = 3;
                }else{
                    bConfig[200+1] = 0;
                }
            }
        });
        // The channel byte is used directly as a spinner index, so stored 0 shows "1" and stored
        // 10 shows "11".
        indextemp0 = bConfig[200+2]&0xff;
        myspinnerChanel = findViewById(R.id.s_transportold);
        myspinnerChanel.setData(Arrays.asList(chanel), indextemp0);
        myspinnerChanel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Picking a channel writes bConfig at once, without waiting for OldCfgOK.
                bConfig[200+2] = (byte)position;
            }
        });

        // Only a stored 1 counts as DHCP on; every other value is treated as off.
        isDHCP = bConfig[160] == 1 ? true : false;
        selectorDHCP.setSelected(isDHCP);
       setUI(1,isDHCP);

        selectorDHCP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag, and setUI rewrites bConfig[160] straight away.
                isDHCP = !isDHCP;
                selectorDHCP.setSelected(isDHCP);
                setUI(1,isDHCP);
            }
        });

        // Byte 203 is the DNS flag; like DHCP, only the value 1 means on.
        isDNS =bConfig[203] == 1 ? true : false;
        selectorDNS.setSelected(isDNS);
        setUI(2,isDNS);

        selectorDNS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDNS = !isDNS;
                selectorDNS.setSelected(isDNS);
                setUI(2,isDNS);

            }
        });

        // The focus listener swaps these icons, so they are loaded at the end of setup; the
        // focused icon is given 50x50 bounds and the unfocused one 34x34.
        img_normal = getResources().getDrawable(R.mipmap.icon_write_normalx);
        img_normal.setBounds(0, 0, 34, 34);
        img_select = getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0,0,50,50);
    }
    /**
     * Type 1 is the DHCP group and type 2 the DNS group; each call greys out or enables the
     * group's fields and also writes the matching flag byte into bConfig. Any other type does
     * nothing.
     */
    public void setUI(int type, Boolean state){
        if(type == 2){
            if(state){
                iconServerUrl.setSelected(true);
                iconMainDNS.setSelected(true);
                iconReserveDNS.setSelected(true);
                textServerUrl.setTextColor(Color.parseColor("#333333"));
                textMainDNS.setTextColor(Color.parseColor("#333333"));
                textReserveDNS.setTextColor(Color.parseColor("#333333"));
                cfg_serUrl.setEnabled(true);
                cfg_maindns.setEnabled(true);
                cfg_beiyongdns.setEnabled(true);
                bConfig[203] = 1;
            }else{
                iconServerUrl.setSelected(false);
                iconMainDNS.setSelected(false);
                iconReserveDNS.setSelected(false);
                textServerUrl.setTextColor(Color.parseColor("#999999"));
                textMainDNS.setTextColor(Color.parseColor("#999999"));
                textReserveDNS.setTextColor(Color.parseColor("#999999"));
                cfg_serUrl.setEnabled(false);
                cfg_maindns.setEnabled(false);
                cfg_beiyongdns.setEnabled(false);
                bConfig[203] = 0;
            }
        }else if(type == 1){
            // The logic is reversed for DHCP: with DHCP off, the static IP, mask and gateway
            // fields are enabled so the user can type them.
            if (!state) {
                iconIp.setSelected(true);
                iconYanma.setSelected(true);
                iconWangGuan.setSelected(true);
                textIp.setTextColor(Color.parseColor("#333333"));
                textYanma.setTextColor(Color.parseColor("#333333"));
                textWangGuan.setTextColor(Color.parseColor("#333333"));
                cfg_wfip.setEnabled(true);
                cfg_yanma.setEnabled(true);
                cfg_gate.setEnabled(true);
                // Writing the flag here means each toggle changes bConfig right away, even if the
                // user leaves without saving.
                bConfig[160] = 0;
            } else {
                iconIp.setSelected(false);
                iconYanma.setSelected(false);
                iconWangGuan.setSelected(false);
                textIp.setTextColor(Color.parseColor("#999999"));
                textYanma.setTextColor(Color.parseColor("#999999"));
                textWangGuan.setTextColor(Color.parseColor("#999999"));
                cfg_wfip.setEnabled(false);
                cfg_yanma.setEnabled(false);
                cfg_gate.setEnabled(false);
                bConfig[160] = 1;
            }
        }
    }
    /**
     * Closes the screen without sending; edits already made in bConfig are simply dropped with the
     * activity.
     */
    public void cfgback(View v){
        finish();
    }
    ///对配置信息进行设置   确定设置
    public void OldCfgOK(View v){
        // Checks the fields in a fixed order and stops at the first bad one with a toast. Fields
        // that already passed have been written into bConfig, but nothing is sent until every
        // check passes and UdpSetThread starts.
        String wIP = cfg_wfip.getText().toString().trim();
        String wYanma = cfg_yanma.getText().toString().trim();
        String wGate = cfg_gate.getText().toString().trim();
        String wuport = cfg_udpport.getText().toString().trim();
        String wcport = cfg_controlport.getText().toString().trim();
        String wdport = cfg_dataport.getText().toString().trim();
        String devicename = device_name.getText().toString().trim();
        String wserIp = cfg_serIp.getText().toString().trim();
        String wmaindns = cfg_maindns.getText().toString().trim();
        String wbeiyongdns = cfg_beiyongdns.getText().toString().trim();
        String wSsid = cfg_luyouSsid.getText().toString().trim();
        String wWfPas = cfg_luyouPas.getText().toString().trim();
        String wserUrl = cfg_serUrl.getText().toString().trim();
        String wreconTime = cfg_reconTime.getText().toString().trim();
        byte[] iptemp;
       // The length limit counts bytes in the platform charset, not characters, so a multi-byte
       // name reaches 21 sooner than its character count suggests.
       byte[] b_user_name = devicename.getBytes();
        if(b_user_name.length>21){
            Toast.makeText(this,"用户名字符长度不能大于21位",Toast.LENGTH_LONG).show();
        }else{
            //clear user_name
            Arrays.fill(bConfig,160,182,(byte)0);
            // The name is written over bytes 160..181, which include the DHCP flag at 160 and the
            // reconnect time at 161; both are written again at the end of this method.
            System.arraycopy(b_user_name, 0, bConfig, 160, b_user_name.length);
          // Static addressing is only read and checked when DHCP is off; with DHCP on, the stored
          // IP, mask and gateway bytes are left as they were.
          if(!selectorDHCP.isSelected()) {
                if (wIP.equals("")) {
                    Toast.makeText(this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
                    return;
                }
                // checkIpForm returns the octets in typed order in slots 1..4, so slot 4 goes to
                // the lowest offset to keep the stored byte order reversed.
                iptemp = checkIpForm(wIP);
                if (iptemp[0] == 0) {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
                    return;
                }
                bConfig[32] = iptemp[4];
                bConfig[32+1] = iptemp[3];
                bConfig[32+2] = iptemp[2];
                bConfig[32+3] = iptemp[1];
                //掩码
                if (wYanma.equals("")) {
                    Toast.makeText(this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
                    return;
                }
                iptemp = checkIpForm(wYanma);
                if (iptemp[0] == 0) {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
                    return;
                }
                bConfig[36] = iptemp[4];
                bConfig[36+1] = iptemp[3];
                bConfig[36+2] = iptemp[2];
                bConfig[36+3] = iptemp[1];
                //网关
                if (wGate.equals("")) {
                    Toast.makeText(this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
                    return;
                }
                iptemp = checkIpForm(wGate);
                if (iptemp[0] == 0) {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
                    return;
                }
                bConfig[40] = iptemp[4];
                bConfig[40 + 1] = iptemp[3];
                bConfig[40 + 2] = iptemp[2];
                bConfig[40 + 3] = iptemp[1];
            }
            //各种端口
            if(wuport.equals("")||wcport.equals("")||wdport.equals("")){
                Toast.makeText(this,"请为wifi盒子设置广播、控制、数据端口",Toast.LENGTH_LONG).show();
                return;
            }
            // The strings are already known to be non-empty here; parseInt reads them as decimal.
            int iUport = Integer.parseInt(wuport);
            int iCport = Integer.parseInt(wcport);
            int iDport = Integer.parseInt(wdport);
            // Only the upper bound is checked; the value is then split into a low byte and a high
            // byte, low byte first.
            if(iUport>65535||iCport>65535||iDport>65535){
                Toast.makeText(this,"广播、控制、数据端口的范围0~65535",Toast.LENGTH_LONG).show();
                return;
            }
            // Example: port 20000 (0x4E20) stores 0x20 at 56 and 0x4E at 57.
            bConfig[56] = (byte)(iUport&0xff);
            bConfig[57] = (byte)((iUport>>8)&0xff);
            bConfig[58] = (byte)(iCport&0xff);
            bConfig[59] = (byte)((iCport>>8)&0xff);
            bConfig[60] = (byte)(iDport&0xff);
            bConfig[61] = (byte)((iDport>>8)&0xff);
            //服务器IP
            if(wserIp.equals("")){
                Toast.makeText(this,"请输入服务器IP",Toast.LENGTH_LONG).show();
                return;
            }

            // The server IP is always required, whatever the DHCP and DNS settings are.
            iptemp = checkIpForm(wserIp);
            if(iptemp[0]==0){
                Toast.makeText(this,"请输入正确的服务器IP",Toast.LENGTH_LONG).show();
                return;
            }
            bConfig[44] = iptemp[4];
            bConfig[44+1] = iptemp[3];
            bConfig[44+2] = iptemp[2];
            bConfig[44+3] = iptemp[1];
            //判断DNS
            if(selectorDNS.isSelected()) {
                // Both DNS addresses and the server URL are read only when DNS is on; otherwise
                // bytes 48..55 and 213..244 are left unchanged.
                if (wmaindns.equals("") || wbeiyongdns.equals("")) {
                    Toast.makeText(this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
                    return;
                }
                iptemp = checkIpForm(wmaindns);
                byte[] Bei_iptemp = checkIpForm(wbeiyongdns);
                if (iptemp[0] == 0 || Bei_iptemp[0] == 0) {
                    Toast.makeText(this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
                    return;
                }
                bConfig[48] = iptemp[4];
                bConfig[48 + 1] = iptemp[3];
                bConfig[48 + 2] = iptemp[2];
                bConfig[48 + 3] = iptemp[1];
                bConfig[52] = Bei_iptemp[4];
                bConfig[52 + 1] = Bei_iptemp[3];
                bConfig[52 + 2] = Bei_iptemp[2];
                bConfig[52 + 3] = Bei_iptemp[1];
                // Inside the DNS branch, so a server URL is required only when DNS is enabled.
                if(wserUrl.equals("")){
                    Toast.makeText(this,"请输入服务器URL",Toast.LENGTH_LONG).show();
                    return;
                }
                // The URL fits in a 32-byte field at 213..244; shorter values are zero-padded by
                // the fill just below.
                byte[] b_server = wserUrl.getBytes();
                if(b_server.length>32){
                    Toast.makeText(this,"服务器URL长度超过最大限制，请重新输入...",Toast.LENGTH_LONG).show();
                    return;
                }
                // The field is cleared first so that a shorter new value leaves no tail of the old
                // one.
                Arrays.fill(bConfig,213,245,(byte)0);
                System.arraycopy(b_server,0,bConfig,213,b_server.length);
            }
            if(wSsid.equals("")){
                Toast.makeText(this,"请输入预连接的wifi名",Toast.LENGTH_LONG).show();
                return;
            }
            // The SSID field is 32 bytes at 62..93; a value of exactly 32 bytes fills it
            // completely and leaves no terminating zero.
            byte[] b_sid = wSsid.getBytes();
            if(b_sid.length>32){
                Toast.makeText(this,"wifi名长度超过最大限制，请重新输入...",Toast.LENGTH_LONG).show();
                return;
            }
            //clear
            Arrays.fill(bConfig,62,94,(byte)0);
            // Byte 94, between the SSID and password fields, is not written here.
            System.arraycopy(b_sid,0,bConfig,62,b_sid.length);

            // A byte count larger than the character count means the password contains multi-byte
            // characters, which are rejected; an empty password skips this check and the 8-byte
            // minimum below.
            if(!wWfPas.equals("")&&wWfPas.getBytes().length>wWfPas.length()){
                    Toast.makeText(this,"WIFI密码不可为中文",Toast.LENGTH_LONG).show();
                    return;
            }
            if(!wWfPas.equals("")&&wWfPas.getBytes().length<8){
                    Toast.makeText(this,"WIFI密码至少8位",Toast.LENGTH_LONG).show();
                    return;
            }
            // The password field is 64 bytes at 95..158; the fill above clears it before the copy,
            // so a shorter password leaves zeros behind it.
            byte[] b_pas = wWfPas.getBytes();
            if(b_pas.length>64){
                Toast.makeText(this,"wifi密码长度超过最大限制，请重新输入...",Toast.LENGTH_LONG).show();
                return;
            }
            //clear
            Arrays.fill(bConfig,95,159,(byte)0);
            System.arraycopy(b_pas,0,bConfig,95,b_pas.length);
            if(wreconTime.equals("")){
                Toast.makeText(this,"请为wifi盒子设置重连服务器的时长",Toast.LENGTH_LONG).show();
                return;
            }
            // The reconnect time must fit in one unsigned byte; 255 is stored as (byte)0xFF.
            int iSet = Integer.parseInt(wreconTime);
            if(iSet>255||iSet<0){
                Toast.makeText(this,"重连时长的取值范围:0~255，请修正...",Toast.LENGTH_LONG).show();
                return;
            }
            // Written last, so they replace whatever the device-name copy left in bytes 160 and 161.
            bConfig[160] = (byte)(selectorDHCP.isSelected() ? 1 : 0);
            bConfig[161] = (byte)iSet;
            // Sending happens off the UI thread; the outcome comes back through nHandler.
            new UdpSetThread().start();
        }

    }
    /**
     * Same as cfgback: leaves without sending anything.
     */
    public void OldCfgCancle(View v){
        finish();
    }
    //解析IP格式字符串，[0]为1表示有效，[1]~[4]为各段
    public byte[] checkIpForm(String tipTemp){
        byte[] resReturn = new byte[5];
        try{
            // Each of the first three steps takes the text before the next dot and keeps the rest
            // for the following step.
            int dotIndex = tipTemp.indexOf(".");
            int ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
            if ((ipSeg < 0) || (ipSeg > 255))
            {
                resReturn[0] = 0;
                return resReturn;
            }
            resReturn[1] = (byte)ipSeg;
            tipTemp = tipTemp.substring(dotIndex + 1);

            dotIndex = tipTemp.indexOf(".");
            ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
            if ((ipSeg < 0) || (ipSeg > 255))
            {
                resReturn[0] = 0;
                return resReturn;
            }
            resReturn[2] = (byte)ipSeg;
            tipTemp = tipTemp.substring(dotIndex + 1);

            dotIndex = tipTemp.indexOf(".");
            ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
            if ((ipSeg < 0) || (ipSeg > 255))
            {
                resReturn[0] = 0;
                return resReturn;
            }
            resReturn[3] = (byte)ipSeg;
            tipTemp = tipTemp.substring(dotIndex + 1);

            // The final part must be a plain number, so "1.2.3.4.5" fails here because "4.5" does
            // not parse.
            ipSeg = Integer.parseInt(tipTemp);
            if ((ipSeg < 0) || (ipSeg > 255))
            {
                resReturn[0] = 0;
                return resReturn;
            }
            resReturn[4] = (byte)ipSeg;
            // Success is marked only after all four octets are stored.
            resReturn[0] = 1;
        }catch(Exception e){
        }
        return resReturn;
    }
    /**
     * Views of the restart popup, created lazily by showRestart and reused on later calls.
     */
    private TextView text1 = null;
    private TextView text2 = null;
    private Button popupContinue = null;
    private Button popupFinish = null;
    private View popupWindowWifi = null;
    private PopupWindow m_pwWifiSelect = null;

    /**
     * Shown after the device accepts the configuration; it offers to keep editing or to restart
     * the device.
     */
    private void showRestart(){
        // The layout is inflated only once; later calls reuse the same views and PopupWindow.
        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi.findViewById(R.id.tv_text1);
            text2 = popupWindowWifi.findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,  WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        text1.setText("配置已经完成");
        text2.setText("重启wifi后即可生效");
        popupContinue.setText("继续修改");
        popupFinish.setText("立即重启");
        // Listeners are set again on every call; each new one replaces the last, so reuse has no
        // side effects.
        popupContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_pwWifiSelect.dismiss();
            }
        });
        popupFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_pwWifiSelect.dismiss();
                // The restart request uses the same address and port as the configuration send.
                new restartWifiThread(rIp,rPort).start();
            }
        });
        // Without focus the popup's buttons do not get touch events.
        m_pwWifiSelect.setFocusable(true); // 菜单获取焦点 如果没有获取焦点 菜单中的的控件事件无法响应
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    //reset wifi
    class restartWifiThread extends Thread{
        /**
         * Copies of the address and port, taken when the thread is constructed.
         */
        String uIp;
        int uPort;
        public restartWifiThread(String ip,int port){
            uIp = ip;
            uPort = port;
        }
        private DatagramPacket packetSend;
        private DatagramPacket packetRcv;
        InetAddress hostAddress = null;
        byte[] bRead = new byte[256];
        private DatagramSocket socket = null;

        @Override
        public void run() {
            // Sends one fixed restart command and waits up to 3 seconds for any reply.
            try {
                socket = new DatagramSocket();
                // With the timeout, a silent device causes receive to throw, which ends in message
                // 14.
                socket.setSoTimeout(3000);
                packetRcv = new DatagramPacket(bRead, bRead.length);
                hostAddress = InetAddress.getByName(uIp);
                LogData.mylog("开始向WiFi发送指令");
                StringBuilder sb = new StringBuilder();
                // A fixed 24-byte command sent as-is; it does not depend on bConfig.
                byte[] sendHead = { 0x40, 0x41, 0x2f, 0x3f, 0x11, 0x22, 0x33, 0x44, 0x04, 0x00, 0x00, 0x00, 0x05, 0x00, 0x55, 0x66, 0x77, (byte)0x88, 0x00, 0x00,0x10, 0x11, 0x00, 0x00 };
                sb.delete(0, sb.length());
                sb.append("发送指令为:");
                for (int j = 0; j < sendHead.length; j++) {
                    sb.append(Integer.toHexString(sendHead[j] & 0xff) + " ");
                }
                LogData.mylog(sb.toString());
                packetSend = new DatagramPacket(sendHead, sendHead.length,
                        hostAddress, uPort);
                socket.send(packetSend);
                LogData.mylog("发送完成，等待WiFi响应");
                // The 256-byte buffer limits how much of the reply is kept; only getLength() bytes
                // are copied out below.
                socket.receive(packetRcv);
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                int rNum = realByte.length;
                sb.delete(0, sb.length());
                sb.append("得到WiFi响应:");
                for (int j = 0; j < rNum; j++) {
                    sb.append(Integer.toHexString(realByte[j] & 0xff) + " ");
                }
                LogData.mylog(sb.toString());
                // Any non-empty reply counts as success; the contents are logged but not checked.
                if(rNum>0){
                    nHandler.sendEmptyMessage(13);
                }else{
                    nHandler.sendEmptyMessage(14);
                }
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogData.mylog("$$$"+e.toString());
                nHandler.sendEmptyMessage(14);
                if (socket != null) socket.close();
            }
        }
    }
    //更新待发送的配置指令
    class UdpSetThread extends Thread {
        /**
         * Sends bConfig to rIp:rPort with a checksum added, then reads one reply. Each stage
         * reports its own failure code to nHandler: 1 setup, 2 send, 3 receive.
         */
        private DatagramPacket packetSend;
        private DatagramPacket packetRcv;
        InetAddress hostAddress = null;
        byte[] bRcv = new byte[256];
        private DatagramSocket socket = null;
        @Override
        public void run() {
            // Socket creation and host lookup share one try, so a failure in either one gives
            // message 1.
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(3000);
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                nHandler.sendEmptyMessage(1);
                e.printStackTrace();
                return;
            }
            // The outgoing packet is two bytes longer because everything from offset 24 onward is
            // shifted right by 2.
            byte[] setSendCofg = new byte[bConfig.length+2];
            //copy header 24 bytes
            System.arraycopy(bConfig,0,setSendCofg,0,24);
            //get nCrc
            int nCrc = 0;
            // The checksum length is the big-endian 16-bit value in bytes 26 and 27, and the
            // checksum starts at offset 32.
            int crclen = ((bConfig[26] & 0xff) * 256 + (bConfig[27] & 0xff));
            int index = 0+8+24;
            // Each byte is XORed into nCrc, then shifted through 8 rounds; if bit 7 is set before
            // the shift, the result is XORed with 0x31. nCrc is not masked, but only its low byte
            // is stored, in bConfig[29], which happens before the shifted copy so the value lands
            // in the packet at 31.
            for (int j = 0; j < crclen; j++) {
                nCrc = nCrc ^ bConfig[index++];
                for (int i = 0; i < 8; i++) {
                    if ((nCrc & 0x80) != 0) {
                        nCrc = ((nCrc << 1) ^ 0x0031);
                    } else {
                        nCrc = nCrc << 1;
                    }
                }
            }
            //set nCrc
            bConfig[29] = (byte) nCrc;
            //copy config from offset 24, shifted by 2
            System.arraycopy(bConfig,24,setSendCofg,24+2,bConfig.length-24);
            //get total
            int total = 0;
            // Sums every byte from offset 24 to the end of the packet, including the checksum just
            // written; only the low byte of the total is stored below.
            for(int i=24;i<setSendCofg.length;i++){
                total += (setSendCofg[i]&0xff);
            }
            //fill header fields
            setSendCofg[8] += 0x02;
            // Header bytes are set after the copy so these values are not overwritten. Byte 8 is
            // raised by 2, matching the longer packet.
            setSendCofg[21] = (byte)0x18;
            // The length is truncated to one byte: a 246-byte bConfig gives a 248-byte packet and
            // a value of 224.
            setSendCofg[22] = (byte)(bConfig.length+2-24);
            // Example: a total of 0x1234 stores 0x34.
            setSendCofg[23] = (byte)(total);
            packetSend = new DatagramPacket(setSendCofg, setSendCofg.length,
                    hostAddress, rPort);
            try{
                // The packet is logged only after a send that did not throw.
                socket.send(packetSend);
                StringBuilder sbtemp2 = new StringBuilder();
                sbtemp2.append("setconfig数据：");
                for(int i = 0;i<setSendCofg.length;i++){
                    //wifi密码区域不写入日志
                    if(i >= 95 + 2 && i < 159 + 2){
                        // Bytes 97..160 are the password field after the 2-byte shift, so the
                        // password is never written to the log.
                        sbtemp2.append("** ");
                        continue;
                    }
                    sbtemp2.append(String.format("%02x",setSendCofg[i])).append(" ");
                }
                LogData.mylog(sbtemp2.toString());
            }catch(IOException e) {
                e.printStackTrace();
                Log.i("udpClient", "发送失败");
                nHandler.sendEmptyMessage(2);
                socket.close();
                return;
            }
            try{
                // Waits up to the 3-second timeout; a timeout is an IOException and gives message
                // 3.
                socket.receive(packetRcv);
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder();
                sb.append("收到数据：");
                for(int i = 0;i<realByte.length;i++){
                    sb.append(String.format("%02x",realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                // Success is either a 26-byte reply with 0 at byte 23 or any reply with 0x81 at
                // byte 23; any other value is sent with message 6 as the error code, and a reply
                // too short to hold byte 23 with none.
                if((realByte.length==26&&realByte[23]==0)||(realByte.length>23&&realByte[23]==(byte)0x81)){
                    nHandler.sendEmptyMessage(111);
                }else{
                    // The error text goes in a Bundle because a Message carries only its what code
                    // and data fields.
                    Message msg = nHandler.obtainMessage(6);
                    Bundle bundle = new Bundle();
                    bundle.putString("udpRcvMsg","配置config失败,错误码:"+(realByte.length>23?String.valueOf(realByte[23]):""));
                    msg.setData(bundle);
                    nHandler.sendMessage(msg);
                }
            }catch(IOException e){
                e.printStackTrace();
                nHandler.sendEmptyMessage(3);
            }finally{
                socket.close();
            }
        }
    }
    /**
     * Shared by every edit field: it shows the larger icon on the right while a field has focus
     * and the smaller one when it loses focus.
     */
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // img_select and img_normal are assigned at the end of onCreate, so this relies on no
            // focus change happening before then.
            if(hasFocus){
                ((EditText)view).setCompoundDrawables(null, null, img_select,null);
            }else{
                ((EditText)view).setCompoundDrawables(null, null, img_normal,null);
            }
        }
    };
    Drawable img_normal = null;
    Drawable img_select = null;
    /**
     * Created with the activity on the main thread, so it delivers the worker threads' messages
     * there, where toasts, popups and finish() are allowed.
     */
    private final Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1, 2 and 3 come from UdpSetThread's setup, send and receive stages.
            if (msg.what == 1) {
                Toast.makeText(WifiConfigFixed.this,"初始化失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(WifiConfigFixed.this,"发送指令失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(WifiConfigFixed.this,"接收数据失败", Toast.LENGTH_LONG).show();
            } else if(msg.what == 6){//返回config指令
                Toast.makeText(WifiConfigFixed.this, msg.getData().getString("udpRcvMsg"), Toast.LENGTH_LONG).show();
            }else if(msg.what == 111){
                // 111 means the device accepted the configuration; the user then chooses whether
                // to restart it.
                showRestart();
            }else if(msg.what == 13){
                Toast.makeText(WifiConfigFixed.this, "wifi已响应，请等待重启完成", Toast.LENGTH_LONG).show();
                // 13 comes from restartWifiThread; result 888 tells the calling activity that a
                // restart was acknowledged before this one closes.
                WifiConfigFixed.this.setResult(888);
                WifiConfigFixed.this.finish();
            }else if(msg.what == 14){
                Toast.makeText(WifiConfigFixed.this, "重启失败，wifi响应失败...", Toast.LENGTH_LONG).show();
            }
        }
    };
}
