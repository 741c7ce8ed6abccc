/*
 * Edits a device's configuration block over a bound classic-Bluetooth service. Binding the service
 * sends a read request, and replies tagged 1017 are appended into bConfig chunk by chunk. Each
 * time the block is still short, the request is re-sent from the current length, until the total
 * given in the block's own header is reached. setView then decodes fixed byte offsets into fields
 * and spinners chosen by FirmwareIdentification. Spinner listeners and proxyCfgOK write edits back
 * into that same bConfig, which proxyCfgOK checksums before setConfigData sends it in chunks, each
 * 1018 reply driving the next.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ServiceCallback;
import com.example.administrator.bluetoothconfigtool.bluetooth.Service.ClassicsBlueToothService;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.Dialog;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ButterKnife binds all of these fields in onCreate. The LinearLayout rows are the containers
 * setView hides or shows per firmware. The EditText and MySpinner fields carry the values decoded
 * from bConfig and written back into it.
 */
public class ConfigDeveloperActivity extends BaseActivity {
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.ll_blue_enable)
    LinearLayout llBlueEnable;
    @BindView(R.id.ll_speed)
    LinearLayout llSpeed;
    @BindView(R.id.ll_spi)
    LinearLayout llSpi;
    @BindView(R.id.ll_spi_num)
    LinearLayout llSpiNum;
    @BindView(R.id.ll_simulation)
    LinearLayout llSimulation;
    @BindView(R.id.ll_offline_print)
    LinearLayout llOfflinePrint;
    @BindView(R.id.ll_secret_key)
    LinearLayout llSecretKey;
    @BindView(R.id.ll_voice_volume)
    LinearLayout llVoiceVolume;
    @BindView(R.id.ll_font_code)
    LinearLayout llFontCode;
    @BindView(R.id.ll_com_zero_num)
    LinearLayout llComZeroNum;
    @BindView(R.id.ll_com_one_num)
    LinearLayout llComOneNum;
    @BindView(R.id.ll_com_tow_num)
    LinearLayout llComTowNum;
    @BindView(R.id.ll_com_tow_type)
    LinearLayout llComTowType;
    @BindView(R.id.ll_com_zero_type)
    LinearLayout llComZeroType;
    @BindView(R.id.ll_com_one_type)
    LinearLayout llComOneType;
    @BindView(R.id.ll_com_tow_s)
    LinearLayout llComTowS;
    @BindView(R.id.iv_tow_s)
    ImageView ivTowS;
    @BindView(R.id.ll_com_one_push)
    LinearLayout llComOnePush;
    @BindView(R.id.ll_com_one_print)
    LinearLayout llComOnePrint;
    @BindView(R.id.ll_com_one_enable)
    LinearLayout llComOneEnable;
    @BindView(R.id.ll_com_one_s)
    LinearLayout llComOneS;
    @BindView(R.id.iv_one_s)
    ImageView ivOneS;
    @BindView(R.id.ll_com_zero_s)
    LinearLayout llComZeroS;
    @BindView(R.id.iv_zero_s)
    ImageView ivZeroS;
    @BindView(R.id.ll_com_zero_push)
    LinearLayout llComZeroPush;
    @BindView(R.id.ll_com_zero_print)
    LinearLayout llComZeroPrint;
    @BindView(R.id.ll_com_zero_enable)
    LinearLayout llComZeroEnable;
    @BindView(R.id.ll_save)
    LinearLayout llSave;
    @BindView(R.id.et_gateway)
    EditText etGateway;
    @BindView(R.id.et_mask)
    EditText etMask;
    @BindView(R.id.et_mainDns)
    EditText etMainDns;
    @BindView(R.id.et_reserveDns)
    EditText etReserveDns;
    @BindView(R.id.et_agentIp)
    EditText etAgentIp;
    @BindView(R.id.et_controlPort)
    EditText etControlPort;
    @BindView(R.id.et_udpPort)
    EditText etUdpPort;
    @BindView(R.id.et_dataPort)
    EditText etDataPort;
    @BindView(R.id.et_agentPort)
    EditText etAgentPort;
    @BindView(R.id.ms_com_tow_type)
    MySpinner msComTowType;
    @BindView(R.id.ms_com_zero_type)
    MySpinner msComZeroType;
    @BindView(R.id.ms_com_one_type)
    MySpinner msComOneType;
    @BindView(R.id.ms_com_one_push)
    MySpinner msComOnePush;
    @BindView(R.id.ms_com_one_print)
    MySpinner msComOnePrint;
    @BindView(R.id.ms_com_one_enable)
    MySpinner msComOneEnable;
    @BindView(R.id.ms_com_zero_push)
    MySpinner msComZeroPush;
    @BindView(R.id.ms_com_zero_print)
    MySpinner msComZeroPrint;
    @BindView(R.id.ms_com_zero_enable)
    MySpinner msComZeroEnable;
    @BindView(R.id.et_com_zero_num)
    EditText etComZeroNum;
    @BindView(R.id.et_com_one_num)
    EditText etComOneNum;
    @BindView(R.id.et_com_tow_num)
    EditText etComTowNum;
    @BindView(R.id.ms_channel)
    MySpinner msChannel;
    @BindView(R.id.ms_com_one)
    MySpinner msComOne;
    @BindView(R.id.ms_com_zero)
    MySpinner msComZero;
    @BindView(R.id.ms_blue_enable)
    MySpinner msBlueEnable;
    @BindView(R.id.ms_speed)
    MySpinner msSpeed;
    @BindView(R.id.ms_wifi_mode)
    MySpinner msWifiMode;
    @BindView(R.id.et_spi_num)
    EditText etSpiNum;
    @BindView(R.id.ms_spi)
    MySpinner msSpi;
    @BindView(R.id.ms_font_code)
    MySpinner msFontCode;
    @BindView(R.id.ms_voice_volume)
    MySpinner msVoiceVolume;
    @BindView(R.id.et_secret_key)
    EditText etSecretKey;
    @BindView(R.id.ms_offline_print)
    MySpinner msOfflinePrint;
    @BindView(R.id.ms_simulation)
    MySpinner msSimulation;
    @BindView(R.id.et_serviceIP)
    EditText etServiceIP;
    @BindView(R.id.ll_ms_com_zero)
    LinearLayout llMsComZero;
    @BindView(R.id.ll_ms_com_one)
    LinearLayout llMsComOne;
    @BindView(R.id.et_ssid_password)
    EditText etSsidPassword;
    @BindView(R.id.et_ssid)
    EditText etSsid;
    @BindView(R.id.tv_ip)
    TextView tvIp;
    @BindView(R.id.tv_mask)
    TextView tvMask;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.et_wifi_ip)
    EditText etWifiIp;
    @BindView(R.id.tv_agent)
    TextView tvAgent;
    @BindView(R.id.tv_agentWay)
    TextView tvAgentWay;
    @BindView(R.id.tv_agentUrl)
    TextView tvAgentUrl;
    @BindView(R.id.tv_agentIp)
    TextView tvAgentIp;
    @BindView(R.id.tv_agentPort)
    TextView tvAgentPort;
    @BindView(R.id.tv_serverUrl)
    TextView tvServerUrl;
    @BindView(R.id.et_serviceUrl)
    EditText etServiceUrl;
    @BindView(R.id.tv_mainDns)
    TextView tvMainDns;
    @BindView(R.id.tv_reserveDns)
    TextView tvReserveDns;
    @BindView(R.id.et_agentUrl)
    EditText etAgentUrl;
    @BindView(R.id.et_agentUserName)
    EditText etAgentUserName;
    @BindView(R.id.et_agentPassword)
    EditText etAgentPassword;
    @BindView(R.id.tv_agentUserName)
    TextView tvAgentUserName;
    @BindView(R.id.tv_agentPassword)
    TextView tvAgentPassword;
    @BindView(R.id.et_reconTime)
    EditText etReconTime;
    @BindView(R.id.ms_agentWay)
    MySpinner msAgentWay;
    @BindView(R.id.tv_dns_selector_agent)
    TextView tvDnsSelectorAgent;
    @BindView(R.id.tv_socket_selector_agent)
    TextView tvSocketSelectorAgent;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_user_psd)
    EditText etUserPsd;
    @BindView(R.id.tv_dhcp_selector_agent)
    TextView tvDhcpSelectorAgent;
    @BindView(R.id.tv_socket_agent)
    TextView tvSocketAgent;
    @BindView(R.id.tv_icon_agentPassword)
    TextView tvIconAgentPassword;
    @BindView(R.id.tv_icon_agentUserName)
    TextView tvIconAgentUserName;
    @BindView(R.id.tv_icon_agentPort)
    TextView tvIconAgentPort;
    @BindView(R.id.tv_icon_agentIp)
    TextView tvIconAgentIp;
    @BindView(R.id.tv_icon_agentUrl)
    TextView tvIconAgentUrl;
    @BindView(R.id.tv_icon_agentWay)
    TextView tvIconAgentWay;
    @BindView(R.id.tv_icon_reserveDns)
    TextView tvIconReserveDns;
    @BindView(R.id.tv_icon_mainDns)
    TextView tvIconMainDns;
    @BindView(R.id.tv_icon_serverUrl)
    TextView tvIconServerUrl;
    @BindView(R.id.tv_icon_ip)
    TextView tvIconIp;
    @BindView(R.id.tv_icon_mask)
    TextView tvIconMask;
    @BindView(R.id.tv_icon_et_gateway)
    TextView tvIconEtGateway;
    @BindView(R.id.tv_service_dns)
    TextView tvServiceDns;
    @BindView(R.id.et_device_type)
    EditText etDeviceType;
    @BindView(R.id.et_public_key)
    EditText etPublicKey;
    @BindView(R.id.ll_public_key)
    LinearLayout llPublicKey;
    @BindView(R.id.et_scan_head_type)
    EditText etScanHeadType;
    @BindView(R.id.ll_scan_head_type)
    LinearLayout llScanHeadType;
    //**********************以上为实例*********************************

    private int FirmwareIdentification;
    /**
     * Log tag, also passed as the second argument of every sendData call on this screen except the
     * restart frame, which uses its own label.
     */
    private static final String TAG = "配置页面";
    /**
     * These three flags mirror bit 0 (DHCP), bit 1 (DNS) and bit 4 (proxy) of bConfig[249]. They
     * stay null until setView runs, and proxyCfgOK unboxes isSocket5. A save attempted before any
     * read has filled bConfig therefore ends in proxyCfgOK's catch block and its toast.
     */
    Boolean isDHCP;
    Boolean isDNS;
    Boolean isSocket5;
    /**
     * Becomes true only when the service binder arrives in onServiceConnected. Until then the read
     * button shows a please-wait toast instead of sending.
     */
    public boolean isConnect = false;
    /**
     * Right-hand edit icons swapped by the focus listener. initView gives them bounds because
     * setCompoundDrawables draws a drawable with its own bounds, and a drawable without bounds
     * would not be sized.
     */
    Drawable img_normal = null;
    Drawable img_select = null;
    /**
     * Progress dialog shown in onCreate, by the read button and at the start of a save. It is
     * dismissed by the setView runnable once a read completes, or by a final 1018 reply.
     */
    Dialog dialog = new Dialog();
    /**
     * Main-thread handler used to run setView 100 ms after the last read chunk has been appended.
     */
    public Handler mhandler = new Handler();
    /**
     * Whole configuration block as read from the device. It begins with an 8-byte header: bytes
     * 2–3 hold the length of what follows and byte 5 the checksum, and fields sit at fixed offsets
     * after it. setView reads it, listeners and proxyCfgOK edit it in place, and both back paths
     * return it to the caller. It is null until the first read reply arrives.
     */
    public byte[] bConfig;

    /**
     * ButterKnife must bind before any view field is touched. initData then builds the callback
     * and requests the binding, which starts an automatic read. FirmwareIdentification defaults to
     * 0 when the extra is absent, and 0 matches none of setView's branches, so every optional row
     * stays hidden.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_developer);
        ButterKnife.bind(this);
        // Requests a fullscreen window, hiding the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // This loading dialog stays up until the automatic first read, sent from
        // onServiceConnected, has been decoded by the setView runnable.
        dialog.showProgressDialog(this, "加载中...");
        MainActivity.addActivity(this);
        FirmwareIdentification = getIntent().getIntExtra("FirmwareIdentification", 0);
        // Root layout used as the anchor when wifiRestart shows its popup centred on screen.
        m_llParent = findViewById(R.id.rl_config_developer);
        initData();
        initView();
    }

    /**
     * CallBack runs before bindSevice so serviceCallback already exists when onServiceConnected
     * checks it for null and registers it. onRestart calls this method again when the binder has
     * been lost.
     */
    public void initData() {
        CallBack();
        bindSevice();
    }

    /**
     * Sets up the edit-icon swap for the main text inputs and the click handlers for the read and
     * save rows. Reading and saving both go through the bound service, so the buttons depend on
     * isConnect and the binder.
     */
    public void initView() {
        /*输入框按钮点击，改变输入图片*/
        img_normal = this.getResources().getDrawable(R.mipmap.icon_write_normalx);
        // Idle inputs show the icon at 34×34 pixels; the focused input shows the selected icon at
        // 50×50.
        img_normal.setBounds(0, 0, 34, 34);
        img_select = this.getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0, 0, 50, 50);
        // Only these inputs get the focus icon swap. The user name, user password, COM number,
        // device type, public key and secret key fields are not in the list, so they keep their
        // layout drawables.
        List<EditText> editTexts = new ArrayList<>(Arrays.asList(etWifiIp, etMask, etGateway,
                etSsid, etSsidPassword, etServiceUrl, etMainDns, etReserveDns, etServiceIP, etControlPort, etDataPort,
                etUdpPort, etAgentUrl, etAgentIp, etAgentPort, etAgentUserName, etAgentPassword, etReconTime, etScanHeadType));
        for (EditText e : editTexts) {
            e.setOnFocusChangeListener(listener);
        }
        /*读取配置信息*/
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases are handled. Either the binder has not arrived yet, or a multi-chunk
                // read is still running (isConfigOne false), or a new read can start.
                if (!isConnect) {
                    Toast.makeText(ConfigDeveloperActivity.this, "正在读取蓝牙信息，请稍后再试", Toast.LENGTH_LONG).show();
                } else if (!isConfigOne) {
                    Toast.makeText(ConfigDeveloperActivity.this, "正在读取配置信息，请勿重复点击", Toast.LENGTH_LONG).show();
                } else {
                    dialog.showProgressDialog(ConfigDeveloperActivity.this, "加载数据中...");
                    // bConfig is emptied so the coming read starts from nothing. getConfigData
                    // treats a configLength of 0 as the first chunk and replaces bConfig with it.
                    bConfig = new byte[]{};
                    // headGetConfig is rebuilt rather than reused, because getConfigData and
                    // setConfigData overwrite its bytes 8–11 and 21–25 in place. The new array
                    // restores the read instruction (bytes 20–21 = 0x10, 0x17), offset 0 in bytes
                    // 24–25, and 6 in byte 8, the header's own length counted from byte 20.
                    headGetConfig = new byte[]{(byte) 0x40, 65, 47, 63, 3, 21, 21, 3, (byte) 0x06, 0, 0, 0, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x17, 0x02, 0, 0, 0};
                    classicsBlueToothBind.sendData(headGetConfig, TAG);
                }
            }
        });
        // 保存配置信息
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation, the checksum and the start of the chunked write happen in
                // proxyCfgOK.
                proxyCfgOK();
            }
        });
    }

    /*处理配置信息*/
    boolean isConfigOne = true;
    /**
     * Expected total length of the block being read: bytes 26–27 of the first reply plus 8. A
     * value of 0 means no read is in progress. From the first chunk until this total is reached,
     * isConfigOne stays false, which makes the read button refuse a second read.
     */
    int configLength = 0;      //接收的数据第一次获取配置长度

    /**
     * Handles one 1017 reply. Byte 22 gives the body length, and the configuration slice of that
     * many bytes starts at byte 24. The first chunk sets configLength and becomes bConfig; later
     * chunks are appended. If the block is still short, the request is re-sent with the current
     * length as offset; when it is complete, setView is posted.
     */
    public void getConfigData(byte[] bytes) {
        int MessageLength = DataUtil.byteInt(new byte[]{bytes[22]});
        byte[] bMessage = DataUtil.subByte(bytes, 24, MessageLength);       //从消息体中取出的配置信息
        if (configLength == 0) {
            isConfigOne = false;
            bConfig = bMessage;
            // Bytes 26 and 27 of the first reply are bConfig[2] and bConfig[3], the length of the
            // block after its 8-byte header. For example, if Byteint2 yields 352, configLength
            // becomes 360, the same total proxyCfgOK later uses for its checksum range.
            configLength = DataUtil.Byteint2(new byte[]{bytes[26], bytes[27]}) + 8;
        } else {
            bConfig = DataUtil.byteMerger(bConfig, bMessage);     //拼接一条完整的配置
        }

        // An exact match ends the read. isConfigOne and configLength are reset so the read button
        // works again, and setView is posted to the handler rather than called, so it runs after
        // this callback has returned.
        if (bConfig.length == configLength) {
            isConfigOne = true;
            configLength = 0;
            mhandler.postDelayed(setView, 100);
        } else if (bConfig.length < configLength) {
            // Requests the next chunk, starting at the number of bytes already held. Bytes 24–25
            // carry that offset from intByte2, and byte 23 their sum, the same rule of summing
            // bytes from 24 on that setConfigData uses. For example, after a 200-byte first chunk,
            // if intByte2(200) is {0x00, 0xC8}, byte 23 becomes 0xC8.
            byte[] bConfigLen = DataUtil.intByte2(bConfig.length);
            headGetConfig[23] = (byte) (bConfigLen[0] + bConfigLen[1]);
            headGetConfig[24] = bConfigLen[0];
            headGetConfig[25] = bConfigLen[1];
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            // This case is only logged. isConfigOne and configLength are left as they are.
            Log.d(TAG, "???拿到的配置长度大于消息体内的配置长度 ");
        }
    }

    //返回键监听
    public void onBack(View v) {
        // Hands bConfig, with any edits already applied by spinners or a save, back to the caller
        // under result code 15, the same as onBackPressed. If no read reply ever arrived, the
        // extra is null.
        setResult(15, new Intent().putExtra("bConfig", bConfig));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same result as onBack. It is set before super.onBackPressed finishes the activity, so
        // the result is in place when the caller receives it.
        setResult(15, new Intent().putExtra("bConfig", bConfig));
        super.onBackPressed();
    }

    /*写配置信息*/
    public void setConfigData(byte[] bytes, int offset) {
        // Sends one write chunk of bytes starting at offset, or the closing frame once nothing
        // remains. The next call comes from the 1018 handler after the device replies. For
        // example, if each reply advances offSet by the chunk sent, a 360-byte block goes out as
        // 253 bytes from 0, then 107 bytes from 253, then the closing frame.
        int SurplusData = bytes.length - offset;     //计算出剩余数据量
        if (SurplusData == 0) {
            // Closing frame carrying the write instruction (bytes 20–21 are 16 and 24) and no
            // configuration payload. It is a local array, so the shared headGetConfig is not
            // changed by this path.
            byte[] headGetConfig = {64, 65, 47, 63, 3, 21, 21, 3, 6, 0, 0, 0, 5, 0, 17, 34, 51, 68, 85, 102, 16, 24, 2, -2, -1, -1};
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            byte[] setBConfig;
            // Caps a chunk at 253 bytes. Byte 22 later holds the chunk length plus 2, and 253 + 2
            // = 255, the largest value one unsigned byte can hold.
            if (SurplusData > 253) {
                setBConfig = DataUtil.subByte(bytes, offset, 253);
                // The offset goes into bytes 24–25 before the merge below, so the checksum
                // computed over bytes 24 onward includes it.
                headGetConfig[24] = DataUtil.intByte2(offset)[0];
                headGetConfig[25] = DataUtil.intByte2(offset)[1];
            } else {
                setBConfig = DataUtil.subByte(bytes, offset, SurplusData);
                headGetConfig[24] = DataUtil.intByte2(offset)[0];
                headGetConfig[25] = DataUtil.intByte2(offset)[1];
            }
            // sendByte is used only to measure the total length and to sum bytes. The header
            // fields set afterwards go out through the second merge in the final send call.
            byte[] sendByte = DataUtil.byteMerger(headGetConfig, setBConfig);    //拼接成一整条需要发送的数据
            /*重新计算消息体长度*/
            int mLenth = sendByte.length - 20;
            int num = 0;
            // The checksum is the low 8 bits of the sum of every byte from index 24 on, that is
            // the two offset bytes plus the payload. Masking after each signed addition gives the
            // same result as an unsigned sum mod 256. For example, bytes 0xFF and 0x02 add as −1 +
            // 2 = 1, and 255 + 2 = 257 is also 1 mod 256.
            byte[] validationData = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            for (byte b : validationData) {
                num += (int) b;
                num = num & 0xFF;
            }
            headGetConfig[8] = (byte) (mLenth & 0xFF);
            headGetConfig[9] = (byte) ((mLenth >> 8) & 0xFF);
            headGetConfig[10] = (byte) ((mLenth >> 16) & 0xFF);
            headGetConfig[11] = (byte) ((mLenth >> 24) & 0xFF);
            // Switches the instruction from read (0x17) to write (0x18), so the device's answers
            // arrive tagged 1018.
            headGetConfig[21] = 0x18;
            // Body length covers the two offset bytes plus the payload. The checksum in byte 23 is
            // computed over the same range.
            headGetConfig[22] = (byte) (setBConfig.length + 2);
            headGetConfig[23] = (byte) num;
            classicsBlueToothBind.sendData(DataUtil.byteMerger(headGetConfig, setBConfig), TAG);
        }
    }

    /**
     * Shared 26-byte request header. Bytes 8–11 hold the length counted from byte 20, bytes 20–21
     * the instruction (0x10, 0x17 is read), byte 22 the body length, byte 23 the checksum of bytes
     * from 24, and bytes 24–25 the offset. getConfigData and setConfigData overwrite parts of it
     * in place, so whichever request is sent next inherits those bytes.
     */
    byte[] headGetConfig = {0x40, 0x41, 0x2F, 0x3F, 3, 0x15, 0x15, 3, (byte) 0x06, 0, 0, 0, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x17, 2, 0, 0, 0};

    /**
     * Posted once a read is complete. It decodes the block into the form, then closes the loading
     * dialog opened by onCreate or by the read button.
     */
    Runnable setView = new Runnable() {
        @Override
        public void run() {
            setView();
            if (dialog != null) {
                dialog.dismissProgressDialog();
            }
        }
    };

    /**
     * Fills the form from bConfig by fixed offsets and wires each spinner to write its choice
     * straight back into the same byte. Spinner changes therefore reach bConfig at once, while
     * text inputs are only copied back by proxyCfgOK. Common fields come first.
     * FirmwareIdentification 1, 2 or 3 then picks which extra rows appear and how bytes 245–256
     * and, for 3, bytes 325–365 are read.
     */
    public void setView() {
        // Addresses are four unsigned bytes shown dotted: IP 8–11, mask 12–15, gateway 16–19,
        // server 20–23, agent 24–27, main DNS 28–31 and reserve DNS 32–35. The & 0xff turns a Java
        // byte such as −64 into 192.
        etWifiIp.setText((bConfig[8] & 0xff) + "." + (bConfig[9] & 0xff) + "." + (bConfig[10] & 0xff) + "." + (bConfig[11] & 0xff));
        etMask.setText((bConfig[12] & 0xff) + "." + (bConfig[13] & 0xff) + "." + (bConfig[14] & 0xff) + "." + (bConfig[15] & 0xff));
        etGateway.setText((bConfig[16] & 0xff) + "." + (bConfig[17] & 0xff) + "." + (bConfig[18] & 0xff) + "." + (bConfig[19] & 0xff));
        // Ports are two bytes, high byte first: UDP 36–37, control 38–39, data 40–41 and agent
        // 42–43. For example, 0x1F, 0x90 gives 31 × 256 + 144 = 8080.
        etUdpPort.setText("" + ((((bConfig[36] & 0xff) << 8) + (bConfig[37] & 0xff))));
        etControlPort.setText("" + (((bConfig[38] & 0xff) << 8) + (bConfig[39] & 0xff)));
        etDataPort.setText("" + (((bConfig[40] & 0xff) << 8) + (bConfig[41] & 0xff)));
        etServiceIP.setText((bConfig[20] & 0xff) + "." + (bConfig[21] & 0xff) + "." + (bConfig[22] & 0xff) + "." + (bConfig[23] & 0xff));
        etAgentIp.setText((bConfig[24] & 0xff) + "." + (bConfig[25] & 0xff) + "." + (bConfig[26] & 0xff) + "." + (bConfig[27] & 0xff));
        etMainDns.setText((bConfig[28] & 0xff) + "." + (bConfig[29] & 0xff) + "." + (bConfig[30] & 0xff) + "." + (bConfig[31] & 0xff));
        etReserveDns.setText((bConfig[32] & 0xff) + "." + (bConfig[33] & 0xff) + "." + (bConfig[34] & 0xff) + "." + (bConfig[35] & 0xff));
        etAgentPort.setText("" + (((bConfig[42] & 0xff) << 8) + (bConfig[43] & 0xff)));
        // Strings are fixed-width, zero-padded regions decoded with the platform charset, and
        // trim() drops the NUL padding because it removes every char up to U+0020. SSID uses
        // 44–75, its password 77–140, user 142–162, password 164–178, server URL 180–200, agent
        // URL 202–222, agent user 224–232 and agent password 234–242.
        etSsid.setText(new String(bConfig, 44, 32).trim());
        etSsidPassword.setText(new String(bConfig, 77, 64).trim());
        etUserName.setText(new String(bConfig, 142, 21).trim());
        etUserPsd.setText(new String(bConfig, 164, 15).trim());
        etServiceUrl.setText(new String(bConfig, 180, 21).trim());      //服务器URL
        etAgentUrl.setText(new String(bConfig, 202, 21).trim());
        etAgentUserName.setText(new String(bConfig, 224, 9).trim());
        etAgentPassword.setText(new String(bConfig, 234, 9).trim());
        // Reconnect time is a single unsigned byte, 0–255, which is the same range proxyCfgOK
        // enforces before writing it back.
        etReconTime.setText("" + (bConfig[244] & 0xff));

        // Channel byte 247 is used directly as a list index, so a stored 0 shows label "1" and a
        // stored 10 shows "11". A selection writes the index back unchanged.
        int indexTemp = bConfig[247] & 0xff;
        msChannel.setData(Arrays.asList(chanel), indexTemp);
        msChannel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[247] = (byte) position;
            }
        });

        // Byte 248 maps codes 1–10 and 101–102 to fixed model labels, and any other code is shown
        // as its number. The field is display-only; proxyCfgOK never reads it back.
        String devType = null;
        switch (bConfig[248] & 0xff) {
            case 1:
                devType = "DL-210";
                break;
            case 2:
                devType = "DL-630";
                break;
            case 3:
                devType = "DL-635";
                break;
            case 4:
                devType = "DS-1920";
                break;
            case 5:
                devType = "DP-230L";
                break;
            case 6:
                devType = "DL-200S";
                break;
            case 7:
                devType = "DS-2600(II)";
                break;
            case 8:
                devType = "DM-212";
                break;
            case 9:
                devType = "DT-330";
                break;
            case 10:
                devType = "DS-1100II";
                break;
            case 101:
                devType = "WL-110(EI)";
                break;
            case 102:
                devType = "WL-110S(EI)";
                break;
            default:
                devType = (bConfig[248] & 0xff) + "";
                break;
        }
        etDeviceType.setText(devType);

        // Byte 249 is a bit set: bit 0 DHCP, bit 1 DNS, bit 4 proxy, bit 5 agent way, and bits 2–3
        // hold firmware-dependent options. Each toggle flips its Boolean and calls setUI. setUI
        // both greys out or enables the related inputs and rewrites that bit in bConfig.
        isDHCP = (bConfig[249] & 1) == 1;
        tvDhcpSelectorAgent.setSelected(isDHCP);
        // Calling setUI with the value just read rewrites the same bit, so the byte is unchanged.
        // What the call does change is enabling or disabling the dependent inputs to match the
        // stored state.
        setUI(1, isDHCP);
        tvDhcpSelectorAgent.setOnClickListener(new View.OnClickListener() {  //设置IP
            @Override
            public void onClick(View v) {
                isDHCP = !isDHCP;
                tvDhcpSelectorAgent.setSelected(isDHCP);
                setUI(1, isDHCP);
            }
        });
        // For example, byte 249 = 0x13 (binary 0001 0011) gives DHCP on, DNS on and proxy on, with
        // agent way 0.
        isDNS = ((bConfig[249] >> 1) & 1) == 1;
        tvDnsSelectorAgent.setSelected(isDNS);
        setUI(2, isDNS);
        tvDnsSelectorAgent.setOnClickListener(new View.OnClickListener() {  //dns
            @Override
            public void onClick(View v) {
                isDNS = !isDNS;
                tvDnsSelectorAgent.setSelected(isDNS);
                setUI(2, isDNS);
            }
        });
        isSocket5 = ((bConfig[249] >> 4) & 1) == 1;
        tvSocketSelectorAgent.setSelected(isSocket5);
        setUI(3, isSocket5);
        tvSocketSelectorAgent.setOnClickListener(new View.OnClickListener() {  //代理
            @Override
            public void onClick(View v) {
                isSocket5 = !isSocket5;
                tvSocketSelectorAgent.setSelected(isSocket5);
                setUI(3, isSocket5);
            }
        });

        // Bit 5 picks between the two agent types. The listener clears the bit with 0xdf and ORs
        // the new position in; for example, 0x13 with position 1 becomes 0x33.
        int indexTemp2 = (bConfig[249] >> 5) & 1;
        msAgentWay.setData(Arrays.asList(agentType), indexTemp2);
        msAgentWay.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bConfig[249] = (byte) ((bConfig[249] & 0xdf) | (position << 5));
            }
        });
        // Every firmware-specific row is hidden first, so each branch below only has to show its
        // own rows. With any FirmwareIdentification other than 1, 2 or 3, all of them stay hidden.
        List<LinearLayout> linearLayouts=new ArrayList<>(Arrays.asList(llScanHeadType,llSimulation,llBlueEnable,llSpi,llSpeed,llComZeroEnable,llMsComZero,
                llComZeroPrint,llComZeroPush,llComZeroType,llComOneEnable,llMsComOne,llComOnePrint,
                llComOnePush,llComOneType,llPublicKey,llSecretKey,llSpiNum,llOfflinePrint,
                llVoiceVolume,llFontCode,llComZeroNum,llComOneNum,llComTowNum,llComTowType,llComZeroS,llComOneS,llComTowS));
        for (LinearLayout linearLayout:linearLayouts){
            linearLayout.setVisibility(View.GONE);
        }
        // One-element arrays let the anonymous click listeners flip a flag that Java would
        // otherwise require to be effectively final. In the handlers below, true means the group
        // is currently expanded.
        boolean[] isZeroExpanded = {false};
        boolean[] isOneExpanded = {false};
        boolean[] isTowExpanded = {false};
        // Firmware 1 shows its extra rows at once, with no collapsible port headers. Bit 2 of 249
        // is SPI width and bit 3 simulation, byte 250 is a plain scan-head number, and bytes
        // 251–252 use the whole byte as a baud code.
        if (FirmwareIdentification == 1) {
            llScanHeadType.setVisibility(View.VISIBLE);
            llMsComZero.setVisibility(View.VISIBLE);
            llMsComOne.setVisibility(View.VISIBLE);
            llSimulation.setVisibility(View.VISIBLE);
            llSpi.setVisibility(View.VISIBLE);
            llSpeed.setVisibility(View.VISIBLE);
            // Wi-Fi mode byte 245 is a direct index into the two-entry wifiMode list, and the
            // listener stores the position unchanged.
            indexTemp = bConfig[245] & 0xff;
            msWifiMode.setData(Arrays.asList(wifiMode), indexTemp);
            msWifiMode.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[245] = (byte) position;
                }
            });
            // Speed is stored as 0, 2 or 3 but listed as three entries, so 2 maps to index 1 and 3
            // to index 2. The listener maps back 1 to 0x02, 2 to 0x03 and anything else to 0. A
            // stored 1 also stays index 1.
            indexTemp = bConfig[246] & 0xff;
            if (indexTemp == 2) {
                indexTemp = 1;
            } else if (indexTemp == 3) {
                indexTemp = 2;
            }
            msSpeed.setData(Arrays.asList(sudu), indexTemp);
            msSpeed.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position == 1) {
                        bConfig[246] = 0x02;
                    } else if (position == 2) {
                        bConfig[246] = 0x03;
                    } else {
                        bConfig[246] = 0x00;
                    }
                }
            });
            // Bit 2 of byte 249 selects SPI width. The listener clears it with 0xfb (1111 1011)
            // and ORs in the position shifted into place.
            indexTemp2 = (bConfig[249] >> 2) & 1;
            msSpi.setData(Arrays.asList(spi), indexTemp2);
            msSpi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0xfb) | (position << 2));
                }
            });
            // Bit 3 of byte 249 selects simulation support. It is cleared with 0xf7 before the new
            // position is ORed in.
            indexTemp2 = (bConfig[249] >> 3) & 1;
            msSimulation.setData(Arrays.asList(fangzhen), indexTemp2);
            msSimulation.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0xf7) | (position << 3));
                }
            });
            // Scan-head type is copied back from this text field by proxyCfgOK, which requires it
            // and limits it to 0–255.
            etScanHeadType.setText("" + (bConfig[250] & 0xff));
            // Baud codes are one-hot: 0, 1, 2, 4 and 8 correspond to the five comType entries.
            // Values below 4 are already indices, 4 becomes 3 and 8 becomes 4. Any other value of
            // 4 or more falls back to index 1 (9600). The listener performs the inverse mapping
            // when a rate is chosen.
            indexTemp = bConfig[251] & 0xff;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComZero.setData(Arrays.asList(comType), indexTemp);
            msComZero.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            bConfig[251] = 0;
                            break;
                        case 1:
                            bConfig[251] = 1;
                            break;
                        case 2:
                            bConfig[251] = 2;
                            break;
                        case 3:
                            bConfig[251] = 4;
                            break;
                        case 4:
                            bConfig[251] = 8;
                            break;
                    }
                }
            });
            // Same baud decoding and inverse mapping for the second port's byte 252.
            indexTemp = bConfig[252] & 0xff;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComOne.setData(Arrays.asList(comType), indexTemp);
            msComOne.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            bConfig[252] = 0;
                            break;
                        case 1:
                            bConfig[252] = 1;
                            break;
                        case 2:
                            bConfig[252] = 2;
                            break;
                        case 3:
                            bConfig[252] = 4;
                            break;
                        case 4:
                            bConfig[252] = 8;
                            break;
                    }
                }
            });

        } else if (FirmwareIdentification == 2) {
            // Firmware 2 shows the two collapsible port headers; their detail rows start hidden
            // and open on click. Byte 250 bit 0 is the Bluetooth mode. Bytes 251–252 pack a baud
            // code in the low bits with print, push and enable flags in bits 5, 6 and 7.
            llSimulation.setVisibility(View.VISIBLE);
            llBlueEnable.setVisibility(View.VISIBLE);
            llSpi.setVisibility(View.VISIBLE);
            llSpeed.setVisibility(View.VISIBLE);
            llComZeroS.setVisibility(View.VISIBLE);
            llComOneS.setVisibility(View.VISIBLE);
            // Toggles port 0's detail rows and its arrow icon. The first click expands, because
            // isZeroExpanded starts false.
            llComZeroS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isZeroExpanded[0]) {
                        isZeroExpanded[0] = false;
                        ivZeroS.setBackgroundResource(R.mipmap.icon_right);
                        llComZeroEnable.setVisibility(View.GONE);
                        llMsComZero.setVisibility(View.GONE);
                        llComZeroPrint.setVisibility(View.GONE);
                        llComZeroPush.setVisibility(View.GONE);
                        llComZeroType.setVisibility(View.GONE);
                        llComZeroNum.setVisibility(View.GONE);
                    } else {
                        isZeroExpanded[0] = true;
                        ivZeroS.setBackgroundResource(R.mipmap.icon_below);
                        llComZeroEnable.setVisibility(View.VISIBLE);
                        llMsComZero.setVisibility(View.VISIBLE);
                        llComZeroPrint.setVisibility(View.VISIBLE);
                        llComZeroPush.setVisibility(View.VISIBLE);
                        llComZeroType.setVisibility(View.VISIBLE);
                        llComZeroNum.setVisibility(View.VISIBLE);
                    }
                }
            });
            llComOneS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOneExpanded[0]) {
                        isOneExpanded[0] = false;
                        ivOneS.setBackgroundResource(R.mipmap.icon_right);
                        llComOneEnable.setVisibility(View.GONE);
                        llMsComOne.setVisibility(View.GONE);
                        llComOnePrint.setVisibility(View.GONE);
                        llComOnePush.setVisibility(View.GONE);
                        llComOneType.setVisibility(View.GONE);
                        llComOneNum.setVisibility(View.GONE);
                    } else {
                        isOneExpanded[0] = true;
                        ivOneS.setBackgroundResource(R.mipmap.icon_below);
                        llComOneEnable.setVisibility(View.VISIBLE);
                        llMsComOne.setVisibility(View.VISIBLE);
                        llComOnePrint.setVisibility(View.VISIBLE);
                        llComOnePush.setVisibility(View.VISIBLE);
                        llComOneType.setVisibility(View.VISIBLE);
                        llComOneNum.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Here Wi-Fi mode indexes the four-entry wifiModeNew list instead of the two-entry one
            // used for firmware 1.
            indexTemp = bConfig[245] & 0xff;
            msWifiMode.setData(Arrays.asList(wifiModeNew), indexTemp);
            msWifiMode.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[245] = (byte) position;
                }
            });
            // Only the low five bits are the baud code. The listener keeps the top three bits
            // (0b11100000) and ORs in the new code. For example, 0xA4 has low bits 4, which shows
            // 38400; choosing 9600 stores 0xA1.
            indexTemp = bConfig[251] & 0b00011111;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComZero.setData(Arrays.asList(comType), indexTemp);
            msComZero.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    int n = 0;
                    switch (position) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 1;
                            break;
                        case 2:
                            n = 2;
                            break;
                        case 3:
                            n = 4;
                            break;
                        case 4:
                            n = 8;
                            break;
                    }
                    bConfig[251] = (byte) ((bConfig[251] & 0b11100000) | n);
                }
            });
            // Bits 5, 6 and 7 of byte 251 are independent on/off flags, each shown with the
            // two-entry enable list. Each is written back by clearing its own bit (0xdf, 0xbf,
            // 0x7f) and ORing the position in.
            indexTemp = (bConfig[251] >> 5) & 1;
            msComZeroPrint.setData(Arrays.asList(enable), indexTemp);
            msComZeroPrint.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[251] = (byte) ((bConfig[251] & 0xdf) | (position << 5));
                }
            });
            indexTemp = (bConfig[251] >> 6) & 1;
            msComZeroPush.setData(Arrays.asList(enable), indexTemp);
            msComZeroPush.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[251] = (byte) ((bConfig[251] & 0xbf) | (position << 6));
                }
            });
            indexTemp = (bConfig[251] >> 7) & 1;
            msComZeroEnable.setData(Arrays.asList(enable), indexTemp);
            msComZeroEnable.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[251] = (byte) ((bConfig[251] & 0x7f) | (position << 7));
                }
            });
            // Device type byte 253 is shown directly when it is 1–4. Anything else, including 0,
            // selects index 6, the last label of equipmentTpye. A selection stores the raw index.
            indexTemp = bConfig[253] & 0xff;
            if (indexTemp >= 5 || indexTemp <= 0) {
                indexTemp = 6;
            }
            msComZeroType.setData(Arrays.asList(equipmentTpye), indexTemp);
            msComZeroType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[253] = (byte) position;
                }
            });
            // Port 1's baud code uses only the low four bits, and its listener keeps the top four
            // bits when storing a new code.
            indexTemp = bConfig[252] & 0b00001111;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComOne.setData(Arrays.asList(comType), indexTemp);
            msComOne.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    int n = 0;
                    switch (position) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 1;
                            break;
                        case 2:
                            n = 2;
                            break;
                        case 3:
                            n = 4;
                            break;
                        case 4:
                            n = 8;
                            break;
                    }
                    bConfig[252] = (byte) ((bConfig[252] & 0b11110000) | n);
                }
            });
            // Same three flag bits as port 0, in byte 252, each cleared by its mask before the
            // position is ORed in.
            indexTemp = (bConfig[252] >> 5) & 1;
            msComOnePrint.setData(Arrays.asList(enable), indexTemp);
            msComOnePrint.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[252] = (byte) ((bConfig[252] & 0xdf) | (position << 5));
                }
            });
            indexTemp = (bConfig[252] >> 6) & 1;
            msComOnePush.setData(Arrays.asList(enable), indexTemp);
            msComOnePush.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[252] = (byte) ((bConfig[252] & 0xbf) | (position << 6));
                }
            });
            indexTemp = (bConfig[252] >> 7) & 1;
            msComOneEnable.setData(Arrays.asList(enable), indexTemp);
            msComOneEnable.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[252] = (byte) ((bConfig[252] & 0x7f) | (position << 7));
                }
            });
            // Port 1's device type is in byte 254, with the same 1–4 display rule as byte 253.
            indexTemp = bConfig[254] & 0xff;
            if (indexTemp >= 5 || indexTemp <= 0) {
                indexTemp = 6;
            }
            msComOneType.setData(Arrays.asList(equipmentTpye), indexTemp);
            msComOneType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[254] = (byte) position;
                }
            });
            // Speed and bits 2–3 of byte 249 are decoded and written exactly as for firmware 1.
            indexTemp = bConfig[246] & 0xff;
            if (indexTemp == 2) {
                indexTemp = 1;
            } else if (indexTemp == 3) {
                indexTemp = 2;
            }
            msSpeed.setData(Arrays.asList(sudu), indexTemp);
            msSpeed.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position == 1) {
                        bConfig[246] = 0x02;
                    } else if (position == 2) {
                        bConfig[246] = 0x03;
                    } else {
                        bConfig[246] = 0x00;
                    }
                }
            });
            indexTemp2 = (bConfig[249] >> 2) & 1;
            msSpi.setData(Arrays.asList(spi), indexTemp2);
            msSpi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0xfb) | (position << 2));
                }
            });
            indexTemp2 = (bConfig[249] >> 3) & 1;
            msSimulation.setData(Arrays.asList(fangzhen), indexTemp2);
            msSimulation.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0xf7) | (position << 3));
                }
            });
            // Only bit 0 of byte 250 is the Bluetooth mode here; the listener keeps bits 1–7 as
            // they were.
            indexTemp = (bConfig[250] & 0x01);
            msBlueEnable.setData(Arrays.asList(bluetoothMode), indexTemp);
            msBlueEnable.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[250] = (byte) ((bConfig[250] & 0xfe) | position);
                }
            });
            // Port device numbers sit in bytes 255 and 256. proxyCfgOK writes them back after
            // checking they are present and within 0–255.
            etComZeroNum.setText("" + (bConfig[255] & 0xff));
            etComOneNum.setText("" + (bConfig[256] & 0xff));
        } else if (FirmwareIdentification == 3) {
            // Firmware 3 adds a third port and moves several settings: speed and SPI width move
            // into byte 246, and bit 2 of 249 becomes offline print. Bit 3 keeps its spinner under
            // a new label. Bytes 325–365 carry the secret key, volume, font code, and the per-port
            // type and number.
            llSimulation.setVisibility(View.VISIBLE);
            llBlueEnable.setVisibility(View.VISIBLE);
            llSpi.setVisibility(View.VISIBLE);
            llSpeed.setVisibility(View.VISIBLE);
            llOfflinePrint.setVisibility(View.VISIBLE);
            llSecretKey.setVisibility(View.VISIBLE);
            llVoiceVolume.setVisibility(View.VISIBLE);
            llFontCode.setVisibility(View.VISIBLE);
            llComZeroS.setVisibility(View.VISIBLE);
            llComOneS.setVisibility(View.VISIBLE);
            llComTowS.setVisibility(View.VISIBLE);
            // Port 0's detail rows here are baud, push, type and number. The enable and print rows
            // stay hidden for this firmware.
            llComZeroS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isZeroExpanded[0]) {
                        isZeroExpanded[0] = false;
                        ivZeroS.setBackgroundResource(R.mipmap.icon_right);
                        llMsComZero.setVisibility(View.GONE);
                        llComZeroPush.setVisibility(View.GONE);
                        llComZeroType.setVisibility(View.GONE);
                        llComZeroNum.setVisibility(View.GONE);
                    } else {
                        isZeroExpanded[0] = true;
                        ivZeroS.setBackgroundResource(R.mipmap.icon_below);
                        llMsComZero.setVisibility(View.VISIBLE);
                        llComZeroPush.setVisibility(View.VISIBLE);
                        llComZeroType.setVisibility(View.VISIBLE);
                        llComZeroNum.setVisibility(View.VISIBLE);
                    }
                }
            });
            llComOneS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOneExpanded[0]) {
                        isOneExpanded[0] = false;
                        ivOneS.setBackgroundResource(R.mipmap.icon_right);
                        llMsComOne.setVisibility(View.GONE);
                        llComOnePush.setVisibility(View.GONE);
                        llComOneType.setVisibility(View.GONE);
                        llComOneNum.setVisibility(View.GONE);
                    } else {
                        isOneExpanded[0] = true;
                        ivOneS.setBackgroundResource(R.mipmap.icon_below);
                        llMsComOne.setVisibility(View.VISIBLE);
                        llComOnePush.setVisibility(View.VISIBLE);
                        llComOneType.setVisibility(View.VISIBLE);
                        llComOneNum.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The third port has only a type row and a number row to toggle.
            llComTowS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTowExpanded[0]) {
                        isTowExpanded[0] = false;
                        ivTowS.setBackgroundResource(R.mipmap.icon_right);
                        llComTowType.setVisibility(View.GONE);
                        llComTowNum.setVisibility(View.GONE);
                    } else {
                        isTowExpanded[0] = true;
                        ivTowS.setBackgroundResource(R.mipmap.icon_below);
                        llComTowType.setVisibility(View.VISIBLE);
                        llComTowNum.setVisibility(View.VISIBLE);
                    }
                }
            });
            indexTemp = bConfig[245] & 0xff;
            msWifiMode.setData(Arrays.asList(wifiModeNew), indexTemp);
            msWifiMode.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[245] = (byte) position;
                }
            });

            // Speed is the low two bits of byte 246, used directly as an index into sudu. The
            // listener keeps the upper six bits and replaces the low two.
            indexTemp = bConfig[246] & 0b0011;
            msSpeed.setData(Arrays.asList(sudu), indexTemp);
            msSpeed.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[246] = (byte) ((bConfig[246] & 0b11111100) | position);
                }
            });

            // For this firmware, SPI width is bit 5 of byte 246 rather than bit 2 of byte 249; it
            // is cleared with 0xdf before the new position is set.
            indexTemp2 = (bConfig[246] >> 5) & 1;
            msSpi.setData(Arrays.asList(spi), indexTemp2);
            msSpi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[246] = (byte) ((bConfig[246] & 0xdf) | (position << 5));
                }
            });

            // Bit 3 of byte 249 still uses the simulation spinner and its two-entry list. The
            // row's label text is replaced here with a serial-printing caption.
            indexTemp2 = (bConfig[249] >> 3) & 1;
                ((TextView)findViewById(R.id.tv_simulation)).setText("串口打印");
                msSimulation.setData(Arrays.asList(fangzhen), indexTemp2);
            msSimulation.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0b11110111) | (position << 3));
                }
            });

            // Bit 2 of byte 249, which firmware 1 and 2 use for SPI width, is the offline-print
            // flag here.
            indexTemp2 = (bConfig[249] >> 2) & 1;
                msOfflinePrint.setData(Arrays.asList(fangzhen), indexTemp2);
            msOfflinePrint.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[249] = (byte) ((bConfig[249] & 0xfb) | (position << 2));
                }
            });

            // Bluetooth uses the low five bits of byte 250. Values 0–3 index directly, 4 shows
            // index 3, and anything above 4 shows index 4. The listener stores positions 0–2 as
            // they are, 3 as 4 and 4 as 5, keeping the top three bits.
            indexTemp = (bConfig[250] & 0b00011111);
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else {
                    indexTemp = 4;
                }
            }
            msBlueEnable.setData(Arrays.asList(bluetoothMode2), indexTemp);
            msBlueEnable.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position >= 3) {
                        if (position == 3) {
                            position = 4;
                        } else {
                            position = 5;
                        }
                    }
                    bConfig[250] = (byte) ((bConfig[250] & 0b11100000) | position);
                }
            });
            // The baud code sits in the low seven bits of byte 251, with port 0's push flag in bit
            // 7. The listener keeps only bit 7 when storing a new code.
            indexTemp = bConfig[251] & 0b01111111;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComZero.setData(Arrays.asList(comType), indexTemp);
            msComZero.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    int n = 0;
                    switch (position) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 1;
                            break;
                        case 2:
                            n = 2;
                            break;
                        case 3:
                            n = 4;
                            break;
                        case 4:
                            n = 8;
                            break;
                    }
                    bConfig[251] = (byte) ((bConfig[251] & 0b10000000) | n);
                }
            });
            // Bit 7 of byte 251 is port 0's push flag, cleared with 0b01111111 before the position
            // is shifted in.
            indexTemp = (bConfig[251] >> 7) & 1;
            msComZeroPush.setData(Arrays.asList(enable), indexTemp);
            msComZeroPush.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[251] = (byte) ((bConfig[251] & 0b01111111) | (position << 7));
                }
            });
            // Same layout for port 1 in byte 252: baud code in the low seven bits and push flag in
            // bit 7.
            indexTemp = bConfig[252] & 0b01111111;
            if (indexTemp >= 4) {
                if (indexTemp == 4) {
                    indexTemp = 3;
                } else if (indexTemp == 8) {
                    indexTemp = 4;
                } else {
                    indexTemp = 1;
                }
            }  //位数不对，在判断一次
            msComOne.setData(Arrays.asList(comType), indexTemp);
            msComOne.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    int n = 0;
                    switch (position) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 1;
                            break;
                        case 2:
                            n = 2;
                            break;
                        case 3:
                            n = 4;
                            break;
                        case 4:
                            n = 8;
                            break;
                    }
                    bConfig[252] = (byte) ((bConfig[252] & 0b10000000) | n);
                }
            });
            indexTemp = (bConfig[252] >> 7) & 1;
            msComOnePush.setData(Arrays.asList(enable), indexTemp);
            msComOnePush.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[252] = (byte) ((bConfig[252] & 0b01111111) | (position << 7));
                }
            });

            // The secret key occupies 32 bytes starting at 325. proxyCfgOK never copies this field
            // back, so a save sends the key bytes exactly as they were read.
            etSecretKey.setText(new String(bConfig, 325, 32).trim());       //交易密钥

            // Volume byte 358 indexes the 17 labels "0" to "16" directly.
            indexTemp = bConfig[358] & 0xff;
            msVoiceVolume.setData(Arrays.asList(VoiceVolume), indexTemp);
            msVoiceVolume.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[358] = (byte) position;
                }
            });

            // Font code byte 359 indexes the four encoding names directly.
            indexTemp = bConfig[359] & 0xff;
            msFontCode.setData(Arrays.asList(fontCode), indexTemp);
            msFontCode.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[359] = (byte) position;
                }
            });
            // Port types for firmware 3 are in bytes 360, 362 and 364. Values 1–5 show directly,
            // and anything else selects index 6, the last label.
            indexTemp = bConfig[360] & 0xff;
            if (indexTemp >= 6 || indexTemp <= 0) {
                indexTemp = 6;
            }
            msComZeroType.setData(Arrays.asList(equipmentTpye), indexTemp);
            msComZeroType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[360] = (byte) position;
                }
            });
            indexTemp = bConfig[362] & 0xff;
            if (indexTemp >= 6 || indexTemp <= 0) {
                indexTemp = 6;
            }
            msComOneType.setData(Arrays.asList(equipmentTpye), indexTemp);
            msComOneType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[362] = (byte) position;
                }
            });
            indexTemp = bConfig[364] & 0xff;
            if (indexTemp >= 6 || indexTemp <= 0) {
                indexTemp = 6;
            }
            msComTowType.setData(Arrays.asList(equipmentTpye), indexTemp);
            msComTowType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    bConfig[364] = (byte) position;
                }
            });
            // Firmware 3 port numbers come from bytes 361, 363 and 365. proxyCfgOK writes them
            // back after checking they are within 0–255.
            etComZeroNum.setText("" + (bConfig[361] & 0xff));
            etComOneNum.setText("" + (bConfig[363] & 0xff));
            etComTowNum.setText("" + (bConfig[365] & 0xff));
        }
    }

    //wifi壳显示配置界面UI控制
    public void setUI(int type, Boolean state) {
        // type selects the group and state its switch. Type 1 is DHCP: on disables manual IP, mask
        // and gateway and sets bit 0. Type 2 is DNS: on enables server URL and both DNS fields and
        // sets bit 1. Type 3 is proxy: on enables all agent fields and sets bit 4. Labels are dark
        // grey (#333333) when editable and light grey (#999999) when not.
        if (type == 1) {
            if (state) {
                tvIconIp.setSelected(false);
                tvIconMask.setSelected(false);
                tvIconEtGateway.setSelected(false);
                tvIp.setTextColor(Color.parseColor("#999999"));
                tvMask.setTextColor(Color.parseColor("#999999"));
                tvGateway.setTextColor(Color.parseColor("#999999"));
                etWifiIp.setEnabled(false);
                etMask.setEnabled(false);
                etGateway.setEnabled(false);
                // Clearing the bit with its mask before ORing makes the call idempotent, which is
                // why setView can call it with the value it has just read.
                bConfig[249] = (byte) ((bConfig[249] & 0b11111110) | 1);
            } else {
                tvIconIp.setSelected(true);
                tvIconMask.setSelected(true);
                tvIconEtGateway.setSelected(true);
                tvIp.setTextColor(Color.parseColor("#333333"));
                tvMask.setTextColor(Color.parseColor("#333333"));
                tvGateway.setTextColor(Color.parseColor("#333333"));
                etWifiIp.setEnabled(true);
                etMask.setEnabled(true);
                etGateway.setEnabled(true);
                bConfig[249] = (byte) ((bConfig[249] & 0b11111110) | 0);
            }
        } else if (type == 2) {
            if (state) {
                tvIconServerUrl.setSelected(true);
                tvIconMainDns.setSelected(true);
                tvIconReserveDns.setSelected(true);
                tvServerUrl.setTextColor(Color.parseColor("#333333"));
                tvMainDns.setTextColor(Color.parseColor("#333333"));
                tvReserveDns.setTextColor(Color.parseColor("#333333"));
                etServiceUrl.setEnabled(true);
                etMainDns.setEnabled(true);
                etReserveDns.setEnabled(true);
                // Mask 0b11111101 clears only bit 1, leaving the DHCP bit and the other bits
                // untouched.
                bConfig[249] = (byte) ((bConfig[249] & 0b11111101) | 2);
            } else {
                tvIconServerUrl.setSelected(false);
                tvIconMainDns.setSelected(false);
                tvIconReserveDns.setSelected(false);
                tvServerUrl.setTextColor(Color.parseColor("#999999"));
                tvMainDns.setTextColor(Color.parseColor("#999999"));
                tvReserveDns.setTextColor(Color.parseColor("#999999"));
                etServiceUrl.setEnabled(false);
                etMainDns.setEnabled(false);
                etReserveDns.setEnabled(false);
                bConfig[249] = (byte) ((bConfig[249] & 0b11111101) | 0);
            }
        } else if (type == 3) {
            if (state) {
                tvIconAgentWay.setSelected(true);
                tvIconAgentUrl.setSelected(true);
                tvIconAgentIp.setSelected(true);
                tvIconAgentPort.setSelected(true);
                tvIconAgentUserName.setSelected(true);
                tvIconAgentPassword.setSelected(true);
                tvAgentWay.setTextColor(Color.parseColor("#333333"));
                tvAgentUrl.setTextColor(Color.parseColor("#333333"));
                tvAgentIp.setTextColor(Color.parseColor("#333333"));
                tvAgentPort.setTextColor(Color.parseColor("#333333"));
                tvAgentUserName.setTextColor(Color.parseColor("#333333"));
                tvAgentPassword.setTextColor(Color.parseColor("#333333"));
                // The agent-way spinner follows the proxy switch as well, so its bit 5 can only be
                // changed through the spinner while proxy is on.
                msAgentWay.setEnabled(true);
                etAgentUrl.setEnabled(true);
                etAgentIp.setEnabled(true);
                etAgentPort.setEnabled(true);
                etAgentUserName.setEnabled(true);
                etAgentPassword.setEnabled(true);
                // 1 << 4 is 0x10, the proxy bit. The mask 0b11101111 clears just that bit before
                // it is set.
                bConfig[249] = (byte) ((bConfig[249] & 0b11101111) | (1 << 4));
            } else {
                tvIconAgentWay.setSelected(false);
                tvIconAgentUrl.setSelected(false);
                tvIconAgentIp.setSelected(false);
                tvIconAgentPort.setSelected(false);
                tvIconAgentUserName.setSelected(false);
                tvIconAgentPassword.setSelected(false);
                tvAgentWay.setTextColor(Color.parseColor("#999999"));
                tvAgentUrl.setTextColor(Color.parseColor("#999999"));
                tvAgentIp.setTextColor(Color.parseColor("#999999"));
                tvAgentPort.setTextColor(Color.parseColor("#999999"));
                tvAgentUserName.setTextColor(Color.parseColor("#999999"));
                tvAgentPassword.setTextColor(Color.parseColor("#999999"));
                msAgentWay.setEnabled(false);
                etAgentUrl.setEnabled(false);
                etAgentIp.setEnabled(false);
                etAgentPort.setEnabled(false);
                etAgentUserName.setEnabled(false);
                etAgentPassword.setEnabled(false);
                bConfig[249] = (byte) ((bConfig[249] & 0b11101111) | (0 << 4));
            }
        }
    }

    /**
     * Shared by every input listed in initView. The field gaining focus shows the larger selected
     * icon on its right side, and the field losing focus returns to the smaller one.
     */
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {  //定义焦点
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
     * Binder from ClassicsBlueToothService. It is null before onServiceConnected and after
     * onServiceDisconnected, and onRestart uses that null to decide whether to bind again.
     */
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;
    private ServiceCallback serviceCallback;

    /**
     * Builds the callback the service uses for connection events, completed sends and replies.
     * Replies are dispatched on bytes 20–21 read as hex: 1017 feeds the chunked read, 1018 drives
     * the chunked write, and anything else is only logged.
     */
    private final void CallBack() {
        serviceCallback = new ServiceCallback() {
            @Override
            public void onConnectSuccess(BluetoothDevice device) {
                Log.d(TAG, "连接成功");
            }

            @Override
            public void onConnectFail(String errorMsg) {
                Log.d(TAG, "连接失败");
                Toast.makeText(ConfigDeveloperActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectClose() {
                Log.d(TAG, "连接关闭");
            }

            //发送的指令，判断是否继续读取数据
            @Override
            public void onSendMessage(byte[] data) {
                // After a send, the same two bytes tell which command went out. 1011 is the
                // restart frame from wifiRestart: it closes the popup and waits for no reply.
                // Every other command is followed by readData to collect the device's answer.
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2));
                if (instructions.equals("1011")) {
                    m_pwWifiSelect.dismiss();
                    Toast.makeText(ConfigDeveloperActivity.this, "重启成功，即将返回蓝牙连接页", Toast.LENGTH_LONG).show();
                } else {
                    classicsBlueToothBind.readData();
                }
            }

            @Override
            public void onResultMessage(byte[] data) {
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2));
                switch (instructions) {
                    case "1017":
                        getConfigData(data);
                        break;
                    case "1018":
                        // In a write reply, byte 22 of 0 means the final answer: byte 23 of 0 is
                        // success and opens the restart popup, anything else shows a failure
                        // toast. Byte 22 of 2 means the device wants the next chunk. Any other
                        // value is ignored.
                        if (data[22] == 0) {
                            if ((data[23] & 0xff) == 0) {
                                wifiRestart();
                            } else {
                                Toast.makeText(ConfigDeveloperActivity.this, "配置失败", Toast.LENGTH_LONG).show();
                            }
                            // The dialog is dismissed for both success and failure. A continuation
                            // reply leaves it up while the next chunk goes out.
                            if (dialog != null) {
                                dialog.dismissProgressDialog();
                            }
                        } else if (data[22] == 2) {     //第二种返回继续发的
                            // offSet advances by the amount derived from bytes 24–25, and the next
                            // chunk is sent from there. proxyCfgOK reset offSet to 0 before the
                            // first chunk.
                            int num = (data[24] & 0xff) * 256 + (data[25]) & 0xff;
                            offSet += num;
                            setConfigData(bConfig, offSet);
                        }
                        break;
                    default:
                        Log.d(TAG, "返回值有误 ");
                        break;
                }
            }
        };
    }

    //绑定服务
    public void bindSevice() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder is delivered later
        // to conn.
        Intent serviceIntent = new Intent(this, ClassicsBlueToothService.class);
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Android delivers the binder here on the main thread once bindService succeeds, and reports
     * loss of the service through onServiceDisconnected.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before anything is sent, so the reply to the first
            // request reaches this screen. isConnect is then set to unlock the read button, and
            // the initial read goes out using the shared header as it currently stands.
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            if (serviceCallback != null) {
                classicsBlueToothBind.setServiceCallback(serviceCallback);
            }
            isConnect = true;
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder marks the connection as lost, so onRestart will bind again.
            classicsBlueToothBind = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in bindSevice when the activity is destroyed.
        unbindService(conn);
    }

    @Override
    protected void onRestart() {
        // Rebuilds the callback and binds again only when the binder was lost. The new connection
        // triggers another automatic read through onServiceConnected.
        if (classicsBlueToothBind == null) {
            initData();
        }
        super.onRestart();
    }

    /**
     * Offset in bConfig of the next write chunk. proxyCfgOK sets it to 0 and each 1018
     * continuation reply advances it.
     */
    int offSet = 0;

    /**
     * Restart popup, created once by wifiRestart and reused after that. It is dismissed by its
     * cancel button or once the restart command has been sent.
     */
    private PopupWindow m_pwWifiSelect = null;    //popWindow，WIFI连接弹窗

    //保存配置信息
    public void proxyCfgOK() {
        // Validates the form in a fixed order and copies each valid field into bConfig before
        // checking the next. The first failure shows a toast and stops, leaving the earlier fields
        // already written. Non-numeric port or number text makes Integer.parseInt throw, which the
        // catch below shows as a toast. Only when every check passes does it recompute the
        // checksum and start the write.
        try {
            // Every value is trimmed, so a field holding only spaces counts as empty in the checks
            // below.
            String wIP = etWifiIp.getText().toString().trim();
            String wYanma = etMask.getText().toString().trim();
            String wGate = etGateway.getText().toString().trim();
            String wuport = etUdpPort.getText().toString().trim();
            String wcport = etControlPort.getText().toString().trim();
            String wdport = etDataPort.getText().toString().trim();
            String wserIp = etServiceIP.getText().toString().trim();
            String wagentIp = etAgentIp.getText().toString().trim();
            String wmaindns = etMainDns.getText().toString().trim();
            String wbeiyongdns = etReserveDns.getText().toString().trim();
            String wagentport = etAgentPort.getText().toString().trim();
            String wSsid = etSsid.getText().toString().trim();
            String wWfPas = etSsidPassword.getText().toString().trim();
            String wserUrl = etServiceUrl.getText().toString().trim();
            String wagentUrl = etAgentUrl.getText().toString().trim();
            String wagentName = etAgentUserName.getText().toString().trim();
            String wagentPas = etAgentPassword.getText().toString().trim();
            String wreconTime = etReconTime.getText().toString().trim();
            String scanType = etScanHeadType.getText().toString().trim();
            String comZeroNum = etComZeroNum.getText().toString().trim();
            String comOneNum = etComOneNum.getText().toString().trim();
            String comTowNum = etComTowNum.getText().toString().trim();

            // 公用部分WIFI,IP地址等
            if (wIP.equals("")) {
                Toast.makeText(this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
            } else {
                // In the checkIpForm result, element 0 is zero for a rejected address, and
                // elements 1–4 are the octets copied into bConfig.
                byte[] iptemp = DataUtil.checkIpForm(wIP);
                if (iptemp[0] == 0) {
                    Toast.makeText(this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
                } else {
                    bConfig[8] = iptemp[1];
                    bConfig[9] = iptemp[2];
                    bConfig[10] = iptemp[3];
                    bConfig[11] = iptemp[4];
                    if (wYanma.equals("")) {
                        Toast.makeText(this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
                    } else {
                        iptemp = DataUtil.checkIpForm(wYanma);
                        if (iptemp[0] == 0) {
                            Toast.makeText(this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
                        } else {
                            bConfig[12] = iptemp[1];
                            bConfig[13] = iptemp[2];
                            bConfig[14] = iptemp[3];
                            bConfig[15] = iptemp[4];
                            if (wGate.equals("")) {
                                Toast.makeText(this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
                            } else {
                                iptemp = DataUtil.checkIpForm(wGate);
                                if (iptemp[0] == 0) {
                                    Toast.makeText(this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
                                } else {
                                    bConfig[16] = iptemp[1];
                                    bConfig[17] = iptemp[2];
                                    bConfig[18] = iptemp[3];
                                    bConfig[19] = iptemp[4];
                                    // All three ports are required. Values above 65535 are
                                    // refused, and each port is stored high byte first; for
                                    // example, 8080 becomes 0x1F, 0x90.
                                    if (wuport.equals("") || wcport.equals("") || wdport.equals("")) {
                                        Toast.makeText(this, "请为wifi盒子设置广播、控制、数据端口", Toast.LENGTH_LONG).show();
                                    } else {
                                        int iUport = Integer.parseInt(wuport);
                                        int iCport = Integer.parseInt(wcport);
                                        int iDport = Integer.parseInt(wdport);
                                        if ((iUport > 65535) || (iCport > 65535) || (iDport > 65535)) {
                                            Toast.makeText(this, "广播、控制、数据端口的范围0~65535", Toast.LENGTH_LONG).show();
                                        } else {
                                            bConfig[36] = (byte) ((iUport >> 8) & 0xff);
                                            bConfig[37] = (byte) ((iUport) & 0xff);
                                            bConfig[38] = (byte) ((iCport >> 8) & 0xff);
                                            bConfig[39] = (byte) ((iCport) & 0xff);
                                            bConfig[40] = (byte) ((iDport >> 8) & 0xff);
                                            bConfig[41] = (byte) ((iDport) & 0xff);

                                            //服务器信息
                                            if (wserIp.equals("")) {
                                                Toast.makeText(this, "请输入服务器IP", Toast.LENGTH_LONG).show();
                                            } else {
                                                iptemp = DataUtil.checkIpForm(wserIp);
                                                if (iptemp[0] == 0) {
                                                    Toast.makeText(this, "请输入正确的服务器IP", Toast.LENGTH_LONG).show();
                                                } else {
                                                    bConfig[20] = iptemp[1];
                                                    bConfig[21] = iptemp[2];
                                                    bConfig[22] = iptemp[3];
                                                    bConfig[23] = iptemp[4];         //服务器IP
                                                    // Both DNS entries are required, and both are
                                                    // checked before either is stored.
                                                    if (wmaindns.equals("") || wbeiyongdns.equals("")) {
                                                        Toast.makeText(this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        iptemp = DataUtil.checkIpForm(wmaindns);
                                                        byte[] Bei_iptemp = DataUtil.checkIpForm(wbeiyongdns);
                                                        if (iptemp[0] == 0 || Bei_iptemp[0] == 0) {
                                                            Toast.makeText(this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            bConfig[28] = iptemp[1];
                                                            bConfig[29] = iptemp[2];
                                                            bConfig[30] = iptemp[3];
                                                            bConfig[31] = iptemp[4];            //主DNS
                                                            bConfig[32] = Bei_iptemp[1];
                                                            bConfig[33] = Bei_iptemp[2];
                                                            bConfig[34] = Bei_iptemp[3];
                                                            bConfig[35] = Bei_iptemp[4];        //备用dns

                                                            if (wSsid.equals("")) {
                                                                Toast.makeText(this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                // The SSID is encoded with the platform charset and
                                                                // must fit 32 bytes. The region 44–75 is zeroed
                                                                // first, so a shorter name leaves no tail of the
                                                                // previous one.
                                                                byte[] b_sid = wSsid.getBytes();
                                                                if (b_sid.length > 32) {
                                                                    Toast.makeText(this, "wifi名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    Arrays.fill(bConfig, 44, 76, (byte) 0);
                                                                    System.arraycopy(b_sid, 0, bConfig, 44, b_sid.length);          //SSID

                                                                    // The Wi-Fi password may be empty. Otherwise its
                                                                    // byte count must equal its char count, which
                                                                    // rejects characters that encode to more than one
                                                                    // byte, and it must be 8 to 64 bytes long.
                                                                    if (!wWfPas.equals("") && wWfPas.getBytes().length > wWfPas.length()) {
                                                                        Toast.makeText(this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
                                                                    } else if (!wWfPas.equals("") && wWfPas.getBytes().length < 8) {
                                                                        Toast.makeText(this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        byte[] b_pas = wWfPas.getBytes();
                                                                        if (b_pas.length > 64) {
                                                                            Toast.makeText(this, "wifi密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            // Zeroes bytes 77–140, the 64-byte region setView
                                                                            // reads, before copying the new password in.
                                                                            Arrays.fill(bConfig, 77, 141, (byte) 0);
                                                                            System.arraycopy(b_pas, 0, bConfig, 77, b_pas.length); //wifi密码

                                                                            if (wserUrl.equals("")) {
                                                                                Toast.makeText(this, "请输入服务器URL", Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                // The server URL is required and limited to the 21
                                                                                // bytes at 180–200.
                                                                                byte[] b_server = wserUrl.getBytes();
                                                                                if (b_server.length > 21) {
                                                                                    Toast.makeText(this, "服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    Arrays.fill(bConfig, 180, 201, (byte) 0);
                                                                                    System.arraycopy(b_server, 0, bConfig, 180, b_server.length);    //服务器URL

                                                                                    if (wreconTime.equals("")) {
                                                                                        Toast.makeText(this, "请为wifi盒子设置重连服务器的时长", Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        // The reconnect time must parse as an integer within
                                                                                        // 0–255 before it is stored in byte 244.
                                                                                        int iSet = Integer.parseInt(wreconTime);
                                                                                        if ((iSet > 255) || (iSet < 0)) {
                                                                                            Toast.makeText(this, "重连时长的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                        } else {
                                                                                            bConfig[244] = (byte) iSet;                                              //重连时长
                                                                                            // User name and password are optional, limited to 21
                                                                                            // bytes at 142 and 15 bytes at 164. Each region is
                                                                                            // cleared before its value is copied in.
                                                                                            byte[] b_user_name = etUserName.getText().toString().getBytes();
                                                                                            if (b_user_name.length > 21) {
                                                                                                Toast.makeText(this, "用户名字符长度不能大于21位", Toast.LENGTH_LONG).show();
                                                                                            } else {
                                                                                                Arrays.fill(bConfig, 142, 163, (byte) 0);
                                                                                                System.arraycopy(b_user_name, 0, bConfig, 142, b_user_name.length);    //用户名

                                                                                                byte[] b_user_psd = etUserPsd.getText().toString().getBytes();
                                                                                                if (b_user_psd.length > 15) {
                                                                                                    Toast.makeText(this, "密码长度字符不能大于15位", Toast.LENGTH_LONG).show();
                                                                                                } else {
                                                                                                    Arrays.fill(bConfig, 164, 180, (byte) 0);
                                                                                                    System.arraycopy(b_user_psd, 0, bConfig, 164, b_user_psd.length);     //密码

                                                                                                    // With the proxy switch on, agent IP and port are
                                                                                                    // mandatory and the agent URL optional. With it off,
                                                                                                    // an empty IP or port is stored as zeros, but a
                                                                                                    // non-empty value is still validated. Failures here
                                                                                                    // use return, which exits before the checksum and
                                                                                                    // the send.
                                                                                                    if (isSocket5) {
                                                                                                        if (wagentIp.equals("")) {
                                                                                                            Toast.makeText(this, "请输入代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        } else {
                                                                                                            iptemp = DataUtil.checkIpForm(wagentIp);
                                                                                                            if (iptemp[0] == 0) {
                                                                                                                Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                bConfig[24] = iptemp[1];
                                                                                                                bConfig[25] = iptemp[2];
                                                                                                                bConfig[26] = iptemp[3];
                                                                                                                bConfig[27] = iptemp[4];
                                                                                                            }
                                                                                                        }
                                                                                                        if (wagentport.equals("")) {
                                                                                                            Toast.makeText(this, "请输入代理服务器端口", Toast.LENGTH_LONG).show();
                                                                                                            return;
                                                                                                        } else {
                                                                                                            int agport = Integer.parseInt(wagentport);
                                                                                                            if (agport > 65535) {
                                                                                                                Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                bConfig[42] = (byte) ((agport >> 8) & 0xff);
                                                                                                                bConfig[43] = (byte) ((agport) & 0xff);
                                                                                                            }
                                                                                                        }
                                                                                                        // An empty agent URL clears its region rather than
                                                                                                        // keeping the previous text.
                                                                                                        if (wagentUrl.equals("")) {
                                                                                                            Arrays.fill(bConfig, 202, 223, (byte) 0);
                                                                                                        } else {
                                                                                                            b_server = wagentUrl.getBytes();
                                                                                                            if (b_server.length > 21) {
                                                                                                                Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                Arrays.fill(bConfig, 202, 223, (byte) 0);
                                                                                                                System.arraycopy(b_server, 0, bConfig, 202, b_server.length);    //代理服务器URL
                                                                                                            }
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (wagentIp.equals("")) {
                                                                                                            bConfig[24] = 0;
                                                                                                            bConfig[25] = 0;
                                                                                                            bConfig[26] = 0;
                                                                                                            bConfig[27] = 0;
                                                                                                        } else {
                                                                                                            iptemp = DataUtil.checkIpForm(wagentIp);
                                                                                                            if (iptemp[0] == 0) {
                                                                                                                Toast.makeText(this, "请输入正确的代理服务器IP", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                bConfig[24] = iptemp[1];
                                                                                                                bConfig[25] = iptemp[2];
                                                                                                                bConfig[26] = iptemp[3];
                                                                                                                bConfig[27] = iptemp[4];
                                                                                                            }
                                                                                                        }
                                                                                                        if (wagentport.equals("")) {
                                                                                                            bConfig[42] = 0;
                                                                                                            bConfig[43] = 0;
                                                                                                        } else {
                                                                                                            int agport = Integer.parseInt(wagentport);
                                                                                                            if (agport > 65535) {
                                                                                                                Toast.makeText(this, "代理服务器端口范围0~65535", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                bConfig[42] = (byte) ((agport >> 8) & 0xff);
                                                                                                                bConfig[43] = (byte) ((agport) & 0xff);
                                                                                                            }
                                                                                                        }
                                                                                                        if (wagentUrl.equals("")) {
                                                                                                            Arrays.fill(bConfig, 202, 223, (byte) 0);
                                                                                                        } else {
                                                                                                            b_server = wagentUrl.getBytes();
                                                                                                            if (b_server.length > 21) {
                                                                                                                Toast.makeText(this, "代理服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                                return;
                                                                                                            } else {
                                                                                                                Arrays.fill(bConfig, 202, 232, (byte) 0);
                                                                                                                System.arraycopy(b_server, 0, bConfig, 202, b_server.length);    //代理服务器URL
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    // Agent user name and password are optional, up to 9
                                                                                                    // bytes each at 224 and 234.
                                                                                                    byte[] b_name = wagentName.getBytes();
                                                                                                    if (b_name.length > 9) {
                                                                                                        Toast.makeText(this, "代理用户名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                    } else {
                                                                                                        Arrays.fill(bConfig, 224, 233, (byte) 0);
                                                                                                        System.arraycopy(b_name, 0, bConfig, 224, b_name.length);        //代理用户名

                                                                                                        byte[] b_agentpas = wagentPas.getBytes();
                                                                                                        if (b_agentpas.length > 9) {
                                                                                                            Toast.makeText(this, "代理密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                                                                                                        } else {
                                                                                                            Arrays.fill(bConfig, 234, 243, (byte) 0);
                                                                                                            System.arraycopy(b_agentpas, 0, bConfig, 234, b_agentpas.length);      //代理密码

                                                                                                            // Firmware-specific numbers come last. Firmware 1
                                                                                                            // stores the scan-head type in byte 250, firmware 2
                                                                                                            // two port numbers in 255–256, and firmware 3 three
                                                                                                            // in 361, 363 and 365. Each must be present and
                                                                                                            // within 0–255; any other firmware value skips this
                                                                                                            // part.
                                                                                                            if (FirmwareIdentification == 1) {
                                                                                                                if (scanType.equals("")) {
                                                                                                                    Toast.makeText(this, "请为wifi盒子设置扫描头类型", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(scanType);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "扫描头类型的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[250] = (byte) iSet;        //扫描头
                                                                                                                    }
                                                                                                                }
                                                                                                            } else if (FirmwareIdentification == 2) {
                                                                                                                if (comZeroNum.equals("")) {
                                                                                                                    Toast.makeText(this, "请为盒子设置外接设备型号", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(comZeroNum);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "接设备型号的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[255] = (byte) iSet;
                                                                                                                    }
                                                                                                                }
                                                                                                                if (comOneNum.equals("")) {
                                                                                                                    Toast.makeText(this, "请为盒子设置外接设备型号", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(comOneNum);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "接设备型号的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[256] = (byte) iSet;
                                                                                                                    }
                                                                                                                }
                                                                                                            } else if (FirmwareIdentification == 3) {
                                                                                                                if (comZeroNum.equals("")) {
                                                                                                                    Toast.makeText(this, "请为盒子设置外接设备型号", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(comZeroNum);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "接设备型号的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[361] = (byte) iSet;
                                                                                                                    }
                                                                                                                }
                                                                                                                if (comOneNum.equals("")) {
                                                                                                                    Toast.makeText(this, "请为盒子设置外接设备型号", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(comOneNum);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "接设备型号的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[363] = (byte) iSet;
                                                                                                                    }
                                                                                                                }
                                                                                                                if (comTowNum.equals("")) {
                                                                                                                    Toast.makeText(this, "请为盒子设置外接设备型号", Toast.LENGTH_LONG).show();
                                                                                                                    return;
                                                                                                                } else {
                                                                                                                    iSet = Integer.parseInt(comTowNum);
                                                                                                                    if ((iSet > 255) || (iSet < 0)) {
                                                                                                                        Toast.makeText(this, "接设备型号的取值范围:0~255，请修正...", Toast.LENGTH_LONG).show();
                                                                                                                        return;
                                                                                                                    } else {
                                                                                                                        bConfig[365] = (byte) iSet;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                            // 校验
                                                                                                            int crc = 0;
                                                                                                            // CRC-8 with polynomial 0x31 and initial value 0,
                                                                                                            // most significant bit first, over the nLength bytes
                                                                                                            // after the 8-byte header. crc is never masked, but
                                                                                                            // left shifts and the sign extension from crc ^=
                                                                                                            // byte only affect bits above the low 8, so the
                                                                                                            // final byte cast is correct. For example, the
                                                                                                            // single byte 0x01 reaches 0x80 after seven rounds,
                                                                                                            // and the eighth gives 0x100 ^ 0x31, kept as 0x31.
                                                                                                            int index = 8;
                                                                                                            int nLength = (bConfig[2] & 0xff) * 256 + (bConfig[3] & 0xff);
                                                                                                            for (int i = 0; i < nLength; i++) {
                                                                                                                crc ^= bConfig[index];
                                                                                                                index++;
                                                                                                                for (int j = 0; j < 8; j++) {
                                                                                                                    if ((crc & 0x80) != 0) {
                                                                                                                        crc = (crc << 1) ^ 0x31;  //（CRC为8位，&0x80是判断最高位）
                                                                                                                    } else
                                                                                                                        crc = crc << 1;
                                                                                                                }
                                                                                                            }
                                                                                                            // The checksum goes into byte 5 of the header, which
                                                                                                            // lies outside the checked range, so storing it does
                                                                                                            // not change the result.
                                                                                                            bConfig[5] = (byte) crc;

                                                                                                            // The write starts at offset 0 with the dialog
                                                                                                            // shown. The remaining chunks are sent from the 1018
                                                                                                            // handler as the device answers.
                                                                                                            offSet = 0;
                                                                                                            dialog.showProgressDialog(this, "保存中...");
                                                                                                            setConfigData(bConfig, offSet);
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
        } catch (Exception e) {
            // Catches parse failures from Integer.parseInt and any other exception raised during
            // the checks, and shows the exception text instead of saving.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Popup layout and its views, inflated once by wifiRestart and kept for later calls.
     */
    private View popupWindowWifi = null;      //wifi弹出框布局
    private TextView text1 = null;
    private TextView text2 = null;
    private Button popupContinue = null;
    private Button popupFinish = null;
    /**
     * Root layout assigned in onCreate; wifiRestart centres its popup on it.
     */
    private RelativeLayout m_llParent;

    /**
     * Shown after a successful write to ask whether to restart. The confirm button sends a 24-byte
     * frame whose bytes 20–21 are 0x10, 0x11. onSendMessage recognises that code, closes the popup
     * and skips readData. The button listeners are reassigned on every call, replacing the
     * previous ones.
     */
    private void wifiRestart() {
        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi.findViewById(R.id.tv_text1);
            text2 = popupWindowWifi.findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        text1.setText("配置成功，是否重启WIFI");
        text2.setText("是否确定？");
        popupContinue.setText("取消");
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
                // Byte 8 is 4 = 24 − 20, following the same length-from-byte-20 rule that
                // setConfigData applies. The frame carries no offset and no payload.
                byte[] restartByte = {0x40, 0x41, 0x2F, 0x3F, 3, 0x15, 0x15, 3, 0x04, 0, 0, 0, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x11, 0x00, 0};
                classicsBlueToothBind.sendData(restartByte, "重启指令");
            }
        });
        // Making the popup focusable lets it take touch and key input while shown.
        m_pwWifiSelect.setFocusable(true);
        /*显示在父布局的正中央*/
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Label lists for the spinners. Most spinners store the chosen index directly, but setView
     * maps some of them, such as sudu (stored as 0, 2, 3) and comType (one-hot codes 0, 1, 2, 4,
     * 8).
     */
    String[] sudu = new String[]{"低", "正常", "高"};
    String[] chanel = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    String[] spi = new String[]{"1字节", "8字节"};
    String[] fangzhen = new String[]{"不支持", "支持"};
    String[] enable = new String[]{"关闭", "开启"};
    /**
     * Index 6, the last label, is what setView selects for any stored port device type outside its
     * valid range.
     */
    String[] equipmentTpye = new String[]{"空闲", "扫描头", "电子秤", "打印机", "rfid", "语音", "未定义"};
    String[] agentType = new String[]{"域名代理", "IP代理"};
    String[] comType = new String[]{"4800", "9600", "19200", "38400", "115200"};
    String[] wifiMode = new String[]{"STA模式", "AP模式"};
    String[] wifiModeNew = new String[]{"STA模式", "AP模式", "4G", "网口"};
    String[] bluetoothMode = new String[]{"SPP", "A2DP"};
    /**
     * Five Bluetooth options for firmware 3. setView stores positions 3 and 4 as the values 4 and
     * 5 in byte 250.
     */
    String[] bluetoothMode2 = new String[]{"关闭", "60秒后关闭", "5分钟后关闭", "10分钟后关闭", "开启"};
    String[] VoiceVolume = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    String[] fontCode = new String[]{"GB2312", "GBK", "BIG5", "UNICODE"};
}
