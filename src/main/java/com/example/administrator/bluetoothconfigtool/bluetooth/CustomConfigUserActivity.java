/*
 * Lets the user edit a list of name/content configuration pairs and save them to, or load them
 * from, a Bluetooth device through a bound service. Binding the service installs the reply
 * callback and starts a load at once. Every exchange first sends a 1064 packet, and the reply
 * decides whether a save or a load follows, based on operationState. From then on each 1065 (read)
 * or 1066 (write) reply triggers the next packet, so a transfer is a strict chain of one request
 * and one reply. The read*, write* and WRITE_STATE fields carry progress between replies, and
 * listConfig is shown through customConfigAdapter.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Adapter.CustomConfigAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.CustomConfigDao;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.OnItemClickListener;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ServiceCallback;
import com.example.administrator.bluetoothconfigtool.bluetooth.Service.ClassicsBlueToothService;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.Dialog;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义配置页面(用户)
 */
public class CustomConfigUserActivity extends BaseActivity {

    private static final String TAG = "自定义配置页面(用户)";
    /**
     * butterKnife注解
     */
    @BindView(R.id.btn_add_config)
    Button btnAddConfig;
    @BindView(R.id.btn_config_initialization)
    Button btnConfigInitialization;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.lv_config)
    ListView lvConfig;
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.ll_save)
    LinearLayout llSave;

    Dialog dialog = new Dialog();
    /**
     * Base device address for user data, 2048, added to every offset in read and write packets.
     * The 2-byte length prefix sits at this address and the JSON bytes start two bytes after it.
     */
    int modeOffset = 0x800; // 用户数据偏移量
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity. updateUI therefore refreshes the list through this handler even when a change
     * happens inside a service callback.
     */
    Handler mHandler = new Handler();
    /**
     * Shared by the save and read buttons, so a single 1000 ms window covers both. A read tapped
     * 500 ms after a save is ignored.
     */
    private long lastClickTime = 0; // 记录点击事件

    private RelativeLayout m_llParent; //父页面

    /**
     * Read only when a 1064 reply arrives; set by the two buttons and by onServiceConnected just
     * before each OpeningChannel call.
     */
    private int operationState; //操作状态   1 保存 2 读取

    /**
     * 服务相关
     */
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;
    private ServiceCallback serviceCallback;

    /**
     * listConfig is changed in place everywhere, so this refresh is all the adapter needs to show
     * the new contents.
     */
    Runnable updateUI = new Runnable() {  //刷新数据
        @Override
        public void run() {
            customConfigAdapter.notifyDataSetChanged();
        }
    };
    /**
     * list
     */
    List<CustomConfigDao> listConfig;

    /**
     * The order matters: ButterKnife.bind fills lvConfig before initAdapter uses it, and
     * initAdapter creates customConfigAdapter before initView adds its item listener.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_config_user);
        ButterKnife.bind(this);
        m_llParent = findViewById(R.id.rl_json);

        MainActivity.addActivity(this);
        // 全屏展示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        initAdapter();
        initData();
        initView();
    }

    /**
     * The adapter keeps this same list instance, so later code clears, adds and removes entries
     * rather than replacing the list, which would leave the adapter showing the old one.
     */
    public void initAdapter() {
        listConfig = new ArrayList<>();
        customConfigAdapter = new CustomConfigAdapter(this, R.layout.item_config_data, listConfig);
        lvConfig.setAdapter(customConfigAdapter);
    }

    /**
     * CallBack runs first so serviceCallback is already set when onServiceConnected passes it to
     * the binder. Otherwise the null check there would skip it and no replies would arrive.
     */
    public void initData() {
        CallBack();
        bindService();
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in bindService, using the same conn.
        unbindService(conn);
    }

    public void initView() {
        btnAddConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends an empty pair; the user fills in the name through the tap popup.
                listConfig.add(new CustomConfigDao("", ""));
                mHandler.postDelayed(updateUI,0);
            }
        });

        btnConfigInitialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces the whole list with these seven preset names, each with empty content.
                String[] configNames = new String[]{"机型", "机号", "仿真指令", "DPI", "打印类型", "纸张宽度", "纸张长度"};

                listConfig.clear();
                for (int i = 0; i < configNames.length; i++) {
                    listConfig.add(new CustomConfigDao(configNames[i], ""));
                    mHandler.postDelayed(updateUI, 0);
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listConfig.clear();
                // Clears every entry locally; nothing reaches the device until the user saves.
                mHandler.postDelayed(updateUI, 20);
            }
        });

        customConfigAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row opens the rename popup for that row's index.
                updateConfigName(position);
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();

                // Debounce: a tap is acted on only if more than 1000 ms passed since the last
                // accepted tap on save or read.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    operationState = 1;       //保存
                    // Only opens the channel; the actual write starts when the 1064 reply comes
                    // back with operationState still 1.
                    OpeningChannel();
                }
            }
        });

        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();

                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    operationState = 2;       // 读取
                    OpeningChannel();
                }
            }
        });

        lvConfig.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The menu listener is attached to the long-pressed row view. Returning false
                // leaves the long click unconsumed.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                        menu.add(0, 0, 0, "删除该项");

                        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // position is the index captured at the long press, so the menu
                                // removes the entry that was at that index then.
                                listConfig.remove(position);      // position 当前项
                                mHandler.postDelayed(updateUI, 20);
                                return false;

                            }
                        });
                    }
                });

                return false;
            }
        });
    }

    private View popupWindowConfgig = null;
    private EditText etConfigName = null;
    private Button popupClose = null;
    private Button popupYes = null;
    private PopupWindow m_pwConfigSelect = null;

    /**
     * The popup view and window are built on the first call and reused afterwards. The button
     * listeners are set again on every call so they capture the current position.
     */
    public void updateConfigName(final int position) {

        if (popupWindowConfgig == null) {
            popupWindowConfgig = LayoutInflater.from(this).inflate(R.layout.popup_config_name, null);
            etConfigName = popupWindowConfgig.findViewById(R.id.et_config_name);
            popupClose = popupWindowConfgig.findViewById(R.id.btn_close);
            popupYes = popupWindowConfgig.findViewById(R.id.btn_yes);
        }
        if (m_pwConfigSelect == null) {
            m_pwConfigSelect = new PopupWindow(popupWindowConfgig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        popupYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String configName = etConfigName.getText().toString();
                // Changes only the name; the entry's content is left as it was.
                listConfig.get(position).setConfigName(configName);
                mHandler.postDelayed(updateUI, 0);
                // Clears the field so the reused popup opens empty next time.
                etConfigName.setText("");
                m_pwConfigSelect.dismiss();
            }
        });
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwConfigSelect.dismiss();
            }
        });

        // Focusable so the EditText inside the popup can take keyboard input.
        m_pwConfigSelect.setFocusable(true);
        m_pwConfigSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }


    /*服务回调实现函数*/
    private void CallBack() {
        // Every reply from the device comes back through this callback, and the 1064/1065/1066
        // cases chain the read and write transfers.
        serviceCallback = new ServiceCallback() {
            @Override
            public void onConnectSuccess(BluetoothDevice bluetoothDevice) {
                Log.d(TAG, "连接成功");
            }

            @Override
            public void onConnectFail(String error) {
                Log.d(TAG, "连接失败");
                Toast.makeText(CustomConfigUserActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectClose() {
                Log.d(TAG, "连接关闭");
            }

            @Override
            public void onSendMessage(byte[] bytes) {
                // After each packet is sent the binder is asked to read, so every request produces
                // exactly one onResultMessage call.
                classicsBlueToothBind.readData();
            }

            @Override
            public void onResultMessage(byte[] result) {
                // Bytes 20 and 21 echo the command code placed at the same positions in the
                // outgoing packet. For example, bytes 0x10 and 0x64 become "1064".
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(result, 20, 2));     //指令类型
                switch (instructions) {
                    case "1064":
                        // A failure is byte 22 zero with byte 23 nonzero; success is recognised by
                        // byte 23 being zero.
                        if (result[22] == 0 && result[23] != 0) {
                            LogData.mylog("读/写用户数据通道开启失败");
                            Toast.makeText(CustomConfigUserActivity.this, "数据通道开启失败", Toast.LENGTH_LONG).show();
                            if(dialog != null) {
                                dialog.dismissProgressDialog();
                            }
                        } else if (result[23] == 0) {
                            if (operationState == 1) {  // 保存
                                dialog.showProgressDialog(CustomConfigUserActivity.this, "保存数据中...");
                                // Resets write progress so writeCustomData first checks the length
                                // prefix, then sends chunks from offset 0.
                                writeOne = true;
                                writeDataOffset = 0;
                                writeData = saveData();
                                writeCustomData(writeData, 0);
                            } else if (operationState == 2) {      //读取
                                dialog.showProgressDialog(CustomConfigUserActivity.this,"加载数据中...");
                                // Resets read progress; the first readCustomData call asks only
                                // for the 2-byte length.
                                readData = new byte[0];
                                readOne = true;
                                readDataOffset = 0;
                                readCustomData();
                            }
                        }
                        break;
                    case "1065":
                        if (result[22] == 0 && result[23] != 0) {
                            LogData.mylog("读用户数据失败");
                            Toast.makeText(CustomConfigUserActivity.this, "读取配置失败", Toast.LENGTH_LONG).show();
                            if(dialog != null) {
                                dialog.dismissProgressDialog();
                            }
                        } else if (result[22] != 0) {

                            if (readOne) {
                                // The first 1065 reply carries the stored length little-endian in
                                // bytes 24 and 25. For example, 0x2C and 0x01 give 44 + 256 = 300.
                                readDataLenth = (result[24] & 0xFF) + ((result[25] & 0xFF) * 256);
                                readOne = false;
                                readCustomData();
                            } else {
                                // Later replies carry data from byte 24 to the end, and these
                                // bytes are appended in request order.
                                readData = DataUtil.byteMerger(readData, DataUtil.subByte(result, 24, result.length - 24));
                                readCustomData();
                            }
                        }
                        break;
                    case "1066":
                        if (result[22] == 0 && result[23] != 0) {
                            LogData.mylog("写用户数据失败");
                            Toast.makeText(CustomConfigUserActivity.this, "保存配置失败", Toast.LENGTH_LONG).show();
                            if(dialog != null) {
                                dialog.dismissProgressDialog();
                            }
                        } else if (result[23] == 0) {     //操作成功
                            LogData.mylog("写用户数据操作成功");
                            // WRITE_STATE was set by the writeCustomData call whose packet this
                            // reply acknowledges: 1 means more chunks remain, 2 means the end
                            // packet was accepted, and 3 means the offset had run past the data.
                            switch (WRITE_STATE) {
                                case 1:
                                    // writeDataOffset was already advanced when the previous chunk
                                    // was built, so this sends the next chunk.
                                    writeCustomData(writeData, writeDataOffset);
                                    break;
                                case 2:
                                    Toast.makeText(CustomConfigUserActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                                    if(dialog != null) {
                                        dialog.dismissProgressDialog();
                                    }
                                    break;
                                case 3:
                                    Toast.makeText(CustomConfigUserActivity.this, "数据校验出错，保存失败", Toast.LENGTH_LONG).show();
                                    if(dialog != null) {
                                        dialog.dismissProgressDialog();
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                        break;
                    default:
                        Log.d(TAG, "返回值有误 ");
                        break;
                }
            }
        };
    }

    /*绑定服务*/
    public void bindService() {
        Intent serviceIntent = new Intent(this, ClassicsBlueToothService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
    }

    /***
     * 绑定服务后获取Binder引用
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            if (serviceCallback != null) classicsBlueToothBind.setServiceCallback(serviceCallback);  //服务回调
            // A load is triggered as soon as the binder is available, so the page opens showing
            // what the device holds.
            operationState = 2;
            OpeningChannel();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Any OpeningChannel or transfer call after this point would use a null binder.
            classicsBlueToothBind = null;
        }
    };

    /**
     * 开启用户配置通道 1064
     * 开启成功后再依据 operationState 读取或保存配置。
     */
    public void OpeningChannel() {
        // A fixed 24-byte packet carrying command 0x10 0x64 at bytes 20 and 21 with no payload.
        // Bytes 8 to 11 hold 4, which matches the rule the other packets compute: total length
        // minus 20.
        byte[] headGetConfig = new byte[]{
                (byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte)0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte)0x10, (byte) 0x64, (byte)0x00, (byte)0x00
        };
        classicsBlueToothBind.sendData(headGetConfig, TAG);
    }

    /*=====================读配置======================*/

    /**
     * 读取用户数据 1065
     * 先读取 2 字节的数据长度，再分包读取用户数据（偏移量和长度），
     * 读取完成后解析显示。
     */
    int readDataLenth;  //数据长度
    /**
     * Counts data bytes already requested, not yet received; it is advanced when each request is
     * built.
     */
    int readDataOffset = 0;
    byte[] readData;
    boolean readOne = true;

    /**
     * The first call (readOne) requests 2 bytes at modeOffset, which hold the length prefix. Each
     * later call requests the next chunk of at most 251 bytes, or calls showData once all
     * requested bytes have arrived.
     */
    public void readCustomData() {

        byte[] headGetConfig = new byte[]{
                (byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte)0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte)0x10, (byte) 0x65, (byte)0x04, (byte) 0x02,
                (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte)0x00
        };
        if(readOne) {
            // The read template already holds 0x02 at byte 26 and payload length 4 at byte 22, so
            // only the address and checksum are filled in here.
            headGetConfig[24] = DataUtil.intByte2(modeOffset)[0]; // offset
            headGetConfig[25] = DataUtil.intByte2(modeOffset)[1]; // offset
            int num = 0;
            byte[] byData = DataUtil.subByte(headGetConfig, 24, headGetConfig.length - 24);
            for (byte by : byData) {
                // The checksum is the sum of bytes 24 to the end, kept within 0 to 255. Java bytes
                // are signed, so masking after each add keeps the result right: with bytes 0xF0,
                // 0x20, 0x02, 0x00 the sum goes -16, then 240, 272, 16, 18, giving 0x12.
                num += by;
                num = num & 0xFF;
            }
            headGetConfig[23] = (byte) num;

            classicsBlueToothBind.sendData(headGetConfig, TAG);
        } else {
            // A stored length of 0 means nothing was saved. Lengths above 2048 are rejected, the
            // same limit writeCustomData applies before saving.
            if(readDataLenth == 0) {
                Toast.makeText(this, "该设备无数据",Toast.LENGTH_SHORT).show();
                if(dialog != null) {
                    dialog.dismissProgressDialog();
                }
            } else if(readDataLenth > 2048 ){
                Toast.makeText(this, "该设备数据有误",Toast.LENGTH_SHORT).show();
                if(dialog != null) {
                    dialog.dismissProgressDialog();
                }
            } else {
                if (readDataLenth > readDataOffset)  //分包往主板读数据
                {
                    // Example for a length of 600: three requests for 251, 251 and 98 bytes at
                    // addresses 0x802, 0x8FD and 0x9F8. The +2 skips the length prefix.
                    int len = 251;
                    if (readDataLenth - readDataOffset > 251)
                        len = 251;
                    else
                        len = readDataLenth - readDataOffset;

                    headGetConfig[24] = DataUtil.intByte2(readDataOffset + 2 + modeOffset)[0]; // offset
                    headGetConfig[25] = DataUtil.intByte2(readDataOffset + 2 + modeOffset)[1]; // offset
                    headGetConfig[26] = (byte) len;
                    readDataOffset += len;

                    // The packet stays 28 bytes here, so these lines rewrite the template's own
                    // values: 8 in bytes 8 to 11 and 4 in byte 22.
                    int mLenth = headGetConfig.length - 20;
                    headGetConfig[8] = (byte) (mLenth & 0xFF);  //小端字节序
                    headGetConfig[9] = (byte) ((mLenth >> 8) & 0xFF);
                    headGetConfig[10] = (byte) ((mLenth >> 16) & 0xFF);
                    headGetConfig[11] = (byte) ((mLenth >> 24) & 0xFF);
                    headGetConfig[22] = (byte) (headGetConfig.length - 24);  //数据长度
                    int num = 0;  //计算校验
                    byte[] byData = DataUtil.subByte(headGetConfig, 24, headGetConfig.length - 24);
                    for (byte by : byData) {
                        num += by;
                        num = num & 0xFF;
                    }
                    headGetConfig[23] = (byte) num;
                    classicsBlueToothBind.sendData(headGetConfig, TAG);
                } else if (readDataOffset == readDataLenth) {   //读取完成
                    showData(readData);
                }
            }
        }


    }

    /*=====================写配置==========================*/

    /**
     * 写用户数据 1066
     * 分包往主板写数据（偏移量和长度），
     * 全部写完后发送长度为0的结束包。
     */
    int WRITE_STATE;    //1をデータ分包 2が保存成功 3が保存失敗
    /**
     * Index into writeData, which includes the 2-byte length prefix, of the next byte to send.
     */
    int writeDataOffset = 0;
    byte[] writeData;
    boolean writeOne = true;

    /**
     * Writes the saveData output in chunks of up to 251 bytes. Each chunk is sent only after the
     * previous one is acknowledged in the 1066 case.
     */
    public void writeCustomData(byte[] dataStorage, int offset) {

        byte[] headGetConfig = new byte[]{
                (byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x05, (byte)0x00, (byte) 0x11, (byte) 0x22,
                (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                (byte)0x10, (byte) 0x66, (byte)0x04, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte)0x00
        };

        if (writeOne) {
            // Reads the little-endian length prefix that saveData put in front of the JSON bytes.
            int dataLenth = (dataStorage[0] & 0xFF) + ((dataStorage[1] & 0xFF) * 256);
            if(dataLenth > 2048) {
                //大于2K不处理，保存失败
                Toast.makeText(this,"配置长度大于2K, 不予处理",Toast.LENGTH_SHORT).show();
                if(dialog != null) {
                    dialog.dismissProgressDialog();
                }
            } else {
                writeOne = false;
                writeDataOffset = 0;
                // Recursing with writeOne false sends the first chunk right away, starting from
                // offset 0.
                writeCustomData(dataStorage, writeDataOffset);
            }
        } else {
            // Offsets count from the start of dataStorage, prefix included, so the prefix is
            // stored at modeOffset. That is where readCustomData reads the length from.
            int len = dataStorage.length - offset;
            if (len == 0) {
                // Nothing remains, so a fixed end packet is sent. Its acknowledgement shows the
                // success message.
                WRITE_STATE = 2;
                headGetConfig = new byte[]{
                        (byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                        (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                        (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x05, (byte)0x00, (byte) 0x11, (byte) 0x22,
                        (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                        (byte)0x10, (byte) 0x66, (byte)0x04, (byte) 0xfc,
                        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte)0xff
                };
            } else if (len < 0) {
                // Offset past the end of the data: an empty write packet is sent, and its
                // acknowledgement reports the save as failed.
                WRITE_STATE = 3;
                LogData.mylog("写入自定义数据出错。" + len + "    " + offset);
                headGetConfig = new byte[]{
                        (byte) 0x40, (byte) 0x41, (byte) 0x2f, (byte) 0x3f,
                        (byte) 0x03, (byte) 0x15, (byte) 0x15, (byte) 0x03,
                        (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x05, (byte)0x00, (byte) 0x11, (byte) 0x22,
                        (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66,
                        (byte)0x10, (byte) 0x66, (byte)0x04, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte)0x00
                };
            } else {
                WRITE_STATE = 1;
                // With 251 data bytes, byte 22 becomes 4 + 251 = 255, the most one byte holds. For
                // a 300-byte payload: 251 bytes at 0x800, then 49 at 0x8FB, then the end packet.
                if (len > 251) {
                    headGetConfig = DataUtil.byteMerger(headGetConfig, DataUtil.subByte(dataStorage, offset, 251));
                    headGetConfig[26] = (byte) 0xfb;
                    writeDataOffset += 251;
                } else {
                    headGetConfig = DataUtil.byteMerger(headGetConfig, DataUtil.subByte(dataStorage, offset, len));
                    headGetConfig[26] = (byte) len;    //实际长度
                    writeDataOffset += len;
                }
                headGetConfig[24] = DataUtil.intByte2(modeOffset + offset)[0]; // offset
                headGetConfig[25] = DataUtil.intByte2(modeOffset + offset)[1]; // offset
                // For a 251-byte chunk the packet is 279 bytes, so bytes 8 to 11 hold 259, which
                // is 0x03, 0x01, 0x00, 0x00.
                int mLenth = headGetConfig.length - 20;
                headGetConfig[8] = (byte) (mLenth & 0xFF);  //小端字节序
                headGetConfig[9] = (byte) ((mLenth >> 8) & 0xFF);
                headGetConfig[10] = (byte) ((mLenth >> 16) & 0xFF);
                headGetConfig[11] = (byte) ((mLenth >> 24) & 0xFF);

                headGetConfig[22] = (byte) (headGetConfig.length - 24);  //数据长度
                int num = 0;  //计算校验
                // Same running checksum as the read path, but here it also covers the appended
                // chunk bytes.
                byte[] byData = DataUtil.subByte(headGetConfig, 24, headGetConfig.length - 24);
                for (byte by : byData) {
                    num += by;
                    num = num & 0xFF;
                }
                headGetConfig[23] = (byte) num;
            }
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        }
    }

    /*==========保存数据===============*/
    JSONObject object = new JSONObject();

    CustomConfigAdapter customConfigAdapter;

    /**
     * Builds {"data":[{"name":…,"content":…},…]} from listConfig, encodes it as UTF-8 and puts the
     * intByte2 length prefix in front. If JSON building fails, bytes stays empty and only the
     * prefix for 0 is returned.
     */
    public byte[] saveData() {

        byte[] bytes = new byte[0];
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < listConfig.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("name", listConfig.get(i).getConfigName());
                item.put("content", listConfig.get(i).getConfigContent());
                array.put(item);
            }
            object.put("data", array);
            String json = object.toString();
            try {
                bytes = json.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DataUtil.byteMerger(DataUtil.intByte2(bytes.length), bytes);
    }

    public void showData(final byte[] data) {

        try {
            // Pauses the calling thread for 200 ms before parsing.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = null;
            try {
                // data holds only the JSON bytes; the length prefix was consumed by the first 1065
                // reply and never appended.
                jsonObject = new JSONObject(new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            listConfig.clear();
            // A missing "data" key, or a missing name or content in an entry, throws
            // JSONException. That is caught below and reported as bad data.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                listConfig.add(new CustomConfigDao(j.getString("name"), j.getString("content")));
            }
            mHandler.postDelayed(updateUI,20);
            // The dialog and toast calls go through runOnUiThread so they work whatever thread
            // delivered the reply.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(dialog != null) {
                        dialog.dismissProgressDialog();
                    }
                    Toast.makeText(CustomConfigUserActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    if(dialog != null) {
                        dialog.dismissProgressDialog();
                    }
                    Toast.makeText(CustomConfigUserActivity.this, "数据有误，请重新配置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
