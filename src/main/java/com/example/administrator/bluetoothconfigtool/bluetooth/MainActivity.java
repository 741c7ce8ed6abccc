/*
 * Lists classic Bluetooth devices found by a bound ClassicsBlueToothService and connects to the
 * one the user taps. onCreate binds the views, then initBlue builds the callback and binds the
 * service; onServiceConnected hands the callback to the binder and either starts a scan or asks
 * the user to enable Bluetooth. Scan results reach the list adapter through the callback. A tap
 * cancels the scan and either pairs the device first or connects directly, and a successful
 * connection opens HomeActivity. The static activities list is shared so that a dropped connection
 * can finish every registered screen.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Adapter.BleDeviceListAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.ClientCallBack;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.TextRunnable;
import com.example.administrator.bluetoothconfigtool.bluetooth.Service.ClassicsBlueToothService;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.Dialog;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.BaseActivity;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.btn_scan_on)
    LinearLayout btnScanOn;
    @BindView(R.id.btn_scan_off)
    LinearLayout btnScanOff;
    @BindView(R.id.lv_scan)
    ListView lvScan;
    /**
     * Holds the scanned devices shown in lvScan; a tapped row position is turned back into its
     * device through getDevice.
     */
    BleDeviceListAdapter mBleDeviceListAdapter;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; only onClick and
     * onResume check it before use.
     */
    private ClassicsBlueToothService.ClassicsBlueToothBind classicsBlueToothBind;
    private ClientCallBack blueCallBack;
    /**
     * Static, so it is shared by every screen that calls addActivity and outlives any one
     * instance; onConnectClose finishes everything in it.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    //蓝牙UUID
    private String uuid = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Request code sent with the enable-Bluetooth prompt and matched again in onActivityResult.
     */
    int REQUEST_ENABLE_BT = 2;
    /**
     * Callbacks post their toasts through this handler with a delay of 0.
     */
    public Handler handler = new Handler();
    Dialog dialog = new Dialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        initView();
        // initView must run first, because the callback and scan results use the adapter it
        // creates.
        initBlue();
    }

    /**
     * 初始化控件
     */
    public void initView(){
        mBleDeviceListAdapter = new BleDeviceListAdapter(this);
        lvScan.setAdapter(mBleDeviceListAdapter);
        btnScanOff.setOnClickListener(this);
        btnScanOn.setOnClickListener(this);
        setItemOnClick();
    }

    /**
     * 为了利用蓝牙服务中的回调中传出的参数来处理，所以实现一个回调,让蓝牙回调绑定，再进行搜索
     */
    public void initBlue(){
        initCallBack();
        // BIND_AUTO_CREATE starts the service if it is not running; scanning begins only in
        // classicsConnection.onServiceConnected, not here.
        bindService(new Intent(this, ClassicsBlueToothService.class),classicsConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置回调，当进行搜索判断，监听等操作时，返回这些信息，方便进行数据处理
     */
    public void initCallBack(){
        blueCallBack = new ClientCallBack() {
            @Override
            public void onScanStarted() {
                tvScan.setText("扫描中...");
            }

            @Override
            public void onScanFinished() {
                tvScan.setText("扫描结束");
            }

            @Override
            public void onScanning(BluetoothDevice device, String rssi) {
                Log.d(TAG, "扫描到设备" + device.getAddress());
                // Each hit is added with its extra string, and the list is refreshed after every
                // single device.
                mBleDeviceListAdapter.addDevice(device,rssi);
                mBleDeviceListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBondRequest() {
                Log.e(TAG,"开始配对");
            }

            @Override
            public void onBondSuccess(BluetoothDevice device) {
                // Pairing that began from a row tap ends here; the connect that follows uses the
                // same uuid as a direct connect.
                Log.e(TAG,"配对成功");
                //配对成功后，进行连接
                classicsBlueToothBind.connectionBlueTooth(uuid, device);
            }

            @Override
            public void onBonding(BluetoothDevice device) {
                Log.e(TAG,"配对中");
            }

            @Override
            public void onBondFail(BluetoothDevice device) {
                Log.e(TAG,"配对失败");
                // The progress dialog shown on a row tap is closed on the failure and success
                // paths, so the screen is not left blocked.
                if (dialog != null) dialog.dismissProgressDialog();
                // setText stores the message in the shared ToastText instance and returns that
                // same runnable, which is then posted.
                handler.postDelayed(ToastText.setText("蓝牙配对失败"),0);
            }

            @Override
            public void onConnectSuccess(BluetoothDevice device) {
                Log.e(TAG,"连接成功");
                dialog.dismissProgressDialog();
                Intent intent = new Intent(MainActivity.this,HomeActivity.class);
                // The device name and address travel to HomeActivity as extras under these two
                // keys.
                intent.putExtra("deviceName",device.getName());
                intent.putExtra("deviceMAC",device.getAddress());
                startActivity(intent);
            }

            @Override
            public void onConnectFail(String errorMsg) {
                dialog.dismissProgressDialog();
                Log.e(TAG,"连接失败");
                handler.postDelayed(ToastText.setText("连接失败"),0);
            }

            @Override
            public void onConnectClose() {
                // If this list screen is on top, nothing happens. Otherwise every activity in the
                // static list is finished and a long toast reports the dropped link.
                boolean onTop = isActivityTop(MainActivity.class,MainActivity.this);
                if (onTop != true){
                    Log.e(TAG,"连接关闭");
                    for(Activity acy:activities){
                        acy.finish();
                    }
                    Toast.makeText(MainActivity.this,"蓝牙连接中断。请重新连接。", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * 当 item 被点击时，连接设备
     */
    public void setItemOnClick() {
        // A tap shows the progress dialog, stops scanning, then either pairs an unbonded device or
        // connects a bonded one directly. After pairing, the connect follows in onBondSuccess.
        lvScan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.showProgressDialog(MainActivity.this,"连接中...");
                BluetoothDevice device = mBleDeviceListAdapter.getDevice(position);
                classicsBlueToothBind.cancelScanBule();
                // Only BOND_NONE leads to pairing; the bonding and bonded states go straight to a
                // connect attempt.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    //配对
                    classicsBlueToothBind.pinBlueTooth(device);
                } else {
                    //连接
                    classicsBlueToothBind.connectionBlueTooth(uuid, device);
                }
            }
        });
    }

    /**
     * 进行按钮监听以及扫描操作
     */
    @Override
    public void onClick(View v) {
        // btn_scan_off empties the list and shows the enable prompt; a new scan starts from
        // onActivityResult when the user accepts. btn_scan_on only stops the current scan, and
        // does nothing before the service is bound.
        switch (v.getId()){
            case R.id.btn_scan_off:
                mBleDeviceListAdapter.clear();
                openBlueSync(this,REQUEST_ENABLE_BT);
                break;
            case R.id.btn_scan_on:
                if (classicsBlueToothBind  != null){
                    classicsBlueToothBind.cancelScanBule();
                }
                break;
        }
    }

    /**
     * 绑定蓝牙的进行的连接。等连接完后，自动启动扫描蓝牙方法
     */
    private ServiceConnection classicsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, which works only when the
            // service runs in this process.
            classicsBlueToothBind = (ClassicsBlueToothService.ClassicsBlueToothBind) service;
            // The callback is registered before any scan starts, so scan events reach this screen
            // from the first result.
            if (blueCallBack != null)classicsBlueToothBind.setBlueCallback(blueCallBack);
            // A null adapter is treated as a device without Bluetooth. A disabled adapter triggers
            // the enable prompt and a toast instead of a scan.
            if (classicsBlueToothBind.getAdapter() !=null) {
                if (!classicsBlueToothBind.getAdapter().isEnabled()) {
                    openBlueSync(MainActivity.this, REQUEST_ENABLE_BT);
                    handler.postDelayed(ToastText.setText("操作失败，请打开蓝牙后重试"), 0);
                    }else {
                        classicsBlueToothBind.scanBlueTooth();
                    }
                }else {
                    handler.postDelayed(ToastText.setText("此设备不支持蓝牙"), 0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onResume and the scan buttons skip their binder calls while the
            // service is gone.
            classicsBlueToothBind = null;
        }
    };

    /**
     * Keeps only the most recent text given to setText; setStrings returns null and stores
     * nothing.
     */
    TextRunnable ToastText = new TextRunnable() {

        String Text;
        @Override
        public Runnable setText(String text) {
            Text = text;
            return this;
        }

        @Override
        public Runnable setStrings(String[] strings) {
            return null;
        }

        @Override
        public void run() {
            // The stored text is read when the runnable runs, not when it is posted.
            Toast.makeText(MainActivity.this,Text,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 请求用户打开蓝牙
     */
    public void openBlueSync(Activity activity, int REQUEST_ENABLE_BT){
        // The system asks the user to turn Bluetooth on; the answer returns to onActivityResult
        // with the given request code.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, before the service is bound. Later resumes drop the current
        // connection, empty the list, run initBlue again and start a new scan.
        if(classicsBlueToothBind != null) {
            classicsBlueToothBind.cancleConnecion();
            mBleDeviceListAdapter.clear();
            mBleDeviceListAdapter.notifyDataSetChanged();
            initBlue();
            classicsBlueToothBind.scanBlueTooth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the device list and releases this activity's binding through classicsConnection.
        mBleDeviceListAdapter.clear();
        unbindService(classicsConnection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the enable prompt starts a scan through the binder; a cancel shows a long
        // toast and leaves scanning off.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                if (classicsBlueToothBind != null) {
                    classicsBlueToothBind.scanBlueTooth();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "需开启蓝牙才能进行配置", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An activity already in the list is not added again, so each is finished only once when the
     * connection closes.
     */
    public static void addActivity(Activity activity){
        if (activities.contains(activity)==false){
            activities.add(activity);
        }
    }

    private boolean isActivityTop(Class cls, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the most recent running task and compares its top activity's class name
        // with cls's full name; a match means that activity is in front.
        ComponentName name = manager.getRunningTasks(1).get(0).topActivity;
        String cName = name.getClassName();

        if (cName.equals(cls.getName())) {
            return true;
        }

        return false;
    }
}
