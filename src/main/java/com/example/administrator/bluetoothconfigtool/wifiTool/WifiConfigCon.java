/*
 * Edits a device configuration block that arrives as a byte array, then sends it back over UDP.
 * onCreate unpacks fixed offsets of bConfig, the "recvConfig" intent extra, into text fields,
 * spinners and toggle views. The spinner and toggle callbacks write their choices straight back
 * into bConfig. proxyCfgOK validates every text field, packs it into the same offsets and starts
 * UdpSetThread, which adds a checksum and header, sends the frame to rIp:rPort and reports through
 * nHandler. A good reply opens a popup whose restart button runs restartWifiThread, and a reply to
 * that closes the activity with result code 888; bConfig is the one piece of state all these steps
 * share.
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
import android.view.ViewGroup.LayoutParams;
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
 * The launching intent must carry "recvConfig" at least 272 bytes long, since offsets up to 271
 * are read. "wIp", "wPort" and "deviceMode" pick the target and which sections are shown.
 */
public class WifiConfigCon extends Activity {
	EditText proxycfg_wfip;
	EditText proxycfg_yanma;
	EditText proxycfg_gate;
	EditText proxycfg_serIp;
	EditText proxycfg_agentIp;
	EditText proxycfg_maindns;
	EditText proxycfg_beiyongdns;
	EditText proxycfg_agentport;
    EditText proxycfg_luyouSsid;
    EditText proxycfg_luyouPas;
    EditText device_name;
    EditText proxycfg_serUrl;
    EditText proxycfg_agentUrl;
    EditText proxycfg_agentName;
    EditText proxycfg_agentPas;
    EditText scan_head_type;
    EditText proxycfg_udpport;
    EditText proxycfg_controlport;
    EditText proxycfg_dataport;
    EditText proxycfg_reconTime;

	/**
	 * Left-hand icons whose selected state follows the toggles in setUI; selected means the field
	 * beside it is active.
	 */
	TextView iconIp;
    TextView iconYanma;
    TextView iconWangGuan;
    TextView iconServerUrl;
    TextView iconMainDNS;
    TextView iconReserveDNS;
    TextView iconAgentWay;
    TextView iconAgentUrl;
    TextView iconAgentIp;
    TextView iconAgentPort;
    TextView iconAgentUserName;
    TextView iconAgentPassword;

	/**
	 * Labels beside each field; setUI makes them dark #333333 when the field is active and grey
	 * #999999 when it is not.
	 */
	TextView textIp;
    TextView textYanma;
    TextView textWangGuan;
    TextView textServerUrl;
    TextView textMainDNS;
    TextView textReserveDNS;
    TextView textAgentWay;
    TextView textAgentUrl;
    TextView textAgentIp;
    TextView textAgentPort;
    TextView textAgentUserName;
    TextView textAgentPassword;

	RelativeLayout m_llParent;
	/**
	 * Target address and UDP port for both the config frame and the restart command, taken from
	 * the intent in onCreate.
	 */
	String rIp;
	int rPort;
	/**
	 * Working copy of the configuration. View callbacks and proxyCfgOK edit it in place, and
	 * UdpSetThread reads it and writes the checksum byte when building the frame.
	 */
	byte[] bConfig = null;
	String conedWifi = "";

    /**
     * Labels for byte 265. The stored values are 0, 2 and 3 rather than the list positions; the
     * mapping is in onCreate.
     */
    String[] sudu = {"低", "正常", "高"};
    String[] chanel = {"1", "2", "3", "4", "5", "6","7","8", "9", "10", "11"};
    String[] dhcp = {"无效", "有效"};
    String[] dns = {"关闭", "开启"};
    String[] spi = {"1字节", "8字节"};
    String[] fangzhen = {"不支持", "支持"};
    String[] sock5 = {"不使用", "使用"};
    String[] agentType = {"域名代理", "IP代理"};

    /**
     * Labels for bytes 270 and 271; positions 0..4 are stored as 0, 1, 2, 4 and 8.
     */
    String[] comZeroType = {"4800", "9600", "19200", "38400", "115200"};
    String[] comOneType = {"4800", "9600", "19200", "38400", "115200"};
    private MySpinner myspinnersudu;
    private MySpinner myspinnerChanel;
    private MySpinner myspinnerdhcp;
    private MySpinner myspinnerdns;
    private MySpinner myspinnerspi;
    private MySpinner myspinnerfangzhen;
    private MySpinner myspinnersocket5;
    private MySpinner myspinneragentype;
    private MySpinner myspinnercomZero;
    private MySpinner myspinnercomOne;
    TextView selectorDNS;
    TextView selectorDHCP;
    TextView selectorSocket5;
    /**
     * Toggle states mirrored from bits 0, 1 and 4 of byte 268; setUI keeps the bit in step
     * whenever one of them changes.
     */
    Boolean isDHCP;
    Boolean isDNS;
    Boolean isSocket5;
    boolean useAgent = false;
    /**
     * Right-hand edit icons swapped by listener. Both need bounds set, because
     * setCompoundDrawables draws a drawable at its own bounds.
     */
    Drawable img_normal = null;
    Drawable img_select = null;

    /**输入框获取焦点图片出现，失去则消失*/
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) view).setCompoundDrawables(null, null, img_select, null);
            } else {
                ((EditText) view).setCompoundDrawables(null, null, img_normal, null);
            }
        }
    };

    /**
     * Builds the screen from bConfig. The icon and label views must be found before any setUI
     * call, because setUI touches them as well as bConfig.
     */
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_con_cfg);

		// Anchor view for the restart popup.
		m_llParent = findViewById(R.id.con_cfg);

        LinearLayout hide_1 = findViewById(R.id.ll_hide_1);
        LinearLayout hide_2 = findViewById(R.id.ll_hide_2);

		Intent intent = getIntent();
		// A missing extra gives null here and the next write to bConfig fails, so callers must
		// always supply it.
		bConfig = intent.getByteArrayExtra("recvConfig");
		rIp = intent.getStringExtra("wIp");
		// Falls back to port 20000 when the extra is absent.
		rPort = intent.getIntExtra("wPort", 20000);
        conedWifi = intent.getStringExtra("connectedWf");
        // Byte 264 is cleared before anything is shown, so the frame sent back always carries 0
        // there.
        bConfig[264] = 0;

        int deviceMode = intent.getIntExtra("deviceMode", 0);
        // Mode 0 hides both optional sections; any other value leaves them visible.
        if (deviceMode == 0) {
            hide_1.setVisibility(View.GONE);
            hide_2.setVisibility(View.GONE);
        }

        proxycfg_wfip = findViewById(R.id.proxycfg_wfip);
		proxycfg_wfip.setText(((bConfig[35] & 0xFF) + "." + (bConfig[34] & 0xFF) + "."
						+ (bConfig[33] & 0xFF) + "." + (bConfig[32] & 0xFF)));
		proxycfg_wfip.setOnFocusChangeListener(listener);
        proxycfg_yanma = findViewById(R.id.proxycfg_yanma);
		proxycfg_yanma.setText(((bConfig[39] & 0xFF) + "." + (bConfig[38] & 0xFF) + "."
						+ (bConfig[37] & 0xFF) + "." + (bConfig[36] & 0xFF)));
		proxycfg_yanma.setOnFocusChangeListener(listener);
		proxycfg_gate = findViewById(R.id.proxycfg_gate);
		proxycfg_gate.setText(((bConfig[43] & 0xFF) + "." + (bConfig[42] & 0xFF) + "."
						+ (bConfig[41] & 0xFF) + "." + (bConfig[40] & 0xFF)));
		proxycfg_gate.setOnFocusChangeListener(listener);
        proxycfg_udpport = findViewById(R.id.proxycfg_udpport);
		// Ports are two bytes, low byte first: bytes 0x20 and 0x4E give 0x20 + 0x4E*256 = 20000.
		proxycfg_udpport.setText(((bConfig[60] & 0xFF) + ((bConfig[61] & 0xFF) << 8)) + "");
		proxycfg_udpport.setOnFocusChangeListener(listener);
        proxycfg_controlport = findViewById(R.id.proxycfg_controlport);
		proxycfg_controlport.setText(((bConfig[62] & 0xFF) + ((bConfig[63] & 0xFF) << 8)) + "");
		proxycfg_controlport.setOnFocusChangeListener(listener);
        proxycfg_dataport = findViewById(R.id.proxycfg_dataport);
		proxycfg_dataport.setText(((bConfig[64] & 0xFF) + ((bConfig[65] & 0xFF) << 8)) + "");
		proxycfg_dataport.setOnFocusChangeListener(listener);
        proxycfg_serIp = findViewById(R.id.proxycfg_serIp);
		proxycfg_serIp.setText(((bConfig[47] & 0xFF) + "." + (bConfig[46] & 0xFF) + "."
						+ (bConfig[45] & 0xFF) + "." + (bConfig[44] & 0xFF)));
		proxycfg_serIp.setOnFocusChangeListener(listener);
        proxycfg_agentIp = findViewById(R.id.proxycfg_agentIp);
		proxycfg_agentIp.setText(((bConfig[51] & 0xFF) + "." + (bConfig[50] & 0xFF) + "."
						+ (bConfig[49] & 0xFF) + "." + (bConfig[48] & 0xFF)));
		proxycfg_agentIp.setOnFocusChangeListener(listener);
        proxycfg_maindns = findViewById(R.id.proxycfg_maindns);
		proxycfg_maindns.setText(((bConfig[55] & 0xFF) + "." + (bConfig[54] & 0xFF) + "."
						+ (bConfig[53] & 0xFF) + "." + (bConfig[52] & 0xFF)));
		proxycfg_maindns.setOnFocusChangeListener(listener);
        proxycfg_beiyongdns = findViewById(R.id.proxycfg_beiyongdns);
		proxycfg_beiyongdns.setText(((bConfig[59] & 0xFF) + "." + (bConfig[58] & 0xFF)
						+ "." + (bConfig[57] & 0xFF) + "." + (bConfig[56] & 0xFF)));
		proxycfg_beiyongdns.setOnFocusChangeListener(listener);
        proxycfg_agentport = findViewById(R.id.proxycfg_agentport);
		proxycfg_agentport.setText(((bConfig[66] & 0xFF) + ((bConfig[67] & 0xFF) << 8)) + "");
		proxycfg_agentport.setOnFocusChangeListener(listener);
        proxycfg_luyouSsid = findViewById(R.id.proxycfg_luyouSsid);
        // Text fields are fixed-width, zero-padded byte ranges. trim drops the trailing NUL bytes
        // because String.trim removes every char up to U+0020. Bytes are decoded with the platform
        // default charset.
        proxycfg_luyouSsid.setText((new String(bConfig, 68, 32)).trim());
        proxycfg_luyouSsid.setOnFocusChangeListener(listener);
        proxycfg_luyouPas = findViewById(R.id.proxycfg_luyouPas);
        proxycfg_luyouPas.setText((new String(bConfig, 101, 59)).trim());
        proxycfg_luyouPas.setOnFocusChangeListener(listener);
        device_name = findViewById(R.id.et_device_name);
        // The device name occupies bytes 161..181, the same range proxyCfgOK clears before
        // writing.
        device_name.setText((new String(bConfig, 161, 21)).trim());
        device_name.setOnFocusChangeListener(listener);
        proxycfg_serUrl = findViewById(R.id.proxycfg_serUrl);
        proxycfg_serUrl.setText((new String(bConfig, 199, 21)).trim());
        proxycfg_serUrl.setOnFocusChangeListener(listener);
        proxycfg_agentUrl = findViewById(R.id.proxycfg_agentUrl);
        proxycfg_agentUrl.setText((new String(bConfig, 221, 21)).trim());
        proxycfg_agentUrl.setOnFocusChangeListener(listener);
        proxycfg_agentName = findViewById(R.id.proxycfg_agentName);
        // Proxy user name and password are 9-byte fields starting at 243 and 253.
        proxycfg_agentName.setText((new String(bConfig, 243, 9)).trim());
        proxycfg_agentName.setOnFocusChangeListener(listener);
        proxycfg_agentPas = findViewById(R.id.proxycfg_agentPas);
        proxycfg_agentPas.setText((new String(bConfig, 253, 9)).trim());
        proxycfg_agentPas.setOnFocusChangeListener(listener);
        proxycfg_reconTime = findViewById(R.id.proxycfg_reconTime);
        // Byte 263 is shown as an unsigned number 0..255.
        proxycfg_reconTime.setText((bConfig[263] & 0xFF) + "");
        proxycfg_reconTime.setOnFocusChangeListener(listener);

        scan_head_type = findViewById(R.id.scan_head_type);
        // Byte 269 is shown, and later validated, the same way as byte 263.
        scan_head_type.setText((bConfig[269] & 0XFF) + "");

        /**界面左侧文字颜色变化*/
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

        selectorDNS = findViewById(R.id.tv_dns_selector_daili);
        selectorDHCP = findViewById(R.id.tv_dhcp_selector_daili);
        selectorSocket5 = findViewById(R.id.tv_daili_selector);
        // MySpinner.setData takes the label list and the position selected at start.
        myspinnersudu = findViewById(R.id.s_sudu);
        myspinnerChanel = findViewById(R.id.s_transport);
        myspinnerspi = this.findViewById(R.id.s_spi);
        myspinnerfangzhen = this.findViewById(R.id.s_fangzhen);
        myspinneragentype = this.findViewById(R.id.s_agentway);
        myspinnercomZero = this.findViewById(R.id.s_com_zero);
        myspinnercomOne = this.findViewById(R.id.s_com_one);

        // Stored value 2 selects position 1 and 3 selects position 2. Values 0 and 1 pass through
        // unchanged, so a stored 1 also shows position 1.
        int indexTemp = bConfig[265] & 0Xff;
        indexTemp = indexTemp==2? 1: indexTemp==3? 2: indexTemp;
        myspinnersudu.setData(Arrays.asList(sudu), indexTemp);
        // Writes the reverse of the mapping above: position 0 stores 0, 1 stores 2 and 2 stores 3.
        myspinnersudu.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 1) {
                    bConfig[265] = 2;
                } else if (position == 2) {
                    bConfig[265] = 3;
                } else {
                    bConfig[265] = 0;
                }
            }
        });

        // Byte 266 is used directly as the list position, so a stored 0 shows channel "1" and
        // position n stores n.
        indexTemp = bConfig[266]&0Xff;
        myspinnerChanel.setData(Arrays.asList(chanel), indexTemp);
        myspinnerChanel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[266] = (byte) position;
            }
        });

        // Byte 268 is a bit set: bit 0 DHCP, bit 1 DNS, bit 2 spi, bit 3 fangzhen, bit 4 sock5 and
        // bit 5 agent type.
        isDHCP = (bConfig[268] & 1) == 1;
        selectorDHCP.setSelected(isDHCP);
        // Called once with the value just read, so the enabled fields and label colours match the
        // stored bit. The bit write inside setUI changes nothing here.
        setUI(1, isDHCP);
        selectorDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state, updates the selector and lets setUI rewrite bit 0.
                isDHCP = !isDHCP;
                selectorDHCP.setSelected(isDHCP);
                setUI(1, isDHCP);
            }
        });

        isDNS = ((bConfig[268] >> 1) & 1) == 1;
        selectorDNS.setSelected(isDNS);
        setUI(2, isDNS);
        selectorDNS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDNS = !isDNS;
                selectorDNS.setSelected(isDNS);
                setUI(2, isDNS);
            }
        });

        // The spinner position equals the bit value, 0 or 1.
        indexTemp = (bConfig[268] >> 2) & 1;
        myspinnerspi.setData(Arrays.asList(spi), indexTemp);
        myspinnerspi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // 0xfb clears bit 2 and the shifted position sets it again; for example, flags
                // 0x07 with position 0 become 0x03.
                bConfig[268] = (byte) (bConfig[268] & 0Xfb | (position << 2));
            }
        });
        indexTemp = (bConfig[268] >> 3) & 1;
        myspinnerfangzhen.setData(Arrays.asList(fangzhen), indexTemp);
        myspinnerfangzhen.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Same pattern for bit 3, with mask 0xf7.
                bConfig[268] = (byte) (bConfig[268] & 0Xf7 | (position << 3));
            }
        });

        // Bit 4 drives the proxy section; proxyCfgOK also reads isSocket5 to decide which proxy
        // fields are required.
        isSocket5 = ((bConfig[268] >> 4) & 1) == 1;
        selectorSocket5.setSelected(isSocket5);
        setUI(3, isSocket5);
        selectorSocket5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSocket5 = !isSocket5;
                selectorSocket5.setSelected(isSocket5);
                setUI(3, isSocket5);
            }
        });

        indexTemp = (bConfig[268] >> 5) & 1;
        myspinneragentype.setData(Arrays.asList(agentType), indexTemp);
        myspinneragentype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Same pattern for bit 5, with mask 0xdf.
                bConfig[268] = (byte) (bConfig[268] & 0Xdf | (position << 5));
            }
        });

        // Stored 4 shows position 3 and stored 8 shows position 4; 0, 1 and 2 pass through as
        // positions.
        indexTemp = (bConfig[270] & 0Xff);
        indexTemp = (indexTemp==4)?3: (indexTemp==8)? 4: indexTemp;
        myspinnercomZero.setData(Arrays.asList(comZeroType), indexTemp);
        myspinnercomZero.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions outside 0..4 match no case and leave byte 270 unchanged.
                switch (position) {
                    case 0:
                        bConfig[270] = 0;
                        break;
                    case 1:
                        bConfig[270] = 1;
                        break;
                    case 2:
                        bConfig[270] = 2;
                        break;
                    case 3:
                        bConfig[270] = 4;
                        break;
                    case 4:
                        bConfig[270] = 8;
                        break;
                }
            }
        });

        // Same mapping as byte 270, applied to byte 271.
        indexTemp = (bConfig[271] & 0Xff);
        indexTemp = (indexTemp==4)? 3: (indexTemp==8)? 4: indexTemp;
        myspinnercomOne.setData(Arrays.asList(comOneType), indexTemp);
        myspinnercomOne.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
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
                }
            }
        });

        // Loaded last; until then both drawables are null and the focus listener would clear the
        // icon.
        img_normal = getResources().getDrawable(R.mipmap.icon_write_normalx);
        img_normal.setBounds(0, 0, 34, 34);
        img_select = getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0, 0, 50, 50);
	}

    /**type 1: DHCP
     *  2: DNS
     *  3: 代理*/
	public void setUI(int type, Boolean state) {
        // Greys out and disables the fields a toggle makes irrelevant, and sets or clears the
        // matching bit of byte 268. Type 1 works the other way round from 2 and 3: DHCP on
        // disables the IP, mask and gateway fields, while DNS or proxy on enables their fields.
        // Any other type does nothing.
        if (type == 1) {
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

                // 0xFE keeps bits 1..7 and the OR sets bit 0; the else branch clears it.
                bConfig[268] = (byte) (bConfig[268] & 0Xfe | 1);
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

                bConfig[268] = (byte) (bConfig[268] & 0Xfe | 0);
            }
        } else if (type == 2) {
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

                // Bit 1 is set or cleared with mask 0xFD.
                bConfig[268] = (byte) (bConfig[268] & 0Xfd | 2);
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

                bConfig[268] = (byte) (bConfig[268] & 0Xfd | 0);
            }
        } else if (type == 3) {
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
                // Bit 4 is set or cleared with mask 0xEF; the agent type spinner is enabled and
                // disabled along with the text fields.
                bConfig[268] = (byte) (bConfig[268] & 0xef | 0x10);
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
                bConfig[268] = (byte) (bConfig[268] & 0xef | 0);
            }
        }
    }

	/**
	 * Closes the screen without sending and without setting a result.
	 */
	public void proxycfgback(View v)
	{
		finish();
	}

	/**
	 * Validates the fields in screen order and packs each into bConfig as soon as it passes. The
	 * first failure shows a toast and returns. Fields packed before it stay changed in bConfig,
	 * but nothing is sent until every check passes. A non-numeric number field makes parseInt
	 * throw, and the outer catch shows that as a toast.
	 */
	public void proxyCfgOK(View v)
	{
		try {
			String wIP = proxycfg_wfip.getText().toString().trim();
			String wYanma = proxycfg_yanma.getText().toString().trim();
			String wGate = proxycfg_gate.getText().toString().trim();
            String wuport = proxycfg_udpport.getText().toString().trim();
            String wcport = proxycfg_controlport.getText().toString().trim();
            String wdport = proxycfg_dataport.getText().toString().trim();

			String wserIp = proxycfg_serIp.getText().toString().trim();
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

			// IP, mask and gateway are always required, even when DHCP is on and their fields are
			// disabled.
			if (wIP.equals("")) {
				Toast.makeText(this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
				return;
			}
			// checkIpForm returns {flag, octet1..octet4}; the octets are stored reversed to match
			// the layout read in onCreate.
			byte[] iptemp = this.checkIpForm(wIP);
			if (iptemp[0] == 0) {
				Toast.makeText(this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
				return;
			}
			bConfig[32] = iptemp[4];
			bConfig[33] = iptemp[3];
			bConfig[34] = iptemp[2];
			bConfig[35] = iptemp[1];

			if (wYanma.equals("")) {
				Toast.makeText(this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
				return;
			}
			iptemp = this.checkIpForm(wYanma);
			if (iptemp[0] == 0) {
				Toast.makeText(this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
				return;
			}
			bConfig[36] = iptemp[4];
			bConfig[37] = iptemp[3];
			bConfig[38] = iptemp[2];
			bConfig[39] = iptemp[1];

			if (wGate.equals("")) {
				Toast.makeText(this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
				return;
			}
			iptemp = this.checkIpForm(wGate);
			if (iptemp[0] == 0) {
				Toast.makeText(this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
				return;

			}
			bConfig[40] = iptemp[4];
			bConfig[41] = iptemp[3];
			bConfig[42] = iptemp[2];
			bConfig[43] = iptemp[1];

			// All three ports must be filled before any of them is parsed.
			if(wuport.equals("")||wcport.equals("")||wdport.equals("")){
				Toast.makeText(this, "请为wifi盒子设置广播、控制、数据端口", Toast.LENGTH_LONG).show();
				return;
			}
			int iUport = Integer.parseInt(wuport);
			int iCport = Integer.parseInt(wcport);
			int iDport = Integer.parseInt(wdport);
			// Only the upper bound is checked here; 65535 is the largest value that fits the
			// two-byte field.
			if((iUport>65535)||(iCport>65535)||(iDport>65535)){
				Toast.makeText(this, "广播、控制、数据端口的范围0~65535", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Low byte first, matching onCreate: 20000 gives byte 60 = 0x20 and byte 61 = 0x4E.
			bConfig[60] = (byte) (iUport&0xFF);
			bConfig[61] = (byte) ((iUport>>8)&0xFF);
			bConfig[62] = (byte) (iCport&0xFF);
			bConfig[63] = (byte) ((iCport>>8)&0xFF);
			bConfig[64] = (byte) (iDport&0xFF);
			bConfig[65] = (byte) ((iDport>>8)&0xFF);

			if (wserIp.equals("")) {
				Toast.makeText(this, "请输入服务器IP", Toast.LENGTH_LONG).show();
				return;
			}
			iptemp = this.checkIpForm(wserIp);
			if (iptemp[0] == 0) {
				Toast.makeText(this, "请输入正确的服务器IP", Toast.LENGTH_LONG).show();
				return;
			}
			bConfig[44] = iptemp[4];
			bConfig[45] = iptemp[3];
			bConfig[46] = iptemp[2];
			bConfig[47] = iptemp[1];

			// Both DNS addresses are required and checked before either is written.
			if (wmaindns.equals("")||wbeiyongdns.equals("")) {
				Toast.makeText(this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
				return;
			}
			// Both results are tested together, so one message covers either address being wrong.
			iptemp = this.checkIpForm(wmaindns);
			byte[] Bei_iptemp = this.checkIpForm(wbeiyongdns);
			if ((iptemp[0] == 0)||(Bei_iptemp[0] == 0)) {
				Toast.makeText(this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
				return;
			}
			bConfig[52] = iptemp[4];
			bConfig[53] = iptemp[3];
			bConfig[54] = iptemp[2];
			bConfig[55] = iptemp[1];

			bConfig[56] = Bei_iptemp[4];
			bConfig[57] = Bei_iptemp[3];
			bConfig[58] = Bei_iptemp[2];
			bConfig[59] = Bei_iptemp[1];

			if(wSsid.equals("")){
				Toast.makeText(this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
				return;
			}
			// Length is counted in bytes of the default charset, so multi-byte characters use up
			// the 32-byte limit faster.
			byte[] b_sid = wSsid.getBytes();
			if (b_sid.length > 32) {
				Toast.makeText(this, "wifi名长度超过最大限制，请重新输入...",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The SSID area is zeroed first so a shorter name leaves no tail of the old one.
			// toIndex is exclusive, so bytes 68..99 are cleared.
			Arrays.fill(bConfig, 68, 100, (byte) 0); // 先把wifi名域清零
			System.arraycopy(b_sid, 0, bConfig, 68, b_sid.length);

			// A password whose byte length exceeds its char length contains multi-byte characters
			// and is refused.
			if (!wWfPas.equals("")) {
				if (wWfPas.getBytes().length > wWfPas.length()) {
					Toast.makeText(this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// An empty password is allowed and skips both checks; a non-empty one needs at least 8
			// bytes.
			if (!wWfPas.equals("")) {
				if (wWfPas.getBytes().length < 8) {
					Toast.makeText(this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
					return;
				}
			}
			byte[] b_pas = wWfPas.getBytes();
			if (b_pas.length > 59) {
				Toast.makeText(this, "wifi密码长度超过最大限制，请重新输入...",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Clears bytes 101..159 before copying, so an empty password leaves the field all
			// zero.
			Arrays.fill(bConfig, 101, 160, (byte) 0); // 先把wifi密码域清零
			System.arraycopy(b_pas, 0, bConfig, 101, b_pas.length);

			// The device name may be empty; it is limited to the 21 bytes 161..181.
			byte[] b_user_name = devicename.getBytes();
			if (b_user_name.length > 21) {
				Toast.makeText(this, "用户名字符长度不能大于21位", Toast.LENGTH_LONG)
						.show();
				return;
			}
			Arrays.fill(bConfig, 161, 182, (byte) 0);
			System.arraycopy(b_user_name, 0, bConfig, 161, b_user_name.length);

			if (wserUrl.equals("")) {
				Toast.makeText(this, "请输入服务器URL", Toast.LENGTH_LONG).show();
				return;
			}
			byte[] b_server = wserUrl.getBytes();
			if (b_server.length > 21) {
				Toast.makeText(this, "服务器URL长度超过最大限制，请重新输入...",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Bytes 199..219 hold the server URL.
			Arrays.fill(bConfig, 199, 220, (byte) 0);
			System.arraycopy(b_server, 0, bConfig, 199, b_server.length);

			if (wreconTime.equals("")) {
				Toast.makeText(this, "请为wifi盒子设置重连服务器的时长", Toast.LENGTH_LONG).show();
				return;
			}
			// The reconnect time must fit one unsigned byte: 300 is refused, and 200 is stored as
			// the byte 0xC8.
			int iSet = Integer.parseInt(wreconTime);
			if ((iSet > 255) || (iSet < 0)) {
				Toast.makeText(this, "重连时长的取值范围:0~255，请修正...",
						Toast.LENGTH_LONG).show();
				return;
			}
			bConfig[263] = (byte) iSet;

			if (scanType.equals("")) {
                Toast.makeText(this, "请为wifi盒子设置扫描头类型", Toast.LENGTH_LONG).show();
                return;
            }
            // Same 0..255 range as the reconnect time, stored in byte 269.
            iSet = Integer.parseInt(scanType);
            if ((iSet > 255) || (iSet < 0)) {
                Toast.makeText(this, "扫描头类型的取值范围:0~255，请修正...",
                        Toast.LENGTH_LONG).show();
                return;
            }
            bConfig[269] = (byte) iSet;

			// With the proxy on, IP and port are required. With it off, an empty IP or port is
			// stored as zeros and a non-empty one is still validated. The URL is optional in both
			// cases.
			if (isSocket5) {
				if (wagentIp.equals("")) {
					Toast.makeText(this, "请输入代理服务器IP", Toast.LENGTH_LONG).show();
					return;
				}
				iptemp = this.checkIpForm(wagentIp);
				if (iptemp[0] == 0) {
					Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
					return;
				}
				bConfig[48] = iptemp[4];
				bConfig[49] = iptemp[3];
				bConfig[50] = iptemp[2];
				bConfig[51] = iptemp[1];

				if (wagentport.equals("")) {
					Toast.makeText(this, "请输入代理服务器端口", Toast.LENGTH_LONG).show();
					return;
				}
				// A non-numeric port throws here into the outer catch.
				int agport = Integer.parseInt(wagentport);
				if (agport > 65535) {
					Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG)
							.show();
					return;
				}
				bConfig[66] = (byte) (agport&0xFF);
				bConfig[67] = (byte) ((agport>>8)&0xFF);

                if (wagentUrl.equals("")) {
                    // An empty URL just clears bytes 221..241.
                    Arrays.fill(bConfig, 221, 242, (byte) 0);
                } else {
                    b_server = wagentUrl.getBytes();
                    if (b_server.length > 21) {
                        Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Arrays.fill(bConfig, 221, 242, (byte) 0);
                    System.arraycopy(b_server, 0, bConfig, 221, b_server.length);
                }
            } else {
                if (wagentIp.equals("")) {
                    bConfig[48] = 0;
                    bConfig[49] = 0;
                    bConfig[50] = 0;
                    bConfig[51] = 0;
                } else {
                    iptemp = this.checkIpForm(wagentIp);
                    if (iptemp[0] == 0) {
                        Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                        return;
                    }
                    bConfig[48] = iptemp[4];
                    bConfig[49] = iptemp[3];
                    bConfig[50] = iptemp[2];
                    bConfig[51] = iptemp[1];
                }

                if (wagentport.equals("")) {
                    bConfig[66] = 0;
                    bConfig[67] = 0;
                } else {
                    int agport = Integer.parseInt(wagentport);
                    if (agport > 65535) {
                        Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                        return;
                    }
                    bConfig[66] = (byte) (agport&0xFF);
                    bConfig[67] = (byte) ((agport>>8)&0xFF);
                }

                if (wagentUrl.equals("")) {
                    Arrays.fill(bConfig, 221, 242, (byte) 0);
                } else {
                    b_server = wagentUrl.getBytes();
                    if (b_server.length > 21) {
                        Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Arrays.fill(bConfig, 221, 242, (byte) 0);
                    System.arraycopy(b_server, 0, bConfig, 221, b_server.length);
                }
            }

            // User name and password are packed whatever the proxy state; each is limited to 9
            // bytes (243..251 and 253..261).
            byte[] b_name = wagentName.getBytes();
            if (b_name.length > 9) {
                // Logs the rejected name byte by byte in hex before refusing it.
                for (int k = 0; k < b_name.length; k++) {
                    LogData.mylog(Integer.toHexString(b_name[k]&0xFF));
                }
                Toast.makeText(this, "代理用户名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Clears bytes 243..251 before the copy so a shorter name leaves no old tail.
            Arrays.fill(bConfig, 243, 252, (byte) 0);
            System.arraycopy(b_name, 0, bConfig, 243, b_name.length);

            byte[] b_agentpas = wagentPas.getBytes();
            if (b_agentpas.length > 9) {
                Toast.makeText(this, "代理密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            Arrays.fill(bConfig, 253, 262, (byte) 0);
            System.arraycopy(b_agentpas, 0, bConfig, 253, b_agentpas.length);

			// Sending runs off the main thread. The thread reads bConfig as it stands at that
			// moment and answers through nHandler.
			new UdpSetThread().start();
		} catch (Exception e) {
			// Catches parse failures, such as a port field holding "abc", and shows the exception
			// text.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as proxycfgback: closes without sending.
	 */
	public void proxyCfgCancle(View v)
	{
		finish();
	}

	/**
	 * Created with the activity on the main thread, so its toasts and popup run there while the
	 * worker threads only post codes. Codes 1, 2 and 3 are socket setup, send and receive
	 * failures; 6 carries a device error text; 111 means the config was accepted; 13 and 14 report
	 * the restart result.
	 */
	private final Handler nHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(WifiConfigCon.this, "初始化失败", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				Toast.makeText(WifiConfigCon.this, "发送指令失败", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(WifiConfigCon.this, "接收数据失败", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 6) {
				// The text arrives in the bundle under "udpRcvMsg", as set by UdpSetThread.
				Toast.makeText(WifiConfigCon.this, msg.getData().getString("udpRcvMsg"), Toast.LENGTH_LONG)
						.show();
			}else if(msg.what == 111){
				showRestart();
			} else if (msg.what == 13) {
                Toast.makeText(WifiConfigCon.this, "wifi已响应，请等待重启完成", Toast.LENGTH_LONG)
                        .show();
                // The caller sees result code 888 only after the restart command got a reply.
                WifiConfigCon.this.setResult(888);
                WifiConfigCon.this.finish();
            } else if (msg.what == 14) {
                Toast.makeText(WifiConfigCon.this, "重启失败，wifi响应失败...", Toast.LENGTH_LONG)
                        .show();
            }
		}
	};

	/**
	 * Builds the config frame from bConfig, sends it once and waits up to 3 seconds for one reply.
	 */
	class UdpSetThread extends Thread
	{
		InetAddress hostAddress = null;
		/**
		 * Replies longer than 256 bytes are cut to this size.
		 */
		byte[] bRcv = new byte[256];
		private DatagramSocket socket = null;
		private DatagramPacket packetSend;
		private DatagramPacket packetRcv;

		@Override
		public void run() {
			try {
				// Each send uses a new socket on a system-chosen local port.
				socket = new DatagramSocket();
				// Without a timeout, receive would block this thread for as long as the device
				// stays silent. With it, a timeout reaches the IOException handler and posts code
				// 3.
				socket.setSoTimeout(3000);
				packetRcv = new DatagramPacket(bRcv, bRcv.length);
				hostAddress = InetAddress.getByName(rIp);
			} catch (Exception e) {
				// Socket creation or host lookup failed, so nothing is sent.
				nHandler.sendEmptyMessage(1);
				e.printStackTrace();
				return;
			}
			int crc = 0;
			// The frame is two bytes longer than bConfig. The first 24 bytes are copied as they
			// are, bytes 24 and 25 stay zero, and bConfig from 24 onward follows.
			byte[] setSendCofg = new byte[bConfig.length + 2];
			System.arraycopy(bConfig, 0, setSendCofg, 0, 24);
			int index = 32;
			// The number of payload bytes to check, big-endian in bytes 26 and 27: 0x00 and 0xF0
			// give 240, covering bConfig[32] to bConfig[271].
			int nLength = (bConfig[26] & 0xFF) * 256 + (bConfig[27] & 0xFF);
			// Bitwise checksum, most significant bit first: each byte is XORed in, then eight
			// shift steps XOR 0x31 whenever bit 7 is set. Bits above bit 7 never feed back into
			// the low byte, so the byte cast below gives the same result as masking at each step.
			for (int i = 0; i < nLength; i++) {
				crc ^= bConfig[index++];
				for (int j = 0; j < 8; j++) {
					if ((crc & 0x80) != 0) {
						crc = (crc << 1) ^ 0x31;
					} else {
						crc <<= 1;
					}
				}
			}
			// Written into bConfig before the copy below, so the frame carries it, and before the
			// sum, so the sum covers it.
			bConfig[29] = (byte) crc;
			System.arraycopy(bConfig, 24, setSendCofg, 26, bConfig.length - 24);
			// Sums every byte from 24 to the end of the frame, including the two inserted zeros;
			// only the low byte is kept in byte 23.
			int sum = 0;
			for (int k = 24; k < setSendCofg.length; k++) {
				sum += (setSendCofg[k] & 0xFF);
			}
			// These header writes come after the sum, so they are not counted in it. Byte 8 is
			// raised by 2, byte 21 gets 24, and byte 22 gets the body length as a byte (250 for a
			// 272-byte bConfig). Byte 23 gets the sum.
			setSendCofg[8] += 2;
			setSendCofg[21] = 24;
			setSendCofg[22] = (byte) (bConfig.length + 2 - 24);
			setSendCofg[23] = (byte) sum;
			// Sent to the address and port from the intent; the whole frame is logged in hex after
			// a successful send.
			packetSend = new DatagramPacket(setSendCofg, setSendCofg.length, hostAddress, rPort);
			try {
				socket.send(packetSend);
				StringBuilder sbtemp2 = new StringBuilder();
				sbtemp2.append("setconfig数据：");
				for (int i = 0; i < setSendCofg.length; i++) {
					sbtemp2.append(String.format("%02x", setSendCofg[i])).append(" ");
				}
				LogData.mylog(sbtemp2.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("udpClient", "发送失败");
				nHandler.sendEmptyMessage(2);
				socket.close();
				return;
			}
			try {
				// Takes only the first datagram that arrives within the timeout.
				socket.receive(packetRcv);
				// getData returns the whole 256-byte buffer, so the copy is limited to getLength.
				byte[] realByte = new byte[packetRcv.getLength()];
				System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
				StringBuilder sb = new StringBuilder();
				sb.append("收到数据：");
				for (int i = 0; i < realByte.length; i++) {
					sb.append(String.format("%02x", realByte[i])).append(" ");
				}
				LogData.mylog(sb.toString());
				// Accepted when a 26-byte reply has 0 in byte 23, or when byte 23 is 0x81 at any
				// length. Anything else is reported with byte 23 as the error code, or with none
				// when the reply is too short to hold it.
				if (((realByte.length == 26) && (realByte[23] == 0))||(realByte.length > 23 && realByte[23] == (byte)0x81)) {
					// 收到正确回复
					nHandler.sendEmptyMessage(111);
				} else {
					Message msg = nHandler.obtainMessage(6);
					Bundle bundle = new Bundle();
					// The code is printed as a signed byte, so 0x90 shows as -112.
					bundle.putString("udpRcvMsg", "配置config失败,错误码:" + (realByte.length > 23 ? String.valueOf(realByte[23]) : ""));
					msg.setData(bundle);
					nHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				nHandler.sendEmptyMessage(3);
			} finally {
				socket.close();
			}
		}
	}

	public byte[] checkIpForm(String tipTemp) {
		byte[] resReturn = new byte[5];
		try {
			// With a missing dot, indexOf gives -1 and substring throws; the catch turns that into
			// flag 0, as it does for an empty or non-numeric part.
			int dotIndex = tipTemp.indexOf(".");
			int ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
			if (ipSeg < 0 || ipSeg > 255) {
				resReturn[0] = 0;
				return resReturn;
			}
			resReturn[1] = (byte) ipSeg;

			// Each step cuts off the part just parsed, so the next indexOf finds the following
			// dot.
			tipTemp = tipTemp.substring(dotIndex + 1);
			dotIndex = tipTemp.indexOf(".");
			ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
			if (ipSeg < 0 || ipSeg > 255) {
				resReturn[0] = 0;
				return resReturn;
			}
			resReturn[2] = (byte) ipSeg;

			tipTemp = tipTemp.substring(dotIndex + 1);
			dotIndex = tipTemp.indexOf(".");
			ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
			if (ipSeg < 0 || ipSeg > 255) {
				resReturn[0] = 0;
				return resReturn;
			}
			resReturn[3] = (byte) ipSeg;

			tipTemp = tipTemp.substring(dotIndex + 1);
			// Everything after the third dot must be a whole number, so "1.2.3.4.5" fails to parse
			// and returns flag 0.
			ipSeg = Integer.parseInt(tipTemp);
			if (ipSeg < 0 || ipSeg > 255) {
				resReturn[0] = 0;
				return resReturn;
			}
			resReturn[4] = (byte) ipSeg;
			// Set only after all four octets pass.
			resReturn[0] = 1;
		} catch (Exception e) {
			resReturn[0] = 0;
		}
		return resReturn;
	}

	/**
	 * The restart popup and its views, created on first use and reused afterwards.
	 */
	private View popupWindowWifi = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private Button popupContinue = null;
	private Button popupFinish = null;
	private PopupWindow m_pwWifiSelect = null;

	/**
	 * Shows a full-screen popup offering to keep editing or to restart the device; it runs on the
	 * main thread, from nHandler code 111.
	 */
	private void showRestart() {
		// Inflated once; later calls reuse the same views.
		if (popupWindowWifi == null) {
			popupWindowWifi = LayoutInflater.from(this).inflate(
					R.layout.popup_window_restrict_printing, null);
			text1 = popupWindowWifi
					.findViewById(R.id.tv_text1);
			text2 = popupWindowWifi
					.findViewById(R.id.tv_text2);
			// The button with id tvFinish becomes the "continue" button, and tvRestart becomes the
			// restart button.
			popupContinue = popupWindowWifi
					.findViewById(R.id.tvFinish);
			popupFinish = popupWindowWifi
					.findViewById(R.id.tvRestart);
		}
		if (m_pwWifiSelect == null) {
			m_pwWifiSelect = new PopupWindow(popupWindowWifi,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		text1.setText("配置已经完成");
		text2.setText("重启wifi后即可生效");
		popupContinue.setText("继续修改");
		popupFinish.setText("立即重启");
		// The listeners are set again on every call, replacing the previous ones.
		popupContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the popup; bConfig keeps the edits, so the user can change fields and
				// send again.
				m_pwWifiSelect.dismiss();
			}
		});
		popupFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_pwWifiSelect.dismiss();
				// The restart command goes to the same address and port used for the config.
				new restartWifiThread(rIp, rPort).start();
			}
		});

		// Focusable so the popup takes input while it is shown.
		m_pwWifiSelect.setFocusable(true);
		// Centred over the config layout.
		m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sends a fixed 24-byte command to the given address and port, and reports through nHandler
	 * whether any reply came back.
	 */
	class restartWifiThread extends Thread{
		InetAddress hostAddress = null;
		byte[] bRead = new byte[256];
		private DatagramSocket socket = null;
		private DatagramPacket packetSend;
		private DatagramPacket packetRcv;
		String uIp;
		int uPort;
		public restartWifiThread(String ip, int port){
			uIp = ip;
			uPort = port;
		}

		public void run(){
			try{
				socket = new DatagramSocket();
				// Same 3-second limit as the config send; a timeout lands in the catch and posts
				// code 14.
				socket.setSoTimeout(3000);
				packetRcv = new DatagramPacket(bRead, bRead.length);
				hostAddress = InetAddress.getByName(uIp);
                LogData.mylog("开始向WiFi发送指令");
				// The fixed command bytes are sent unchanged; unlike the config frame, no checksum
				// is computed here.
				byte[] sendHead = new byte[]{(byte) 0x40, (byte) 0x41, (byte) 0x2F, (byte) 0x3F,
						(byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
						(byte) 0x05, (byte) 0x00, (byte) 0x55, (byte) 0x66, (byte) 0x77, (byte) 0x88, (byte) 0x00, (byte) 0x00,
						(byte) 0x10, (byte) 0x11, (byte) 0x00, (byte) 0x00};
                StringBuilder sb = new StringBuilder();
                sb.delete(0, sb.length());
                sb.append("发送指令为:");
                for(int j=0; j<sendHead.length; j++){
                    sb.append(Integer.toHexString(sendHead[j]&0xFF)).append(" ");
                }
                LogData.mylog(sb.toString());
				packetSend = new DatagramPacket(sendHead, sendHead.length, hostAddress, uPort);
				socket.send(packetSend);
				LogData.mylog("发送完成，等待WiFi响应");
				// Blocks until a reply arrives or the 3-second timeout expires.
				socket.receive(packetRcv);
				byte[] realByte = new byte[packetRcv.getLength()];
				System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
				int rNum = realByte.length;
                sb.delete(0, sb.length());
                sb.append("得到WiFi响应:");
                for(int j=0; j<rNum; j++){
                    sb.append(Integer.toHexString(realByte[j]&0xFF)).append(" ");
                }
                LogData.mylog(sb.toString());
				// Any non-empty reply counts as success; its content is only logged.
				if (rNum > 0) {
					nHandler.sendEmptyMessage(13);
				} else {
					nHandler.sendEmptyMessage(14);
				}
				socket.close();
			} catch (Exception e) {
                e.printStackTrace();
                LogData.mylog("$$$" + e.toString());
                nHandler.sendEmptyMessage(14);
                if (socket != null) socket.close();
            }
		}
	}
}
