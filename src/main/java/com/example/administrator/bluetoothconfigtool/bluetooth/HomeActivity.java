/*
 * Runs the main device screen: it binds ClassicsBlueToothService and exchanges fixed byte frames
 * with the device through the returned binder, where bytes 20–21 of each frame, read as hex, name
 * the command that routes the write echo in onSendMessage and the reply in onResultMessage. Once
 * connected it reads the configuration block in pieces (1017), then the device information (100C),
 * then polls the network status (1009) every three seconds. The Wi-Fi popup edits SSID and
 * password inside the shared bConfig array, recomputes its check byte and writes the block back in
 * chunks (1018), after which a restart (1011) is offered. A chosen firmware file is sent through a
 * chain of replies: mode switch (1016), start (1060), data chunks (1061), end (1062) and mode
 * exit, with progress shown in a popup.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ServiceCallback;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.TextRunnable;
import com.example.administrator.bluetoothconfigtool.bluetooth.Service.ClassicsBlueToothService;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.print.SmartPrint;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.publicUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The ButterKnife-bound view fields below stay null until ButterKnife.bind runs in onCreate, so
 * nothing may touch them earlier.
 */
public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.btn_wifi_config)
    Button btnWifiConfig;
    @BindView(R.id.btn_limit_print)
    Button btnLimitPrint;
    @BindView(R.id.btn_quick_config_network)
    Button btnQuickConfigNetwork;
    @BindView(R.id.btn_firmware_update)
    Button btnFirmwareUpdate;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_serial_number)
    TextView tvDeviceSerialNumber;
    @BindView(R.id.tv_device_mac_number)
    TextView tvDeviceMacNumber;
    @BindView(R.id.tv_device_firmware_number)
    TextView tvDeviceFirmwareNumber;
    @BindView(R.id.tv_device_agreement_number)
    TextView tvDeviceAgreementNumber;
    @BindView(R.id.tv_device_model)
    TextView tvDeviceModel;

    /**
     * Copies of the SSID and password held at bytes 44–75 and 77–140 of bConfig; set when a full
     * configuration is read and when the popup is confirmed, and used to prefill the popup fields.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Set from the firmware version string in setDeviceData: 1, 2 or 3 for recognised versions and
     * 0 otherwise; 0 blocks the Wi-Fi config screen, and the value is passed to that screen as an
     * extra.
     */
    private int FirmwareIdentification;
    private ServiceCallback serviceCallback;
    /**
     * Binder obtained in onServiceConnected and cleared on disconnect; every send method
     * dereferences it, so no request may be sent before the service is connected.
     */
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;
    /**
     * Created while the activity is built, so it posts to the main thread; carries the UI
     * runnables and the status polling loop.
     */
    private Handler mhandler = new Handler();
    private LinearLayout m_llParent;

    @BindView(R.id.tv_wifi_state)
    TextView tvWifiState;
    /**
     * Shared runnable that writes its last stored text into tvWifiState; setText returns the same
     * instance so it can be posted in one call, and if it is set twice before it runs, only the
     * later text is shown.
     */
    TextRunnable wifiStateText = new TextRunnable() {
        String Text;

        @Override
        public TextRunnable setText(String text) {
            this.Text = text;
            return this;
        }

        @Override
        public Runnable setStrings(String[] strings) {
            return null;
        }

        @Override
        public void run() {
            tvWifiState.setText(Text);
        }
    };
    int wifiState = 0;
    /**
     * Polling loop: sends a 1009 status request, then reposts itself 3 s later; started by
     * setDeviceData and stopped by removeCallbacks in onStop, before a firmware update and during
     * the Wi-Fi popup's 1018 chain, after whose final reply it starts again.
     */
    Runnable WifiState = new Runnable() {
        @Override
        public void run() {
            getWifiState();
            mhandler.postDelayed(WifiState, 3000L);
        }
    };
    /**
     * 0 or 1, toggled by setDeviceMode; picks which configuration activities the two buttons open,
     * and any other value makes both buttons do nothing.
     */
    public int deviceMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        m_llParent = findViewById(R.id.activity_home);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        MainActivity.addActivity(this);
        initData();
    }

    /**
     * Order matters: the callback must exist before bindService, because onServiceConnected
     * installs serviceCallback only when it is non-null and sends the first request at once.
     */
    public void initData() {
        deviceMode = 0;
        setOnClickListener();
        CallBack();
        bindService();
    }

    public void setOnClickListener() {
        btnWifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means the firmware version from the 100C reply was unrecognised or has not
                // arrived yet, so the config screens are not opened.
                if (FirmwareIdentification == 0) {
                    Toast.makeText(HomeActivity.this, "暂不支持当前固件", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = null;
                    if (deviceMode == 0) {
                        intent = new Intent(HomeActivity.this, ConfigUserActivity.class);
                    } else if (deviceMode == 1) {
                        intent = new Intent(HomeActivity.this, ConfigDeveloperActivity.class);
                    } else
                        return;
                    intent.putExtra("FirmwareIdentification", FirmwareIdentification);
                    // Request 130: onActivityResult replaces bConfig with the byte array the
                    // config screen returns under "bConfig".
                    startActivityForResult(intent, 130);
                }
            }
        });
        // Opens the custom config screen for the current mode without waiting for a result; a mode
        // other than 0 or 1 does nothing.
        btnLimitPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceMode == 0) {
                    startActivity(new Intent(HomeActivity.this, CustomConfigUserActivity.class));
                } else if (deviceMode == 1) {
                    startActivity(new Intent(HomeActivity.this, CustomConfigDeveloperActivity.class));
                }
            }
        });
        btnQuickConfigNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiConfig();
            }
        });
        btnFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmwareUpdate();
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.finish();
            }
        });
    }

    /**
     * Sends the fixed 1009 frame; its echo triggers readData in onSendMessage and the reply is
     * decoded by updateNetworkingStatus.
     */
    public void getWifiState() {
        // 获取联网状态 1009
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x05, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x9, (byte) 0x01, (byte) 0x30,
                (byte) 0x30};
        classicsBlueToothBind.sendData(headGetConfig, "获取设备联网状态");
    }

    /**
     * Builds the status text from a 1009 reply: byte 26 picks the link mode, the state byte is 39
     * when the frame is longer than 39 bytes and 34 otherwise, and byte 32 adds the server state
     * when connected. Example: a 40-byte reply with bytes 26 = 0, 39 = 2 and 32 = 3 yields "STA
     * 连接成功，连接服务器成功". The caller guarantees more than 34 bytes.
     */
    public void updateNetworkingStatus(byte[] data) {
        String wifiState = "", mode = "";
        // Bytes are compared through String.valueOf, so the cases match the signed decimal value;
        // a mode byte outside 0–3 leaves mode empty and the text then begins with a space.
        switch (String.valueOf(data[26])) {
            case "0":
                mode = "STA";
                break;
            case "1":
                mode = "AP";
                break;
            case "2":
                mode = "4G";
                break;
            case "3":
                mode = "网口";
                break;
        }
        switch (data.length > 39 ? String.valueOf(data[39]) : String.valueOf(data[34])) {
            case "0":
                wifiState = mode + " 未连接";
                break;
            case "1":
                wifiState = "正在连接";
                break;
            case "2":
                wifiState = mode + " 连接成功";
                switch (String.valueOf(data[32])) {
                    case "0":
                        wifiState += "，服务器端口未打开";
                        break;
                    case "1":
                        wifiState += "，服务器端口已打开";
                        break;
                    case "2":
                        wifiState += "，正在尝试连接到服务器";
                        break;
                    case "3":
                        wifiState += "，连接服务器成功";
                        break;
                    case "4":
                        wifiState += "，连接服务器失败";
                        break;
                }
                break;
            case "3":
                wifiState = mode + " 连接失败";
                break;
            case "5":
                wifiState = "未扫描到网络";
                break;
            case "4":
                wifiState = "已扫描到网络";
                break;
            default:
                break;
        }
        // Posted rather than set directly so the TextView is updated on the main thread; an
        // unknown state byte posts an empty string.
        mhandler.postDelayed(wifiStateText.setText(wifiState), 20L);
    }

    /**
     * Views of the Wi-Fi popup, inflated on the first wifiConfig call and reused on every later
     * call.
     */
    private View popupWifiConfig = null;
    private EditText etSsid = null;
    private EditText etPassword = null;
    private Button btnChoice = null;
    private Button btnPwdEye = null;
    private Button btnSure = null;
    private ImageView ivQuit = null;
    private Button btnCancle = null;
    private PopupWindow m_pwWifiConfig = null;

    /**
     * wifi配网弹窗
     */
    private void wifiConfig() {
        // Inflation and the PopupWindow are created lazily and kept, so later openings reuse the
        // same views, while the listeners below are reassigned on each call.
        if (popupWifiConfig == null) {
            popupWifiConfig = LayoutInflater.from(this).inflate(R.layout.popup_wifi_config, null);
            etSsid = popupWifiConfig.findViewById(R.id.et_userssidin);
            etPassword = popupWifiConfig.findViewById(R.id.et_password);
            btnChoice = popupWifiConfig.findViewById(R.id.btn_choice);
            btnPwdEye = popupWifiConfig.findViewById(R.id.btn_pwd_eye);
            btnSure = popupWifiConfig.findViewById(R.id.btn_sure);
            btnCancle = popupWifiConfig.findViewById(R.id.btn_clear);
            ivQuit = popupWifiConfig.findViewById(R.id.iv_quit);
        }
        if (m_pwWifiConfig == null) {
            m_pwWifiConfig = new PopupWindow(popupWifiConfig, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Prefills the fields with the values last read from the device or last confirmed.
        etSsid.setText(ssid);
        etPassword.setText(password);
        // On confirm: validate the SSID, copy it into bConfig, validate the password, copy it,
        // recompute the check byte and start the chunked write. bConfig must already hold the
        // whole device block from getConfigData or from request 130; until then confirm is refused.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssid = etSsid.getText().toString();
                password = etPassword.getText().toString();
                // Until the block read is complete there is no whole block to edit and write.
                if (bConfig == null || !isConfigOne) {
                    Toast.makeText(HomeActivity.this, "正在读取蓝牙信息，请稍后再试", Toast.LENGTH_LONG).show();
                } else if (ssid.equals("")) {
                    Toast.makeText(HomeActivity.this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
                } else if (HomeActivity.this.ssid.getBytes().length > 32) {
                    Toast.makeText(HomeActivity.this, "wifi名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                } else {
                    byte[] b_sid = ssid.getBytes();
                    // The slot is zeroed first so a shorter name leaves none of the old name's
                    // bytes; the copy happens before the password checks, so a rejected password
                    // still leaves the new SSID in bConfig.
                    Arrays.fill(bConfig, 44, 76, (byte) 0);
                    System.arraycopy(b_sid, 0, bConfig, 44, b_sid.length);
                    // More bytes than chars means some character encoded to several bytes, so any
                    // non-ASCII password is refused; an empty password skips the first two checks
                    // and is accepted.
                    if (!password.equals("") && password.getBytes().length > password.length()) {
                        Toast.makeText(HomeActivity.this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
                    } else if (!password.equals("") && password.getBytes().length < 8) {
                        Toast.makeText(HomeActivity.this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
                    } else if (HomeActivity.this.password.getBytes().length > 64) {
                        Toast.makeText(HomeActivity.this, "wifi密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    } else {
                        byte[] b_pas = password.getBytes();
                        // Password slot of 64 bytes starting at 77, zeroed for the same reason as
                        // the SSID slot.
                        Arrays.fill(bConfig, 77, 141, (byte) 0);
                        System.arraycopy(b_pas, 0, bConfig, 77, b_pas.length);
                        int nLength, i, j;
                        int crc;
                        crc = 0;
                        int index = 8;
                        // The check covers nLength bytes starting at index 8, with nLength read
                        // big-endian from bytes 2–3 of bConfig; the loop also stops at the end of
                        // the array.
                        nLength = ((bConfig[2] & 0xff) * 256 + (bConfig[3] & 0xff));
                        for (i = 0; i < nLength && index < bConfig.length; i++) {
                            // Each byte is XORed into crc, which is then shifted eight times,
                            // XORing 0x31 whenever bit 7 is set. crc is an int that is never
                            // masked, so sign extension and shifts pile up higher bits, but only
                            // bit 7 is tested and only the low byte is stored, so those bits never
                            // change the result.
                            crc ^= bConfig[index++];
                            for (j = 0; j < 8; j++) {
                                if ((crc & 0x80) != 0) {
                                    crc = (crc << 1) ^ 0x31;
                                } else {
                                    crc = (crc << 1);
                                }
                            }
                        }
                        // Stored at index 5, before the checked range that starts at 8, so writing
                        // it does not alter the value just computed.
                        bConfig[5] = (byte) crc;
                        // offSet restarts at 0; each 1018 reply with byte 22 = 2 advances it and
                        // calls setWifiConfig for the next chunk.
                        offSet = 0;
                        mhandler.removeCallbacks(WifiState);
                        setWifiConfig(bConfig, offSet);
                    }
                }
            }
        });
        // Clears only the text fields; ssid, password and bConfig keep their values until the next
        // confirm.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSsid.setText("");
                etPassword.setText("");
            }
        });
        // The network list is reached through the GPS check in openGPSSettings, which calls
        // chooseWF only when the GPS provider is on.
        btnChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGPSSettings();
            }
        });
        btnPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is a field and the EditText is reused, so the plain or masked display
                // persists across openings of the popup.
                mbDisplayFlg = !mbDisplayFlg;
                if (mbDisplayFlg) {
                    // 显示密码
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    btnPwdEye.setBackgroundResource(R.mipmap.icon_password_open);
                } else {
                    // 隐藏密码
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnPwdEye.setBackgroundResource(R.mipmap.icon_password_close);
                }
                etPassword.postInvalidate();
            }
        });
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiConfig.dismiss();
            }
        });
        // Focusable so the EditTexts can take keyboard input; shown centred over the activity root
        // found in onCreate.
        m_pwWifiConfig.setFocusable(true);
        m_pwWifiConfig.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);

    }

    boolean mbDisplayFlg = false;
    private PopupWindow popupWindow;

    // 搜索wifi
    public void chooseWF() {
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
        popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 3);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A new SmartPrint is created on every call and kept in mSmartPrint.
        mSmartPrint = new SmartPrint(HomeActivity.this, mhandler);
        String wfSsid = mSmartPrint.DSGetScanWfResultSort();
        if ((wfSsid != null) && (!"".equals(wfSsid))) {
            final String[] wfssd = wfSsid.split("#;#");
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_choose_wifi, null);
            ListView listView = layout.findViewById(R.id.lv_dialog);
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_wifi, R.id.tv_text, wfssd));
            popupWindow.setContentView(layout);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    etSsid.setText(wfssd[position]);
                    popupWindow.dismiss();
                    // After filling the name, the first scan result with the same SSID is checked;
                    // a frequency outside 2400–2500 MHz (both exclusive) shows a warning, but the
                    // name stays in the field. No matching result leaves is5G false and shows
                    // nothing.
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    boolean is5G = false;

                    for (ScanResult scanResult : scanResults) {
                        if (scanResult.SSID.equals(wfssd[position])) {
                            int intfrequency = scanResult.frequency;
                            if (intfrequency > 2400 && intfrequency < 2500) {
                                //是2.4G的wifi
                            } else {
                                //是5G的Wifi
                                is5G = true;
                            }
                            System.out.println("frequency=" + intfrequency);
                            break;
                        }
                    }
                    if (is5G) {
                        System.out.println("5G wifi");
                        Toast.makeText(HomeActivity.this, "当前wifi是5G频道的wifi\n\r暂不受支持！请选择2.4G的wifi进行配网。", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "没有搜索到wifi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * configLength is 0 when no configuration read is in progress and otherwise holds the expected
     * total size; offSet is where the next chunk of the 1018 write starts.
     */
    int configLength = 0;
    int offSet = 0;

    /**
     * Handles each 1017 reply: the payload starts at byte 24 and its length comes from byte 22.
     * The first reply also carries the total size at bytes 26–27, to which 8 is added; later
     * replies are appended until the block reaches that size.
     */
    public void getConfigData(byte[] bytes) {
        // 读取配置 1017
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x17, (byte) 0x02, (byte) 0x00,
                (byte) 0x00, (byte) 0x00};
        int MessageLength = bytes.length > 22 ? DataUtil.byteInt(new byte[]{bytes[22]}) : -1;
        // Rejects frames too short for their stated payload; the first piece needs at least 28
        // bytes because bytes 26–27 are read. A bad frame shows a toast and closes the screen.
        if (MessageLength < 0 || bytes.length < 24 + MessageLength
                || (configLength == 0 && bytes.length < 28)) {
            Log.d(TAG, "???配置消息长度有误 ");
            mhandler.postDelayed(ToastText.setText("获取的配置信息有误，返回首页"), 0L);
            finish();
            return;
        }
        byte[] bMessage = DataUtil.subByte(bytes, 24, MessageLength);
        // On the first piece bConfig is replaced rather than appended to, so any block from an
        // earlier read is dropped.
        if (configLength == 0) {
            isConfigOne = false;
            bConfig = bMessage;
            configLength = DataUtil.Byteint2(new byte[]{bytes[26], bytes[27]}) + 8;
        } else {
            bConfig = DataUtil.byteMerger(bConfig, bMessage);
        }
        // The block is complete when it reaches the expected size, which must exceed 248 because
        // byte 248 is read for the device type; a complete block of 248 bytes or fewer falls to
        // the final else and closes the screen.
        if (bConfig.length == configLength && configLength > 248) {
            isConfigOne = true;
            configLength = 0;
            // Both slots are decoded with the default charset and trimmed, which also strips the
            // trailing zero padding since trim removes characters up to U+0020.
            ssid = new String(DataUtil.subByte(bConfig, 44, 32)).trim();
            password = new String(DataUtil.subByte(bConfig, 77, 64)).trim();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDeviceModel.setText(publicUtil.getDevType(bConfig[248] & 0xff));
                    if (ssid.equals("")) {
                        // An empty SSID opens the Wi-Fi popup at once so one can be entered.
                        wifiConfig();
                    }
                }
            });
            configLength = 0;

            // Next step of the startup chain: request the device information (100C).
            getDeviceData();
        } else if (bConfig.length < configLength) {
            byte[] bConfigLen = DataUtil.intByte2(bConfig.length);
            headGetConfig[23] = (byte) (bConfigLen[0] + bConfigLen[1]);
            headGetConfig[24] = bConfigLen[0];
            headGetConfig[25] = bConfigLen[1];
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            Log.d(TAG, "???拿到的配置长度大于消息体内的配置长度 ");
            mhandler.postDelayed(ToastText.setText("获取的配置信息有误，返回首页"), 0L);
            finish();
        }

    }

    /**
     * Writes bConfig back in 1018 frames of at most 253 data bytes from offset: the total length
     * minus 20 goes little-endian into bytes 8–11, the chunk length plus 2 into byte 22 and the
     * sum of bytes 24 onward into byte 23. Example: a 300-byte block sends 253 bytes with byte 22
     * = 255 and length 259, then, after the device's reply, 47 bytes with byte 22 = 49 and length
     * 53.
     */
    public void setWifiConfig(byte[] bytes, int offset) {
        int SurplusData = bytes.length - offset;
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,       // 设置配置写
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00,             // 消息长度
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x18, (byte) 0x02, (byte) 0xFE,             // 指令代码(1018---配置信息写)
                (byte) 0xFF, (byte) 0xFF                                        // 配置信息起始地址，两个字节,待组合
        };
        // Nothing left: the bare header with its placeholder bytes is sent.
        if (SurplusData == 0) {
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else if (SurplusData > 253) {
            byte[] setBConfig = DataUtil.subByte(bytes, offset, 253);
            headGetConfig[24] = DataUtil.intByte2(offset)[0];
            headGetConfig[25] = DataUtil.intByte2(offset)[1];
            // This merge only measures and sums the frame; bytes 24–25 are already set, so the sum
            // covers the offset bytes and the chunk, and the frame actually sent is merged again
            // after the header is filled.
            byte[] sendByte = DataUtil.byteMerger(headGetConfig, setBConfig);
            // 消息长度
            int mLenth = sendByte.length - 20;
            byte[] body = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            // 校验字节
            int num = 0;
            for (byte b : body) {
                // Adding signed bytes and masking keeps the same low eight bits as an unsigned sum
                // would.
                num = (num + (int) b) & 0xff;
            }
            // 添加消息长度
            headGetConfig[8] = (byte) (mLenth & 0xff);
            headGetConfig[9] = (byte) ((mLenth >> 8) & 0xff);
            headGetConfig[10] = (byte) ((mLenth >> 16) & 0xff);
            headGetConfig[11] = (byte) ((mLenth >> 24) & 0xff);
            // 添加配置信息长度 ---- 校验字节
            headGetConfig[21] = (byte) 24;
            headGetConfig[22] = (byte) (setBConfig.length + 2);
            headGetConfig[23] = (byte) num;

            classicsBlueToothBind.sendData(DataUtil.byteMerger(headGetConfig, setBConfig), TAG);
        } else {
            // Last or only chunk: the same layout filled with the remaining bytes.
            byte[] setBConfig = DataUtil.subByte(bytes, offset, SurplusData);
            headGetConfig[24] = DataUtil.intByte2(offset)[0];
            headGetConfig[25] = DataUtil.intByte2(offset)[1];
            byte[] sendByte = DataUtil.byteMerger(headGetConfig, setBConfig);
            // 消息长度
            int mLenth = sendByte.length - 20;
            byte[] body = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            // 校验字节
            int num = 0;
            for (byte b : body) {
                num = (num + (int) b) & 0xff;
            }
            // 添加消息长度
            headGetConfig[8] = (byte) (mLenth & 0xff);
            headGetConfig[9] = (byte) ((mLenth >> 8) & 0xff);
            headGetConfig[10] = (byte) ((mLenth >> 16) & 0xff);
            headGetConfig[11] = (byte) ((mLenth >> 24) & 0xff);
            // 添加配置信息长度 ---- 校验字节
            headGetConfig[21] = (byte) 24;
            headGetConfig[22] = (byte) (setBConfig.length + 2);
            headGetConfig[23] = (byte) num;

            classicsBlueToothBind.sendData(DataUtil.byteMerger(headGetConfig, setBConfig), TAG);
        }
    }

    /**
     * Sends the fixed 100C request; its reply is parsed by setDeviceData.
     */
    public void getDeviceData() {
        // 获取设备信息 100C
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x05, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x0C, (byte) 0x01, (byte) 0x00,
                (byte) 0x00};
        classicsBlueToothBind.sendData(headGetConfig, "获取设备信息");
    }

    /**
     * Shared runnable filling the device fields from split info fields 6, 1, 5, 3 and 2; its
     * setText returns null, so only setStrings can be chained into a post.
     */
    TextRunnable updateDeviceData = new TextRunnable() {
        String strings[];

        @Override
        public TextRunnable setText(String text) {
            return null;
        }

        @Override
        public Runnable setStrings(String[] Strings) {
            strings = Strings;
            return this;
        }

        @Override
        public void run() {
            tvDeviceName.setText(strings[6]);
            tvDeviceSerialNumber.setText(strings[1]);
            tvDeviceMacNumber.setText(strings[5]);
            tvDeviceFirmwareNumber.setText(strings[3]);
            tvDeviceAgreementNumber.setText(strings[2]);
        }
    };

    /**
     * Parses a 100C reply after dropping its first 20 bytes; on success it shows the fields,
     * derives FirmwareIdentification from field 3 and starts status polling, on failure it toasts
     * and logs.
     */
    public void setDeviceData(byte[] data) {
        byte[] bs = data.length > 20 ? DataUtil.subByte(data, 20, data.length - 20) : new byte[0];
        String devPrcList[] = splitDeviceInfo(bs);
        if (devPrcList != null) {
            final String[] fieldNames = {"设备型号", "序列号", "协议版本号", "固件版本号", "主板编号", "mac地址", "外部路由的ssid", "设备类型编码"};
            mhandler.postDelayed(updateDeviceData.setStrings(devPrcList), 20L);
            // Exact strings "01.01.01.00." to "01.01.03.00." map to 1–3, other 01.01 strings to 0,
            // any 02.01 string to 3 and everything else to 0.
            if (devPrcList[3].startsWith("01.01")) {
                switch (devPrcList[3]) {
                    case "01.01.01.00.":
                        FirmwareIdentification = 1;
                        break;
                    case "01.01.02.00.":
                        FirmwareIdentification = 2;
                        break;
                    case "01.01.03.00.":
                        FirmwareIdentification = 3;
                        break;
                    default:
                        FirmwareIdentification = 0;
                        break;
                }
            } else if (devPrcList[3].startsWith("02.01")) {
                FirmwareIdentification = 3;
            } else {
                FirmwareIdentification = 0;
            }
            wifiState = 0;
            // Starts the 3 s polling loop described at WifiState.
            mhandler.post(WifiState);
        } else {
            mhandler.postDelayed(ToastText.setText("获取设备信息失败"), 20L);
            LogData.mylog("获取设备信息失败");
        }
    }

    /**
     * Offsets are relative to the frame after its first 20 bytes: byte 2 must be non-zero, byte 8
     * minus 3 gives the text length, byte 10 is the separator character and the text starts at 11.
     * Example: bs[8] = 53 gives 50 bytes of text and needs at least 61 bytes. Fewer than seven
     * fields returns null, which protects the indices up to 6 that updateDeviceData reads.
     */
    private static String[] splitDeviceInfo(byte[] bs) {
        if (bs.length < 11 || bs[2] == 0) {
            return null;
        }
        int infoLength = (bs[8] & 0xff) - 3;
        if (infoLength < 0 || infoLength > bs.length - 11) {
            return null;
        }
        char cSegment = (char) bs[10];
        // Pattern.quote makes the separator match literally even when it is a regex metacharacter.
        String devPrcList[] = new String(bs, 11, infoLength).split(Pattern.quote(String.valueOf(cSegment)));
        return devPrcList.length > 6 ? devPrcList : null;
    }

    private PopupWindow m_pwWifiSelect = null;// PopupWindow
    private View popupWindowWifi = null;// custom layout popupWindowWifi
    private TextView text1 = null;// restartWifiLayout.text1
    private TextView text2 = null;// restartWifiLayout.text2
    private Button popupContinue = null;// restartWifiLayout.popupContinue
    private Button popupFinish = null;// restartWifiLayout.popupFinish
    /**
     * Shared runnable that shows its last stored text as a short toast, letting code post toasts
     * through mhandler.
     */
    TextRunnable ToastText = new TextRunnable() {
        String Text;

        @Override
        public TextRunnable setText(String text) {
            this.Text = text;
            return this;
        }

        @Override
        public Runnable setStrings(String[] strings) {
            return null;
        }

        @Override
        public void run() {
            Toast.makeText(HomeActivity.this, Text, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Runs 100 ms after a successful 1018 reply: closes the Wi-Fi popup and asks whether to
     * restart.
     */
    Runnable Diaong = new Runnable() {
        @Override
        public void run() {
            if (m_pwWifiConfig != null) m_pwWifiConfig.dismiss();
            wifiRestart();
        }
    };

    /**
     * 重启WIFI确认弹窗
     */
    private void wifiRestart() {
        // The confirmation popup reuses its inflated layout; the texts and button captions are set
        // in code on every call.
        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi.findViewById(R.id.tv_text1);
            text2 = popupWindowWifi.findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
        popupFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fixed 1011 frame; onSendMessage then toasts, waits 500 ms and finishes
                // the activity without reading a reply.
                byte[] restartByte = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                        (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                        (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,         // 消息长度
                        (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                        (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                        (byte) 0x10, (byte) 0x11,                                   // 指令代码(1011)---重启指令
                        (byte) 0x00, (byte) 0x00,
                };
                classicsBlueToothBind.sendData(restartByte, "重启指令");
            }
        });
        m_pwWifiSelect.setFocusable(true);
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    private View popupWindowUpdate = null;
    // Update 弹窗
    private TextView cancel = null;
    private PopupWindow m_pwUpdateSelect = null;// PopupWindow
    byte[] firmwareData;
    /**
     * Progress as the percentage of firmwareData already sent, e.g. 510 of 600 bytes gives 85;
     * posted after each 1061 chunk is written.
     */
    Runnable Bar = new Runnable() {
        @Override
        public void run() {
            int progress = FirmwareDataOffset * 100 / firmwareData.length;
            mProgress.setProgress(progress);
        }
    };
    /**
     * Runs when the device reports it has left update mode: closes the progress popup and offers a
     * restart.
     */
    Runnable Updata = new Runnable() {
        @Override
        public void run() {
            if (m_pwUpdateSelect != null) m_pwUpdateSelect.dismiss();
            wifiRestart();
        }
    };

    /**
     * Opens FileDirectoryActivity with request 140 only when external storage is mounted; the
     * chosen path comes back in onActivityResult.
     */
    public void firmwareUpdate() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setClass(this, FileDirectoryActivity.class);
            startActivityForResult(intent, 140);
        } else {
            Toast.makeText(this, "No sdcard or no permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole file, then begins the handshake by setting isUpdata and sending
     * sendFirmwareEnd, so the next 1016 reply is answered with joinFirmwareUpdata. A file whose
     * content is exactly three zero bytes is treated as a read failure, since that is getGjData's
     * error value.
     */
    public void firmwareUpdate(String filepath) {
        firmwareData = getGjData(filepath);
        if (!Arrays.equals(firmwareData, new byte[]{0, 0, 0})) {
            isUpdata = true;
            FirmwareDataOffset = 0;
            sendFirmwareEnd();
            ProgressBarView();
        } else {
            Toast.makeText(this, "获取固件信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1016 with no payload; its reply with byte 22 = 3 and byte 24 = 1 leads to sendFirmwareStart.
     */
    public void joinFirmwareUpdata() {
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,     //  进入固件升级模式    1016
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x16, (byte) 0x00, (byte) 0x00};
        classicsBlueToothBind.sendData(headGetConfig, "进入固件升级模式  ");
    }

    /**
     * 1060; an accepted reply (byte 23 = 0) starts sending data from offset 0.
     */
    public void sendFirmwareStart() {
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,     //  固件开始操作    1060
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x60, (byte) 0x00, (byte) 0x00};
        classicsBlueToothBind.sendData(headGetConfig, "固件更新开始");
    }

    /**
     * 1016 with a three-byte tail; sent before entering update mode and again after the transfer
     * ends or is paused, and a reply with byte 24 = 3 triggers Updata.
     */
    public void sendFirmwareEnd() {
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,   // 退出固件升级模式    1016
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x05, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x16, (byte) 0x01, (byte) 0x01, (byte) 0x01};
        classicsBlueToothBind.sendData(headGetConfig, "退出固件升级模式");
    }

    /**
     * 1063, sent by the progress popup's cancel; an accepted reply is followed by sendFirmwareEnd.
     */
    public void sendFirmwareStop() {
        byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,        //暂停固件更新1063
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x63, (byte) 0x00, (byte) 0x00};
        classicsBlueToothBind.sendData(headGetConfig, "暂停固件更新");
    }

    /**
     * Reads the file into an array sized from File.length(); any IOException replaces the result
     * with the three-zero error value that firmwareUpdate checks for.
     */
    public byte[] getGjData(String filepath) {
        File file = new File(filepath);
        byte[] Buffer = new byte[(int) file.length()];
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            dis.readFully(Buffer);
        } catch (IOException e) {
            e.printStackTrace();
            Buffer = new byte[]{0, 0, 0};
        }
        return Buffer;
    }

    private ProgressBar mProgress;

    /**
     * The progress popup is created once and reused; its cancel sends the pause command instead of
     * closing the popup.
     */
    public void ProgressBarView() {
        if (popupWindowUpdate == null) {
            popupWindowUpdate = LayoutInflater.from(this).inflate(R.layout.dialog_update_gj, null);
            cancel = popupWindowUpdate.findViewById(R.id.qx);
            mProgress = popupWindowUpdate.findViewById(R.id.update_progress_test);
        }
        if (m_pwUpdateSelect == null) {
            m_pwUpdateSelect = new PopupWindow(popupWindowUpdate, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirmwareStop();
            }
        });
        m_pwUpdateSelect.setFocusable(true);
        m_pwUpdateSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Bytes of firmwareData already queued; advanced before each chunk is sent and used both as
     * the next offset by the 1061 reply handler and by the Bar progress.
     */
    public int FirmwareDataOffset = 0;

    /**
     * Sends one 1061 chunk of up to 255 bytes from offset, or the 1062 end frame when nothing is
     * left. The total length minus 20 goes little-endian into bytes 8–11, the chunk length into
     * byte 22 and the chunk's byte sum mod 256 into byte 23. Example: 600 bytes go out as 255, 255
     * and 90, then 1062.
     */
    public void sendFirmwareData(byte[] bytes, int offset) {
        int SurplusData = bytes.length - offset;
        byte[] headSendFirmwareData = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,      //1061
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte) 0x10, (byte) 0x61, (byte) 0x00, (byte) 0x00};
        if (SurplusData == 0) {
            byte[] headFirmwareEnd = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,      //固件发送完毕1062
                    (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                    (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                    (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                    (byte) 0x10, (byte) 0x62, (byte) 0x00, (byte) 0x00};
            classicsBlueToothBind.sendData(headFirmwareEnd, TAG);
        } else if (SurplusData > 255) {
            byte[] firmwareChunk = DataUtil.subByte(bytes, offset, 255);
            byte[] sendByte = DataUtil.byteMerger(headSendFirmwareData, firmwareChunk);
            int mLenth = sendByte.length - 20;
            byte[] body = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            int num = 0;
            for (byte b : body) {
                num = (num + (int) b) & 0xff;
            }
            sendByte[8] = (byte) (mLenth & 0xff);
            sendByte[9] = (byte) ((mLenth >> 8) & 0xff);
            sendByte[10] = (byte) ((mLenth >> 16) & 0xff);
            sendByte[11] = (byte) ((mLenth >> 24) & 0xff);
            // Rewrites the command byte with the value the header already carries.
            sendByte[21] = 0x61;
            sendByte[22] = (byte) (firmwareChunk.length);
            sendByte[23] = (byte) num;
            FirmwareDataOffset = FirmwareDataOffset + firmwareChunk.length;
            classicsBlueToothBind.sendData(sendByte, "发送固件数据");
        } else {
            byte[] firmwareChunk = DataUtil.subByte(bytes, offset, SurplusData);
            byte[] sendByte = DataUtil.byteMerger(headSendFirmwareData, firmwareChunk);
            int mLenth = sendByte.length - 20;
            byte[] body = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            int num = 0;
            for (byte b : body) {
                num = (num + (int) b) & 0xff;
            }
            sendByte[8] = (byte) (mLenth & 0xff);
            sendByte[9] = (byte) ((mLenth >> 8) & 0xff);
            sendByte[10] = (byte) ((mLenth >> 16) & 0xff);
            sendByte[11] = (byte) ((mLenth >> 24) & 0xff);
            sendByte[21] = 0x61;
            sendByte[22] = (byte) (firmwareChunk.length);
            sendByte[23] = (byte) num;
            FirmwareDataOffset = FirmwareDataOffset + firmwareChunk.length;
            classicsBlueToothBind.sendData(sendByte, "发送固件数据");
        }
    }

    /**
     * Builds the callback the service uses for every frame: onSendMessage reacts to a frame having
     * been written, onResultMessage to the device's reply, both keyed on bytes 20–21 as hex.
     */
    private void CallBack() {
        serviceCallback = new ServiceCallback() {
            @Override
            public void onConnectSuccess(BluetoothDevice device) {
                Log.d(TAG, "连接成功");
            }

            @Override
            public void onConnectFail(String errorMsg) {
                Log.d(TAG, "连接失败");
            }

            @Override
            public void onConnectClose() {

            }

            @Override
            public void onSendMessage(byte[] data) {
                // Commands that expect an answer call readData after the write; 1061 also posts
                // the progress update.
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2));
                switch (instructions) {
                    case "100C":
                        classicsBlueToothBind.readData();
                        break;
                    case "1017":
                        classicsBlueToothBind.readData();
                        break;
                    case "1009":
                        classicsBlueToothBind.readData();
                        break;
                    case "1011":
                        // 1011 expects no reply: a toast is posted, the calling thread sleeps 500
                        // ms and the activity finishes, which cancels the connection and unbinds
                        // in onDestroy.
                        mhandler.postDelayed(ToastText.setText("重启成功，即将回到蓝牙连接页，请重新连接"), 200L);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        HomeActivity.this.finish();
                        break;
                    case "1018"://配置写
                        classicsBlueToothBind.readData();
                        break;
                    case "1016":
                        classicsBlueToothBind.readData();
                        break;
                    case "1060":
                        classicsBlueToothBind.readData();
                        break;
                    case "1061":
                        classicsBlueToothBind.readData();
                        mhandler.postDelayed(Bar, 0);
                        break;
                    case "1062":
                        classicsBlueToothBind.readData();
                        break;
                    case "1063":
                        classicsBlueToothBind.readData();
                        break;
                }
            }

            @Override
            public void onResultMessage(byte[] data) {
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2));
                switch (instructions) {
                    case "100C":
                        setDeviceData(data);
                        break;
                    case "1018":
                        // Byte 22 = 0 is the final answer with the result in byte 23; byte 22 = 2
                        // asks for the next chunk.
                        if (data[22] == 0) {
                            mhandler.postDelayed(WifiState, 3000L);
                            if ((data[23] & 0xff) == 0) {// 成功为0
                                Toast.makeText(HomeActivity.this, "配置成功", Toast.LENGTH_LONG).show();
                                mhandler.postDelayed(Diaong, 100L);
                            } else {
                                Toast.makeText(HomeActivity.this, "配置失败", Toast.LENGTH_LONG).show();
                            }
                        } else if (data[22] == 2) {
                            // 设备返回的长度，累加到下一段的偏移量
                            int num = (data[24] & 0xff) * 256 + data[25] & 0xff;
                            // The next chunk starts at the advanced offset; setWifiConfig sends
                            // the bare header once the offset reaches the block's end.
                            offSet = offSet + num;
                            setWifiConfig(bConfig, offSet);
                        }
                        break;
                    case "1017"://配置获取
                        getConfigData(data);
                        break;
                    case "1009":
                        // Requires byte 2 non-zero and more than 34 bytes, since
                        // updateNetworkingStatus reads up to byte 34, or 39 on longer frames.
                        if (data[2] != 0 && data.length > 34) {
                            updateNetworkingStatus(data);
                        } else {
                            mhandler.postDelayed(wifiStateText.setText("连接状态获取失败"), 20L);
                        }
                        break;
                    case "1016":
                        // 进入固件升级模式
                        if (isUpdata) {
                            isUpdata = false;
                            joinFirmwareUpdata();
                            break;
                        }
                        // Later 1016 replies: byte 24 = 1 starts the transfer, byte 24 = 3 shows
                        // the restart prompt, and byte 22 = 0 is reported as a failure.
                        if (data[22] == 3 && data[24] == 1) {
                            Log.d(TAG, "进入升级模式成功，开始固件升级");
                            sendFirmwareStart();
                        }
                        if (data[22] == 3 && data[24] == 3) {
                            Log.d(TAG, "退出升级模式成功");
                            mhandler.postDelayed(Updata, 0L);
                        }
                        if (data[22] == 0) {
                            Log.d(TAG, "进入升级模式失败");
                            Toast.makeText(HomeActivity.this, "固件升级失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "1060":
                        // 固件更新开始
                        if (data[22] == 0 && data[23] != 0) {
                            Toast.makeText(HomeActivity.this, "固件更新开始操作失败", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "固件更新开始操作失败");
                        }
                        if (data[23] == 0) {
                            Log.d(TAG, "进入版本更新状态,开始发送更新数据");
                            //更新状态，开始更新数据
                            sendFirmwareData(firmwareData, 0);
                        }
                        break;
                    case "1061"://发送固件信息操作
                        // A rejected chunk shows the error code and leaves update mode; an
                        // accepted one sends the next chunk from FirmwareDataOffset, ending with
                        // 1062 when nothing remains.
                        if (data[22] == 0 && data[23] != 0) {
                            Toast.makeText(HomeActivity.this, "固件升级失败,错误码：" + data[23], Toast.LENGTH_LONG).show();
                            Log.d(TAG, "发送固件操作失败");
                            sendFirmwareEnd();
                        }
                        if (data[23] == 0) {
                            Log.d(TAG, "发送固件信息中");
                            //更新状态，开始更新数据
                            sendFirmwareData(firmwareData, FirmwareDataOffset);
                        }
                        break;
                    case "1062":
                        //固件发送完毕指令操作
                        if (data[22] == 0 && data[23] != 0) {
                            Toast.makeText(HomeActivity.this, "固件更新完成发送失败", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "固件更新完成发送失败");
                        }
                        if (data[23] == 0) {
                            Log.d(TAG, "发固件更新完成");
                            mhandler.postDelayed(ToastText.setText("固件更新完成"), 200L);
                            sendFirmwareEnd();
                        }
                        break;
                    case "1063":
                        // 暂停固件更新
                        if (data[22] == 0 && data[23] != 0) {
                            Toast.makeText(HomeActivity.this, "暂停固件更新失败", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "暂停固件更新失败");
                        }
                        // An accepted pause also leaves update mode.
                        if (data[23] == 0) {
                            Log.d(TAG, "暂停固件更新完成");
                            sendFirmwareEnd();
                        }


                        break;
                }
            }

        };


    }

    /**
     * On connection the binder is stored, the callback installed and the first 1017 request sent,
     * starting the config, device info and polling chain.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            if (serviceCallback != null)
                classicsBlueToothBind.setServiceCallback(serviceCallback);

            byte[] headGetConfig = {(byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                    (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                    (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x05, (byte) 0x00, (byte) 0x11, (byte) 0x22,
                    (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                    (byte) 0x10, (byte) 0x17, (byte) 0x02, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00};
            classicsBlueToothBind.sendData(headGetConfig, "请求网络配置");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the null checks in onResume and onDestroy skip the binder.
            classicsBlueToothBind = null;
        }
    };

    public void bindService() {
        Intent serviceIntent = new Intent(this, ClassicsBlueToothService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
    }

    SmartPrint mSmartPrint = null;

    /**
     * False while a configuration read is assembling pieces, true once a complete block has
     * arrived.
     */
    boolean isConfigOne = true;

    /**
     * Request code for the location settings screen; its result re-runs openGPSSettings.
     */
    private int GPS_REQUEST_CODE = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 140: result code 40 carries the firmware path under "path", and polling is
        // stopped first so no 1009 requests are sent during the update; result code 10 does
        // nothing.
        if (requestCode == 140) {
            if (resultCode == 10) {
            } else if (resultCode == 40) {
                String firmwarePath = data.getExtras().getString("path");
                mhandler.removeCallbacks(WifiState);
                firmwareUpdate(firmwarePath);
            }
        } else if (requestCode == 130) {
            // Request 130: the config screen's edited block replaces bConfig. A screen left before
            // its own read was complete returns no block, or only part of one, and bConfig stays.
            byte[] block = data == null ? null : data.getByteArrayExtra("bConfig");
            if (block != null && block.length == bConfig.length) {
                bConfig = block;
            }
        } else if (requestCode == GPS_REQUEST_CODE) {
            openGPSSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-installs this activity's callback whenever it returns to the foreground, so replies
        // are routed here again.
        if (classicsBlueToothBind != null)
            classicsBlueToothBind.setServiceCallback(serviceCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while hidden and restarts only on the next 100C reply.
        mhandler.removeCallbacks(WifiState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is cancelled before unbinding; the null check covers a service that never
        // connected.
        if (classicsBlueToothBind != null)
            classicsBlueToothBind.cancleConnecion();
        unbindService(conn);
    }

    /**
     * Whole configuration block as read from the device: check byte at 5, SSID at 44–75, password
     * at 77–140, device type at 248; edited in place and written back by setWifiConfig.
     */
    public byte[] bConfig;
    /**
     * Set when a firmware file is loaded so the next 1016 reply triggers joinFirmwareUpdata.
     */
    boolean isUpdata;

    int tapCount = 0;

    /**
     * Counts calls; the mode flips on a call that finds the count at 2, i.e. the third call within
     * 2 s of the first, because each call schedules a reset to 0 after 2 s on the main thread.
     * Further calls before the reset only raise the count.
     */
    public void setDeviceMode(View view) {
        if (deviceMode == 1) {
            if (tapCount == 2) {
                deviceMode = 0;
                mhandler.postDelayed(ToastText.setText("当前处于用户模式"), 20L);
            }
        } else {
            if (tapCount == 2) {
                deviceMode = 1;
                mhandler.postDelayed(ToastText.setText("当前处于开发者模式"), 20L);
            }
        }

        tapCount++;
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tapCount = 0;

            }
        }, 2000);
    }

    /**
     * True only when the GPS provider itself is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * With GPS on, shows the Wi-Fi list; otherwise a non-cancelable dialog offers the location
     * settings, opened with GPS_REQUEST_CODE so that returning from them runs this check again.
     */
    private void openGPSSettings() {
        if (checkGPSIsOpen()) {
            chooseWF();
        } else {
            //没有打开则弹出对话框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notifyTitle)
                    .setMessage(R.string.gpsNotifyMsg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }
            }).setCancelable(false).show();
        }
    }
}
