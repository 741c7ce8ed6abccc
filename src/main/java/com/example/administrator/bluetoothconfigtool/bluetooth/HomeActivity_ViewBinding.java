/*
 * Wires a HomeActivity's view fields to the views with matching ids in a layout, and clears those
 * fields again when the binding is released. The one-argument constructor searches the activity's
 * window decor view; the two-argument one searches any root view it is given. unbind may be called
 * only once after construction: the first call nulls target, so a second call throws.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held only until unbind; a null value marks the bindings as cleared.
   */
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The decor view is the window's root, so every view in the activity's content can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to be present and its view to be of the given class; the quoted
    // field name is used in the error when either check fails.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceModel = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tvDeviceModel'", TextView.class);
    target.tvDeviceSerialNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_serial_number, "field 'tvDeviceSerialNumber'", TextView.class);
    target.tvDeviceMacNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_mac_number, "field 'tvDeviceMacNumber'", TextView.class);
    target.tvDeviceFirmwareNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_firmware_number, "field 'tvDeviceFirmwareNumber'", TextView.class);
    target.tvDeviceAgreementNumber = Utils.findRequiredViewAsType(source, R.id.tv_device_agreement_number, "field 'tvDeviceAgreementNumber'", TextView.class);
    target.btnWifiConfig = Utils.findRequiredViewAsType(source, R.id.btn_wifi_config, "field 'btnWifiConfig'", Button.class);
    target.btnQuickConfigNetwork = Utils.findRequiredViewAsType(source, R.id.btn_quick_config_network, "field 'btnQuickConfigNetwork'", Button.class);
    target.btnFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.btn_firmware_update, "field 'btnFirmwareUpdate'", Button.class);
    target.btnLimitPrint = Utils.findRequiredViewAsType(source, R.id.btn_limit_print, "field 'btnLimitPrint'", Button.class);
    target.tvWifiState = Utils.findRequiredViewAsType(source, R.id.tv_wifi_state, "field 'tvWifiState'", TextView.class);
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the field is nulled, so the view fields below can still be
    // cleared through it.
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the activity no longer points at views from a layout
    // that is being torn down.
    target.tvDeviceName = null;
    target.tvDeviceModel = null;
    target.tvDeviceSerialNumber = null;
    target.tvDeviceMacNumber = null;
    target.tvDeviceFirmwareNumber = null;
    target.tvDeviceAgreementNumber = null;
    target.btnWifiConfig = null;
    target.btnQuickConfigNetwork = null;
    target.btnFirmwareUpdate = null;
    target.btnLimitPrint = null;
    target.tvWifiState = null;
    target.llBack = null;
  }
}
