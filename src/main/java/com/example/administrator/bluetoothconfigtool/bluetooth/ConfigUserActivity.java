/*
 * Loads a device configuration block over a bound classic Bluetooth service, shows it in editable
 * form fields, and writes the edited block back in chunks. On creation the activity builds its
 * ServiceCallback, then binds the service. When the binder arrives it registers the callback and
 * sends a read request. Replies tagged "1017" are gathered by getConfigData into bConfig, asking
 * for more at the current length until the announced total is reached, and then setView fills the
 * form. Saving goes through proxyCfgOK, which packs the fields into bConfig, stores a checksum and
 * starts setConfigData at offset 0. Each "1018" acknowledgement moves offSet forward and sends the
 * next chunk, until a final status reply either opens the restart popup or reports failure.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.app.Service;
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
 * bConfig, headGetConfig, configLength, isConfigOne and offSet are shared by the read path, the
 * save path and the service callback, and all of them are changed in place.
 */
public class ConfigUserActivity extends BaseActivity {
    /*----------绑定我们的控件-----------*/
    //前缀
    @BindView(R.id.ll_user_name)
    LinearLayout llUserName;
    //第一个选择框
    @BindView(R.id.tv_dhcp_selector_agent)
    TextView tvDhcpSelectorAgent;
    //32+64+21+21
    @BindView(R.id.et_ssid)
    EditText etSsid;
    @BindView(R.id.et_ssid_password)
    EditText etSsidPassword;
    @BindView(R.id.et_serviceUrl)
    EditText etServiceUrl;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    //DHCP可用
    @BindView(R.id.tv_ip)
    TextView tvIp;
    @BindView(R.id.et_wifi_ip)
    EditText etWifiIp;
    @BindView(R.id.tv_mask)
    TextView tvMask;
    @BindView(R.id.et_mask)
    EditText etMask;
    @BindView(R.id.et_gateway)
    EditText etGateway;
    @BindView(R.id.tv_gateway)
    TextView tvGateway;
    @BindView(R.id.tv_mainDns)
    TextView tvMainDns;
    @BindView(R.id.et_mainDns)
    EditText etMainDns;
    @BindView(R.id.tv_reserveDns)
    TextView tvReserveDns;
    @BindView(R.id.et_reserveDns)
    EditText etReserveDns;
    /*-----------端口和服务器IP-----------*/
    @BindView(R.id.et_udpPort)
    EditText etUdpPort;
    @BindView(R.id.et_controlPort)
    EditText etControlPort;
    @BindView(R.id.et_dataPort)
    EditText etDataPort;
    @BindView(R.id.et_serviceIP)
    EditText etServiceIP;
    //————————————————————————————————————————————————
    @BindView(R.id.tv_serverUrl)
    TextView tvServerUrl;

    /*------------左边图标-----------*/
    @BindView(R.id.tv_icon_ip)
    TextView tvIconIp;
    @BindView(R.id.tv_icon_mask)
    TextView tvIconMask;
    @BindView(R.id.tv_icon_et_gateway)
    TextView tvIconEtGateway;
    //————————————————————————————————————————————————
    @BindView(R.id.tv_icon_serverUrl)
    TextView tvIconServerUrl;
    @BindView(R.id.tv_icon_mainDns)
    TextView tvIconMainDns;
    @BindView(R.id.tv_icon_reserveDns)
    TextView tvIconReserveDns;
    /*--------获取信道个数-------------*/
    @BindView(R.id.ms_channel)
    MySpinner msChannel;
    /**
     * Labels for the channel spinner. setView uses bConfig[247] as the selected index into this
     * list, so a stored 0 shows "1" and a stored 10 shows "11".
     */
    String chanel[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};

    /*--------按钮绑定---------------*/
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.ll_save)
    LinearLayout llSave;

    /**
     * Becomes true only when onServiceConnected runs. The read button refuses to send a request
     * until then.
     */
    public boolean isConnect = false;

    /*------判断你点击的是否是dhcp或者是dns----------*/
    Boolean isDHCP;
    /**
     * Both are boxed values that stay null until setView decodes bit 0 (DHCP) and bit 1 (DNS) of
     * bConfig[249]. The click toggles that flip them are attached only there.
     */
    Boolean isDNS;

    /*---------------点击下面和输入框后面的效果--------------*/
    Drawable img_normal = null;
    /**
     * Both drawables are loaded and given bounds in initView before any field can take focus.
     */
    Drawable img_select = null;
    @BindView(R.id.tv_dns_selector_agent)
    TextView tvDnsSelectorAgent;
    @BindView(R.id.tv_agent)
    TextView tvAgent;
    @BindView(R.id.tv_service_dns)
    TextView tvServiceDns;

    /*-------声明对话框-------*/
    Dialog dialog = new Dialog();
    /*----------读取命令返回的配置数据---*/
    public byte bConfig[];

    /*-------处理多线程-----*/
    public Handler mhandler = new Handler();
    /*---------自定义header---------*/
    byte headGetConfig[] = new byte[]{64, 65, 47, 63, 3, 21, 21, 3, 6, 0, 0, 0, (byte) 0x05, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x17, 0x02, 0, 0, 0};

    /**
     * Posted by getConfigData once a complete block has arrived. It fills the form and then closes
     * the progress dialog that was opened in onCreate or by the read button.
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
     * False while a multi-chunk read is waiting for more data. The read button uses it to refuse a
     * second request.
     */
    boolean isConfigOne = true;
    /**
     * Expected total size of the block being read, announced in its first chunk. A value of 0
     * means the next "1017" reply is treated as a first chunk.
     */
    int configLength = 0;
    /**
     * Write position for the save path. proxyCfgOK resets it to 0, and each chunk acknowledgement
     * adds the reported count to it.
     */
    int offSet = 0;
    /*------控制边框 当得到焦点的时候 我们应该选择对应图标-------*/
    View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Swaps the trailing icon to the larger selected drawable while the field has focus
            // and back to the normal one when focus leaves.
            if (hasFocus) {
                ((EditText) v).setCompoundDrawables(null, null, img_select, null);
            } else {
                ((EditText) v).setCompoundDrawables(null, null, img_normal, null);
            }
        }
    };
    /**
     * Used both as the log tag and as the second argument to every sendData call in this class.
     */
    private final static String TAG = "配置页面";
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;

    /*-----绑定服务---*/
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            // The callback must be registered before the read request goes out, or the service
            // would have nowhere to deliver the reply.
            if (serviceCallback != null) {
                classicsBlueToothBind.setServiceCallback(serviceCallback);
            }
            // Reading starts automatically on every connection, so the form fills without the user
            // pressing the read button.
            isConnect = true;
            //读取配置命令
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null binder makes onRestart call initData again, which binds the service anew and
            // triggers a fresh read.
            classicsBlueToothBind = null;
        }
    };

    /*-----绑定我们的布局（父布局）---*/
    private RelativeLayout m_llParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_user);
        // Must follow setContentView so that the @BindView fields resolve against the inflated
        // layout before initView uses them.
        ButterKnife.bind(this);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //加入集合
        MainActivity.addActivity(this);
        // Stays visible until the first complete block has been decoded by the setView runnable.
        dialog.showProgressDialog(this, "加载中...");
        //绑定我们的布局（父布局）
        m_llParent = findViewById(R.id.rl_config_user);
        // bindService returns at once and onServiceConnected runs later on the main thread, so the
        // views and listeners set up in initView are ready before any reply arrives.
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initData() {
        // The callback has to exist before binding, because onServiceConnected registers it only
        // when it is non-null.
        CallBack();
        bindSevice();
    }

    public void initView() {
        //设置图标何时隐藏
        img_normal = getResources().getDrawable(R.mipmap.icon_write_normalx);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would not appear. The normal icon is 34 px and the selected one is 50 px.
        img_normal.setBounds(0, 0, 34, 34);

        img_select = getResources().getDrawable(R.mipmap.icon_write_selectedx);
        img_select.setBounds(0, 0, 50, 50);

        //绑定焦点监听
        List<EditText> editTexts = new ArrayList<>(Arrays.asList(
                etWifiIp,
                etMask,
                etGateway,
                etSsid,
                etSsidPassword,
                etServiceUrl,
                etMainDns,
                etReserveDns,
                etServiceIP,
                etControlPort,
                etDataPort,
                etUdpPort
        ));
        // etUserName is not in this list, so it never shows the focus icon.
        for (EditText e : editTexts) {
            e.setOnFocusChangeListener(listener);
        }

        //读取点击事件
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the binder arrives there is no service to send to, so the user is asked
                // to wait.
                if (!isConnect) {
                    Toast.makeText(ConfigUserActivity.this, "正在读取蓝牙信息，请稍后再试", Toast.LENGTH_LONG).show();
                } else {
                    // A read is still waiting for later chunks. Starting another read would mix
                    // the two blocks together in bConfig.
                    if (!isConfigOne) {
                        Toast.makeText(ConfigUserActivity.this, "正在读取配置信息，请勿重复点击", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.showProgressDialog(ConfigUserActivity.this, "加载数据中...");
                        // Empties the buffer and rebuilds the request frame. This discards the
                        // header bytes that earlier continuation reads or saves overwrote, so the
                        // request starts again from offset 0.
                        bConfig = new byte[0];
                        /*---------自定义header---------*/
                        headGetConfig = new byte[]{64, 65, 47, 63, 3, 21, 21, 3, 6, 0, 0, 0, (byte) 0x05, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x17, 0x02, 0, 0, 0};
                        //读取配置命令
                        classicsBlueToothBind.sendData(headGetConfig, TAG);
                    }
                }
            }
        });
        //保存点击事件
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation, packing and sending all happen in proxyCfgOK. Nothing is sent if any
                // field is rejected.
                proxyCfgOK();
            }
        });
    }


    //保存数据
    public void getConfigData(byte[] bytes) {
        // Each frame carries its body length in byte 22 and the body from byte 24 onward. Only the
        // first chunk, recognised by configLength being 0, also needs bytes 26–27, which hold the
        // announced size.
        if (bytes == null || bytes.length < 24 || (configLength == 0 && bytes.length < 28)) {
            Log.d(TAG, "配置数据长度有误");
            return;
        }
        // The body length fits in a single byte, so one chunk carries at most 255 body bytes.
        int MessageLength = DataUtil.byteInt(new byte[]{bytes[22]});//消息体
        if (MessageLength < 0 || bytes.length < 24 + MessageLength) {
            Log.d(TAG, "配置数据长度有误");
            return;
        }
        // Only the body is kept. Headers are dropped, so bConfig[0] is the first body byte of the
        // first chunk.
        byte[] bMessage = DataUtil.subByte(bytes, 24, MessageLength);
        // configLength is 0 only for the first chunk of a read, so that chunk replaces bConfig
        // instead of being appended to it.
        if (configLength == 0) {
            //赋值
            isConfigOne = false;
            bConfig = bMessage;
            // Bytes 26–27 of the frame are body bytes 2–3, the same values that proxyCfgOK later
            // reads back from bConfig[2..3] as the checksum length. The total adds 8 because that
            // loop starts at index 8. For example, a value of 292 gives a total of 300.
            configLength = DataUtil.Byteint2(new byte[]{bytes[26], bytes[27]}) + 8;
        } else {
            // Later chunks are appended in arrival order. Each chunk is requested at the current
            // length, so arrival order matches the offsets.
            bConfig = DataUtil.byteMerger(bConfig, bMessage);
        }

        //如果拿到的配置长度等于总长度时
        if (bConfig.length == configLength) {
            // The read is complete. Resetting configLength lets the next read start fresh, and
            // setView is posted 100 ms later through mhandler.
            isConfigOne = true;
            configLength = 0;
            Arrays.toString(bConfig);
            //给个延时
            mhandler.postDelayed(setView, 100);
        } else if (bConfig.length < configLength) {
            // Asks for the rest by sending the received length as the offset. With a total of 300
            // and 200 bytes held, offset 200 goes into bytes 24–25 and their byte sum into byte
            // 23.
            byte[] byteInt = DataUtil.intByte2(bConfig.length);
            headGetConfig[23] = (byte) (byteInt[0] + byteInt[1]);
            headGetConfig[24] = byteInt[0];
            headGetConfig[25] = byteInt[1];
            // The header was changed in place, so any later continuation request builds on these
            // same bytes.
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            Log.d(TAG, "???拿到的配置长度大于消息体内的配置长度 ");
        }
    }

    /*-------返回键-------*/
    public void onBack(View v) {
        // Returns result code 15 with the current bConfig, including any edits packed by
        // proxyCfgOK even if the save was not confirmed.
        setResult(15,
                new Intent().putExtra("bConfig", bConfig));
        finish();
    }

    /*-----直接返回状态栏-----*/
    @Override
    public void onBackPressed() {
        // The system back action returns the same result as onBack.
        setResult(15, new Intent().putExtra("bConfig", bConfig));
        super.onBackPressed();
    }

    /**
     * 保存我们的数据到设备
     */
    public void setConfigData(byte[] bConfig, int offSet) {
        // Sends one chunk of at most 253 bytes starting at offSet. Example for a 300-byte block:
        // offset 0 sends 253 bytes. After the device acknowledges 253, offset 253 sends the last
        // 47. Offset 300 then leaves nothing, and the end-of-data frame goes out.
        int SurplusData = bConfig.length - offSet; //剩余的数据
        if (offSet < 0 || SurplusData < 0) {
            Log.d(TAG, "偏移量超出配置长度");
            return;
        }
        // Zero remaining bytes means every chunk has been acknowledged, so only the closing frame
        // is sent.
        if (SurplusData == 0) {
            /*------结束数据块--------*/
            byte headGetConfig[] = new byte[]{64, 65, 47, 63, 3, 21, 21, 3, 6, 0, 0, 0, (byte) 0x05, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x18, 0x02, (byte) 0xfe, (byte) 0xff, (byte) 0xff};
            // The closing frame is a local array, so the shared headGetConfig keeps the fields
            // written for the last chunk.
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            // Bytes 24–25 get the offset before the frame is merged, because the checksum below is
            // summed over bytes 24 onward and so includes them.
            byte[] setBConfig = null;
            /*--------预处理数据块------*/
            if (SurplusData > 253) {
                //如果剩余长度大于253，每次只发253个字节
                setBConfig = DataUtil.subByte(bConfig, offSet, 0xff - 2);
                headGetConfig[24] = DataUtil.intByte2(offSet)[0];
                headGetConfig[25] = DataUtil.intByte2(offSet)[1];
            } else {
                setBConfig = DataUtil.subByte(bConfig, offSet, SurplusData);
                headGetConfig[24] = DataUtil.intByte2(offSet)[0];
                headGetConfig[25] = DataUtil.intByte2(offSet)[1];
            }

            // This merged copy is used only to measure the length and compute the checksum. It is
            // built before bytes 8–11 and 21–23 are filled in.
            byte sendByte[] = DataUtil.byteMerger(headGetConfig, setBConfig);
            // 校验----------------
            int mLenth = sendByte.length - 20; //消息体的长度

            // The checksum is the sum of every byte from index 24 to the end, which covers the two
            // offset bytes and the chunk. Only its low 8 bits are stored.
            int num = 0;

            byte[] validationData = DataUtil.subByte(sendByte, 24, sendByte.length - 24);
            for (byte b : validationData) {
                num += b & 0xff;
            }

            // Stores the total frame length minus 20, low byte first. A 253-byte chunk gives 26 +
            // 253 − 20 = 259, written as 0x03, 0x01, 0, 0.
            headGetConfig[8] = (byte) (mLenth & 0xFF);
            headGetConfig[9] = (byte) (mLenth >> 8 & 0xFF);
            headGetConfig[10] = (byte) (mLenth >> 16 & 0xFF);
            headGetConfig[11] = (byte) (mLenth >> 24 & 0xFF);

            /*-----------------------*/
            headGetConfig[21] = 0x18;
            // The chunk length plus the two offset bytes. This is 255 for a full 253-byte chunk.
            headGetConfig[22] = (byte) (setBConfig.length + 2);
            headGetConfig[23] = (byte) (num);
            // The header is merged again because bytes 8–11 and 21–23 changed after sendByte was
            // built.
            classicsBlueToothBind.sendData(DataUtil.byteMerger(headGetConfig, setBConfig), TAG);
        }
    }

    /**
     * 将我们的数据绑定到我们的界面
     */
    public void setView() {
        // The highest index read below is 249, so a shorter or absent block is only logged and the
        // form is left as it was.
        if (bConfig == null || bConfig.length < 250) {
            Log.d(TAG, "配置数据长度有误");
            return;
        }
        // Each address is four bytes shown as a dotted quad. & 0xff turns signed bytes into 0–255,
        // so a stored -64 displays as 192.
        etWifiIp.setText((bConfig[8] & 0xff) + "." + (bConfig[9] & 0xff) + "." +
                (bConfig[10] & 0xff) + "." + (bConfig[11] & 0xff));
        etMask.setText((bConfig[12] & 0xff) + "." + (bConfig[13] & 0xff) + "." +
                (bConfig[14] & 0xff) + "." + (bConfig[15] & 0xff));
        etGateway.setText((bConfig[16] & 0xff) + "." + (bConfig[17] & 0xff) + "." +
                (bConfig[18] & 0xff) + "." + (bConfig[19] & 0xff));
        // Ports are stored high byte first. Bytes 0x1F and 0x90 give 31 × 256 + 144 = 8080, the
        // same order proxyCfgOK writes.
        etUdpPort.setText(((bConfig[36] & 0xff) << 8) + (bConfig[37] & 0xff) + "");
        etControlPort.setText(((bConfig[38] & 0xff) << 8) + (bConfig[39] & 0xff) + "");
        etDataPort.setText(((bConfig[40] & 0xff) << 8) + (bConfig[41] & 0xff) + "");
        etServiceIP.setText((bConfig[20] & 0xff) + "." + (bConfig[21] & 0xff) + "." +
                (bConfig[22] & 0xff) + "." + (bConfig[23] & 0xff));
        etMainDns.setText((bConfig[28] & 0xff) + "." + (bConfig[29] & 0xff) + "." +
                (bConfig[30] & 0xff) + "." + (bConfig[31] & 0xff));
        etReserveDns.setText((bConfig[32] & 0xff) + "." + (bConfig[33] & 0xff) + "." +
                (bConfig[34] & 0xff) + "." + (bConfig[35] & 0xff));

        // Fixed-size text slots are decoded with the platform charset. trim removes the zero
        // padding because String.trim strips characters up to U+0020, which includes NUL.
        String newString = new String(bConfig,
                44,
                32).trim();
        etSsid.setText(newString);

        newString = new String(bConfig,
                77,
                64).trim();

        etSsidPassword.setText(newString);

        newString = new String(bConfig,
                142,
                21).trim();

        etUserName.setText(newString);

        newString = new String(bConfig,
                180,
                21).trim();
        etServiceUrl.setText(newString);

        /*
        * 这个是我们的信道个数
        * 默认选择字符数组的位置
        * */
        int indexTemp = bConfig[247] & 0xff;

        // The stored byte is passed as the spinner index, and the listener writes the chosen
        // position straight back into bConfig[247].
        msChannel.setData(Arrays.asList(chanel), indexTemp);
        msChannel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only bConfig is changed. The device sees the new channel after the next save.
                bConfig[247] = (byte) position;
            }
        });

        /*判断是否是DHCP*/
        //是否DHCP
        isDHCP = (bConfig[249] & 1) == 1;
        // setUI also rewrites bit 0 of bConfig[249] to the value just decoded, so the byte is
        // unchanged here. Toggling later flips the bit.
        tvDhcpSelectorAgent.setSelected(isDHCP);
        setUI(1, isDHCP);
        tvDhcpSelectorAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDHCP = !isDHCP;
                tvDhcpSelectorAgent.setSelected(isDHCP);
                setUI(1, isDHCP);
            }
        });


        //是否DNS
        isDNS = ((bConfig[249] >> 1) & 1) == 1;
        // Same pattern for bit 1. Calling this again after a new read adds a fresh listener in
        // place of the old one.
        tvDnsSelectorAgent.setSelected(isDNS);
        setUI(2, isDNS);
        tvDnsSelectorAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDNS = !isDNS;
                tvDnsSelectorAgent.setSelected(isDNS);
                setUI(2, isDNS);
            }
        });
    }

    /**
     * Type 1 is DHCP and type 2 is DNS. Any other type does nothing. The senses are opposite:
     * turning DHCP on disables the static address fields, while turning DNS on enables the URL and
     * DNS fields.
     */
    public void setUI(int type, Boolean state) {
        /*设置dhcp*/
        if (type == 1) {
            /*用途，当选择dhcp的时候，得改变对应的子布局*/
            if (state) {
                //false
                tvIconIp.setSelected(false);
                tvIconMask.setSelected(false);
                tvIconEtGateway.setSelected(false);
                tvIp.setTextColor(Color.parseColor("#999999"));
                tvMask.setTextColor(Color.parseColor("#999999"));
                tvGateway.setTextColor(Color.parseColor("#999999"));
                // Disabled fields are still read and validated by proxyCfgOK, so they must hold
                // valid addresses for a save to succeed.
                etWifiIp.setEnabled(false);
                etMask.setEnabled(false);
                // Clears bit 0 and then sets it, leaving bit 1 alone. For example, 0x02 with DHCP
                // on becomes 0x03.
                etGateway.setEnabled(false);
                /*更新字节数组*/
                bConfig[249] = (byte) ((bConfig[249] & 0xfe) | 1);
            } else {
                //true
                tvIconIp.setSelected(true);
                tvIconMask.setSelected(true);
                tvIconEtGateway.setSelected(true);
                tvIp.setTextColor(Color.parseColor("#333333"));
                tvMask.setTextColor(Color.parseColor("#333333"));
                tvGateway.setTextColor(Color.parseColor("#333333"));
                etWifiIp.setEnabled(true);
                etMask.setEnabled(true);
                etGateway.setEnabled(true);
                /*更新字节数组*/
                bConfig[249] = (byte) ((bConfig[249] & 0xfe) | 0);
            }
        } else if (type == 2) {
            // Bit 1 is updated with mask 0xfd, so bit 0 (DHCP) is kept. For example, 0x01 with DNS
            // on becomes 0x03.
            if (state) {
                //true 可用
                tvIconServerUrl.setSelected(true);
                tvIconMainDns.setSelected(true);
                tvIconReserveDns.setSelected(true);
                tvServerUrl.setTextColor(Color.parseColor("#333333"));
                tvMainDns.setTextColor(Color.parseColor("#333333"));
                tvReserveDns.setTextColor(Color.parseColor("#333333"));
                // These enabled fields are exactly the ones proxyCfgOK requires for the URL and
                // both DNS entries.
                etServiceUrl.setEnabled(true);
                etMainDns.setEnabled(true);
                etReserveDns.setEnabled(true);
                /*更新字节数组*/
                bConfig[249] = (byte) ((bConfig[249] & 0xfd) | 2);
            } else {
                //false 不可用
                tvIconServerUrl.setSelected(false);
                tvIconMainDns.setSelected(false);
                tvIconReserveDns.setSelected(false);
                tvServerUrl.setTextColor(Color.parseColor("#999999"));
                tvMainDns.setTextColor(Color.parseColor("#999999"));
                tvReserveDns.setTextColor(Color.parseColor("#999999"));
                etServiceUrl.setEnabled(false);
                etMainDns.setEnabled(false);
                etReserveDns.setEnabled(false);
                /*更新字节数组*/
                bConfig[249] = (byte) ((bConfig[249] & 0xfd) | 0);
            }
        }
    }

    /**
     * ServiceCallBack
     */
    private ServiceCallback serviceCallback;

    /**
     * Builds the callback that routes service events. It must run before bindSevice, because the
     * connection handler registers whatever this has assigned.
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
                Toast.makeText(ConfigUserActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectClose() {
                Log.d(TAG, "连接关闭");
            }

            @Override
            public void onSendMessage(byte[] data) {
                // Bytes 20–21 hold the command code. The restart frame built in wifiRestart has 16
                // and 17 (0x10, 0x11) there, so a sent restart closes the popup instead of waiting
                // for a reply.
                if ((DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2))).equals("1011")) {
                    m_pwWifiSelect.dismiss();
                    Toast.makeText(ConfigUserActivity.this, "重启成功，即将返回蓝牙连接页", Toast.LENGTH_LONG).show();
                } else {
                    // For every other command the reply is fetched explicitly, and it then arrives
                    // in onResultMessage.
                    classicsBlueToothBind.readData();
                }
            }

            @Override
            public void onResultMessage(byte[] data) {
                // Anything shorter than 22 bytes cannot hold the command code at 20–21.
                if (data == null || data.length < 22) {
                    Log.d(TAG, "返回值有误 ");
                    return;
                }
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data, 20, 2));
                switch (instructions) {
                    // Reply to a read request (byte 21 = 0x17), whether a first chunk or a
                    // continuation.
                    case "1017":
                        getConfigData(data);
                        break;
                    // Reply to the write command (byte 21 = 0x18). Byte 22 tells a final status
                    // reply (0) from a chunk acknowledgement (2). Any other value is ignored.
                    case "1018":
                        if (data.length < 24) {
                            Log.d(TAG, "返回值有误 ");
                            break;
                        }
                        if (data[22] == 0) {
                            // A status byte of 0 means the device accepted the block, so the user
                            // is offered a restart. Any other value shows a failure toast.
                            if ((data[23] & 0xff) == 0) {
                                wifiRestart();
                            } else {
                                Toast.makeText(ConfigUserActivity.this, "配置失败", Toast.LENGTH_LONG).show();
                            }
                            // The progress dialog opened by proxyCfgOK is closed on both the
                            // success and failure paths.
                            if (dialog != null) {
                                dialog.dismissProgressDialog();
                            }
                        } else if (data[22] == 2 && data.length >= 26) {
                            int num = (((data[24] & 0xff) * 256) + data[25]) & 0xff;
                            // The acknowledged count moves the write position forward, so the next
                            // setConfigData call sends what follows. For example, an
                            // acknowledgement of 253 at offset 0 continues from 253.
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

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. The result arrives
     * asynchronously through conn.
     */
    public void bindSevice() {
        //开启服务
        Intent serviceIntent = new Intent(this, ClassicsBlueToothService.class);
        bindService(serviceIntent, conn, Service.BIND_AUTO_CREATE);
    }

    /******************
     * 销毁服务
     *************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made by bindSevice, so the service can stop once nothing else is
        // bound to it.
        unbindService(conn);
    }

    /*--------当重进我们的当前的时候判断服务是否为空---------*/
    @Override
    protected void onRestart() {
        // Runs only when the binder was lost. Rebinding also rebuilds the callback and, on
        // connection, sends a fresh read request.
        if (classicsBlueToothBind == null) {
            initData();
        }
        super.onRestart();
    }
    //EDITTEXT 获取我们的字符串

    /**
     * 获取对应的值，判断IP等输入框有误查出
     */
    public void proxyCfgOK() {
        // Fields are checked in a fixed order and copied into bConfig as each one passes. The
        // first rejection returns, but earlier fields stay written. Any runtime exception, such as
        // a NumberFormatException from a non-numeric port, is shown as a toast.
        try {
            String wIP = etWifiIp.getText().toString().trim();//获取控件的值
            String wYanma = etMask.getText().toString().trim();
            String wGate = etGateway.getText().toString().trim();
            String wuport = etUdpPort.getText().toString().trim();
            String wcport = etControlPort.getText().toString().trim();
            String wdport = etDataPort.getText().toString().trim();
            String wserIp = etServiceIP.getText().toString().trim();
            String wmaindns = etMainDns.getText().toString().trim();
            String wbeiyongdns = etReserveDns.getText().toString().trim();
            String wSsid = etSsid.getText().toString().trim();
            String wWfPas = etSsidPassword.getText().toString().trim();
            String wserUrl = etServiceUrl.getText().toString().trim();

            byte iptemp[];
            byte Bei_iptemp[];

            if (wIP.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置IP", Toast.LENGTH_LONG).show();
                return;
            } else {
                // As used here, element 0 of the result is a validity flag (0 means rejected) and
                // elements 1–4 are the four address bytes.
                iptemp = DataUtil.checkIpForm(wIP);
                if (iptemp[0] == 0) {
                    Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置一个正确的IP", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //设立IP
                    bConfig[8] = iptemp[1];
                    bConfig[9] = iptemp[2];
                    bConfig[10] = iptemp[3];
                    bConfig[11] = iptemp[4];
                }
            }

            /*2.--------------------------*/
            if (wYanma.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置掩码", Toast.LENGTH_LONG).show();
                return;
            } else {
                iptemp = DataUtil.checkIpForm(wYanma);
                if (iptemp[0] == 0) {
                    Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置一个正确的掩码", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //设立掩码
                    bConfig[12] = iptemp[1];
                    bConfig[13] = iptemp[2];
                    bConfig[14] = iptemp[3];
                    bConfig[15] = iptemp[4];
                }
            }

            /*---------------------3.---------------------*/
            if (wGate.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置网关", Toast.LENGTH_LONG).show();
                return;
            } else {
                iptemp = DataUtil.checkIpForm(wGate);
                if (iptemp[0] == 0) {
                    Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置一个正确的网关", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //设立网关
                    bConfig[16] = iptemp[1];
                    bConfig[17] = iptemp[2];
                    bConfig[18] = iptemp[3];
                    bConfig[19] = iptemp[4];
                }
            }

            /*------------------4.------------------------*/
            if (wuport.equals("") || wcport.equals("") || wdport.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请为wifi盒子设置广播、控制、数据端口", Toast.LENGTH_LONG).show();
                return;
            } else {
                // parseInt throws on empty or non-numeric text. Empty text is already caught
                // above, and anything else reaches the catch block.
                int iUport = Integer.parseInt(wuport);
                int iCport = Integer.parseInt(wcport);
                int iDport = Integer.parseInt(wdport);
                if (iUport > 65535 || iCport > 65535 || iDport > 65535) {
                    Toast.makeText(ConfigUserActivity.this, "广播、控制、数据端口的范围0~65535", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Written high byte first, matching the decoding in setView.
                    bConfig[36] = (byte) ((iUport >> 8) & 0xFF);
                    bConfig[37] = (byte) (iUport & 0xFF);
                    bConfig[38] = (byte) ((iCport >> 8) & 0xFF);
                    bConfig[39] = (byte) (iCport & 0xFF);
                    bConfig[40] = (byte) ((iDport >> 8) & 0xFF);
                    bConfig[41] = (byte) (iDport & 0xFF);
                }
            }

            /*-----------5.--------------------------------*/
            if (wserIp.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请输入服务器IP", Toast.LENGTH_LONG).show();
                return;
            } else {
                iptemp = DataUtil.checkIpForm(wserIp);
                if (iptemp[0] == 0) {
                    Toast.makeText(ConfigUserActivity.this, "请输入正确的服务器IP", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //设立IP
                    bConfig[20] = iptemp[1];
                    bConfig[21] = iptemp[2];
                    bConfig[22] = iptemp[3];
                    bConfig[23] = iptemp[4];
                }
            }

            /*---------------6.----------------------------*/
            if (wmaindns.equals("") || wbeiyongdns.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请输入主DNS和备用DNS", Toast.LENGTH_LONG).show();
                return;
            } else {
                iptemp = DataUtil.checkIpForm(wmaindns);
                Bei_iptemp = DataUtil.checkIpForm(wbeiyongdns);
                // The non-short-circuit | still checks both results. Either address being invalid
                // rejects the pair.
                if (iptemp[0] == 0 | Bei_iptemp[0] == 0) {
                    Toast.makeText(ConfigUserActivity.this, "请输入正确的主DNS和备用DNS", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    //设立IP
                    bConfig[28] = iptemp[1];
                    bConfig[29] = iptemp[2];
                    bConfig[30] = iptemp[3];
                    bConfig[31] = iptemp[4];

                    bConfig[32] = Bei_iptemp[1];
                    bConfig[33] = Bei_iptemp[2];
                    bConfig[34] = Bei_iptemp[3];
                    bConfig[35] = Bei_iptemp[4];

                }
            }

            /*———————————————————————7.———————————————————————————*/
            if (wSsid.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请输入预连接的wifi名", Toast.LENGTH_LONG).show();
                return;
            } else {
                // The limit counts encoded bytes, not characters. With UTF-8, eleven three-byte
                // characters take 33 bytes and are rejected.
                byte b_sid[] = wSsid.getBytes();

                if (b_sid.length > 32) {
                    Toast.makeText(ConfigUserActivity.this, "wifi名长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The slot is zeroed before copying, so a shorter new name leaves zero padding
                    // instead of the tail of the old name.
                    Arrays.fill(bConfig, 44, 76, (byte) 0);
                    System.arraycopy(b_sid, 0, bConfig, 44, b_sid.length);
                }
            }

            /*—————————————————8.—————————————————*/
            if (!wWfPas.equals("") && wWfPas.getBytes().length > wWfPas.length()) {
                Toast.makeText(ConfigUserActivity.this, "WIFI密码不可为中文", Toast.LENGTH_LONG).show();
                return;
            } else if (!wWfPas.equals("") && wWfPas.getBytes().length < 8) {
                Toast.makeText(ConfigUserActivity.this, "WIFI密码至少8位", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Reaching this point means the password is either empty, which zeroes the slot,
                // or all single-byte characters and at least 8 bytes long.
                byte b_pas[] = wWfPas.getBytes();
                if (b_pas.length > 64) {
                    Toast.makeText(ConfigUserActivity.this, "wifi密码长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Arrays.fill(bConfig, 77, 77 + 64, (byte) 0);
                    System.arraycopy(b_pas, 0, bConfig, 77, b_pas.length);
                }
            }

            /*9.——————————————————————————*/
            if (wserUrl.equals("")) {
                Toast.makeText(ConfigUserActivity.this, "请输入服务器URL", Toast.LENGTH_LONG).show();
                return;
            } else {
                // The URL slot is 21 bytes at offset 180. The user name slot is 21 bytes at 142
                // and may be empty.
                byte b_server[] = wserUrl.getBytes();
                if (b_server.length > 21) {
                    Toast.makeText(ConfigUserActivity.this, "服务器URL长度超过最大限制，请重新输入...", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Arrays.fill(bConfig, 180, 180 + 21, (byte) 0);
                    System.arraycopy(b_server, 0, bConfig, 180, b_server.length);

                    // Unlike the other fields, the user name is not trimmed before it is encoded.
                    b_server = etUserName.getText().toString().getBytes();
                    if (b_server.length > 21) {
                        Toast.makeText(ConfigUserActivity.this, "用户名字符长度不能大于21位", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Arrays.fill(bConfig, 142, 142 + 21, (byte) 0);
                        System.arraycopy(b_server, 0, bConfig, 142, b_server.length);
                    }
                }
            }

            /*--------------结束了-------------*/
            int i, index;
            int crc;

            // CRC-8 with polynomial 0x31 and initial value 0, taken over bConfig[8 .. 8 + nLength
            // − 1]. Header bytes 0–7, including the stored result in byte 5, are outside that
            // range.
            crc = 0;
            index = 8;
            // These are the same two bytes the read path used to compute configLength. For a block
            // read as 300 bytes, nLength is 292 and the loop covers indices 8 through 299.
            int nLength = ((bConfig[2] & 0xff) * 256 + (bConfig[3] & 0xff));
            for (i = 0; i < nLength; i++) {
                // The int holds bits above the low 8 as the loop shifts, but only the low 8 bits
                // affect the 0x80 test and the stored byte.
                crc ^= bConfig[index++];
                for (int j = 0; j < 8; j++) {
                    if ((crc & 0x80) != 0) {
                        crc = (crc << 1) ^ 0x31;
                    } else {
                        crc <<= 1;
                    }
                }
            }
            // The checksum is stored after every field is packed, so it covers the final contents.
            bConfig[5] = (byte) (crc);
            // Resets the write position, which then advances only through device acknowledgements
            // in onResultMessage.
            offSet = 0;
            // 写入命令
            dialog.showProgressDialog(this, "保存中...");
            // Sends the first chunk. Later chunks are sent one at a time as each "1018"
            // acknowledgement arrives.
            setConfigData(bConfig, 0);

        } catch (Exception e) {
            // The exception text is shown to the user and nothing is sent.
            Toast.makeText(ConfigUserActivity.this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //-----------------------弹窗信息的获得---------------------------
    private View popupWindowWifi = null;
    /**
     * The popup views are created once, on the first restart prompt, and then reused.
     */
    private TextView text1 = null;
    private TextView text2 = null;
    private Button popupContinue = null;
    private Button popupFinish = null;
    private PopupWindow m_pwWifiSelect = null;

    /**
     * Shown after the device reports a successful save. The restart button sends the restart
     * frame, and the popup is then closed from onSendMessage.
     */
    private void wifiRestart() {
        if (popupWindowWifi == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            popupWindowWifi = layoutInflater.inflate(R.layout.popup_window_restrict_printing, null);
            text1 = popupWindowWifi.findViewById(R.id.tv_text1);
            text2 = popupWindowWifi.findViewById(R.id.tv_text2);
            popupContinue = popupWindowWifi.findViewById(R.id.tvFinish);
            popupFinish = popupWindowWifi.findViewById(R.id.tvRestart);
        }

        if (m_pwWifiSelect == null) {
            // The popup covers the whole window in both
            // directions.
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The texts and listeners are set on every call, so a reused popup always shows the same
        // prompt.
        text1.setText("配置成功，是否重启WIFI");
        text2.setText("是否确定？");
        popupContinue.setText("取消");
        popupFinish.setText("立即重启");
        //取消
        popupContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwWifiSelect.dismiss();
            }
        });

        //重启
        popupFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bytes 20–21 (16, 17) are the command code that onSendMessage checks for to close
                // this popup.
                byte restartByte[] = new byte[]{64, 65, 47, 63, 3, 21, 21, 3, 4, 0, 0, 0, 5, 0, 17, 34, 51, 68, 85, 102, 16, 17, 0, 0};
                classicsBlueToothBind.sendData(restartByte, "重启指令");
            }
        });
        // Focusable, so the popup takes touch input and the back key while it is open.
        m_pwWifiSelect.setFocusable(true);
        // Centred over the activity's root layout that was looked up in onCreate.
        m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }
}
