/*
 * Edits a printer configuration made of seven fixed fields plus a free list of name/content rows,
 * and moves it to and from a device over UDP. The spinners and text boxes fill seven JSONObject
 * fields, and the list view shows listConfig through CustomConfigAdapter. saveData joins both into
 * one JSON document with a two-byte length in front. writeSaveDataThread opens a data channel,
 * sends the bytes in chunks and closes with an end packet. readSaveDataThread opens the channel,
 * reads the length and then the body in chunks, and showData splits the result back into the
 * fields and the list, reaching the UI only through mHandler or runOnUiThread posts.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Adapter.CustomConfigAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.CustomConfigDao;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.OnItemClickListener;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.TextRunnable;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.DataUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.LogData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI thread and the two network threads share state: listConfig, the seven field objects, rIp
 * and rPort are read by the threads, and every view change from a thread is posted back through
 * mHandler.
 */
public class WifiCustomDeveloperActivity extends BaseActivity {

    private static final String TAG = "自定义配置页面（开发）";
    @BindView(R.id.tv_custom_title)
    TextView tvCustomTitle;
    @BindView(R.id.ms_model)
    MySpinner msModel;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.ms_dpi)
    MySpinner msDpi;
    @BindView(R.id.et_print_width)
    EditText etPrintWidth;
    @BindView(R.id.et_print_height)
    EditText etPrintHeight;
    @BindView(R.id.btn_add_config)
    Button btnAddConfig;
    @BindView(R.id.ms_simulation_instruction)
    MySpinner msSimulationInstruction;
    @BindView(R.id.ms_print_type)
    MySpinner msPrintType;
    @BindView(R.id.lv_config)
    ListView lvConfig;
    @BindView(R.id.ll_save)
    LinearLayout llSave;
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.btn_config_initialization)
    Button btnConfigInitialization;
    @BindView(R.id.btn_close)
    Button btnClose;

    /**
     * Free rows shown in the list view. saveData writes them after the seven fixed entries, and
     * showData refills the list from entry 7 onward.
     */
    List<CustomConfigDao> listConfig;
    CustomConfigAdapter customConfigAdapter;

    /**
     * Display lists for the spinners. For simulation, DPI and print type the saved value is the
     * spinner position, not the text, so reordering an array changes what an already saved config
     * selects.
     */
    String[] strModel = {"DL-210", "DL-630", "DL-635", "DS-1920", "DP-230L", "DL-200S", "DS-2600(II)", "DM-212", "DT-330", "DS-1100II", "WL-110(EI)", "WL-110S(EI)"};
    String[] strPrintType = {"标签", "连续"};
    String[] strDPI = {"144", "180", "203", "300"};
    String[] strSimulation = {"ZPI", "EPL", "ESC/P"};
    /**
     * One object per fixed field, each with a name and a content key. saveData writes them as
     * model, number, simulation, DPI, print type, width, height, and updateConUI reads them back
     * by index 0 to 6 in that order.
     */
    JSONObject objectModel = new JSONObject();
    JSONObject objectNum = new JSONObject();
    JSONObject objectSimulation = new JSONObject();
    JSONObject objectDPI = new JSONObject();
    JSONObject objectPrintType = new JSONObject();
    JSONObject objectPrintWidth = new JSONObject();
    JSONObject objectPrintHeight = new JSONObject();
    /**
     * Device address and port from the launching Intent, set in initData and read by both network
     * threads when they build packets.
     */
    String rIp;
    int rPort;

    /**
     * Created during field initialization on the UI thread, so runnables posted to it from the
     * worker threads run on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Time of the last accepted save or read tap. The two buttons share it, so a tap on either
     * within 1000 ms of an accepted tap on either is dropped.
     */
    private long lastClickTime = 0L;
    /**
     * Anchor view for the rename popup, looked up after the layout is set.
     */
    private RelativeLayout m_llParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_config_developer);
        // Binding must come right after setContentView, because every annotated view field is null
        // until then.
        ButterKnife.bind(this);
        m_llParent = findViewById(R.id.rl_json);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // initAdapter must run before initView, because the listeners registered there use
        // customConfigAdapter and listConfig.
        initAdapter();
        initData();
        initView();
        // initData has already set rIp and rPort by this point, so the device's stored config
        // starts loading as soon as the screen opens.
        new readSaveDataThread().start();
    }

    /**
     * The adapter keeps this same list instance. Every later change is made to listConfig in place
     * and then shown by posting updateUI; assigning a new list here would detach it from the view.
     */
    public void initAdapter() {
        listConfig = new ArrayList<>();
        customConfigAdapter = new CustomConfigAdapter(this, R.layout.item_config_data, listConfig);
        lvConfig.setAdapter(customConfigAdapter);
    }

    public void initData() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and the port falls back to 20000
        // when wPort is missing.
        rIp = intent.getStringExtra("wIp");
        rPort = intent.getIntExtra("wPort", 20000);
        try {
            // Every content starts as an empty string. It changes only when a spinner listener
            // fires or, for number, width and height, when saveData reads the text boxes.
            objectModel.put("name", "机型");
            objectModel.put("content", "");

            objectNum.put("name", "机号");
            objectNum.put("content", "");

            objectSimulation.put("name", "仿真指令");
            objectSimulation.put("content", "");

            objectDPI.put("name", "DPI");
            objectDPI.put("content", "");

            objectPrintType.put("name", "打印类型");
            objectPrintType.put("content", "");

            objectPrintWidth.put("name", "打印宽度");
            objectPrintWidth.put("content", "");

            objectPrintHeight.put("name", "打印长度");
            objectPrintHeight.put("content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onBack(View v) {
        finish();
    }

    public void initView() {
        //选中第0个
        msModel.setData(Arrays.asList(strModel), 0);
        //监听选中事件
        msModel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    // Positions 0 to 9 are stored as codes 1 to 10, and the last two as 101 and
                    // 102. For example, position 3 stores 4 and position 11 stores 102.
                    // updateConUI reverses this mapping when a config is read.
                    if (position < 10) {
                        objectModel.put("content", position + 1);
                    } else if (position == 10) {
                        objectModel.put("content", 101);
                    } else if (position == 11) {
                        objectModel.put("content", 102);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        msSimulationInstruction.setData(Arrays.asList(strSimulation), 0);
        msSimulationInstruction.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    // Stored as the raw spinner index, so position 2 saves 2, and updateConUI uses
                    // the number directly as an index again.
                    objectSimulation.put("content", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        msDpi.setData(Arrays.asList(strDPI), 0);
        msDpi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    // Same as simulation: the DPI index is saved, not the DPI text, so position 3
                    // saves 3.
                    objectDPI.put("content", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        msPrintType.setData(Arrays.asList(strPrintType), 0);
        msPrintType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    objectPrintType.put("content", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Button and list listeners are registered only after the spinners have their data.
        setOnCreateContextMenuListener();
    }

    public void setOnCreateContextMenuListener() {
        btnAddConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds an unnamed, empty row. The user names it by tapping it, which opens
                // updateConfigName for that position.
                listConfig.add(new CustomConfigDao("", ""));
                // A delay of 0 still defers the refresh to a later message on the UI thread's
                // queue, after this click handler returns.
                mHandler.postDelayed(updateUI, 0);
            }
        });
        btnConfigInitialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces all free rows with these seven names and empty contents. The seven
                // fixed fields above the list are not changed.
                String[] configNames = {"机型", "机号", "仿真指令", "DPI", "打印类型", "纸张宽度", "纸张长度"};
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
                // Removes every free row. The fixed-field objects and views keep their values.
                listConfig.clear();
                mHandler.postDelayed(updateUI, 20);
            }
        });

        customConfigAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the rename popup for the row that was tapped.
                updateConfigName(position);
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted one are ignored. For example, a tap at
                // t=1500 after an accepted tap at t=1000 does nothing, while one at t=2100 starts
                // the save.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // 保存修改
                    new writeSaveDataThread().start();
                }
            }
        });
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // 读取模式
                    new readSaveDataThread().start();
                }
            }
        });
        lvConfig.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The context menu is attached to the pressed row with this position captured.
                // Returning false leaves the long press unconsumed.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        menu.add(0, 0, 0, "删除该项");
                        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Removes the row at the position captured at long-press time,
                                // then refreshes the list 20 ms later.
                                listConfig.remove(position);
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

    /**
     * The popup views are inflated on first use and then reused for every rename.
     */
    private View popupWindowConfig = null;
    private EditText etConfigName = null;
    private Button popupClose = null;
    private Button popupYes = null;
    private PopupWindow m_pwConfigSelect = null;

    /**
     * Shows a full-screen popup to rename the row at position. Both button listeners are set again
     * on every call, so Yes always writes to the row that was just tapped, not to one from an
     * earlier call.
     */
    public void updateConfigName(int position) {
        if (popupWindowConfig == null) {
            popupWindowConfig = LayoutInflater.from(this).inflate(R.layout.popup_config_name, null);
            etConfigName = popupWindowConfig.findViewById(R.id.et_config_name);
            popupClose = popupWindowConfig.findViewById(R.id.btn_close);
            popupYes = popupWindowConfig.findViewById(R.id.btn_yes);
        }
        if (m_pwConfigSelect == null) {
            // A width and height of MATCH_PARENT make the popup cover the whole screen.
            m_pwConfigSelect = new PopupWindow(popupWindowConfig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String configName = etConfigName.getText().toString();

                // Only the name changes; the row's content stays as it was.
                listConfig.get(position).setConfigName(configName);
                mHandler.postDelayed(updateUI, 0);
                // Clears the box so the next rename starts empty, because the same EditText is
                // reused.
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
        // A focusable popup lets its EditText take keyboard input and take focus away from the
        // screen behind it.
        m_pwConfigSelect.setFocusable(true);
        m_pwConfigSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Refreshes the list view from listConfig. Every change to the list posts this runnable, so
     * the refresh always runs on the UI thread.
     */
    Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            customConfigAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reused by every saveData call. The data key is overwritten each time, so it holds only the
     * latest array.
     */
    JSONObject object = new JSONObject();

    /**
     * Builds the bytes to store. The result is a JSON object whose data array holds the seven
     * fixed fields and then every free row, encoded as UTF-8 with a two-byte length in front.
     * writeSaveDataThread reads that length as low byte plus high byte times 256, so a 300-byte
     * body must read back as 0x2C + 0x01 * 256. If building the JSON fails, the body stays empty
     * and only the length prefix is returned.
     */
    public byte[] saveData() {
        byte[] bytes = new byte[0];
        try {
            JSONArray array = new JSONArray();
            // Number, width and height are read from the text boxes at save time. The spinner
            // fields already hold their codes from the listeners.
            objectNum.put("content", etNum.getText().toString());
            objectPrintWidth.put("content", etPrintWidth.getText().toString());
            objectPrintHeight.put("content", etPrintHeight.getText().toString());
            array.put(objectModel);
            array.put(objectNum);
            array.put(objectSimulation);
            array.put(objectDPI);
            array.put(objectPrintType);
            array.put(objectPrintWidth);
            array.put(objectPrintHeight);

            // Free rows follow the seven fixed entries. showData relies on this split at index 7
            // when it reads the config back.
            for (int i = 0; i < listConfig.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("name", listConfig.get(i).getConfigName());
                itemObject.put("content", listConfig.get(i).getConfigContent());
                array.put(itemObject);
            }
            // Serialized as an object with a single data key holding the array; showData expects
            // this shape when it parses the reply.
            object.put("data", array);
            try {
                bytes = object.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DataUtil.byteMerger(DataUtil.intByte2(bytes.length), bytes);
    }

    /**
     * Sends the config to the device in this order: open a data channel, write the body in chunks
     * of at most 251 bytes with their start address, then send a write whose length is 0xFFFFFFFF.
     * bSaveData is built by saveData in the field initializer, which runs when the click handler
     * creates this object on the UI thread, so the views are read there and not on this thread.
     * Any failed send, timeout or failure status stops the thread with a toast.
     */
    class writeSaveDataThread extends Thread {
        InetAddress hostAddress = null;
        // 需要发送的数据
        byte[] bSaveData = saveData();
        // 返回数据
        byte[] bRcv = new byte[256];
        private DatagramPacket packetRcv;
        private DatagramPacket packetSend;
        private DatagramSocket socket = null;

        @Override
        public void run() {
            // 读取数据长度
            int dataLenth = (bSaveData[0] & 0xff) + (bSaveData[1] & 0xff) * 256;
            // Rejects a body over 2048 bytes before any packet is sent. The check uses the length
            // prefix, so the two prefix bytes themselves are not counted.
            if (dataLenth > 2 * 1024) {
                mHandler.postDelayed(ToastText.setText("配置长度大于2K, 不予处理"), 0);
                return;
            }
            // 使用 socket 发给服务端数据
            // 构造 DatagramSocket 实例
            try {
                socket = new DatagramSocket();
                // Every receive below throws after 3 s without a reply, which ends the thread
                // through its IOException branch.
                socket.setSoTimeout(3 * 1000);
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(ToastText.setText("初始化失败"), 0);
                return;
            }
            //开启数据通道
            byte[] headGetConfig = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                    , 0x03, 0x15, 0x15, 0x03  //系列号
                    , 0x04, 0x00, 0x00, 0x00  //功能码
                    , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                    , 0x64    //命令码
                    , 0x00    //长度
                    , 0x00};  //检验码
            // The open packet is the 24-byte header with no body. Its bytes 8 to 11 hold 4, which
            // is 24 minus 20, the same rule the data packets follow below.
            packetSend = new DatagramPacket(headGetConfig, //发送的数据
                    headGetConfig.length, // 发送的数据 长度
                    hostAddress, //服务端 ip 地址
                    rPort); // 服务端 端口号

            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("发送数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }
            try {
                socket.receive(packetRcv);
                // 收到的数据 bRcv 是数组,它的长度一般会大于实际收到的长度，所以用 packetRcv.getLength() 将其进行截取，生成新的数组 realByte。
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder();
                sb.append("收到数据：");
                for (int i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                // A reply shorter than 24 bytes has no status bytes at 22 and 23, so it is treated
                // as a failure.
                if (realByte.length < 24) {
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                    return;
                }
                // Failure means byte 22 is zero and byte 23 is not. The error code is then bytes
                // 16 and 17, high byte first; for example, 0x01 0x02 gives 258.
                if (realByte[22] == 0x00 && realByte[23] != 0x00) {
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败,错误码为" + ((realByte[16] & 0xff) * 256 + (realByte[17] & 0xff))), 0);
                    return;
                } else {
                    LogData.mylog("数据通道开启成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }

            //写入用户数据
            //写入长度为 0xFFFFFFFF ，表示写用户数据结束。

            int i;

            // num accumulates the checksum. writeDataOffset counts the bytes of bSaveData already
            // sent and becomes the next start address.
            int num = 0;
            int writeDataOffset = 0;
            boolean Continue = true;
            while (Continue) {
                // A fresh 28-byte template is built on each pass. Bytes 24 and 25 take the start
                // address and byte 26 the chunk length, byte 27 stays zero, and the payload is
                // appended after it.
                byte[] head = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                        , 0x03, 0x15, 0x15, 0x03  //系列号
                        , 0x08, 0x00, 0x00, 0x00  //功能码
                        , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                        , 0x66    //命令码
                        , 0x04    //长度
                        , 0x00    //检验码
                        , 0x00, 0x00  //起始地址
                        , 0x00, 0x00};  //长度
                int offset = writeDataOffset;// 当前写入数据的开始地址
                // The offset grows only by chunk sizes that never exceed what remains, so after
                // the last chunk this is exactly zero and the end packet goes next.
                int len = bSaveData.length - offset;  // 剩余待发送数据的长度
                if (len == 0) {//结束包
                    // In the end packet, checksum 0xfc is the low byte of 4 × 0xff = 1020 = 0x3fc.
                    // Its bytes 8 to 11 keep 8, which is 28 minus 20 for a packet with no payload.
                    byte[] end = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                            , 0x03, 0x15, 0x15, 0x03  //系列号
                            , 0x08, 0x00, 0x00, 0x00  //功能码
                            , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                            , 0x66    //命令码
                            , 0x04    //长度
                            , (byte) 0xfc    //检验码
                            , (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};  //0xFFFFFFFF：写用户数据结束
                    head = end;
                    Continue = false;
                } else if (len < 0) {
                    LogData.mylog("写入自定义数据出错。" + len + "    " + offset);
                    byte[] end = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                            , 0x03, 0x15, 0x15, 0x03  //系列号
                            , 0x08, 0x00, 0x00, 0x00  //功能码
                            , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                            , 0x66    //命令码
                            , 0x04    //长度
                            , 0x00    //检验码
                            , 0x00, 0x00  //起始地址
                            , 0x00, 0x00};  //长度
                    head = end;
                    Continue = false;
                } else {
                    // Chunks are capped at 251 bytes. For example, a 600-byte buffer goes out as
                    // 251 bytes at offset 0, 251 at 251, 98 at 502, and then the end packet.
                    if (len > 251) {//如果长度大于251，则分为两包或更多发送
                        // 拼接字节数组
                        head = DataUtil.byteMerger(head, DataUtil.subByte(bSaveData, offset, 0xfb));
                        // Byte 26 holds the chunk length as a single byte, and 251 is the largest
                        // value written there.
                        head[26] = (byte) 0xfb;
                        writeDataOffset += 0xfb;
                    } else {// 最后一包
                        // 拼接字节数组
                        head = DataUtil.byteMerger(head, DataUtil.subByte(bSaveData, offset, len));
                        head[26] = (byte) len;
                        writeDataOffset += len;
                    }
                    // The start address is the offset into bSaveData including the length prefix,
                    // so the prefix lands at device address 0, where the read thread looks for it.
                    head[24] = DataUtil.intByte2(offset)[0];// 起始地址
                    head[25] = DataUtil.intByte2(offset)[1];// 起始地址
                    // 数据底层用一个 -
                    // 128 到 127 （含）之间的整数（8 位二进制补码整数）表示一个数据值
                    // 将数据 转成 非负数
                    int mLenth = head.length - 20;// 不包含命令字头部分
                    // The checksum is the sum of every byte from index 24 to the end (address,
                    // length and payload), stored as its low byte in byte 23.
                    num = 0;
                    for (byte b : DataUtil.subByte(head, 24, head.length - 24)) {
                        num += b & 0xff;
                    }
                    // Bytes 8 to 11 take head.length - 20, low byte first. For example, a full
                    // 251-byte chunk makes a 279-byte packet, which gives 259, stored as 0x03 0x01
                    // 0x00 0x00.
                    head[8] = (byte) (mLenth & 0xff);
                    head[9] = (byte) ((mLenth >> 8) & 0xff);
                    head[10] = (byte) ((mLenth >> 16) & 0xff);
                    head[11] = (byte) ((mLenth >> 24) & 0xff);
                    // Byte 22 is the number of bytes from index 24 on: 255 for a full chunk, and
                    // 102 for a final 98-byte chunk.
                    head[22] = (byte) (head.length - 24);
                    head[23] = (byte) num; //校验码
                }
                packetSend = new DatagramPacket(head, //发送的数据
                        head.length, // 发送的数据 长度
                        hostAddress, //服务端ip 地址
                        rPort); // 服务端 端口号
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("写入用户数据失败");
                    mHandler.postDelayed(ToastText.setText("写入用户数据失败"), 0);
                    return;
                }
                try {
                    socket.receive(packetRcv);
                    // 收到的数据 bRcv 是数组,它的长度一般会大于实际收到的长度，所以用 packetRcv.getLength() 将其进行截取，生成新的数组 realByte。
                    byte[] realByte = new byte[packetRcv.getLength()];
                    System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                    StringBuilder sb = new StringBuilder();
                    sb.append("收到数据：");
                    for (i = 0; i < realByte.length; i++) {
                        sb.append(String.format("%02x", realByte[i])).append(" ");
                    }
                    LogData.mylog(sb.toString());
                    if (realByte.length < 24) {
                        LogData.mylog("写入用户数据失败");
                        mHandler.postDelayed(ToastText.setText("写入用户数据失败"), 0);
                        return;
                    }
                    // Uses the same status rule as the open reply. A failed chunk ends the thread
                    // without sending the end packet.
                    if (realByte[22] == 0x00 && realByte[23] != 0x00) {
                        LogData.mylog("写入用户数据失败");
                        mHandler.postDelayed(ToastText.setText("写入用户数据失败,错误码为" + ((realByte[16] & 0xff) * 256 + (realByte[17] & 0xff))), 0);
                        return;
                    } else {
                        LogData.mylog("写入用户数据成功");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("接收数据失败");
                    mHandler.postDelayed(ToastText.setText("写入用户数据失败"), 0);
                    return;
                }
            }
            // Reached only after the last packet of the loop has been sent and its reply accepted.
            mHandler.postDelayed(ToastText.setText("保存成功"), 0);
        }
    }

    /**
     * Loads the device's stored config. It opens the data channel, reads the two-byte length at
     * address 0, then reads the body in chunks of at most 220 bytes starting at address 2, and
     * passes the joined bytes to showData. It runs when the screen opens and on each accepted read
     * tap, each run with its own socket.
     */
    class readSaveDataThread extends Thread {
        InetAddress hostAddress = null;
        // 返回数据
        byte[] bRcv = new byte[256];
        private DatagramPacket packetRcv;
        private DatagramPacket packetSend;
        private DatagramSocket socket = null;

        @Override
        public void run() {
            // 使用 socket 发给服务端数据
            // 构造 DatagramSocket 实例
            try {
                socket = new DatagramSocket();
                // Each receive waits at most 3 s; a timeout ends the thread through its
                // IOException branch with a toast.
                socket.setSoTimeout(3 * 1000);
                packetRcv = new DatagramPacket(bRcv, bRcv.length);
                hostAddress = InetAddress.getByName(rIp);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.postDelayed(ToastText.setText("初始化失败"), 0);
                return;
            }
            //开启数据通道
            byte[] headGetConfig = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                    , 0x03, 0x15, 0x15, 0x03  //系列号
                    , 0x04, 0x00, 0x00, 0x00  //功能码
                    , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                    , 0x64    //命令码
                    , 0x00    //长度
                    , 0x00};  //检验码
            packetSend = new DatagramPacket(headGetConfig, //发送的数据
                    headGetConfig.length, // 发送的数据 长度
                    hostAddress, //服务端 ip 地址
                    rPort); // 服务端 端口号

            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("发送数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }
            try {
                socket.receive(packetRcv);
                // 收到的数据 bRcv 是数组,它的长度一般会大于实际收到的长度，所以用 packetRcv.getLength() 将其进行截取，生成新的数组 realByte。
                byte[] realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder();
                sb.append("收到数据：");
                for (int i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                if (realByte.length < 24) {
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                    return;
                }
                if (realByte[22] == 0x00 && realByte[23] != 0x00) {
                    LogData.mylog("开启数据通道失败");
                    mHandler.postDelayed(ToastText.setText("开启数据通道失败,错误码为" + ((realByte[16] & 0xff) * 256 + (realByte[17] & 0xff))), 0);
                    return;
                } else {
                    LogData.mylog("数据通道开启成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("开启数据通道失败"), 0);
                return;
            }

            int i;
            //读取用户数据,
            byte[] headReadUserData = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                    , 0x03, 0x15, 0x15, 0x03  //系列号
                    , 0x08, 0x00, 0x00, 0x00  //功能码
                    , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                    , 0x65    //命令码
                    , 0x04    //长度
                    , 0x02    //检验码
                    , 0x00, 0x00    // 起始地址
                    , 0x02, 0x00};  //读取长度

            // Address 0 is where the write thread put the length prefix, and the preset read
            // length of 2 covers just that prefix.
            headReadUserData[24] = DataUtil.intByte2(0)[0];
            headReadUserData[25] = DataUtil.intByte2(0)[1];
            // Recomputes the checksum over bytes 24 to 27, here 0 + 0 + 2 + 0 = 2, which matches
            // the preset 0x02.
            int num = 0;
            for (byte b : DataUtil.subByte(headReadUserData, 24, headReadUserData.length - 24)) {
                num += b & 0xff;
            }
            headReadUserData[23] = (byte) num;
            packetSend = new DatagramPacket(headReadUserData, //发送的数据
                    headReadUserData.length, // 发送的数据 长度
                    hostAddress, //服务端ip 地址
                    rPort); // 服务端 端口号

            try {
                socket.send(packetSend);
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("读取用户数据失败");
                mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                return;
            }
            byte[] realByte;
            try {
                socket.receive(packetRcv);
                // 收到的数据 bRcv 是数组,它的长度一般会大于实际收到的长度，所以用 packetRcv.getLength() 将其进行截取，生成新的数组 realByte。
                realByte = new byte[packetRcv.getLength()];
                System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                StringBuilder sb = new StringBuilder();
                sb.append("收到数据：");
                for (i = 0; i < realByte.length; i++) {
                    sb.append(String.format("%02x", realByte[i])).append(" ");
                }
                LogData.mylog(sb.toString());
                // This reply must have at least 26 bytes, because the body length is taken from
                // bytes 24 and 25.
                if (realByte.length < 26) {
                    LogData.mylog("读取用户数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                    return;
                }
                if (realByte[22] == 0x00 && realByte[23] != 0x00) {
                    LogData.mylog("读取用户数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败,错误码为" + ((realByte[16] & 0xff) * 256 + (realByte[17] & 0xff))), 0);
                    return;
                } else {
                    LogData.mylog("写入用户数据成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogData.mylog("接收数据失败");
                mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                return;
            }

            //读取长度分为两个字节，第一个字节为低位，第二个字节为高位
            int readDataLenth = (realByte[24] & 0xff) + (realByte[25] & 0xff) * 256;

            // readDataOffset counts body bytes already requested, not counting the prefix.
            // bReadData collects the payloads of all chunk replies in order.
            int readDataOffset = 0;
            byte[] bReadData = new byte[0];
            boolean Continue = true;
            while (Continue) {
                // The chunk branch below rewrites the address, length and checksum.
                byte[] headReadChunk = new byte[]{0x40, 0x41, 0x2f, 0x3f  //头
                        , 0x03, 0x15, 0x15, 0x03  //系列号
                        , 0x08, 0x00, 0x00, 0x00  //功能码
                        , 0x05, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10  //ID
                        , 0x65    //命令码
                        , 0x04    //长度
                        , 0x02    //检验码
                        , 0x00, 0x00    // 起始地址
                        , 0x02, 0x00};  //读取长度

                // A zero length means nothing is stored. A length over 2048 cannot come from this
                // screen's save, because writeSaveDataThread refuses bodies that large.
                if (readDataLenth == 0) {
                    // 检查数据是否有问题，如果长度等于 0 ，表示该设备为空数据。
                    mHandler.postDelayed(ToastText.setText("该设备无数据"), 0);
                    // 数据提示：无配置数据
                    return;
                } else if (readDataLenth > 2 * 1024) {
                    // 如果长度大于 2K ，表示该设备数据有问题。
                    mHandler.postDelayed(ToastText.setText("该设备数据有误"), 0);
                    // 数据提示：长度不对
                    return;
                } else if (readDataLenth > readDataOffset) {
                    // Reads at most 0xDC (220) bytes per request. For example, a 500-byte body is
                    // read as 220 bytes at address 2, 220 at 222 and 60 at 442.
                    int len = 0xDC;
                    if (readDataLenth - readDataOffset > 0xDC) {
                        len = 0xDC;// 读取长度为 0xDC
                    } else {
                        len = readDataLenth - readDataOffset;
                    }
                    // 读取包大小位“0xDC”字节（220字节），从第二个字节开始读
                    headReadChunk[24] = DataUtil.intByte2(readDataOffset + 2)[0];// 起始地址
                    headReadChunk[25] = DataUtil.intByte2(readDataOffset + 2)[1];
                    headReadChunk[26] = (byte) len; // 此次读的数据长度（字节）
                    readDataOffset += len; // 用于记录从第几个位置开始读取。

                    // 重置校验码
                    int mLenth = headReadChunk.length - 20;// 不包含命令字头部分
                    // Uses the same checksum and header rules as the write packets. A 28-byte
                    // request gives 8 in bytes 8 to 11 and 4 in byte 22.
                    num = 0;
                    for (byte b : DataUtil.subByte(headReadChunk, 24, headReadChunk.length - 24)) {
                        num += b & 0xff;
                    }
                    headReadChunk[8] = (byte) (mLenth & 0xff);
                    headReadChunk[9] = (byte) ((mLenth >> 8) & 0xff);
                    headReadChunk[10] = (byte) ((mLenth >> 16) & 0xff);
                    headReadChunk[11] = (byte) ((mLenth >> 24) & 0xff);
                    headReadChunk[22] = (byte) (headReadChunk.length - 24);
                    headReadChunk[23] = (byte) num; //校验码
                }

                // 读取数据
                packetSend = new DatagramPacket(headReadChunk, //发送的数据
                        headReadChunk.length, // 发送的数据 长度
                        hostAddress, //服务端ip 地址
                        rPort); // 服务端 端口号
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("读取用户数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                    return;
                }
                try {
                    socket.receive(packetRcv);
                    // 收到的数据 bRcv 是数组,它的长度一般会大于实际收到的长度，所以用 packetRcv.getLength() 将其进行截取，生成新的数组 realByte。
                    realByte = new byte[packetRcv.getLength()];
                    System.arraycopy(packetRcv.getData(), 0, realByte, 0, realByte.length);
                    StringBuilder sb = new StringBuilder();
                    sb.append("收到数据：");
                    for (i = 0; i < realByte.length; i++) {
                        sb.append(String.format("%02x", realByte[i])).append(" ");
                    }
                    LogData.mylog(sb.toString());
                    // Chunk replies are checked like the open reply; the payload is taken only
                    // when the status passes.
                    if (realByte.length < 24) {
                        LogData.mylog("读取用户数据失败");
                        mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                        return;
                    }
                    if (realByte[22] == 0x00 && realByte[23] != 0x00) {
                        LogData.mylog("读取用户数据失败");
                        mHandler.postDelayed(ToastText.setText("读取用户数据失败,错误码为" + ((realByte[16] & 0xff) * 256 + (realByte[17] & 0xff))), 0);
                        return;
                    } else {
                        LogData.mylog("读取用户数据成功");
                        // Appends the reply bytes from index 24 on. Each request waits for its own
                        // reply, so the chunks join in address order.
                        bReadData = DataUtil.byteMerger(bReadData, DataUtil.subByte(realByte, 24, realByte.length - 24));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogData.mylog("接收数据失败");
                    mHandler.postDelayed(ToastText.setText("读取用户数据失败"), 0);
                    return;
                }
                // Stops once the requested offset equals the stored length. Each chunk is capped
                // at the remaining amount, so the offset can reach the length but never pass it.
                if (readDataOffset == readDataLenth) {
                    showData(bReadData);

                    Continue = false;
                }
            }
        }
    }

    /**
     * A Runnable that carries a list set just before posting, so data parsed on a worker thread
     * can be applied on the UI thread.
     */
    public interface updateRunnable extends Runnable {
        public Runnable setConfig(List<CustomConfigDao> listConfig);
    }

    /**
     * Pushes the first seven parsed entries into the fixed-field views, reading them by position 0
     * to 6 in the order saveData wrote them.
     */
    updateRunnable updateConUI = new updateRunnable() {
        List<CustomConfigDao> listConfig;

        @Override
        public updateRunnable setConfig(List<CustomConfigDao> listConfig) {
            this.listConfig = listConfig;
            return this;
        }

        @Override
        public void run() {
            String model = listConfig.get(0).getConfigContent();
            int index;
            // Model codes map back to spinner positions: 1 to 10 give positions 0 to 9, 101 gives
            // 10, 102 gives 11. Any other value, such as 50, selects position 0, and an empty or
            // non-numeric value parses to the default 1, which also selects position 0.
            index = parseConfigValue(model, 1);
            if (index >= 1 && index <= 10) {
                msModel.setData(Arrays.asList(strModel), index - 1);
            } else if (index == 101) {
                msModel.setData(Arrays.asList(strModel), 10);
            } else if (index == 102) {
                msModel.setData(Arrays.asList(strModel), 11);
            } else {
                msModel.setData(Arrays.asList(strModel), 0);
            }

            String num = listConfig.get(1).getConfigContent();
            // Number, width and height are shown as the raw stored strings, without parsing.
            etNum.setText(num);

            String SimulationInstruction = listConfig.get(2).getConfigContent();

            index = parseConfigValue(SimulationInstruction, 0);
            // Out-of-range indices fall back to 0. For example, a stored 5 for simulation selects
            // position 0, because the array has only three entries.
            if (index < 0 || index >= strSimulation.length) {
                index = 0;
            }
            msSimulationInstruction.setData(Arrays.asList(strSimulation), index);

            String DPI = listConfig.get(3).getConfigContent();

            index = parseConfigValue(DPI, 0);
            if (index < 0 || index >= strDPI.length) {
                index = 0;
            }
            msDpi.setData(Arrays.asList(strDPI), index);

            String PrintTpye = listConfig.get(4).getConfigContent();

            index = parseConfigValue(PrintTpye, 0);
            if (index < 0 || index >= strPrintType.length) {
                index = 0;
            }
            msPrintType.setData(Arrays.asList(strPrintType), index);

            String PrintWidth = listConfig.get(5).getConfigContent();
            etPrintWidth.setText(PrintWidth);

            String PrintHeight = listConfig.get(6).getConfigContent();
            etPrintHeight.setText(PrintHeight);
        }
    };
    /**
     * A single shared toast runnable. setText stores the message and returns the same object, so
     * the result can be passed straight to postDelayed.
     */
    TextRunnable ToastText = new TextRunnable() {
        String Text;

        @Override
        public TextRunnable setText(String text) {
            Text = text;
            return this;
        }

        @Override
        public Runnable setStrings(String[] strings) {
            return null;
        }

        @Override
        public void run() {
            Toast.makeText(WifiCustomDeveloperActivity.this, Text, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Parses stored content as an int and returns defaultValue for null, empty or non-numeric
     * text. For example, "3" gives 3 and "abc" gives the default.
     */
    private static int parseConfigValue(String value, int defaultValue) {
        if (value == null || value.equals("")) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Runs on the reader thread. It parses the collected bytes as UTF-8 JSON and requires at least
     * seven entries in the data array. Entries from index 7 on go into listConfig, and the first
     * seven are posted to updateConUI. With fewer than seven entries, or on a JSON error, it only
     * shows a toast and leaves the rows and fields as they were.
     */
    public void showData(byte[] customByte) {
        // 等待延时
        try {
            // Pauses the reader thread for 500 ms before parsing; the UI thread is not blocked.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(new String(customByte, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            List<CustomConfigDao> data = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                // getString returns numeric content, such as the model code, in string form. It
                // throws JSONException when an entry lacks name or content, which lands in the
                // outer catch.
                data.add(new CustomConfigDao(j.getString("name"), j.getString("content")));
            }
            if (data.size() < 7) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WifiCustomDeveloperActivity.this, "数据有误，请重新配置", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // The list is refilled only after the entry count has passed the check, so a short
            // reply keeps the current rows. The refill runs on the UI thread, where the list view
            // reads listConfig, together with the list refresh. It and the field update are both
            // posted after 20 ms. The success toast comes at 100 ms, so it follows them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listConfig.clear();
                    for (int i = 7; i < data.size(); i++) {
                        listConfig.add(data.get(i));
                    }
                    updateUI.run();
                }
            }, 20);

            mHandler.postDelayed(updateConUI.setConfig(data.subList(0, 7)), 20);

            mHandler.postDelayed(ToastText.setText("读取成功"), 100);
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WifiCustomDeveloperActivity.this, "数据有误，请重新配置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
