/*
 * Connects six views of WifiCustomUserActivity's layout to its fields by id, rooted at a given
 * view or at the window's decor view. unbind sets them all back to null and may be called only
 * once.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;

public class WifiCustomUserActivity_ViewBinding implements Unbinder {
  private WifiCustomUserActivity target;

  @UiThread
  public WifiCustomUserActivity_ViewBinding(WifiCustomUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiCustomUserActivity_ViewBinding(WifiCustomUserActivity target, View source) {
    this.target = target;

    // Each lookup fails with IllegalStateException if the id is missing under source or the view
    // has another type.
    target.llRead = Utils.findRequiredViewAsType(source, R.id.ll_read, "field 'llRead'", LinearLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.btnAddConfig = Utils.findRequiredViewAsType(source, R.id.btn_add_config, "field 'btnAddConfig'", Button.class);
    target.lvConfig = Utils.findRequiredViewAsType(source, R.id.lv_config, "field 'lvConfig'", ListView.class);
    target.btnConfigInitialization = Utils.findRequiredViewAsType(source, R.id.btn_config_initialization, "field 'btnConfigInitialization'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiCustomUserActivity target = this.target;
    // Throws on a repeated call, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRead = null;
    target.llSave = null;
    target.btnAddConfig = null;
    target.lvConfig = null;
    target.btnConfigInitialization = null;
    target.btnClose = null;
  }
}
