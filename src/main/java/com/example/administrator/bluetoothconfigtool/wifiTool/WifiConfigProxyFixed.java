/*
 * Lets the user edit a device's network configuration, held in one byte buffer passed in through
 * the launching Intent, then sends it back over UDP and offers a restart. onCreate decodes fixed
 * byte offsets of bConfig into text fields, spinners and three toggles, and the spinner and toggle
 * callbacks write their choices straight back into the same buffer. proxyCfgOK validates every
 * field in a fixed order, encodes each accepted value into bConfig, and starts UdpSetThread only
 * when all checks pass; that thread frames the buffer with a CRC and a sum and sends it to
 * rIp:rPort. Worker threads report back only through nHandler message codes: code 111 opens the
 * restart popup, whose button starts restartWifiThread, and code 13 finishes the activity with
 * result 888.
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
import android.view.View.OnClickListener;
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
 * The screen's whole state is the bConfig buffer, and every view shows some offset in it. A field
 * added to the layout therefore needs a decode step in onCreate and an encode step in proxyCfgOK
 * at the same offset.
 */
public class WifiConfigProxyFixed extends Activity {

    /**
     * Target address of the device, read once in onCreate and used by both UDP threads.
     */
    String rIp;
    /**
     * Target port; it is 20000 when the Intent carries no "wPort" extra.
     */
    int rPort;
    EditText proxycfg_wfip, proxycfg_yanma, proxycfg_gate, proxycfg_dataport, proxycfg_udpport, proxycfg_controlport, proxycfg_serIp, proxycfg_agentIp, proxycfg_maindns, proxycfg_beiyongdns, proxycfg_agentport;
    EditText proxycfg_luyouSsid, proxycfg_luyouPas, device_name;
    EditText proxycfg_serUrl, proxycfg_agentUrl, proxycfg_agentName, proxycfg_agentPas, proxycfg_reconTime;
    TextView iconIp, iconYanma, iconWangGuan, iconServerUrl, iconMainDNS, iconReserveDNS, iconAgentWay, iconAgentUrl, iconAgentIp, iconAgentPort, iconAgentUserName, iconAgentPassword;
    TextView textIp, textYanma, textWangGuan, textServerUrl, textMainDNS, textReserveDNS, textAgentWay, textAgentUrl, textAgentIp, textAgentPort, textAgentUserName, textAgentPassword;
    TextView selectorDNS, selectorDHCP, selectorSocket5;
    /**
     * Boxed toggle states that mirror bits 0, 1 and 4 of bConfig[273]. onCreate assigns them
     * before any click listener can unbox them, and isSocket5 also decides which agent validation
     * branch proxyCfgOK takes.
     */
    Boolean isDHCP, isDNS, isSocket5;
    boolean useAgent = false;
    /**
     * Working copy of the device configuration. Offsets used here run up to 273, so the
     * "recvConfig" extra must be at least 274 bytes long. UdpSetThread reads it only after
     * proxyCfgOK has finished writing every field for that click.
     */
    byte[] bConfig = null;

    String conedWifi = "";
    /**
     * Labels for the speed spinner. Positions 0, 1 and 2 map to stored values 0, 2 and 3 in
     * bConfig[270] (see onCreate).
     */
    String[] sudu = {"低", "正常", "高"};
    /**
     * Channel labels. The spinner position is stored as it is, so position 0 shows "1" and a
     * stored 10 shows "11".
     */
    String[] chanel = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    String[] dhcp = {"无效", "有效"};
    String[] dns = {"关闭", "开启"};
    String[] spi = {"1字节", "8字节"};
    String[] fangzhen = {"不支持", "支持"};
    String[] sock5 = {"不使用", "使用"};
    String[] agentType = {"域名代理", "IP代理"};

    private MySpinner myspinnersudu;
    private MySpinner myspinnerChanel;
    private MySpinner myspinnerdhcp;
    private MySpinner myspinnerdns;
    private MySpinner myspinnerspi;
    private MySpinner myspinnerfangzhen;
    private MySpinner myspinnersocket5;
    private MySpinner myspinneragentype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_wifi_cfg);
        // m_llParent is later the anchor view for the restart popup, so it must be found before
        // showRestart can run.
        m_llParent = findViewById(R.id.wifi_cfg);

        Intent intent = getIntent();
        // There is no null check: if "recvConfig" is absent, the write to bConfig[269] below
        // throws NullPointerException.
        bConfig = intent.getByteArrayExtra("recvConfig");
        rIp = intent.getStringExtra("wIp");
        rPort = intent.getIntExtra("wPort", 20000);
        conedWifi = intent.getStringExtra("connectedWf");
        // Byte 269 is forced to zero in the working copy. Nothing else on this screen writes it,
        // so it is always sent as zero.
        bConfig[269] = 0;

        LinearLayout hide_1 = findViewById(R.id.ll_hide_1);
        LinearLayout hide_2 = findViewById(R.id.ll_hide_2);
        // Mode 0, which is also the default when the extra is missing, hides both optional layout
        // groups; any other value leaves them as laid out.
        int deviceMode = intent.getIntExtra("deviceMode", 0);
        if (deviceMode == 0) {
            hide_1.setVisibility(View.GONE);
            hide_2.setVisibility(View.GONE);
        }

        proxycfg_wfip = findViewById(R.id.proxycfg_wfip);
        proxycfg_wfip.setText((bConfig[35] & 0xff) + "." + (bConfig[34] & 0xff) + "." + (bConfig[33] & 0xff) + "." + (bConfig[32] & 0xff));
        // Every EditText shares one focus listener, which swaps its right-hand drawable between
        // the normal and the selected icon.
        proxycfg_wfip.setOnFocusChangeListener(listener);

        proxycfg_yanma = findViewById(R.id.proxycfg_yanma);
        proxycfg_yanma.setText((bConfig[39] & 0xff) + "." + (bConfig[38] & 0xff) + "." + (bConfig[37] & 0xff) + "." + (bConfig[36] & 0xff));
        proxycfg_yanma.setOnFocusChangeListener(listener);

        proxycfg_gate = findViewById(R.id.proxycfg_gate);
        proxycfg_gate.setText((bConfig[43] & 0xff) + "." + (bConfig[42] & 0xff) + "." + (bConfig[41] & 0xff) + "." + (bConfig[40] & 0xff));
        proxycfg_gate.setOnFocusChangeListener(listener);

        proxycfg_udpport = findViewById(R.id.proxycfg_udpport);
        // Ports take two bytes, low byte first: 0x20 at 60 and 0x4E at 61 give 32 + 78 * 256 =
        // 20000. The control, data and agent ports at 62, 64 and 66 use the same layout.
        proxycfg_udpport.setText((bConfig[60] & 0xff) + (bConfig[61] & 0xff) * 256 + "");
        proxycfg_udpport.setOnFocusChangeListener(listener);

        proxycfg_controlport = findViewById(R.id.proxycfg_controlport);
        proxycfg_controlport.setText((bConfig[62] & 0xff) + (bConfig[63] & 0xff) * 256 + "");
        proxycfg_controlport.setOnFocusChangeListener(listener);

        proxycfg_dataport = findViewById(R.id.proxycfg_dataport);
        proxycfg_dataport.setText((bConfig[64] & 0xff) + (bConfig[65] & 0xff) * 256 + "");
        proxycfg_dataport.setOnFocusChangeListener(listener);

        proxycfg_serIp = findViewById(R.id.proxycfg_serIp);
        proxycfg_serIp.setText((bConfig[47] & 0xff) + "." + (bConfig[46] & 0xff) + "." + (bConfig[45] & 0xff) + "." + (bConfig[44] & 0xff));
        proxycfg_serIp.setOnFocusChangeListener(listener);

        proxycfg_agentIp = findViewById(R.id.proxycfg_agentIp);
        proxycfg_agentIp.setText((bConfig[51] & 0xff) + "." + (bConfig[50] & 0xff) + "." + (bConfig[49] & 0xff) + "." + (bConfig[48] & 0xff));
        proxycfg_agentIp.setOnFocusChangeListener(listener);

        proxycfg_maindns = findViewById(R.id.proxycfg_maindns);
        proxycfg_maindns.setText((bConfig[55] & 0xff) + "." + (bConfig[54] & 0xff) + "." + (bConfig[53] & 0xff) + "." + (bConfig[52] & 0xff));
        proxycfg_maindns.setOnFocusChangeListener(listener);

        proxycfg_beiyongdns = findViewById(R.id.proxycfg_beiyongdns);
        proxycfg_beiyongdns.setText((bConfig[59] & 0xff) + "." + (bConfig[58] & 0xff) + "." + (bConfig[57] & 0xff) + "." + (bConfig[56] & 0xff));
        proxycfg_beiyongdns.setOnFocusChangeListener(listener);

        proxycfg_agentport = findViewById(R.id.proxycfg_agentport);
        proxycfg_agentport.setText((bConfig[66] & 0xff) + (bConfig[67] & 0xff) * 256 + "");
        proxycfg_agentport.setOnFocusChangeListener(listener);

        proxycfg_luyouSsid = findViewById(R.id.proxycfg_luyouSsid);
        // Strings sit in fixed-width, zero-padded slots and are decoded with the platform default
        // charset. trim() also drops the trailing NUL padding, because it strips every char up to
        // U+0020. The SSID slot is 68..99, which is 32 bytes.
        proxycfg_luyouSsid.setText(new String(bConfig, 68, 32).trim());
        proxycfg_luyouSsid.setOnFocusChangeListener(listener);

        proxycfg_luyouPas = findViewById(R.id.proxycfg_luyouPas);
        // The password slot is 101..164, which is 64 bytes; proxyCfgOK enforces the same width
        // when writing back.
        proxycfg_luyouPas.setText(new String(bConfig, 101, 64).trim());
        proxycfg_luyouPas.setOnFocusChangeListener(listener);

        device_name = findViewById(R.id.et_device_name);
        // Device name, server URL and agent URL each use a 21-byte slot, at 166, 204 and 226.
        // Agent name and agent password below use 9-byte slots at 248 and 258.
        device_name.setText(new String(bConfig, 166, 21).trim());
        device_name.setOnFocusChangeListener(listener);

        proxycfg_serUrl = findViewById(R.id.proxycfg_serUrl);
        proxycfg_serUrl.setText(new String(bConfig, 204, 21).trim());
        proxycfg_serUrl.setOnFocusChangeListener(listener);

        proxycfg_agentUrl = findViewById(R.id.proxycfg_agentUrl);
        proxycfg_agentUrl.setText(new String(bConfig, 226, 21).trim());
        proxycfg_agentUrl.setOnFocusChangeListener(listener);

        proxycfg_agentName = findViewById(R.id.proxycfg_agentName);
        proxycfg_agentName.setText(new String(bConfig, 248, 9).trim());
        proxycfg_agentName.setOnFocusChangeListener(listener);

        proxycfg_agentPas = findViewById(R.id.proxycfg_agentPas);
        proxycfg_agentPas.setText(new String(bConfig, 258, 9).trim());
        proxycfg_agentPas.setOnFocusChangeListener(listener);

        proxycfg_reconTime = findViewById(R.id.proxycfg_reconTime);
        // Reconnect time is a single unsigned byte, shown as 0..255.
        proxycfg_reconTime.setText((bConfig[268] & 0xff) + "");
        proxycfg_reconTime.setOnFocusChangeListener(listener);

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

        myspinnersudu = findViewById(R.id.s_sudu);
        myspinnerChanel = findViewById(R.id.s_transport);
        myspinnerspi = findViewById(R.id.s_spi);
        myspinnerfangzhen = findViewById(R.id.s_fangzhen);
        myspinneragentype = findViewById(R.id.s_agentway);

        // Stored speed codes 2 and 3 become positions 1 and 2. Any other value, including 0 and 1,
        // is used as the position directly.
        int indexTemp = bConfig[270] & 0xff;
        if (indexTemp == 2) {
            indexTemp = 1;
        } else if (indexTemp == 3) {
            indexTemp = 2;
        }
        myspinnersudu.setData(Arrays.asList(sudu), indexTemp);
        // Inverse of the mapping above: position 1 writes 2, position 2 writes 3, and anything
        // else writes 0. After any selection, a stored 1 therefore never comes back.
        myspinnersudu.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 1) {
                    bConfig[270] = 2;
                } else if (position == 2) {
                    bConfig[270] = 3;
                } else {
                    bConfig[270] = 0;
                }
            }
        });
        // The channel byte is used unmodified as the spinner index.
        indexTemp = bConfig[271] & 0xff;
        myspinnerChanel.setData(Arrays.asList(chanel), indexTemp);
        myspinnerChanel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Writes the position as a byte, so choosing "6" (position 5) stores 5.
                bConfig[271] = (byte) position;
            }
        });

        // Bit layout of bConfig[273]: 0 DHCP, 1 DNS, 2 SPI, 3 fangzhen, 4 Socket5, 5 agent type.
        // Each control here reads one bit, and its callback rewrites only that bit.
        isDHCP = (bConfig[273] & 1) == 1;
        selectorDHCP.setSelected(isDHCP);
        // setUI both styles the dependent fields and writes the bit back. Calling it here
        // re-encodes the bit it was just read from, so the byte stays unchanged.
        setUI(1, isDHCP);

        selectorDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDHCP must be flipped before setUI runs, because setUI is what writes the new
                // bit into bConfig.
                isDHCP = !isDHCP;
                selectorDHCP.setSelected(isDHCP);
                setUI(1, isDHCP);
            }
        });

        // >> binds tighter than &, so this reads bit 1. For example, 0x13 >> 1 = 0x09, and & 1
        // gives 1, so DNS is on.
        isDNS = (bConfig[273] >> 1 & 1) == 1;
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

        // Bit 2 selects the SPI label: 0 shows the first entry, 1 the second.
        indexTemp = bConfig[273] >> 2 & 1;
        myspinnerspi.setData(Arrays.asList(spi), indexTemp);
        myspinnerspi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

                // 0xfb clears only bit 2 before the position is shifted in; the position is 0 or
                // 1, since spi has two entries. With bConfig[273] = 0x13 and position 1, the
                // result is 0x13 & 0xfb | 0x04 = 0x17.
                bConfig[273] = (byte) (bConfig[273] & 0xfb | position << 2);
            }
        });

        indexTemp = bConfig[273] >> 3 & 1;
        myspinnerfangzhen.setData(Arrays.asList(fangzhen), indexTemp);
        myspinnerfangzhen.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Same pattern for bit 3, using mask 0xf7.
                bConfig[273] = (byte) (bConfig[273] & 0xf7 | position << 3);
            }
        });

        // Bit 4 gives the Socket5 toggle. Its value also steers the agent checks in proxyCfgOK.
        isSocket5 = (bConfig[273] >> 4 & 1) == 1;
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

        // Bit 5 indexes agentType: 0 selects the first label and 1 the second.
        indexTemp = bConfig[273] >> 5 & 1;
        myspinneragentype.setData(Arrays.asList(agentType), indexTemp);
        myspinneragentype.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

                // Same pattern for bit 5, using mask 0xdf. setUI disables this spinner while
                // Socket5 is off, but the bit keeps its last value.
                bConfig[273] = (byte) (bConfig[273] & 0xdf | position << 5);
            }
        });

        // Bounds are set explicitly because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws a drawable with the bounds it already has. The selected icon is larger:
        // 50 px against 34 px.
        img_normal = getResources().getDrawable(R.mipmap.icon_write_normalx);
        img_normal.setBounds(0, 0, 34, 34);
        img_select = getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0, 0, 50, 50);
    }

    /**
     * Applies one toggle to its dependent group: type 1 is DHCP (IP, mask, gateway), type 2 is DNS
     * (server URL, main and spare DNS), type 3 is Socket5 (agent type, URL, IP, port, user,
     * password). Enabled fields get selected icons and text #333333; disabled ones get #999999.
     * Any other type does nothing, and a null state would throw on unboxing.
     */
    public void setUI(int type, Boolean state) {

        if (type == 1) {
            // DHCP runs the other way round from the other two toggles: when it is on, the static
            // IP, mask and gateway fields are greyed out and not editable.
            if (state) {
                iconIp.setSelected(false);
                iconYanma.setSelected(false);
                iconWangGuan.setSelected(false);
                //改变字体颜色
                textIp.setTextColor(Color.parseColor("#999999"));
                textYanma.setTextColor(Color.parseColor("#999999"));
                textWangGuan.setTextColor(Color.parseColor("#999999"));

                proxycfg_wfip.setEnabled(false);
                proxycfg_yanma.setEnabled(false);
                proxycfg_gate.setEnabled(false);
                // Sets bit 0 while keeping the other seven bits; the else branch clears it the
                // same way, with OR 0.
                bConfig[273] = (byte) (bConfig[273] & 0xfe | 1);
            } else {
                iconIp.setSelected(true);
                iconYanma.setSelected(true);
                iconWangGuan.setSelected(true);
                //改变字体颜色
                textIp.setTextColor(Color.parseColor("#333333"));
                textYanma.setTextColor(Color.parseColor("#333333"));
                textWangGuan.setTextColor(Color.parseColor("#333333"));

                proxycfg_wfip.setEnabled(true);
                proxycfg_yanma.setEnabled(true);
                proxycfg_gate.setEnabled(true);
                bConfig[273] = (byte) (bConfig[273] & 0xfe | 0);
            }
        } else if (type == 2) {
            if (state) {
                iconServerUrl.setSelected(true);
                iconMainDNS.setSelected(true);
                iconReserveDNS.setSelected(true);
                //改变字体颜色
                textServerUrl.setTextColor(Color.parseColor("#333333"));
                textMainDNS.setTextColor(Color.parseColor("#333333"));
                textReserveDNS.setTextColor(Color.parseColor("#333333"));

                proxycfg_serUrl.setEnabled(true);
                proxycfg_maindns.setEnabled(true);
                proxycfg_beiyongdns.setEnabled(true);
                // Same scheme for DNS on bit 1, using mask 0xfd.
                bConfig[273] = (byte) (bConfig[273] & 0xfd | 2);
            } else {
                iconServerUrl.setSelected(false);
                iconMainDNS.setSelected(false);
                iconReserveDNS.setSelected(false);
                //改变字体颜色
                textServerUrl.setTextColor(Color.parseColor("#999999"));
                textMainDNS.setTextColor(Color.parseColor("#999999"));
                textReserveDNS.setTextColor(Color.parseColor("#999999"));

                proxycfg_serUrl.setEnabled(false);
                proxycfg_maindns.setEnabled(false);
                proxycfg_beiyongdns.setEnabled(false);
                bConfig[273] = (byte) (bConfig[273] & 0xfd | 0);
            }
        } else if (type == 3) {
            if (state) {
                iconAgentWay.setSelected(true);
                iconAgentUrl.setSelected(true);
                iconAgentIp.setSelected(true);
                iconAgentPort.setSelected(true);
                iconAgentUserName.setSelected(true);
                iconAgentPassword.setSelected(true);
                //改变字体颜色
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
                // Same scheme for Socket5 on bit 4, using mask 0xef and value 0x10. Disabling the
                // agent fields does not clear their text, and proxyCfgOK still reads and validates
                // it when Socket5 is off.
                bConfig[273] = (byte) (bConfig[273] & 0xef | 0x10);
            } else {
                iconAgentWay.setSelected(false);
                iconAgentUrl.setSelected(false);
                iconAgentIp.setSelected(false);
                iconAgentPort.setSelected(false);
                iconAgentUserName.setSelected(false);
                iconAgentPassword.setSelected(false);
                //改变字体颜色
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
                bConfig[273] = (byte) (bConfig[273] & 0xef | 0);
            }
        }
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void proxycfgback(View v) {
        // Closes without sending and without calling setResult, so the starting activity receives
        // the default canceled result.
        this.finish();
    }

    /**
     * ok按钮
     *
     * @param v
     */
    public void proxyCfgOK(View v) {
        // Validates the fields in a fixed chain and stops at the first failure with a toast. Each
        // accepted field is encoded into bConfig before the next one is checked, so a failure
        // later in the chain leaves the earlier fields already updated in the buffer. UdpSetThread
        // starts only when every check passes.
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

            //增加域名
            String wserUrl = proxycfg_serUrl.getText().toString().trim();
            String wagentUrl = proxycfg_agentUrl.getText().toString().trim();
            String wagentName = proxycfg_agentName.getText().toString().trim();
            String wagentPas = proxycfg_agentPas.getText().toString().trim();
            String wreconTime = proxycfg_reconTime.getText().toString().trim();

            //判断名称长度
            byte[] b_user_name = devicename.getBytes();
            // Lengths are counted in bytes of the default charset, not in characters. With UTF-8,
            // 7 Chinese characters at 3 bytes each already fill the 21-byte slot.
            if (b_user_name.length > 21) {
                Toast.makeText(this, "用户名字符长度不能大于21位", Toast.LENGTH_LONG).show();
            } else {
                // The slot is zeroed first so that a shorter new name does not leave the tail of
                // the old one. Arrays.fill's end index is exclusive, so the fill covers 166..186.
                Arrays.fill(bConfig, 166, 187, (byte) 0);
                System.arraycopy(b_user_name, 0, bConfig, 166, b_user_name.length);

                //ip检测
                if (wIP.equals("")) {
                    Toast.makeText(this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
                } else {
                    // checkIpForm returns 5 bytes: byte 0 is 1 only for a valid dotted quad, and
                    // bytes 1..4 are the octets in written order. The octets are stored reversed,
                    // matching the decode in onCreate.
                    byte[] iptemp = checkIpForm(wIP);
                    if (iptemp[0] == 0) {
                        Toast.makeText(this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
                    } else {
                        bConfig[32] = iptemp[4];
                        bConfig[33] = iptemp[3];
                        bConfig[34] = iptemp[2];
                        bConfig[35] = iptemp[1];
                        //掩码检测
                        if (wYanma.equals("")) {
                            Toast.makeText(this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
                        } else {
                            iptemp = checkIpForm(wYanma);
                            if (iptemp[0] == 0) {
                                Toast.makeText(this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
                            } else {
                                bConfig[36] = iptemp[4];
                                bConfig[37] = iptemp[3];
                                bConfig[38] = iptemp[2];
                                bConfig[39] = iptemp[1];
                                //网关检测
                                if (wGate.equals("")) {
                                    Toast.makeText(this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
                                } else {
                                    iptemp = checkIpForm(wGate);
                                    if (iptemp[0] == 0) {
                                        Toast.makeText(this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
                                    } else {
                                        bConfig[40] = iptemp[4];
                                        bConfig[41] = iptemp[3];
                                        bConfig[42] = iptemp[2];
                                        bConfig[43] = iptemp[1];
                                        //端口检测
                                        if (wuport.equals("") || wcport.equals("") || wdport.equals("")) {
                                            Toast.makeText(this, "请为wifi盒子设置广播、控制、数据端口", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Reached only when all three ports are non-empty.
                                            // Each parse can throw NumberFormatException for text
                                            // such as "80a", and the catch at the end handles it.
                                            int iUport = Integer.parseInt(wuport);
                                            int iCport = Integer.parseInt(wcport);
                                            int iDport = Integer.parseInt(wdport);
                                            // Values above 65535 in any of the three ports reject
                                            // all three together.
                                            if (iUport <= 65535 && iCport <= 65535 && iDport <= 65535) {
                                                // Low byte first: 8080 = 0x1F90 writes 0x90 at 60
                                                // and 0x1F at 61.
                                                bConfig[60] = (byte) (iUport & 0xFF);
                                                bConfig[61] = (byte) ((iUport >> 8) & 0xFF);
                                                bConfig[62] = (byte) (iCport & 0xFF);
                                                bConfig[63] = (byte) ((iCport >> 8) & 0xFF);
                                                bConfig[64] = (byte) (iDport & 0xFF);
                                                bConfig[65] = (byte) ((iDport >> 8) & 0xFF);

                                                //服务器IP检测
                                                if (wserIp.equals("")) {
                                                    Toast.makeText(this, "请输入服务器IP", Toast.LENGTH_LONG).show();
                                                } else {
                                                    iptemp = checkIpForm(wserIp);
                                                    if (iptemp[0] == 0) {
                                                        Toast.makeText(this, "请输入正确的服务器IP", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        bConfig[44] = iptemp[4];
                                                        bConfig[45] = iptemp[3];
                                                        bConfig[46] = iptemp[2];
                                                        bConfig[47] = iptemp[1];
                                                        //判断域名ip不能为空
                                                        if (wmaindns.equals("") || wbeiyongdns.equals("")) {
                                                            Toast.makeText(this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            // Both DNS entries are required, and both are parsed
                                                            // before either is checked, even when the DNS toggle
                                                            // is off.
                                                            iptemp = checkIpForm(wmaindns);
                                                            byte[] Bei_iptemp = checkIpForm(wbeiyongdns);
                                                            //判断域名ip不能填写非法ip
                                                            if (iptemp[0] == 0 || Bei_iptemp[0] == 0) {
                                                                Toast.makeText(this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
                                                            } else {

                                                                // The main DNS goes to 52..55 and the spare to
                                                                // 56..59, each with its last octet first.
                                                                bConfig[52] = iptemp[4];
                                                                bConfig[53] = iptemp[3];
                                                                bConfig[54] = iptemp[2];
                                                                bConfig[55] = iptemp[1];
                                                                bConfig[56] = Bei_iptemp[4];
                                                                bConfig[57] = Bei_iptemp[3];
                                                                bConfig[58] = Bei_iptemp[2];
                                                                bConfig[59] = Bei_iptemp[1];

                                                                // The SSID is required, and its byte length is
                                                                // limited by the 32-byte slot at 68.
                                                                if (wSsid.equals("")) {
                                                                    Toast.makeText(this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    byte[] b_sid = wSsid.getBytes();
                                                                    if (b_sid.length > 32) {
                                                                        Toast.makeText(this, "wifi名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        // End index 100 is exclusive, so exactly the 32
                                                                        // bytes 68..99 are cleared before the copy.
                                                                        Arrays.fill(bConfig, 68, 100, (byte) 0);
                                                                        System.arraycopy(b_sid, 0, bConfig, 68, b_sid.length);
                                                                        //若有密码
                                                                        if (!wWfPas.equals("") && wWfPas.getBytes().length > wWfPas.length()) {
                                                                            // A byte count above the char count means some
                                                                            // character takes more than one byte in the default
                                                                            // charset (UTF-8 on Android), as any Chinese
                                                                            // character does. An empty password passes this
                                                                            // check and the 8-byte minimum, and is written as an
                                                                            // all-zero slot.
                                                                            Toast.makeText(this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
                                                                        } else if (!wWfPas.equals("") && wWfPas.getBytes().length < 8) {
                                                                            Toast.makeText(this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            byte[] b_pas = wWfPas.getBytes();
                                                                            // After the 8-byte minimum, the 64-byte slot sets
                                                                            // the upper bound; a 63-character ASCII passphrase
                                                                            // takes 63 bytes and fits.
                                                                            if (b_pas.length > 64) {
                                                                                Toast.makeText(this, "wifi密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                // Clears 101..164 before copying, so no tail of a
                                                                                // longer old password remains.
                                                                                Arrays.fill(bConfig, 101, 165, (byte) 0);
                                                                                System.arraycopy(b_pas, 0, bConfig, 101, b_pas.length);

                                                                                //增加domain
                                                                                if (wserUrl.equals("")) {
                                                                                    Toast.makeText(this, "请输入服务器URL", Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    // The server URL is required and must fit the
                                                                                    // 21-byte slot at 204, which is cleared the same way
                                                                                    // first.
                                                                                    byte[] b_server = wserUrl.getBytes();
                                                                                    if (b_server.length > 21) {
                                                                                        Toast.makeText(this, "服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        Arrays.fill(bConfig, 204, 225, (byte) 0);
                                                                                        System.arraycopy(b_server, 0, bConfig, 204, b_server.length);

                                                                                        if (wreconTime.equals("")) {
                                                                                            Toast.makeText(this, "请为wifi盒子设置重连服务器的时长", Toast.LENGTH_LONG).show();
                                                                                        } else {
                                                                                            // The reconnect time must be 0..255. For example,
                                                                                            // 200 is stored as the byte -56 and decodes back to
                                                                                            // 200 through & 0xff in onCreate.
                                                                                            int iSet = Integer.parseInt(wreconTime);
                                                                                            if (iSet > 255 || iSet < 0) {
                                                                                                Toast.makeText(this, "重连时长的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();

                                                                                            } else {
                                                                                                bConfig[268] = (byte) iSet;
                                                                                                // With Socket5 on, the agent IP and port are
                                                                                                // required and each failure returns at once. With it
                                                                                                // off, an empty IP or port is zeroed, while a
                                                                                                // non-empty one is still validated. The agent URL is
                                                                                                // optional in both branches.
                                                                                                if (isSocket5) {
                                                                                                    //代理已启用
                                                                                                    if (wagentIp.equals("")) {
                                                                                                        // return here ends the click without starting the
                                                                                                        // send, the same effect as the nested else chains
                                                                                                        // above.
                                                                                                        Toast.makeText(this, "请输入代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                        return;
                                                                                                    } else {
                                                                                                        iptemp = checkIpForm(wagentIp);
                                                                                                        if (iptemp[0] == 0) {
                                                                                                            Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        } else {
                                                                                                            bConfig[48] = iptemp[4];
                                                                                                            bConfig[49] = iptemp[3];
                                                                                                            bConfig[50] = iptemp[2];
                                                                                                            bConfig[51] = iptemp[1];
                                                                                                            if (wagentport.equals("")) {
                                                                                                                Toast.makeText(this, "请输入代理服务器端口", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                int agport = Integer.parseInt(wagentport);
                                                                                                                // Values above 65535 stop here; an accepted port is
                                                                                                                // stored low byte first at 66 and 67.
                                                                                                                if (agport > 65535) {
                                                                                                                    Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                }
                                                                                                                bConfig[66] = (byte) (agport & 0xFF);
                                                                                                                bConfig[67] = (byte) ((agport >> 8) & 0xFF);
                                                                                                                //增加domain
                                                                                                                if (wagentUrl.equals("")) {
                                                                                                                    // An empty agent URL clears the 21-byte slot
                                                                                                                    // 226..246 rather than keeping the previous value.
                                                                                                                    Arrays.fill(bConfig, 226, 247, (byte) 0);
                                                                                                                } else {
                                                                                                                    b_server = wagentUrl.getBytes();
                                                                                                                    if (b_server.length > 21) {
                                                                                                                        Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        Arrays.fill(bConfig, 226, 247, (byte) 0);
                                                                                                                        System.arraycopy(b_server, 0, bConfig, 226, b_server.length);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                } else {
                                                                                                    //代理为禁用
                                                                                                    //若用户填了数据,就直接保存,若没填则清零
                                                                                                    if (wagentIp.equals("")) {
                                                                                                        bConfig[48] = 0x0;
                                                                                                        bConfig[49] = 0x0;
                                                                                                        bConfig[50] = 0x0;
                                                                                                        bConfig[51] = 0x0;
                                                                                                    } else {
                                                                                                        iptemp = checkIpForm(wagentIp);
                                                                                                        if (iptemp[0] == 0) {
                                                                                                            Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        } else {
                                                                                                            bConfig[48] = iptemp[4];
                                                                                                            bConfig[49] = iptemp[3];
                                                                                                            bConfig[50] = iptemp[2];
                                                                                                            bConfig[51] = iptemp[1];
                                                                                                        }
                                                                                                    }
                                                                                                    // The same rule applies to the port: an empty field
                                                                                                    // becomes 0 at 66 and 67.
                                                                                                    if (wagentport.equals("")) {
                                                                                                        bConfig[66] = 0x0;
                                                                                                        bConfig[67] = 0x0;
                                                                                                    } else {
                                                                                                        int agport = Integer.parseInt(wagentport);
                                                                                                        if (agport > 65535) {
                                                                                                            Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        }
                                                                                                        bConfig[66] = (byte) (agport & 0xFF);
                                                                                                        bConfig[67] = (byte) ((agport >> 8) & 0xFF);
                                                                                                    }

                                                                                                    //增加domain
                                                                                                    if (wagentUrl.equals("")) {
                                                                                                        Arrays.fill(bConfig, 226, 247, (byte) 0);
                                                                                                    } else {
                                                                                                        b_server = wagentUrl.getBytes();
                                                                                                        if (b_server.length > 21) {
                                                                                                            Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        } else {
                                                                                                            Arrays.fill(bConfig, 226, 247, (byte) 0);
                                                                                                            System.arraycopy(b_server, 0, bConfig, 226, b_server.length);
                                                                                                        }
                                                                                                    }
                                                                                                }

                                                                                                // The agent user name and password are checked in
                                                                                                // both proxy states and must fit their 9-byte slots
                                                                                                // at 248 and 258.
                                                                                                byte[] b_name = wagentName.getBytes();
                                                                                                if (b_name.length > 9) {
                                                                                                    // Passes each byte of the oversized name, in hex, to
                                                                                                    // LogData.mylog before rejecting it.
                                                                                                    for (int k = 0; k < b_name.length; k++) {
                                                                                                        LogData.mylog(Integer.toHexString(b_name[k] & 0xff));
                                                                                                    }
                                                                                                    Toast.makeText(this, "代理用户名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                } else {
                                                                                                    // Clears all 9 bytes, 248..256, before copying.
                                                                                                    Arrays.fill(bConfig, 248, 257, (byte) 0);
                                                                                                    System.arraycopy(b_name, 0, bConfig, 248, b_name.length);

                                                                                                    byte[] b_agentpas = wagentPas.getBytes();
                                                                                                    if (b_agentpas.length > 9) {
                                                                                                        Toast.makeText(this, "代理密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                    } else {
                                                                                                        Arrays.fill(bConfig, 258, 267, (byte) 0);
                                                                                                        System.arraycopy(b_agentpas, 0, bConfig, 258, b_agentpas.length);
                                                                                                        // The only point where a send starts. The thread
                                                                                                        // sends bConfig as it stands after all the writes
                                                                                                        // above, and each click that passes starts a new
                                                                                                        // thread.
                                                                                                        new UdpSetThread().start();
                                                                                                    }
                                                                                                }

                                                                                            }
                                                                                        }


                                                                                    }
                                                                                }

                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                            }
                                                        }

                                                    }
                                                }

                                            } else {
                                                Toast.makeText(this, "广播、控制、数据端口的范围0~65535", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }
                                }
                            }


                        }

                    }

                }
            }
        } catch (Exception e) {
            // Shows the exception text, mainly from parseInt on the port and reconnect fields.
            // Fields written before the failure stay in bConfig.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 取消按钮
     *
     * @param v
     */
    public void proxyCfgCancle(View v) {
        // Same effect as the back button: finishes without setting a result.
        finish();
    }

    /**
     * Assigned at the end of onCreate with fixed bounds. The focus listener uses them as the
     * right-hand drawable.
     */
    Drawable img_normal = null;
    Drawable img_select = null;

    /**
     * Shared by every EditText, and it casts v to EditText, so it must only be attached to
     * EditTexts.
     */
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focused fields show the larger selected icon and others the normal one. Only the
            // right slot is set, so the left, top and bottom drawables are cleared.
            if (hasFocus) {
                ((EditText) v).setCompoundDrawables(null, null, img_select, null);
            } else {
                ((EditText) v).setCompoundDrawables(null, null, img_normal, null);
            }
        }
    };

    /**
     * Parses a dotted IPv4 string into 5 bytes. Index 0 is 1 only when all four parts parse and
     * lie in 0..255, and indexes 1..4 hold the parts in written order. Nothing is thrown to the
     * caller: a missing dot makes substring fail on index -1, a non-number fails parseInt, and
     * both are swallowed, leaving index 0 at 0. Octets parsed before a failure stay in the array,
     * so callers test index 0 only.
     */
    public byte[] checkIpForm(String tipTemp) {
        // A new byte[5] starts all zero, so every early exit already means invalid without setting
        // index 0 explicitly.
        byte[] resReturn = new byte[5];
        try {
            int dotIndex = tipTemp.indexOf(".");
            int ipSeg = Integer.parseInt(tipTemp.substring(0, dotIndex));
            if (ipSeg < 0 || ipSeg > 255) {
                resReturn[0] = 0;
            } else {
                resReturn[1] = (byte) ipSeg;
                String afterFirstDot = tipTemp.substring(dotIndex + 1);
                dotIndex = afterFirstDot.indexOf(".");
                ipSeg = Integer.parseInt(afterFirstDot.substring(0, dotIndex));
                if (ipSeg < 0 || ipSeg > 255) {
                    resReturn[0] = 0;
                } else {
                    resReturn[2] = (byte) ipSeg;
                    String afterSecondDot = afterFirstDot.substring(dotIndex + 1);
                    dotIndex = afterSecondDot.indexOf(".");
                    ipSeg = Integer.parseInt(afterSecondDot.substring(0, dotIndex));
                    if (ipSeg < 0 || ipSeg > 255) {
                        resReturn[0] = 0;
                    } else {
                        resReturn[3] = (byte) ipSeg;
                        // The fourth part is everything after the third dot, so "1.2.3.4.5" fails
                        // here because parseInt sees "4.5".
                        ipSeg = Integer.parseInt(afterSecondDot.substring(dotIndex + 1));
                        if (ipSeg < 0 || ipSeg > 255) {
                            resReturn[0] = 0;
                        } else {
                            resReturn[4] = (byte) ipSeg;
                            // Set last, and only after all four parts have passed.
                            resReturn[0] = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Returned even after a caught exception, with index 0 still 0.
        return resReturn;

    }

    /**
     * 处理返回
     */
    private final Handler nHandler = new Handler() {
        // Runs on the main thread, since a no-argument Handler binds to the looper of the thread
        // that constructs it, here the activity's. Worker threads therefore post result codes here
        // instead of touching views. Codes 1, 2 and 3 are socket setup, send and receive failures
        // of UdpSetThread; 6 carries a device error text; 111 is configuration success; 13 and 14
        // come from restartWifiThread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(WifiConfigProxyFixed.this, "初始化失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(WifiConfigProxyFixed.this, "发送指令失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(WifiConfigProxyFixed.this, "接收数据失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 6) {
                // The text travels in the Bundle under "udpRcvMsg", the key UdpSetThread uses when
                // it builds the message.
                Toast.makeText(WifiConfigProxyFixed.this, msg.getData().getString("udpRcvMsg"), Toast.LENGTH_LONG).show();
            } else if (msg.what == 111) {
                // showRestart creates and shows views, so it has to run here rather than inside
                // UdpSetThread.
                showRestart();
            } else if (msg.what == 13) {
                Toast.makeText(WifiConfigProxyFixed.this, "wifi已响应，请等待重启完成", Toast.LENGTH_LONG).show();
                // Result 888 is delivered to the starting activity once finish() closes this
                // screen.
                setResult(888);
                finish();
            } else if (msg.what == 14) {
                Toast.makeText(WifiConfigProxyFixed.this, "重启失败，wifi响应失败...", Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    /**
     * The popup views are inflated once, on the first showRestart, and reused on later calls.
     */
    private View popupWindowWifi = null;
    private TextView text1 = null, text2 = null;
    private Button popupContinue = null,
            popupFinish = null;
    private PopupWindow m_pwWifiSelect = null;
    /**
     * Anchor for showAtLocation; assigned in onCreate.
     */
    RelativeLayout m_llParent;

    //发送指令进行配置信息的修改
    class UdpSetThread extends Thread {
        /**
         * Per-send state of one configuration round trip. Each passing OK click creates a new
         * thread with its own socket and buffers, so nothing here is shared between sends.
         */
        InetAddress hostAddress = null;
        private DatagramPacket packetRcv;
        private DatagramPacket packetSend;
        byte[] bRcv = new byte[256];
        private DatagramSocket socket = null;

        @Override
        public void run() {
            try {
                // The socket binds to any free local port, and the reply is expected on that same
                // socket.
                socket = new DatagramSocket();
                // Bounds the single receive below to 3000 ms.
                socket.setSoTimeout(3000);// 设置接收超时时间3000ms
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                // getByName may resolve a host name, a network call Android does not allow on the
                // main thread. Any failure in this block posts code 1 and ends the thread.
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                nHandler.sendEmptyMessage(1);
                e.printStackTrace();
                return;
            }
            // The packet is two bytes longer than bConfig. Header bytes 0..23 are copied here,
            // packet bytes 24 and 25 stay zero, and bConfig[24..] lands at 26 onward, so every
            // later field sits at its bConfig offset plus 2.
            byte[] setSendCofg = new byte[bConfig.length + 2];
            System.arraycopy(bConfig, 0, setSendCofg, 0, 24);
            int crc = 0;
            // CRC input starts at offset 0x20 = 32, the first configuration field decoded in
            // onCreate.
            int index = 0x20;

            // nLength is read big-endian from bytes 26 and 27, unlike the little-endian port
            // fields. For example, 0x00, 0xF2 gives 242, covering offsets 32..273. 32 + nLength
            // must not exceed bConfig.length, or the loop indexes past the array.
            int nLength = (bConfig[26] & 0xFF) * 256 + (bConfig[27] & 0xFF);
            for (int i = 0; i < nLength; i++) {
                // The byte is XORed in signed, so values above 127 are sign-extended. That only
                // sets bits above bit 7, which the left shifts never carry down, so the stored low
                // byte matches a plain CRC-8.
                crc ^= bConfig[index];
                index++;
                for (int j = 0; j < 8; j++) {
                    // MSB-first CRC-8 with polynomial 0x31 and initial value 0: each of the 8
                    // steps shifts left, and XORs 0x31 when bit 7 was set.
                    if ((crc & 0x80) != 0) {
                        crc = (crc << 1) ^ 0x31;
                    } else {
                        crc <<= 1;
                    }
                }

            }
            // The CRC is written into bConfig before the payload copy below, so the packet carries
            // it at offset 31. Byte 29 lies before the CRC range, so storing it there does not
            // affect the next computation.
            bConfig[29] = (byte) crc;
            System.arraycopy(bConfig, 24, setSendCofg, 26, bConfig.length - 24);
            int sum = 0;
            // The additive checksum covers the packet from offset 24 to the end, including the two
            // zero bytes and the CRC just placed. Only its low byte is kept.
            for (int k = 24; k < setSendCofg.length; k++) {
                sum += (setSendCofg[k] & 0xFF);
            }
            // Header byte 8 of the packet is raised by 2, wrapping as a byte; bConfig keeps its
            // own header unchanged.
            setSendCofg[8] += 2;
            // Byte 21 is set to 0x18 whatever bConfig held there.
            setSendCofg[21] = 0x18;
            // Byte 22 gets the low 8 bits of the length from offset 24; a 274-byte bConfig gives
            // 276 - 24 = 252.
            setSendCofg[22] = (byte) (bConfig.length + 2 - 24);
            // The sum covers only offsets 24 onward, so setting bytes 8 and 21..23 around it
            // leaves it unchanged.
            setSendCofg[23] = (byte) sum;
            // Sent as one datagram to rIp:rPort, with no retry.
            packetSend = new DatagramPacket(setSendCofg, setSendCofg.length, hostAddress, rPort);
            try {
                socket.send(packetSend);
                StringBuilder sbtemp2 = new StringBuilder("setconfig数据：");
                // The masked ranges are the WiFi password slot 101..164 and the agent password
                // slot 258..266, each shifted by 2 into packet offsets. The datagram itself still
                // carries them.
                for (int i = 0; i < setSendCofg.length; i++) {
                    // WiFi密码和代理密码不写入日志
                    if ((i >= 103 && i < 167) || (i >= 260 && i < 269)) {
                        sbtemp2.append("** ");
                        continue;
                    }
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
                // Blocks for up to the 3000 ms timeout. A timeout throws SocketTimeoutException,
                // an IOException, and is reported as code 3.
                socket.receive(packetRcv);// 等待接收返回的数据报
                // Only the received length is copied, since the 256-byte bRcv can be longer than
                // the reply.
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0,
                        realByte.length);
                StringBuilder sb = new StringBuilder("收到数据：");
                for (int i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                // Counts as success either a 26-byte reply whose status byte 23 is 0, or any reply
                // whose byte 23 is -127, the signed form of 0x81. Either case opens the restart
                // popup through code 111.
                if ((realByte.length == 26 && realByte[23] == 0) || (realByte.length > 23 && realByte[23] == -127)) {
                    nHandler.sendEmptyMessage(111);
                } else {
                    // Any other status is shown to the user with its signed value through code 6,
                    // and a reply too short to hold one with none.
                    Message msg = nHandler.obtainMessage(6);
                    Bundle bundle = new Bundle();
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

    /**
     * On the first call, builds the popup view and window. On every call it resets the texts and
     * click listeners and shows the popup centred over m_llParent. Listeners are replaced rather
     * than added, so repeated calls do not stack handlers.
     */
    private void showRestart() {
        if (popupWindowWifi == null) {

            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi.findViewById(R.id.tv_text1);
            text2 = popupWindowWifi.findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
        }
        // Without braces, only the construction is conditional. The window is MATCH_PARENT in both
        // directions around the same inflated view.
        if (m_pwWifiSelect == null)
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        text1.setText("配置已经完成");
        text2.setText("重启wifi后即可生效");
        popupContinue.setText("继续修改");
        popupFinish.setText("立即重启");
        // The button held in popupContinue only dismisses, leaving the activity open for another
        // send.
        popupContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
            }
        });
        // Dismisses first, then starts a fresh restartWifiThread with the same address and port
        // the configuration went to.
        popupFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
                new restartWifiThread(rIp, rPort).start(); //立即重启
            }
        });
        // Makes the popup focusable, so it takes input focus while shown.
        m_pwWifiSelect.setFocusable(true);
        // 在指定位置显示
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends a fixed 24-byte restart command and treats any non-empty reply within 3 seconds as
     * acknowledgement. Address and port are copied in through the constructor rather than read
     * from the activity fields.
     */
    class restartWifiThread extends Thread {
        InetAddress hostAddress = null;
        byte[] bRead = new byte[256];
        private DatagramPacket packetRcv;
        private DatagramPacket packetSend;
        private DatagramSocket socket = null;
        String uIp;
        int uPort;

        public restartWifiThread(String ip, int port) {
            uIp = ip;
            uPort = port;

        }

        public void run() {
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(3000);// 设置接收超时时间3000ms
                packetRcv = new DatagramPacket(bRead, bRead.length);
                hostAddress = InetAddress.getByName(uIp);

                LogData.mylog("开始向WiFi发送指令");
                StringBuilder sb = new StringBuilder();
                // The command bytes are sent unchanged; unlike the configuration packet, nothing
                // is computed into them here.
                byte[] sendHead = new byte[]{0x40, 0x41, 0x2F, 0x3F, 0x11, 0x22, 0x33, 0x44, 0x04, 0x00, 0x00, 0x00,
                        0x05, 0x00, 0x55, 0x66, 0x77, (byte) 0x88, 0x00, 0x00, 0x10, 0x11, 0x00, 0x00};
                sb.delete(0, sb.length());
                sb.append("发送指令为:");
                for (int j = 0; j < sendHead.length; j++) {
                    sb.append(Integer.toHexString(sendHead[j] & 0xFF)).append(" ");
                }
                LogData.mylog(sb.toString());

                packetSend = new DatagramPacket(sendHead, sendHead.length, hostAddress, uPort);
                socket.send(packetSend);

                LogData.mylog("发送完成，等待WiFi响应");
                // Blocks up to 3000 ms. A timeout, a send failure or a lookup failure all land in
                // the catch below.
                socket.receive(packetRcv);// 等待接收返回的数据报
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0,
                        realByte.length);
                int rNum = realByte.length;
                sb.delete(0, sb.length());
                sb.append("得到WiFi响应:");
                for (int j = 0; j < rNum; j++) {
                    sb.append(Integer.toHexString(realByte[j] & 0xFF)).append(" ");
                }
                LogData.mylog(sb.toString());

                // A zero-length datagram counts as failure (14); any other reply counts as success
                // (13), whatever its content.
                if (rNum > 0) {
                    nHandler.sendEmptyMessage(13);
                } else {
                    nHandler.sendEmptyMessage(14);
                }

                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogData.mylog("$$$" + e.toString());
                // Every exception here, including the receive timeout, maps to the single failure
                // code 14.
                nHandler.sendEmptyMessage(14);
                if (socket != null) socket.close();
            }
        }
    }

}
