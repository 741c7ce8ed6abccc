/*
 * Lets the user edit a device configuration block that arrives as a byte array in the launching
 * Intent, then sends it back to the device over UDP. onCreate decodes fixed offsets of bConfig
 * into text fields, spinners and toggles. The spinner and toggle listeners and setUI write each
 * choice straight back into the same array, mostly as bits of byte 269. proxyCfgOK validates the
 * text fields, writes them into bConfig and starts UdpSetThread, which fills in the CRC and length
 * bytes, sends the block to rIp:rPort and reports through nHandler. On success a popup offers a
 * restart, carried out by restartWifiThread; its acknowledgement closes the activity with result
 * 888.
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

/**
 * Must be started with the extras read in onCreate. The caller receives result 888 only after the
 * device answers the restart command.
 */
public class WifiConfigUw extends Activity
{
    /**
     * Text inputs, each tied to one fixed slot of bConfig; onCreate fills them from the array and
     * proxyCfgOK reads them back into it.
     */
    EditText proxycfg_wfip,proxycfg_yanma,proxycfg_gate,proxycfg_udpport,proxycfg_controlport,proxycfg_dataport,
            proxycfg_serIp,proxycfg_agentIp,proxycfg_maindns,proxycfg_beiyongdns,
            proxycfg_agentport,proxycfg_luyouSsid,proxycfg_luyouPas,device_name,
            proxycfg_serUrl,proxycfg_agentUrl,proxycfg_agentName,proxycfg_agentPas,
    proxycfg_reconTime,scan_head_type;
    RelativeLayout m_llParent;

    /**
     * Boxed flags that mirror the DHCP, DNS, socket5 and proxy-type controls. isAgent stays null
     * until onCreate reads bit 5, and setUI(3, ...) checks for that null.
     */
    Boolean isDHCP, isDNS, isSocket5, isAgent;

    //---图标
    TextView
            iconIp,iconYanma,iconWangGuan,
            iconServerUrl,iconMainDNS,iconReserveDNS,
            iconAgentWay,iconAgentUrl,iconAgentIp,iconAgentPort,
            iconAgentUserName,iconAgentPassword;
    //--文本
    TextView
            textIp,textYanma,textWangGuan,
            textServerUrl,textMainDNS,textReserveDNS,
            textAgentWay,textAgentUrl,textAgentIp,textAgentPort,
            textAgentUserName,textAgentPassword;
    TextView selectorDNS,selectorDHCP,selectorSocket5;//这里分别定义每个选择框
    private MySpinner myspinnersudu,myspinnerChanel,myspinnerspi,myspinnerfangzhen,myspinneragentype,myspinnercomZero,myspinnercomOne,myspinnerdns,myspinnerdhcp,myspinnersocket5;

    boolean useAgent = false;
    /**
     * The configuration block shared by the UI listeners, setUI, proxyCfgOK and UdpSetThread.
     * Every edit goes straight into this array, and the thread sends the whole array as it stands.
     * The sender fills bytes 8–13 and 25, and the CRC covers data from byte 28.
     */
    byte[] bConfig=null;
    /**
     * Device address and port taken from the Intent; both the configuration send and the restart
     * command use them.
     */
    String rIp;
    int rPort;
    String conedWifi="";
    /**
     * Display labels only. How a shown index maps to the stored byte differs per spinner and is
     * set in onCreate's listeners.
     */
    String[] sudu={"低","正常","高"};
    String[] chanel={"1","2","3","4","5","6","7","8","9","10","11"};
    String[] spi={"1字节","8字节"};
    String[] fangzhen={"不支持","支持"};
    String[] agentType={"域名代理","IP代理"};
    String[] comZeroType={"4800","9600","19200","38400","115200"};
    String[] comOneType ={"4800","9600","19200","38400","115200"};

    /**
     * Right-hand icons for the text fields, assigned at the end of onCreate with explicit bounds.
     */
    Drawable img_normal = null;
    Drawable img_select = null;
    /**
     * Shared by most text fields: swaps the right-hand drawable between the normal icon and the
     * larger selected icon as focus moves.
     */
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) v).setCompoundDrawables(null, null, img_select, null);
            } else {
                ((EditText) v).setCompoundDrawables(null, null, img_normal, null);
            }
        }
    };

    /**
     * Decodes bConfig into the form in three stages: text fields from fixed offsets, then spinners
     * and toggles from bytes 266–272, then the focus icons. Each control's listener writes back
     * into bConfig at once, so when proxyCfgOK runs only the text fields still need encoding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_con_cfg);
        m_llParent = findViewById(R.id.con_cfg);
        Intent intent= this.getIntent();
        // recvConfig must be present and at least 273 bytes long, since onCreate indexes up to
        // byte 272. A missing extra makes the write below throw.
        bConfig = intent.getByteArrayExtra("recvConfig");
        rIp= intent.getStringExtra("wIp");
        // Port 20000 is used when the Intent carries no wPort; rIp has no default.
        rPort = intent.getIntExtra("wPort",20000);
        conedWifi = intent.getStringExtra("connectedWf");
        // Byte 265 is cleared before any field is decoded, so whatever arrived there is always
        // sent back as zero.
        bConfig[265]=0;
        Arrays.toString(bConfig);

        LinearLayout hide_1 = findViewById(R.id.ll_hide_1);
        LinearLayout hide_2 = findViewById(R.id.ll_hide_2);
        // deviceMode 0, which is also the default when the extra is absent, hides the two ll_hide
        // sections.
        if (intent.getIntExtra("deviceMode",0) == 0) {

            hide_1.setVisibility(View.GONE);
            hide_2.setVisibility(View.GONE);
        }

        //---ip框
        proxycfg_wfip = findViewById(R.id.proxycfg_wfip);
        // Each IPv4 field is four consecutive bytes in dotted order, and &0xff turns Java's signed
        // bytes into 0–255, so a stored 0xC0 shows as 192 rather than -64. Offsets are 28 device
        // IP, 32 mask, 36 gateway, 40 server IP, 44 proxy IP, and 48 and 52 for the two DNS
        // servers.
        proxycfg_wfip.setText((bConfig[28]&0xff)+"."+(bConfig[29]&0xff)+"."+(bConfig[30]&0xff)+"."+(bConfig[31]&0xff));
        proxycfg_wfip.setOnFocusChangeListener(listener);

        proxycfg_yanma = findViewById(R.id.proxycfg_yanma);
        proxycfg_yanma.setText((bConfig[32]&0xff)+"."+(bConfig[33]&0xff)+"."+(bConfig[34]&0xff)+"."+(bConfig[35]&0xff));
        proxycfg_yanma.setOnFocusChangeListener(listener);

        proxycfg_gate = findViewById(R.id.proxycfg_gate);
        proxycfg_gate.setText((bConfig[36]&0xff)+"."+(bConfig[37]&0xff)+"."+(bConfig[38]&0xff)+"."+(bConfig[39]&0xff));
        proxycfg_gate.setOnFocusChangeListener(listener);

        proxycfg_udpport = findViewById(R.id.proxycfg_udpport);
        // Ports are two big-endian bytes: 56–57, 58–59 and 60–61, plus 62–63 for the proxy port.
        // proxyCfgOK writes them back in the same byte order.
        proxycfg_udpport.setText(""+ Byteint2(bConfig[56],bConfig[57]));
        proxycfg_udpport.setOnFocusChangeListener(listener);

        proxycfg_controlport = findViewById(R.id.proxycfg_controlport);
        proxycfg_controlport.setText(""+Byteint2(bConfig[58],bConfig[59]));
        proxycfg_controlport.setOnFocusChangeListener(listener);

        proxycfg_dataport = findViewById(R.id.proxycfg_dataport);
        proxycfg_dataport.setText(""+Byteint2(bConfig[60],bConfig[61]));
        proxycfg_dataport.setOnFocusChangeListener(listener);

        proxycfg_serIp = findViewById(R.id.proxycfg_serIp);
        proxycfg_serIp.setText((bConfig[40]&0xff)+"."+(bConfig[41]&0xff)+"."+(bConfig[42]&0xff)+"."+(bConfig[43]&0xff));
        proxycfg_serIp.setOnFocusChangeListener(listener);

        proxycfg_agentIp = findViewById(R.id.proxycfg_agentIp);
        proxycfg_agentIp.setText((bConfig[44]&0xff)+"."+(bConfig[45]&0xff)+"."+(bConfig[46]&0xff)+"."+(bConfig[47]&0xff));
        proxycfg_agentIp.setOnFocusChangeListener(listener);

        proxycfg_maindns = findViewById(R.id.proxycfg_maindns);
        proxycfg_maindns.setText((bConfig[48]&0xff)+"."+(bConfig[49]&0xff)+"."+(bConfig[50]&0xff)+"."+(bConfig[51]&0xff));
        proxycfg_maindns.setOnFocusChangeListener(listener);

        proxycfg_beiyongdns = findViewById(R.id.proxycfg_beiyongdns);
        proxycfg_beiyongdns.setText((bConfig[52] & 0xff) + "." + (bConfig[53] & 0xff) + "." + (bConfig[54] & 0xff) + "." + (bConfig[55] & 0xff));
        proxycfg_beiyongdns.setOnFocusChangeListener(listener);

        proxycfg_agentport = findViewById(R.id.proxycfg_agentport);
        proxycfg_agentport.setText(""+Byteint2(bConfig[62],bConfig[63]));
        proxycfg_agentport.setOnFocusChangeListener(listener);

        proxycfg_luyouSsid = findViewById(R.id.proxycfg_luyouSsid);
        // Text fields are fixed-width, zero-padded slots: SSID at 64 (32 bytes), password at 97
        // (64), device name at 162 (21), server URL at 200 (21), proxy URL at 222 (21), proxy user
        // at 244 (9) and proxy password at 254 (9). trim() drops the zero padding because it
        // strips every char at or below space. Decoding uses the platform default charset, the
        // same one getBytes() uses when writing back.
        proxycfg_luyouSsid.setText(new String(bConfig,64,32).trim());
        proxycfg_luyouSsid.setOnFocusChangeListener(listener);

        proxycfg_luyouPas = findViewById(R.id.proxycfg_luyouPas);
        proxycfg_luyouPas.setText(new String(bConfig,97,64).trim());
        proxycfg_luyouPas.setOnFocusChangeListener(listener);

        device_name = findViewById(R.id.et_device_name);
        device_name.setText(new String(bConfig,162,21).trim());
        device_name.setOnFocusChangeListener(listener);

        proxycfg_serUrl = findViewById(R.id.proxycfg_serUrl);
        proxycfg_serUrl.setText(new String(bConfig,200,21).trim());
        proxycfg_serUrl.setOnFocusChangeListener(listener);

        proxycfg_agentUrl = findViewById(R.id.proxycfg_agentUrl);
        proxycfg_agentUrl.setText(new String(bConfig,222,21).trim());
        proxycfg_agentUrl.setOnFocusChangeListener(listener);

        proxycfg_agentName = findViewById(R.id.proxycfg_agentName);
        proxycfg_agentName.setText(new String(bConfig,244,9).trim());
        proxycfg_agentName.setOnFocusChangeListener(listener);

        proxycfg_agentPas = findViewById(R.id.proxycfg_agentPas);
        proxycfg_agentPas.setText(new String(bConfig,254,9).trim());
        proxycfg_agentPas.setOnFocusChangeListener(listener);

        proxycfg_reconTime = findViewById(R.id.proxycfg_reconTime);
        // Reconnect time is one unsigned byte, 0–255, the same range proxyCfgOK enforces.
        proxycfg_reconTime.setText(""+(bConfig[264] & 0xff));
        proxycfg_reconTime.setOnFocusChangeListener(listener);

        scan_head_type = findViewById(R.id.scan_head_type);
        // Byte 270 is shown as an unsigned number. This field gets no focus listener, so its icon
        // does not change on focus.
        scan_head_type.setText(""+(bConfig[270] & 0xff));


        iconIp = findViewById(R.id.cof_icon_ip);
        iconYanma = findViewById(R.id.cof_icon_yanma);
        iconWangGuan = findViewById(R.id.cof_icon_wangguan);
        iconServerUrl = findViewById(R.id.cof_icon_serverurl);
        iconMainDNS = findViewById(R.id.cof_icon_maindns);
        iconReserveDNS = findViewById(R.id.cof_icon_reservedns);
        iconAgentWay = findViewById(R.id.cof_icon_agentway);
        iconAgentUrl = findViewById(R.id.cof_icon_agenturl);
        iconAgentIp = findViewById(R.id.cof_icon_agentip);
        iconAgentPort = findViewById(R.id.cof_icon_agentport);
        iconAgentUserName = findViewById(R.id.cof_icon_agentusername);
        iconAgentPassword = findViewById(R.id.cof_icon_agentpassword);

        textIp = findViewById(R.id.cof_text_ip);
        textYanma = findViewById(R.id.cof_text_yanma);
        textWangGuan = findViewById(R.id.cof_text_wangguan);
        textServerUrl = findViewById(R.id.cof_text_serverurl);
        textMainDNS = findViewById(R.id.cof_text_maindns);
        textReserveDNS = findViewById(R.id.cof_text_reservedns);
        textAgentWay = findViewById(R.id.cof_text_agentway);
        textAgentUrl = findViewById(R.id.cof_text_agenturl);
        textAgentIp = findViewById(R.id.cof_text_agentip);
        textAgentPort = findViewById(R.id.cof_text_agentport);
        textAgentUserName = findViewById(R.id.cof_text_agentusername);
        textAgentPassword = findViewById(R.id.cof_text_agentpassword);


        selectorDNS= findViewById(R.id.tv_dns_selector_daili);
        selectorDHCP= findViewById(R.id.tv_dhcp_selector_daili);
        selectorSocket5= findViewById(R.id.tv_daili_selector);
        myspinnersudu = findViewById(R.id.s_sudu);
        myspinnerChanel = findViewById(R.id.s_transport);
        myspinnerspi = findViewById(R.id.s_spi);
        myspinnerfangzhen = findViewById(R.id.s_fangzhen);
        myspinneragentype = findViewById(R.id.s_agentway);
        myspinnercomZero = findViewById(R.id.s_com_zero);
        myspinnercomOne = findViewById(R.id.s_com_one);

        //初始化速度选择
        int indexTemp=bConfig[266]&255;
        // Speed is stored as 0, 2 or 3 and shown as index 0, 1 or 2, and the listener maps it
        // back. A stored 1 also shows as index 1, and the byte stays 1 unless the selection
        // listener writes 2.
        if(indexTemp==2) indexTemp=1;
        else if(indexTemp==3) indexTemp=2;
        myspinnersudu.setData(Arrays.asList(sudu), indexTemp);
        myspinnersudu.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if(position==1)
                    bConfig[266]=2;
                else if(position==2)
                    bConfig[266]=3;
                else
                    bConfig[266]=0;
            }
        });
        //信道
        indexTemp=bConfig[267]&255;
        // Channel byte 267 is used directly as the index into chanel, so a stored 0 shows as
        // channel "1". The listener writes the index back unchanged.
        myspinnerChanel.setData(Arrays.asList(chanel), indexTemp);
        myspinnerChanel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[267]=(byte) position;
            }
        });
        //DHCP
        isDHCP = (bConfig[269]&1)==1;
        // Byte 269 packs these flags: bit 0 DHCP, bit 1 DNS, bit 2 SPI width, bit 3 fangzhen, bit
        // 4 socket5 proxy and bit 5 proxy address type. Each toggle keeps its Boolean mirror and
        // the selector's selected state in step, and setUI both restyles the fields and writes the
        // bit.
        selectorDHCP.setSelected(isDHCP);
        setUI(1,isDHCP);
        selectorDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDHCP = !isDHCP;
                selectorDHCP.setSelected(isDHCP);
                setUI(1,isDHCP);
            }
        });

        //DNS
        isDNS = ((bConfig[269]>>1)&1)==1;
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

        //8位或1位
        indexTemp=(bConfig[269]>>2)&1;
        // Mask 251 clears bit 2 before position<<2 is ORed in. Position is 0 or 1, so choosing 8
        // bytes when the byte is 0x03 gives 0x07.
        myspinnerspi.setData(Arrays.asList(spi), indexTemp);
        myspinnerspi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[269] = (byte)((bConfig[269]&251)|(position<<2)) ;
            }
        });


        //防振
        indexTemp=(bConfig[269]>>3)&1;
        // Same pattern with mask 247 for bit 3: choosing 支持 when the byte is 0x07 gives 0x0F.
        myspinnerfangzhen.setData(Arrays.asList(fangzhen), indexTemp);
        myspinnerfangzhen.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[269] = (byte)((bConfig[269]&247)|(position<<3)) ;
            }
        });

        //代理socket5
        isSocket5 = ((bConfig[269]>>4)&1)==1;
        // Unlike the spinners, the socket5 toggle writes bit 4 through setUI(3, ...), which also
        // enables or greys out the whole proxy group.
        selectorSocket5.setSelected(isSocket5);
        setUI(3,isSocket5);
        selectorSocket5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSocket5 = !isSocket5;
                selectorSocket5.setSelected(isSocket5);
                setUI(3,isSocket5);
            }
        });



        //服务器连接模式的选择(代理模式)
        indexTemp=(bConfig[269]>>5)&1;
        // A clear bit 5 means domain proxy (index 0), so isAgent is true for domain and false for
        // IP. It is assigned only after setUI(3, ...) above has run, which is why setUI tests
        // isAgent for null. The rows are narrowed only while the proxy group is on.
        myspinneragentype.setData(Arrays.asList(agentType), indexTemp);
        isAgent = indexTemp == 0 ? true:false;
        if (isSocket5) setUI(4,isAgent);
        myspinneragentype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[269] = (byte)((bConfig[269]&223)|(position<<5)) ;
                isAgent = position==0 ? true:false;
                setUI(4,isAgent);
            }
        });
    //波特率
        indexTemp=bConfig[271]&255;
        // Baud rate is stored as 0, 1, 2, 4 or 8 and shown as index 0–4. A stored 4 maps to index
        // 3 and 8 maps to index 4, while any other value of 4 or more falls back to index 1
        // (9600). A stored 3 is below 4 and shows as index 3, which the listener writes back as 4.
        if(indexTemp>=4){
            if(indexTemp==4) indexTemp=3;
            else if(indexTemp==8) indexTemp=4;
            else indexTemp=1;
        }
        myspinnercomZero.setData(Arrays.asList(comZeroType), indexTemp);
        myspinnercomZero.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Inverse of the mapping above: position 3 writes 4 and position 4 writes 8. Any
                // other position leaves the byte untouched.
                switch (position){
                    case 0:
                        bConfig[271] = 0;
                        break;
                    case 1:
                        bConfig[271] = 1;
                        break;
                    case 2:
                        bConfig[271] = 2;
                        break;
                    case 3:
                        bConfig[271] = 4;
                        break;
                    case 4:
                        bConfig[271] = 8;
                        break;
                    default:
                        break;
                }
            }
        });
        //波特率2
        indexTemp=bConfig[272]&255;
        // Same mapping as above for the second serial port, byte 272.
        if(indexTemp>=4){
            if(indexTemp==4) indexTemp=3;
            else if(indexTemp==8) indexTemp=4;
            else indexTemp=1;
        }
        myspinnercomOne.setData(Arrays.asList(comOneType), indexTemp);
        myspinnercomOne.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position){
                    case 0:
                        bConfig[272] = 0;
                        break;
                    case 1:
                        bConfig[272] = 1;
                        break;
                    case 2:
                        bConfig[272] = 2;
                        break;
                    case 3:
                        bConfig[272] = 4;
                        break;
                    case 4:
                        bConfig[272] = 8;
                        break;
                    default:
                        break;
                }
            }
        });

        //---------图标选中icon_write_selectedx
        img_normal = getResources().getDrawable(R.mipmap.icon_write_normalx);
        // The selected icon is drawn larger (50px) than the normal one (34px). Bounds must be set
        // because setCompoundDrawables draws with each drawable's own bounds. These are loaded
        // last, so a focus change before this point would set a null drawable.
        img_normal.setBounds(0,0,34,34);
        img_select = getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0,0,50,50);
    }

    /**
     * Type 1 is DHCP, 2 DNS, 3 socket5 proxy and 4 proxy address type. For types 1–3, state
     * decides whether the related rows are editable (dark #333333 label, selected icon) or greyed
     * (#999999, unselected), and it also sets the matching bit of byte 269. Type 4 only restyles
     * and leaves bit 5 to the spinner listener. DHCP is inverted: true disables the IP, mask and
     * gateway fields.
     */
    public void setUI(int type,Boolean state) {
        if (type == 1) { //dhcp
            if (state) {
                iconIp.setSelected(false);
                iconYanma.setSelected(false);
                iconWangGuan.setSelected(false);
                textIp.setTextColor(Color.parseColor("#999999"));
                textYanma.setTextColor(Color.parseColor("#999999"));
                textWangGuan.setTextColor(Color.parseColor("#999999"));
                proxycfg_wfip.setEnabled(false);
                proxycfg_yanma.setEnabled(false);
                proxycfg_gate.setEnabled(false);
                bConfig[269]=(byte)((bConfig[269]&254)|1);//第0位置1
            } else {
                iconIp.setSelected(true);
                iconYanma.setSelected(true);
                iconWangGuan.setSelected(true);
                textIp.setTextColor(Color.parseColor("#333333"));
                textYanma.setTextColor(Color.parseColor("#333333"));
                textWangGuan.setTextColor(Color.parseColor("#333333"));
                proxycfg_wfip.setEnabled(true);
                proxycfg_yanma.setEnabled(true);
                proxycfg_gate.setEnabled(true);
                bConfig[269]=(byte)((bConfig[269]&254)|0);//第0位置0
            }
        } else if (type == 2) {//dns
            if (state) {
                iconServerUrl.setSelected(true);
                iconMainDNS.setSelected(true);
                iconReserveDNS.setSelected(true);
                textServerUrl.setTextColor(Color.parseColor("#333333"));
                textMainDNS.setTextColor(Color.parseColor("#333333"));
                textReserveDNS.setTextColor(Color.parseColor("#333333"));
                proxycfg_serUrl.setEnabled(true);
                proxycfg_maindns.setEnabled(true);
                proxycfg_beiyongdns.setEnabled(true);
                bConfig[269]=(byte)((bConfig[269]&253)|2);//第1位置1
            } else {
                iconServerUrl.setSelected(false);
                iconMainDNS.setSelected(false);
                iconReserveDNS.setSelected(false);
                textServerUrl.setTextColor(Color.parseColor("#999999"));
                textMainDNS.setTextColor(Color.parseColor("#999999"));
                textReserveDNS.setTextColor(Color.parseColor("#999999"));
                proxycfg_serUrl.setEnabled(false);
                proxycfg_maindns.setEnabled(false);
                proxycfg_beiyongdns.setEnabled(false);
                bConfig[269]=(byte)((bConfig[269]&253)|0);//第1位置0
            }
        } else if (type == 3) {//代理服务器
            // Enabling the proxy group turns on all six rows, then setUI(4, isAgent) narrows them
            // to either the URL row or the IP and port rows. While isAgent is still null during
            // onCreate, that narrowing is skipped.
            if (state) {
                iconAgentWay.setSelected(true);
                iconAgentUrl.setSelected(true);
                iconAgentIp.setSelected(true);
                iconAgentPort.setSelected(true);
                iconAgentUserName.setSelected(true);
                iconAgentPassword.setSelected(true);
                textAgentWay.setTextColor(Color.parseColor("#333333"));
                textAgentUrl.setTextColor(Color.parseColor("#333333"));
                textAgentIp.setTextColor(Color.parseColor("#333333"));
                textAgentPort.setTextColor(Color.parseColor("#333333"));
                textAgentUserName.setTextColor(Color.parseColor("#333333"));
                textAgentPassword.setTextColor(Color.parseColor("#333333"));
                myspinneragentype.setEnabled(true);
                proxycfg_agentUrl.setEnabled(true);
                proxycfg_agentIp.setEnabled(true);
                proxycfg_agentport.setEnabled(true);
                proxycfg_agentName.setEnabled(true);
                proxycfg_agentPas.setEnabled(true);
                //代理方式尚未初始化时跳过
                if (isAgent != null)
                    setUI(4, isAgent);
                bConfig[269]=(byte)((bConfig[269]&239)|(16));//第4位置1
            } else {
                iconAgentWay.setSelected(false);
                iconAgentUrl.setSelected(false);
                iconAgentIp.setSelected(false);
                iconAgentPort.setSelected(false);
                iconAgentUserName.setSelected(false);
                iconAgentPassword.setSelected(false);
                textAgentWay.setTextColor(Color.parseColor("#999999"));
                textAgentUrl.setTextColor(Color.parseColor("#999999"));
                textAgentIp.setTextColor(Color.parseColor("#999999"));
                textAgentPort.setTextColor(Color.parseColor("#999999"));
                textAgentUserName.setTextColor(Color.parseColor("#999999"));
                textAgentPassword.setTextColor(Color.parseColor("#999999"));
                myspinneragentype.setEnabled(false);
                proxycfg_agentUrl.setEnabled(false);
                proxycfg_agentIp.setEnabled(false);
                proxycfg_agentport.setEnabled(false);
                proxycfg_agentName.setEnabled(false);
                proxycfg_agentPas.setEnabled(false);
                bConfig[269]=(byte)((bConfig[269]&239)|0);//第4位置0
            }
        } else if (type == 4) { //选择代理服务器地址的类型，域名或IP
            // Domain mode enables only the URL row, and IP mode enables the IP and port rows. The
            // user name and password rows are not touched here, so they keep the state set by type
            // 3.
            if (state) {//如果选择的是域名
                textAgentUrl.setTextColor(Color.parseColor("#333333"));
                iconAgentUrl.setSelected(true);
                proxycfg_agentUrl.setEnabled(true);
                textAgentIp.setTextColor(Color.parseColor("#999999"));
                iconAgentIp.setSelected(false);
                proxycfg_agentIp.setEnabled(false);
                textAgentPort.setTextColor(Color.parseColor("#999999"));
                iconAgentPort.setSelected(false);
                proxycfg_agentport.setEnabled(false);

            } else {
                textAgentUrl.setTextColor(Color.parseColor("#999999"));
                iconAgentUrl.setSelected(false);
                proxycfg_agentUrl.setEnabled(false);
                textAgentIp.setTextColor(Color.parseColor("#333333"));
                iconAgentIp.setSelected(true);
                proxycfg_agentIp.setEnabled(true);
                textAgentPort.setTextColor(Color.parseColor("#333333"));
                iconAgentPort.setSelected(true);
                proxycfg_agentport.setEnabled(true);

            }
        }
    }

    /**
     * Back and cancel only close the activity; no result is set, so the caller gets none of the
     * edits held in bConfig.
     */
    public void proxycfgback(View v)
    {
        finish();
    }

    /**
     * Validates the fields in form order and writes each accepted value into bConfig. The first
     * failing check shows a toast and returns, leaving the bytes written by earlier checks in
     * place and sending nothing. Only when every check passes does it start UdpSetThread.
     * Integer.parseInt failures fall through to the outer catch.
     */
    public void proxyCfgOK(View v) //写入wifi盒子参数
    {

        try{
            // Every input is trimmed, so leading or trailing spaces never reach the device and a
            // field of only spaces counts as empty.
            String wIP = proxycfg_wfip.getText().toString().trim();
            String wYanma = proxycfg_yanma.getText().toString().trim();
            String wGate = proxycfg_gate.getText().toString().trim();
            String wuport = proxycfg_udpport.getText().toString().trim();
            String wcport = proxycfg_controlport.getText().toString().trim();
            String wdport = proxycfg_dataport.getText().toString().trim();
            String wserIp =proxycfg_serIp.getText().toString().trim();
            String wagentIp = proxycfg_agentIp.getText().toString().trim();
            String wmaindns = proxycfg_maindns.getText().toString().trim();
            String wbeiyongdns = proxycfg_beiyongdns.getText().toString().trim();
            String wagentport = proxycfg_agentport.getText().toString().trim();
            String wSsid = proxycfg_luyouSsid.getText().toString().trim();
            String wWfPas = proxycfg_luyouPas.getText().toString().trim();
            String devicename = device_name.getText().toString().trim();
            String wserUrl = proxycfg_serUrl.getText().toString().trim();
            String wagentUrl = proxycfg_agentUrl.getText().toString().trim();
            String wagentName = proxycfg_agentName.getText().toString().trim();
            String wagentPas = proxycfg_agentPas.getText().toString().trim();
            String wreconTime = proxycfg_reconTime.getText().toString().trim();
            String scanType = scan_head_type.getText().toString().trim();

            //自动获取IP时无需保存
            if(!selectorDHCP.isSelected())
            {
                //在内存中设置IP
                if(wIP.equals(""))
                {
                    Toast.makeText(this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
                    return;
                }
                // checkIpForm returns a 5-byte array whose element 0 is the success flag and whose
                // elements 1–4 are the octets. This whole block is skipped when DHCP is selected,
                // so bytes 28–39 then keep their received values.
                byte[] iptemp = checkIpForm(wIP);
                if(iptemp[0]==0)
                {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    bConfig[28] = iptemp[1];
                    bConfig[29] = iptemp[2];
                    bConfig[30] = iptemp[3];
                    bConfig[31] = iptemp[4];
                }

                //在内存中设置掩码
                if(wYanma.equals(""))
                {
                    Toast.makeText(this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
                    return;
                }
                iptemp = checkIpForm(wYanma);
                if(iptemp[0]==0)
                {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    bConfig[32] = iptemp[1];
                    bConfig[33] = iptemp[2];
                    bConfig[34] = iptemp[3];
                    bConfig[35] = iptemp[4];
                }

                //在内存中设置网关
                if(wGate.equals(""))
                {
                    Toast.makeText(this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
                    return;
                }
                iptemp = checkIpForm(wGate);
                if(iptemp[0]==0)
                {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    bConfig[36] = iptemp[1];
                    bConfig[37] = iptemp[2];
                    bConfig[38] = iptemp[3];
                    bConfig[39] = iptemp[4];
                }
            }

            //在内存中56-61 的六个字节设置要配置的端口号
            if(wuport.equals("")||wcport.equals("")||wdport.equals(""))
            {
                Toast.makeText(this, "请为wifi盒子设置广播、控制、数据端口", Toast.LENGTH_LONG).show();
                return;
            }

            int iUport = Integer.parseInt(wuport);
            int iCport = Integer.parseInt(wcport);
            int iDport = Integer.parseInt(wdport);
            if(iUport>65535 || iCport>65535 || iDport>65535)
            {
                Toast.makeText(this, "广播、控制、数据端口的范围0~65535", Toast.LENGTH_LONG).show();
                return;
            }

            // Each port is written high byte first, so 20000 becomes 0x4E, 0x20 — the order
            // Byteint2 reads back.
            bConfig[56] = (byte)((iUport >>8) & 0xff) ;
            bConfig[57] = (byte)(iUport & 0xff) ;
            bConfig[58] = (byte)((iCport >>8)& 0xff) ;
            bConfig[59] = (byte)(iCport & 0xff) ;
            bConfig[60] = (byte)((iDport >>8)& 0xff) ;
            bConfig[61] = (byte)(iDport & 0xff) ;//端口b号设置完毕

            if(wserIp.equals(""))
            {
                Toast.makeText(this, "请输入服务器IP", Toast.LENGTH_LONG).show();
                return;
            }
            // The server IP is always required and is written to bytes 40–43 whether or not DNS is
            // on.
            byte[] iptemp = checkIpForm(wserIp);
            if(iptemp[0]==0)
            {
                Toast.makeText(this, "请输入正确的服务器IP", Toast.LENGTH_LONG).show();
                return;
            }
            bConfig[40] = iptemp[1];
            bConfig[41] = iptemp[2];
            bConfig[42] = iptemp[3];
            bConfig[43] = iptemp[4];
            // The DNS servers and the server URL are checked and written only when DNS is on;
            // otherwise bytes 48–55 and 200–220 keep their received values.
            if(selectorDNS.isSelected()) //选中dns直接读取dns配置信息，并写入内存
            {
                if(wmaindns.equals("")||wbeiyongdns.equals(""))
                {
                    Toast.makeText(this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
                    return;
                }
                byte[] iptemp1 = checkIpForm(wmaindns);
                byte[] Bei_iptemp = checkIpForm(wbeiyongdns);

                if(iptemp1[0]==0||Bei_iptemp[0]==0)
                {
                    Toast.makeText(this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
                    return;
                }

                bConfig[48] = iptemp1[1];
                bConfig[49] = iptemp1[2];
                bConfig[50] = iptemp1[3];
                bConfig[51] = iptemp1[4];
                bConfig[52] = Bei_iptemp[1];
                bConfig[53] = Bei_iptemp[2];
                bConfig[54] = Bei_iptemp[3];
                bConfig[55] = Bei_iptemp[4];

                if(wserUrl.equals("")) //wserUrl是前面配置的参数控件上的文本，先判断域名是不是为空
                {
                    Toast.makeText(this, "请输入服务器URL", Toast.LENGTH_LONG).show();
                    return;
                }
                // The limit applies to encoded bytes, not characters, so a URL of multi-byte
                // characters can be refused while shorter than 21 characters.
                byte[] b_server = wserUrl.getBytes();
                if(b_server.length>21)
                {
                    Toast.makeText(this, "服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Zeroing the 21-byte slot first (end index 221 is exclusive) stops a shorter new
                // value from leaving the tail of an older one behind. The same fill-then-copy
                // pattern is used for every text slot below.
                Arrays.fill(bConfig, 200, 221, (byte) 0);
                System.arraycopy(b_server, 0, bConfig, 200, b_server.length);
            }
            if(wSsid.equals(""))
            {
                Toast.makeText(this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
                return;
            }
            // The SSID is required and must fit its 32-byte slot, bytes 64–95.
            byte[] b_sid = wSsid.getBytes();
            if(b_sid.length>32)
            {
                Toast.makeText(this, "wifi名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                return;
            }
            Arrays.fill(bConfig, 64, 96, (byte) 0);
            System.arraycopy(b_sid, 0, bConfig, 64, b_sid.length);

            // A byte length greater than the char length means at least one char encodes to
            // several bytes, which is non-ASCII input under a multi-byte charset such as UTF-8;
            // such input is refused. An empty password passes both checks and clears the slot.
            if(!wWfPas.equals("") && wWfPas.getBytes().length > wWfPas.length()){
                Toast.makeText(this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
                return;
            }
            // A non-empty password must be at least 8 bytes: "abc12345" passes and "abc1234" is
            // refused.
            if(!wWfPas.equals("") && wWfPas.getBytes().length < 8){
                Toast.makeText(this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
                return;
            }
            byte[] b_pas = wWfPas.getBytes();
            if(b_pas.length>64){
                Toast.makeText(this, "wifi密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                return;
            }

            // 64-byte slot, bytes 97–160. Byte 96 between the SSID and password slots is not
            // written by this method.
            Arrays.fill(bConfig, 97, 161, (byte) 0);
            System.arraycopy(b_pas, 0, bConfig, 97, b_pas.length);


            // The device name is optional; an empty value only zeroes slot 162–182.
            byte[] b_user_name = devicename.getBytes();
            if(b_user_name.length>21){
                Toast.makeText(this, "用户名字符长度不能大于21位", Toast.LENGTH_LONG).show();
                return;
            }
            Arrays.fill(bConfig, 162, 183, (byte) 0);
            System.arraycopy(b_user_name, 0, bConfig, 162, b_user_name.length);

            if(wreconTime.equals("")){
                Toast.makeText(this,"请为wifi盒子设置重连服务器的时长",Toast.LENGTH_LONG).show();
                return;
            }
            // Parsed as an int and bounded to one unsigned byte. For example, 200 is stored as
            // (byte)200, and onCreate reads it back as 200 through &0xff.
            int iSet = Integer.parseInt(wreconTime);
            if(iSet>255 || iSet<0){
                Toast.makeText(this,"重连时长的取值范围:0~255，请修正...",Toast.LENGTH_LONG).show();
                return;
            }
            bConfig[264] = (byte)iSet;

            if(scanType.equals("")){
                Toast.makeText(this,"请为wifi盒子设置扫描头类型",Toast.LENGTH_LONG).show();
                return;
            }
            // The scan head type follows the same 0–255 rule and goes to byte 270.
            iSet = Integer.parseInt(scanType);
            if(iSet>255 || iSet<0){
                Toast.makeText(this,"扫描头类型的取值范围:0~255，请修正...",Toast.LENGTH_LONG).show();
                return;
            }
            bConfig[270] = (byte)iSet;

            // Proxy fields are read only when socket5 is selected; otherwise bytes 44–47, 62–63
            // and 222–262 keep their received values.
            if(selectorSocket5.isSelected()) //选中才会提取配置信息，如果是域名则提取用户名和密码，如果是IP提取端口和用户名和密码
            {
                if (isAgent) { //代理url
                    if(wagentUrl.equals(""))
                    {
                        // An empty domain is accepted and simply clears the URL slot, bytes
                        // 222–242.
                        Arrays.fill(bConfig, 222, 243, (byte) 0);
                    }
                    else {
                        byte[] b_server = wagentUrl.getBytes();
                        if (b_server.length > 21) {
                            Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Arrays.fill(bConfig, 222, 243, (byte) 0);
                        System.arraycopy(b_server, 0, bConfig, 222, b_server.length);
                    }
                }
                else{ //代理ip
                    // --------------ip type--------------
                    if(wagentIp.equals(""))
                    {
                        Toast.makeText(this, "请输入代理服务器IP", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // IP mode requires both an address (bytes 44–47) and a port (bytes 62–63). In
                    // domain mode these bytes stay as received.
                    iptemp = checkIpForm(wagentIp);
                    if(iptemp[0]==0)
                    {
                        Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                        return;
                    }
                    bConfig[44] = iptemp[1];
                    bConfig[45] = iptemp[2];
                    bConfig[46] = iptemp[3];
                    bConfig[47] = iptemp[4];

                    if(wagentport.equals(""))
                    {
                        Toast.makeText(this, "请输入代理服务器端口", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int agport= Integer.parseInt(wagentport);
                    if(agport>65535)
                    {
                        Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                        return;
                    }
                    bConfig[62] = (byte)((agport>>8) & 0xff) ;
                    bConfig[63] = (byte)(agport & 0xff) ;
                }

                // The user name and password are checked in both proxy modes against 9-byte slots.
                // An over-long name is also logged byte by byte in hex before the toast.
                byte[] b_name = wagentName.getBytes();
                if(b_name.length>9){
                    for(int k=0;k<b_name.length;k++)
                        LogData.mylog(Integer.toHexString(b_name[k]&255));
                    Toast.makeText(this, "代理用户名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                }
                Arrays.fill(bConfig, 244, 253, (byte) 0);
                System.arraycopy(b_name, 0, bConfig, 244, b_name.length);

                byte[] b_agentpas = wagentPas.getBytes();
                if(b_agentpas.length>9){
                    Toast.makeText(this, "代理密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                }
                Arrays.fill(bConfig, 254, 263, (byte) 0);
                System.arraycopy(b_agentpas, 0, bConfig, 254, b_agentpas.length);

            }

            {
                // All checks passed, so the network work moves to a background thread, because
                // Android rejects socket I/O on the main thread. The thread reads bConfig as the
                // steps above left it.
                new UdpSetThread().start();
            }

        }
        catch(Exception e)
        {
            // Catches parse failures such as a non-numeric port and shows the exception text
            // instead of a field-specific message; nothing is sent in that case.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void proxyCfgCancle(View v) //取消按钮
    {
        finish();
    }

    //--------IP CHECK
    public byte[] checkIpForm(String tipTemp) //获取正确的IP段号
    {
        byte[] resReturn = new byte[5];
        try
        {
            int dotIndex = tipTemp.indexOf(".");
            int ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
            // A negative segment such as "-1" parses but fails this range check.
            if (ipSeg >= 0 && ipSeg <= 255){
                resReturn[1] = (byte) ipSeg;
            } else {
                resReturn[0] = 0;
                return resReturn;
            }
            String afterFirstDot = tipTemp.substring(dotIndex + 1);
            dotIndex = afterFirstDot.indexOf(".");
            ipSeg = Integer.parseInt(afterFirstDot.substring(0, dotIndex));
            if (ipSeg >= 0 && ipSeg <= 255){
                resReturn[2] = (byte) ipSeg;
            } else {
                resReturn[0] = 0;
                return resReturn;
            }
            String afterSecondDot = afterFirstDot.substring(dotIndex + 1);
            dotIndex = afterSecondDot.indexOf(".");
            ipSeg = Integer.parseInt(afterSecondDot.substring(0, dotIndex));
            if (ipSeg >= 0 && ipSeg <= 255){
                resReturn[3] = (byte) ipSeg;
            } else {
                resReturn[0] = 0;
                return resReturn;
            }
            // The fourth octet is everything after the third dot, so extra text such as
            // "1.2.3.4.5" makes parseInt throw and the address is rejected.
            ipSeg = Integer.parseInt(afterSecondDot.substring(dotIndex + 1));
            if (ipSeg >= 0 && ipSeg <= 255){
                resReturn[4] = (byte) ipSeg;
            } else {
                resReturn[0] = 0;
                return resReturn;
            }
            resReturn[0] = 1;
        } catch (Exception e)
        {}
        return resReturn;
    }

    /**
     * The popup views are built on first use and reused by later calls.
     */
    private View popupWindowWifi = null;
    private TextView text1 = null;
    private TextView text2 = null;
    private Button popupContinue = null;
    private Button popupFinish = null;
    private PopupWindow m_pwWifiSelect = null;

    /**
     * Shown after a successful configuration reply. It reuses the inflated popup, resets its texts
     * and listeners on each call and centres it over m_llParent. The button found as tvFinish
     * dismisses the popup so the user can keep editing. The button found as tvRestart dismisses it
     * and starts restartWifiThread against the same rIp and rPort.
     */
    private void showRestart() {

        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(WifiConfigUw.this).inflate(
                    R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi
                    .findViewById(R.id.tv_text1);
            text2 = popupWindowWifi
                    .findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi
                    .findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi
                    .findViewById(R.id.tvRestart);
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            //宽，高
        }
        text1.setText("配置已经完成");
        text2.setText("重启wifi后即可生效");
        popupContinue.setText("继续修改");
        popupFinish.setText("立即重启");
        popupContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
            }
        });
        popupFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
                new restartWifiThread(rIp, rPort).start();
            }
        });

        m_pwWifiSelect.setFocusable(true);//点击外部false则不能关闭popupwindow
        // The popup is MATCH_PARENT in both directions, so it covers the whole form until one of
        // its buttons is pressed.
        m_pwWifiSelect.showAtLocation(m_llParent,
                Gravity.CENTER, 0, 0);
    }

    /**
     * Joins two bytes big-endian into an unsigned value from 0 to 65535: (0x4E, 0x20) gives
     * 78*256+32 = 20000. Masking with 255 stops a negative byte such as 0xFF from sign-extending.
     */
    public static int Byteint2(byte highByte, byte lowByte) {
        return (256) * (highByte&255) + (lowByte&255);
    }

    /**
     * Created during activity construction on the main thread, so it is bound to that looper, and
     * the worker threads post codes here instead of touching views. Codes: 1 socket setup failed,
     * 2 send failed, 3 no reply, 6 device refused (text in the bundle), 111 success and popup, 13
     * restart acknowledged, 14 restart not acknowledged.
     */
    private final Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
                Toast.makeText(WifiConfigUw.this, "初始化失败", Toast.LENGTH_LONG).show();
            else if(msg.what==2)
                Toast.makeText(WifiConfigUw.this, "发送指令失败", Toast.LENGTH_LONG).show();
            else if(msg.what==3)
                Toast.makeText(WifiConfigUw.this, "接收数据失败", Toast.LENGTH_LONG).show();
            else if(msg.what==6)
            {
                Toast.makeText(WifiConfigUw.this, msg.getData().getString("udpRcvMsg"), Toast.LENGTH_LONG).show();
            }
            else if(msg.what==111)
                showRestart();
            else if(msg.what==13){
                Toast.makeText(WifiConfigUw.this,"wifi已响应，请等待重启完成",Toast.LENGTH_LONG).show();
                // Result code 888 tells the caller the device is restarting, then the activity
                // closes.
                setResult(888);
                finish();
            }
            else if(msg.what==14){
                Toast.makeText(WifiConfigUw.this,"重启失败，wifi响应失败...",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sends a fixed 24-byte command to the given address and port and waits up to 3 seconds for
     * any reply. A reply with a payload posts 13; an empty reply, a timeout or any other exception
     * posts 14.
     */
    class restartWifiThread extends Thread{

        String uIp;
        int uPort;

        public restartWifiThread(String ip,int port){
            uIp = ip;
            uPort = port;
        }

        InetAddress hostAddress = null;
        byte[] bRead = new byte[256];
        private DatagramSocket socket = null;
        private DatagramPacket packetSend, packetRcv;

        @Override
        public void run(){
            try {

                socket = new DatagramSocket();
                socket.setSoTimeout(3000);
                packetRcv = new DatagramPacket(bRead, bRead.length);
                hostAddress = InetAddress.getByName(uIp);
                LogData.mylog("开始向WiFi发送指令");
                // A constant frame that is sent unchanged on every restart; it is logged in hex
                // before sending.
                byte[] sendHead = {
                        0x40,(byte)0x41,0x2f,0x3f, //0,1,2,3
                        0x11,0x22,0x33,0x44, //4,5,6,7
                        0x04,0x00,0x00,0x00, //8,
                        0x05,0x00,0x55,0x66, //12,
                        0x77,(byte)0x88,0x00,0x00, //16,
                        0x10, 0x11, //20,
                        0x00,0x00//22,
                };

                StringBuilder sb = new StringBuilder();
                sb.delete(0,sb.length());
                sb.append("发送指令为:");
                for(int j=0;j<sendHead.length;j++){
                    sb.append(Integer.toHexString(sendHead[j]& 255)).append(" ");
                }
                LogData.mylog(sb.toString());

                packetSend = new DatagramPacket(sendHead, sendHead.length,hostAddress, uPort);
                socket.send(packetSend);
                LogData.mylog("发送完成，等待WiFi响应");
                // Blocks until a datagram arrives or the 3-second timeout set above throws, which
                // the catch turns into code 14.
                socket.receive(packetRcv);

                byte []realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(),0,realByte,0,realByte.length);
                int rNum = realByte.length;
                sb.delete(0,sb.length());
                sb.append("得到WiFi响应:");
                for(int j=0;j<rNum;j++){
                    sb.append(Integer.toHexString(realByte[j]&255)).append(" ");
                }
                LogData.mylog(sb.toString());

                // Only the reply length is tested; its contents are logged but not checked.
                if(rNum>0)
                    nHandler.sendEmptyMessage(13);
                else
                    nHandler.sendEmptyMessage(14);

                socket.close();
            }catch(Exception e){
                e.printStackTrace();
                LogData.mylog("$$$" + e.toString());
                nHandler.sendEmptyMessage(14);
                if (socket != null) socket.close();
            }
        }
    }

    /**
     * Sends the whole of bConfig to rIp:rPort and interprets the reply. A setup error posts 1, a
     * send error 2, and a receive error or timeout 3. Otherwise the reply decides between 111 and
     * 6. The header bytes are computed here, after proxyCfgOK has finished writing the payload, so
     * they describe the bytes actually sent.
     */
    class UdpSetThread extends Thread {
        InetAddress hostAddress = null;
        byte[] bRcv = new byte[256];
        private DatagramSocket socket = null;
        private DatagramPacket packetSend, packetRcv;

        @Override
        public void run() {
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

            //------start----
            int crc = 0;
            int index =28;
            // The payload length comes from bytes 22–23 of the received block, big-endian, and the
            // CRC covers that many bytes starting at offset 28, where the decoded fields begin.
            // For example, 0x00 0xF5 covers 245 bytes, offsets 28–272.
            int nLength = ((bConfig[22] & 0xff) * 256 + (bConfig[23] & 0xff));

            // Bitwise CRC-8 with polynomial 0x31 and initial value 0, most significant bit first.
            // crc is never masked to 8 bits, but left shifts only move bits upward, so the extra
            // high bits and the sign extension from negative bytes never reach bit 7 or below. The
            // final (byte) cast keeps the correct 8-bit value.
            for (int i = 0; i < nLength; i++) {//从索引为28的数据开始计算CRC 得到payload中余数CRC 的值，放到索引为25中
                crc ^= bConfig[index];
                index++;
                for (int j = 0; j < 8; j++) {
                    if ((crc & 0x80) != 0)
                        crc = ((crc << 1) ^ (0x31));
                    else
                        crc = (crc << 1);
                }
            }
            // Byte 25 lies outside the covered range, so storing the CRC there does not change the
            // checksum.
            bConfig[25] = (byte) crc;

            // Bytes 8–11 get the total length minus 20, little-endian, unlike the big-endian ports
            // and the length at bytes 22–23. For example, a 273-byte block gives 253 = 0xFD, so
            // bytes 8–11 become FD 00 00 00.
            int mLenth = bConfig.length-20;
            bConfig[8]  = (byte)(mLenth & 0xff);
            bConfig[9]  = (byte)((mLenth >> 8) & 0xff);
            bConfig[10] = (byte)((mLenth >> 16) & 0xff);
            bConfig[11] = (byte)((mLenth >> 24) & 0xff);//设置8，9，10，11字节为长度
            // Bytes 12 and 13 are set to 15 and 0 on every configuration send, overwriting
            // whatever was received there.
            bConfig[12] = 15;
            bConfig[13] = 0;


            //-------end-----

            packetSend = new DatagramPacket(bConfig, bConfig.length,
                    hostAddress, rPort);
            try {
                socket.send(packetSend);
                StringBuilder sbtemp2=new StringBuilder();
                sbtemp2.append("setconfig数据：");
                for(int i = 0; i < bConfig.length; i++) {
                    //密码字段不写入日志
                    if ((i >= 97 && i < 161) || (i >= 254 && i < 263)) {
                        // Bytes 97–160 and 254–262, the Wi-Fi and proxy password slots, are logged
                        // as ** so the hex log never shows them; every other byte is logged as two
                        // hex digits.
                        sbtemp2.append("**").append(" ");
                        continue;
                    }
                    sbtemp2.append(String.format("%02x",bConfig[i])).append(" ");
                }
                LogData.mylog(sbtemp2.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("udpClient","发送失败");
                nHandler.sendEmptyMessage(2);
                socket.close();
                return;
            }
            // ***rcv
            try {
                // Waits up to the 3-second timeout; a timeout is an IOException and posts 3.
                socket.receive(packetRcv);
            } catch (IOException e) {
                e.printStackTrace();
                nHandler.sendEmptyMessage(3);
                return;
            } finally {
                socket.close();
            }
            byte []realByte= new byte[packetRcv.getLength()];
            System.arraycopy(packetRcv.getData(),0,realByte,0,realByte.length);

            StringBuilder sb = new StringBuilder("收到数据：");
            for(int i = 0; i< realByte.length; i++)
            {
                sb.append(String.format("%02x",realByte[i])).append(" ");
            }
            LogData.mylog(sb.toString());

            // Success is a 20-byte reply whose bytes 16 and 17 are both zero. Any other reply
            // posts 6, with byte 17 put into the message as a signed decimal (none when the reply
            // is too short to hold it).
            if(realByte.length == 20 && realByte[16]==0 &&realByte[17]==0) //成功
            {
                nHandler.sendEmptyMessage(111);
            }
            else
            {
                Message msg = nHandler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putString("udpRcvMsg","配置config失败,错误码:"+(realByte.length>17?String.valueOf(realByte[17]):""));
                msg.setData(bundle);
                nHandler.sendMessage(msg);
            }
        }
    }
}
