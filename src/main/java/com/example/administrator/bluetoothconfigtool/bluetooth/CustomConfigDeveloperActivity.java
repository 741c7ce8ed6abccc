/*
 * Lets a user edit a printer configuration of seven fixed fields (chosen with spinners and text
 * boxes) plus a free list of name/content rows, then stores it on or loads it from a device
 * through a bound Bluetooth service. Saving serializes everything into a JSON object under "data",
 * prefixes its byte length, and writes it in chunks of at most 251 bytes. Loading first reads the
 * two-byte length, then reads chunks until that many bytes are gathered and parses them back.
 * Every transfer begins with OpeningChannel; its reply, handled in
 * serviceCallback.onResultMessage, starts the write or read chosen by operationState, and each
 * later reply drives the next chunk. Binding the service triggers an automatic read.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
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
import android.widget.TextView;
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
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer state lives in fields shared between the click handlers and the service callback:
 * readData, readDataOffset, readDataLenth and readOne for loading, and writeData, writeDataOffset,
 * writeOne and WRITE_STATE for saving. They are reset only when a successful channel-open reply
 * arrives.
 */
public class CustomConfigDeveloperActivity extends BaseActivity{
    /**
     * Log输出标签
     */
    private static final String TAG = "自定义配置页面（开发）";
    @BindView(R.id.ms_model)
    MySpinner msModel;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.ms_simulation_instruction)
    MySpinner msSimulationInstruction;
    @BindView(R.id.ms_dpi)
    MySpinner msDpi;
    @BindView(R.id.ms_print_type)
    MySpinner msPrintType;
    @BindView(R.id.et_print_width)
    EditText etPrintWidth;
    @BindView(R.id.et_print_height)
    EditText etPrintHeight;
    @BindView(R.id.lv_config)
    ListView lvConfig;
    @BindView(R.id.btn_add_config)
    Button btnAddConfig;
    @BindView(R.id.btn_config_initialization)
    Button btnConfigInitialization;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.ll_save)
    LinearLayout llSave;
    @BindView(R.id.ll_read)
    LinearLayout llRead;
    @BindView(R.id.tv_custom_title)
    TextView tvCustomTitle;
    /**
     * Display labels for the model spinner. Positions 0–9 are stored as 1–10, and positions 10 and
     * 11 are stored as 101 and 102, by the model listener in initView.
     */
    String [] strModel = {"DL-210","DL-630","DL-635","DS-1920","DP-230L","DL-200S","DS-2600(II)","DM-212","DT-330","DS-1100II","WL-110(EI)","WL-110S(EI)"};
    String [] strPrintType = {"标签","连续"};
    /**
     * The simulation, DPI and print-type spinners store the selected position, not the label, so a
     * stored DPI of 2 means the third entry here.
     */
    String [] strDPI = {"144","180","203","300"};
    String [] strSimulation = {"ZPI","EPL","ESC/P"};
    CustomConfigAdapter customConfigAdapter;
    /**
     * Backs the ListView through customConfigAdapter. It holds only the user-added rows, never the
     * seven fixed fields, and every change to it is followed by posting updateUI.
     */
    List<CustomConfigDao> listConfig;
    /**
     * The seven fixed fields, each a name/content pair. saveData writes them first, in this exact
     * order, and showData relies on that order by treating the first seven loaded entries as these
     * fields.
     */
    JSONObject objectModel = new JSONObject();
    JSONObject objectNum = new JSONObject();
    JSONObject objectSimulation = new JSONObject();
    JSONObject objectDPI = new JSONObject();
    JSONObject objectPrintType = new JSONObject();
    JSONObject objectPrintWidth = new JSONObject();
    JSONObject objectPrintHeight = new JSONObject();
    Dialog dialog = new Dialog();
    /**
     * Created with the looper of the thread that constructs the activity, so runnables posted to
     * it run on that thread and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Added to every device address in reads and writes; it is never reassigned in this class, so
     * it stays 0.
     */
    private int modeOffset = 0;
    /**
     * Shared by the save and read buttons, so a tap on either within 1000 ms of the last accepted
     * tap on either is ignored.
     */
    private long lastClickTime = 0;
    /**
     * 1 means the next successful channel-open reply starts a save, and 2 means it starts a read;
     * it is set before each OpeningChannel call.
     */
    private int operationState;
    /**
     * Posted through mHandler after each listConfig change so the adapter redraws on the handler's
     * thread.
     */
    Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            customConfigAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Popup views are created lazily by updateConfigName and reused on every later call.
     */
    private View popupWindowConfig = null;
    private EditText etConfigName = null;
    private Button popupClose = null;
    private Button popupYes = null;
    private PopupWindow m_pwConfigSelect = null;
    private RelativeLayout m_llParent;
    /**
     * Set in onServiceConnected and cleared on disconnect. OpeningChannel and the chunk senders
     * call it directly, so they depend on the service having connected first.
     */
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;
    private ServiceCallback serviceCallback;
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Installs the callback built in CallBack() before the first request, so the reply to
            // the OpeningChannel call below is handled by onResultMessage.
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            if (serviceCallback != null) {
                classicsBlueToothBind.setServiceCallback(serviceCallback);
            }
            // Starts a read as soon as the service is bound, so opening the page loads the
            // configuration saved on the device.
            operationState = 2;
            //连接服务成功先去开通通道
            OpeningChannel();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            classicsBlueToothBind = null;
        }
    };
    /**
     * readData accumulates payload bytes. readDataOffset counts bytes already requested; it
     * advances when a request is sent, not when its reply arrives. readOne marks that the next
     * reply carries the two-byte length, and readDataLenth holds that length.
     */
    byte[] readData;
    int readDataOffset = 0;
    boolean readOne = true;
    int readDataLenth;
    /**
     * writeData is the length-prefixed JSON from saveData, and writeDataOffset is the next byte to
     * send. writeOne marks the first call, which validates the length prefix.
     */
    byte[] writeData;
    int writeDataOffset = 0;
    boolean writeOne = true;
    /**
     * Outcome of the last write request, read when its 1066 reply comes back: 1 means more chunks
     * follow, 2 means the closing frame was sent, and 3 means the offset ran past the data.
     */
    int WRITE_STATE;
    /**
     * Wrapper object reused across saves; its "data" key is replaced on every saveData call.
     */
    JSONObject object = new JSONObject();
    /**
     * Fills the fixed-field widgets from the first seven loaded entries. setConfig stores the list
     * and returns this, so the call can be passed straight to postDelayed. The list here is the
     * runnable's own field and hides the activity's listConfig.
     */
    updateRunnable updateConUI = new updateRunnable() {
        List<CustomConfigDao> listConfig;
        @Override
        public updateRunnable setConfig(List<CustomConfigDao> configs) {
            this.listConfig = configs;
            return this;
        }

        @Override
        public void run() {
            //machine
            String model = listConfig.get(0).getConfigContent();
            if (model.equals("")){
                msModel.setData(Arrays.asList(strModel),0);
            }else {
                // Reverses the mapping in the model listener: a value up to 10 selects position
                // value−1, 101 selects position 10, and 102 selects position 11. For example, "3"
                // selects DL-635.
                int index = Integer.parseInt(model);
                if (index<=10){
                    msModel.setData(Arrays.asList(strModel),index-1);
                }else if (index==101){
                    msModel.setData(Arrays.asList(strModel),10);
                }else if (index==102){
                    msModel.setData(Arrays.asList(strModel),11);
                }
            }
            //no
            String num = listConfig.get(1).getConfigContent();
            etNum.setText(num);

            //Simulation
            String SimulationInstruction = listConfig.get(2).getConfigContent();
            // Empty content falls back to position 0. Otherwise the stored value is used directly
            // as the spinner position, as written by the listeners in initView.
            int index;
            if (SimulationInstruction.equals("")){
                index = 0;
            }else {
                index = Integer.parseInt(SimulationInstruction);
            }
            msSimulationInstruction.setData(Arrays.asList(strSimulation),index);
            //DPI
            String DPI = listConfig.get(3).getConfigContent();
            if (DPI.equals("")){
                index = 0;
            }else {
                index = Integer.parseInt(DPI);
            }
            msDpi.setData(Arrays.asList(strDPI),index);
            //PrintTpye
            String PrintTpye = listConfig.get(4).getConfigContent();
            if (PrintTpye.equals("")){
                index = 0;
            }else {
                index = Integer.parseInt(PrintTpye);
            }
            msPrintType.setData(Arrays.asList(strPrintType),index);
            //PrintWidth
            String PrintWidth = listConfig.get(5).getConfigContent();
            etPrintWidth.setText(PrintWidth);
            //PrinntHeight
            String PrintHeight = listConfig.get(6).getConfigContent();
            etPrintHeight.setText(PrintHeight);

        }
    };

    /**
     * Lets updateConUI be given its data and posted in one expression.
     */
    public interface updateRunnable extends Runnable {
        Runnable setConfig(List<CustomConfigDao> listConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_config_developer);
        // Binding must follow setContentView and come before initAdapter and initView, which use
        // the bound views.
        ButterKnife.bind(this);
        // The anchor view that the rename popup is shown over.
        m_llParent  = findViewById(R.id.rl_json);
        MainActivity.addActivity(this);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //初始化adapter
        initAdapter();
        //初始化json数据
        initData();
        //初始化自定义数据页面的一些字段
        initView();
    }

    /**
     * 初始化适配器
     */
    public void initAdapter(){
        // Runs before initData binds the service, so customConfigAdapter exists before any reply
        // can post updateUI.
        listConfig = new ArrayList<CustomConfigDao>();
        customConfigAdapter = new CustomConfigAdapter(this,R.layout.item_config_data,listConfig);
        lvConfig.setAdapter(customConfigAdapter);
    }
    /**
     * 添加json数据
     */
    public void initData(){
        // Contents start empty and are filled later by the spinner listeners and saveData; an
        // untouched field is saved as "", which updateConUI reads back as position 0 or an empty
        // text box. CallBack runs before bindService so that serviceCallback is non-null when
        // onServiceConnected hands it to the binder.
        try {
            objectModel.put("name","机型");
            objectModel.put("content","");
            objectNum.put("name","机号");
            objectNum.put("content","");
            objectSimulation.put("name","仿真指令");
            objectSimulation.put("content","");
            objectDPI.put("name","DPI");
            objectDPI.put("content","");
            objectPrintType.put("name","打印类型");
            objectPrintType.put("content","");
            objectPrintWidth.put("name","打印宽度");
            objectPrintWidth.put("content","");
            objectPrintHeight.put("name","打印长度");
            objectPrintHeight.put("content","");
        }catch (JSONException e){
            e.printStackTrace();
        }
        //初始化bluetooth服务的一些自定义回掉
        CallBack();
        //绑定蓝牙服务
        bindService();
    }
    /**
     * 返回按钮
     */
    public void onBack(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in initData; it unbinds the same conn instance.
        unbindService(conn);
    }
    /**
     * 初始化view
     */
    public void initView(){
        //选择机型
        msModel.setData(Arrays.asList(strModel),0);
        // Converts the spinner position into the stored model code: 0–9 become 1–10, 10 becomes
        // 101, and 11 becomes 102. For example, choosing WL-110S(EI) at position 11 stores 102.
        msModel.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    if(position<10){
                        objectModel.put("content",position+1);
                    }else if (position ==10){
                        objectModel.put("content",101);
                    }else if (position ==11){
                        objectModel.put("content",102);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        //仿真指令
        msSimulationInstruction.setData(Arrays.asList(strSimulation),0);
        // This listener, like the DPI and print-type ones, stores the raw position into its shared
        // JSON object, which saveData later places in the array.
        msSimulationInstruction.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    objectSimulation.put("content",position);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        //DPI
        msDpi.setData(Arrays.asList(strDPI),0);
        msDpi.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    objectDPI.put("content",position);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        //打印类型
        msPrintType.setData(Arrays.asList(strPrintType),0);
        msPrintType.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    objectPrintType.put("content",position);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        setOnCreateContextMenuListener();
    }

    public void setOnCreateContextMenuListener(){
        // 设置ListView列表事件
        //添加配置项事件
        btnAddConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new row starts with empty name and content; the name is set later through the
                // popup in updateConfigName.
                //往数组中添加新数据
                listConfig.add(new CustomConfigDao("",""));
                mHandler.postDelayed(updateUI,0);

            }
        });

        //设置默认配置项事件
        btnConfigInitialization.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces all user rows with seven preset names that have empty content. These go
                // into listConfig, so they are saved after the fixed fields, not instead of them.
                String [] configNames = {"机型","机号", "仿真指令", "DPI", "打印类型", "纸张宽度", "纸张长度"};
                listConfig.clear();
                for (int i=0;i<configNames.length;i++){
                    //往数组中添加新数据
                    listConfig.add(new CustomConfigDao(configNames[i],""));
                    mHandler.postDelayed(updateUI,0);
                }

            }
        });

        //清空事件
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listConfig.clear();
                mHandler.postDelayed(updateUI,20);
            }
        });

        //ListView里的某一条item的点击事件
        customConfigAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row opens the rename popup for that row's position.
                updateConfigName(position);

            }
        });

        //保存事件(机型配置)
        llSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records operationState 1 and opens a channel; the write itself starts only when
                // the 1064 reply reports success.
                long currentTime = System.currentTimeMillis();
                if (currentTime-lastClickTime>1000){
                    lastClickTime=currentTime;
                    operationState = 1;
                    OpeningChannel();
                }
            }
        });

        //读取事件(机型配置)
        llRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works like save but with operationState 2. Both buttons share lastClickTime, so
                // a save and a read cannot be fired within one second of each other.
                long currentTime = System.currentTimeMillis();
                if (currentTime-lastClickTime>1000){
                    lastClickTime=currentTime;
                    operationState = 2;
                    OpeningChannel();
                }
            }
        });

        //增加长按显示的菜单
        lvConfig.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The row gets a context-menu listener on each long press. Returning false below
                // leaves the press unconsumed, so the list goes on to build the menu using this
                // listener.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        menu.add(0, 0, 0, "删除该项");
                        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Removes the row at the position captured when the long press
                                // happened.
                                listConfig.remove(position);
                                mHandler.postDelayed(updateUI,20);
                                return false;
                            }
                        });

                    }
                });
                return false;
            }
        });
    }

    public void updateConfigName(final int position){
        // The popup view and window are built once and reused. Only the button listeners are reset
        // on each call, so that Yes renames the row at the current position.
        if (popupWindowConfig == null) {
            popupWindowConfig = LayoutInflater.from(this).inflate(R.layout.popup_config_name, null);
            etConfigName = popupWindowConfig.findViewById(R.id.et_config_name);
            popupClose = popupWindowConfig.findViewById(R.id.btn_close);
            popupYes = popupWindowConfig.findViewById(R.id.btn_yes);
        }
        //自定义弹窗
        if (m_pwConfigSelect == null) {
            m_pwConfigSelect = new PopupWindow(popupWindowConfig, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String configName = etConfigName.getText().toString();
                // Only the row name changes; its content is kept.
                listConfig.get(position).setConfigName(configName);
                mHandler.postDelayed(updateUI,0);
                etConfigName.setText("");
                m_pwConfigSelect.dismiss();//关闭弹窗
            }
        });
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pwConfigSelect.dismiss();//关闭弹窗
            }
        });
        // Focusable so the EditText inside the full-screen popup can take keyboard input.
        m_pwConfigSelect.setFocusable(true);
        m_pwConfigSelect.showAtLocation(m_llParent, Gravity.CENTER,0,0);
    }

    private void CallBack(){
        // All device replies and connection events arrive here. onResultMessage is the state
        // machine that advances loading and saving one reply at a time.
        serviceCallback = new ServiceCallback() {
            @Override
            public void onConnectSuccess(BluetoothDevice connectedDevice) {
                Log.d(TAG, "连接成功");

            }
            @Override
            public void onConnectFail(String errorMsg) {
                Log.d(TAG, "连接失败");
                Toast.makeText(CustomConfigDeveloperActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onConnectClose() {
                Log.d(TAG, "连接关闭");
            }
            @Override
            public void onSendMessage(byte[] message) {
                // Each send is followed by a readData call on the binder so that the reply to that
                // request is collected.
                classicsBlueToothBind.readData();
            }
            @Override
            public void onResultMessage(byte[] data) {
                //获取返回的指令码
                String instructions = DataUtil.bytesToHex(DataUtil.subByte(data,20,2));
                switch (instructions){
                    case "1064":
                        //读写用户数据通道开启
                        if (data[22]==0&&data[23]!=0){
                            LogData.mylog("读/写用户数据通道开启失败");
                            Toast.makeText(CustomConfigDeveloperActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                        }if (data[23]==0&&operationState==1){
                            dialog.showProgressDialog(CustomConfigDeveloperActivity.this,"保存数据中...");
                            writeOne = true;
                            writeDataOffset = 0;
                            // saveData runs here, so the widget values at the moment the channel
                            // opens are what get written.
                            writeData = saveData();
                            writeCustomData(writeData,0);
                        }else if (data[23]==0&&operationState==2){
                            dialog.showProgressDialog(CustomConfigDeveloperActivity.this,"加载数据中...");
                            // readOne is set so that the first read request fetches the two-byte
                            // length rather than data.
                            readData = new byte[0];
                            readOne = true;
                            readDataOffset = 0;
                            readCustomData();
                        }
                        break;
                    case "1065":
                        //读取用户数据返回值,第一次返回数据长度,之后返回数据内容
                        if (data[22] == 0 && data[23] != 0) {
                            LogData.mylog("读用户数据失败");
                            Toast.makeText(CustomConfigDeveloperActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                            if (dialog!=null){
                                dialog.dismissProgressDialog();
                            }
                        } else if (data[22] != 0) {
                            if (readOne) {
                                // The first data reply carries the stored length low byte first in
                                // bytes 24–25; for example, 0x58,0x02 gives 88 + 2×256 = 600. The
                                // & 0xFF masks keep bytes above 0x7F from turning negative.
                                readDataLenth = (data[24] & 0xFF) + (data[25] & 0xFF) * 256;
                                readOne = false;
                                readCustomData();
                            } else {
                                // Later replies append everything from byte 24 onward to readData,
                                // then request the next chunk or finish.
                                readData = DataUtil.byteMerger(readData, DataUtil.subByte(data, 24, data.length - 24));
                                readCustomData();
                            }
                        }
                        break;
                    case "1066":
                        if (data[22] == 0 && data[23] != 0) {
                            LogData.mylog("写用户数据失败");
                            Toast.makeText(CustomConfigDeveloperActivity.this, "操作失败", Toast.LENGTH_LONG).show();
                            if (dialog!=null){
                                dialog.dismissProgressDialog();
                            }
                        }else if (data[23] == 0){
                            LogData.mylog("写用户数据操作成功");
                            // WRITE_STATE was set by the writeCustomData call that sent the
                            // request now being acknowledged.
                            switch (WRITE_STATE){
                                case 1:
                                    // Sends the next chunk from where the previous one ended.
                                    // After the final data chunk, this call sends the closing
                                    // frame with WRITE_STATE 2.
                                    writeCustomData(writeData, writeDataOffset);
                                    break;
                                case 2:
                                    Toast.makeText(CustomConfigDeveloperActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                                    if (dialog!=null){
                                        dialog.dismissProgressDialog();
                                    }
                                    break;
                                case 3:
                                    Toast.makeText(CustomConfigDeveloperActivity.this, "数据校验出错，保存失败", Toast.LENGTH_LONG).show();
                                    if (dialog!=null){
                                        dialog.dismissProgressDialog();
                                    }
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
    //绑定蓝牙服务
    public void bindService() {
        Intent serviceIntent = new Intent(this,ClassicsBlueToothService.class);
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
    }
    //开通蓝牙通道
    public void OpeningChannel() {
        // Its reply, with code 1064, decides through operationState whether a write or a read
        // follows.
        byte [] headGetConfig = {0x40,0x41,0x2f,0x3f,0x03,0x15,0x15,0x03,0x04,0x00,0x00,0x00,0x05,0x00,0x11,0x22,0x33,0x44,0x55,0x66,0x10,0x64,0x00,0x00};
        classicsBlueToothBind.sendData(headGetConfig, TAG);
    }
    //读取自定义数据
    public void readCustomData(){
        byte [] headGetConfig = {0x40,0x41,0x2f,0x3f,0x03,0x15,0x15,0x03,0x08,0x00,0x00,0x00,0x05,0x00,0x11,0x22,0x33,0x44,0x55,0x66,0x10,0x65,0x04,0x02,0x00,0x00,0x02,0x00};
        // First request of a read: it asks for 2 bytes (byte 26) at modeOffset, which is where
        // saveData's length prefix sits. The checksum in byte 23 is the sum of every byte from
        // index 24 onward, modulo 256.
        if (readOne){
            headGetConfig[24] = DataUtil.intByte2(modeOffset)[0];
            headGetConfig[25] = DataUtil.intByte2(modeOffset)[1];
            int verify = 0;
            byte[]write24 = DataUtil.subByte(headGetConfig,24,headGetConfig.length-24);
            for (byte b:write24) {
                verify = (verify+b)&0xff;
            }
            headGetConfig[23] = (byte)verify;
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        }else {
            //判断读到数据的长度是否为0,为0则提示，无数据，长度大于2K则数据有误
            if (readDataLenth==0){
                Toast.makeText(CustomConfigDeveloperActivity.this,"该设备无数据",Toast.LENGTH_SHORT).show();
                if (dialog!=null){
                    dialog.dismissProgressDialog();
                }
                return;
            }else if (readDataLenth >2048){
                Toast.makeText(CustomConfigDeveloperActivity.this,"该设备数据有误",Toast.LENGTH_SHORT).show();
                if (dialog!=null){
                    dialog.dismissProgressDialog();
                }
                return;
            }
            //读取数据量由多次读到最后一次读完,继续读,读完后就进行数据显示
            if (readDataLenth > readDataOffset) {
                int len;
                // Each request asks for at most 251 bytes. With modeOffset 0, a 600-byte payload
                // is read in requests of 251, 251 and 98 bytes at addresses 2, 253 and 504.
                if (readDataLenth-readDataOffset > 251) {
                    len = 251;
                } else {
                    len = readDataLenth-readDataOffset;
                }
                headGetConfig[24] = DataUtil.intByte2(readDataOffset + 2+modeOffset)[0];/*之所以需要+2是因为需要除去存储长度的那两个字节*/
                headGetConfig[25] = DataUtil.intByte2(readDataOffset + 2+modeOffset)[1];
                headGetConfig[26] = (byte) len;
                // The offset advances when the request is sent. So when the last chunk's reply
                // arrives, readDataOffset already equals readDataLenth and the next call reaches
                // showData.
                readDataOffset += len;
                // Bytes 8–11 get the frame length minus its first 20 bytes, low byte first, and
                // byte 22 gets the length of the part after byte 23. For this fixed 28-byte frame
                // those are 8 and 4, the values already in the template.
                int mLenth = headGetConfig.length - 20;
                // Computed after bytes 24–26 are set, so the checksum covers the new address and
                // chunk size.
                int verify = 0;
                byte[] write24 = DataUtil.subByte(headGetConfig, 24, headGetConfig.length - 24);
                for (byte b : write24) {
                    verify = (verify + b) & 0xff;
                }
                headGetConfig[8] = (byte) (mLenth & 0xFF);
                headGetConfig[9] = (byte) ((mLenth >> 8) & 0xFF);
                headGetConfig[10] = (byte) ((mLenth >> 16) & 0xFF);
                headGetConfig[11] = (byte) ((mLenth >> 24) & 0xFF);
                headGetConfig[22] = (byte) (headGetConfig.length - 24);
                headGetConfig[23] = (byte) verify;
                classicsBlueToothBind.sendData(headGetConfig, TAG);

            } else if (readDataOffset == readDataLenth) {
                /*当两个数据相等时，说明读取的数据已经读完*/
                showData(readData);
            }
        }
    }
    //写入自定义数据
    public void writeCustomData(byte[]writeData,int offset){
        byte [] headGetConfig = {0x40,0x41,0x2f,0x3f,0x03,0x15,0x15,0x03,0x08,0x00,0x00,0x00,0x05,0x00,0x11,0x22,0x33,0x44,0x55,0x66,0x10,0x66,0x04,0x00,0x00,0x00,0x00,0x00};
        // The first call only validates the length prefix, read low byte first from the first two
        // bytes. Above 2048 the save is refused; otherwise it recurses once with writeOne cleared
        // to send the first chunk.
        if (writeOne){
            if ((writeData[0]&0xFF)+(writeData[1]&0xFF)*256 > 2048) {
                Toast.makeText(CustomConfigDeveloperActivity.this,"配置长度大于2K, 不予处理",Toast.LENGTH_SHORT).show();
                if (dialog!=null){
                    dialog.dismissProgressDialog();
                }
                return;
            }
            writeOne = false;
            writeDataOffset = 0;
            writeCustomData(writeData,0);
        }else {
            // Bytes still to send from offset. Zero means all data has gone out and the closing
            // frame follows.
            int len = writeData.length-offset;
            if (len == 0) {
                WRITE_STATE = 2;
                // Fixed closing frame; its acknowledgement, with WRITE_STATE 2, reports the save
                // as complete.
                headGetConfig = new byte[]{0x40, 0x41, 0x2f, 0x3f, 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 0x05, 0x00,
                        0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x66, 0x04, (byte) 0xfc, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
            } else if (len<0){
                // The offset ran past the end of the data; WRITE_STATE 3 makes the reply show the
                // save-failed toast.
                WRITE_STATE = 3;
                LogData.mylog("写入自定义数据出错。"+len+"    "+offset);
                headGetConfig = new byte[]{0x40, 0x41, 0x2f, 0x3f, 0x03, 0x15, 0x15, 0x03, 0x08, 0x00, 0x00, 0x00, 0x05, 0x00,
                        0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x66, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};
            }else {
                WRITE_STATE = 1;
                // Appends up to 251 data bytes after the 28-byte template, and byte 26 records the
                // chunk size. A 502-byte writeData (500 JSON bytes plus the prefix) goes out as
                // 251 bytes at offset 0, then 251 bytes at offset 251, then the closing frame.
                if (len > 251) {
                    headGetConfig = DataUtil.byteMerger(headGetConfig, DataUtil.subByte(writeData,offset,251));
                    headGetConfig[26] = (byte)(0xfb);
                    this.writeDataOffset += 251;
                } else if (len <= 251){
                    headGetConfig = DataUtil.byteMerger(headGetConfig, DataUtil.subByte(writeData,offset,len));
                    headGetConfig[26] = (byte)(len);
                    this.writeDataOffset += len;
                }
                // The device address is modeOffset plus the offset into writeData. This puts the
                // length prefix at modeOffset and the JSON right after it, where readCustomData
                // looks for it.
                headGetConfig[24] = DataUtil.intByte2(modeOffset+offset)[0];
                headGetConfig[25] = DataUtil.intByte2(modeOffset+offset)[1];
                // Computed after the data is appended: a 251-byte chunk makes a 279-byte frame, so
                // bytes 8–11 get 259 and byte 22 gets 255.
                int mLenth = headGetConfig.length-20;
                // Sum of bytes 24 to the end, modulo 256, taken after the address and size are
                // set, so it covers the address, size and data.
                int verify = 0;
                byte[]write24 = DataUtil.subByte(headGetConfig,24,headGetConfig.length-24);
                for (byte b:write24) {
                    verify = (verify+b)&0xff;
                }
                headGetConfig[8]=(byte)(mLenth & 0xFF);
                headGetConfig[9]=(byte)((mLenth >> 8) & 0xFF);
                headGetConfig[10]=(byte)((mLenth >> 16) & 0xFF);
                headGetConfig[11]=(byte)((mLenth >> 24) & 0xFF);
                headGetConfig[22]=(byte)(headGetConfig.length-24);
                headGetConfig[23]=(byte)verify;
            }
            classicsBlueToothBind.sendData(headGetConfig, TAG);
        }
    }
    //保存数据拼出字节数组
    public byte[]saveData(){
        // If encoding or JSON building fails, bytes stays empty and only a prefix for 0 bytes is
        // returned.
        byte[]bytes=new byte[0];
        try {
            JSONArray array = new JSONArray();
            // Text boxes are read only here, at save time; the spinner fields were already filled
            // by their listeners.
            objectNum.put("content",etNum.getText().toString());
            objectPrintWidth.put("content",etPrintWidth.getText().toString());
            objectPrintHeight.put("content",etPrintHeight.getText().toString());
            array.put(objectModel);
            array.put(objectNum);
            array.put(objectSimulation);
            array.put(objectDPI);
            array.put(objectPrintType);
            array.put(objectPrintWidth);
            array.put(objectPrintHeight);
            // User rows follow the seven fixed fields, so the fixed fields are always entries 0–6
            // of "data".
            for (int i=0;i<listConfig.size();i++){
                JSONObject item = new JSONObject();
                item.put("name",listConfig.get(i).getConfigName());
                item.put("content",listConfig.get(i).getConfigContent());
                array.put(item);
            }
            object.put("data",array);
            String json = object.toString();

            try {
                bytes = json.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Prefixes the UTF-8 byte count, not the character count, via intByte2. Both
        // writeCustomData and the read side take these two bytes as low byte first.
        return DataUtil.byteMerger(DataUtil.intByte2(bytes.length),bytes);
    }

    public void showData(byte []customByte){
        try {
            // Blocks whichever thread delivered the last reply for 500 ms before parsing.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = null;
            try {
                // Expects {"data":[{"name":...,"content":...},...]}, as written by saveData.
                jsonObject = new JSONObject(new String(customByte,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            List<CustomConfigDao> data = new ArrayList<>();
            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                data.add(new CustomConfigDao(j.getString("name"), j.getString("content")));
            }
            // Fewer than seven entries cannot fill the fixed fields, so nothing on screen changes
            // and an error is shown.
            if (data.size() < 7) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != dialog) {
                            dialog.dismissProgressDialog();
                        }
                        Toast.makeText(CustomConfigDeveloperActivity.this, "数据有误，请重新配置", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Entries from index 7 onward replace the user rows, and entries 0–6 go to
                // updateConUI. Both updates are posted on mHandler with the same 20 ms delay.
                listConfig.clear();
                for (int i = 7; i < data.size(); i++) {
                    listConfig.add(data.get(i));
                }
                mHandler.postDelayed(updateUI, 20);
                mHandler.postDelayed(updateConUI.setConfig(data.subList(0, 7)), 20);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismissProgressDialog();
                        }
                        Toast.makeText(CustomConfigDeveloperActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        } catch (JSONException e) {
            // A missing "data" key, a missing name or content, or malformed JSON all end here,
            // with the same message as the short-list case.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != dialog) {
                        dialog.dismissProgressDialog();
                    }
                    Toast.makeText(CustomConfigDeveloperActivity.this, "数据有误，请重新配置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
