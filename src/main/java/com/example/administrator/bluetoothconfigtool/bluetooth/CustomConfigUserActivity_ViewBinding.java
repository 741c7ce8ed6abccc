/*
 * Binds two LinearLayout containers, three Buttons and a ListView of the user custom configuration
 * screen to fields of CustomConfigUserActivity, and clears them again in unbind().
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;

public class CustomConfigUserActivity_ViewBinding implements Unbinder {
  private CustomConfigUserActivity target;

  @UiThread
  public CustomConfigUserActivity_ViewBinding(CustomConfigUserActivity target) {
    // The decor view is the root that is searched, so this constructor must follow
    // setContentView().
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a widget of another class, makes the lookup throw with the quoted field name.
   */
  @UiThread
  public CustomConfigUserActivity_ViewBinding(CustomConfigUserActivity target, View source) {
    this.target = target;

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
    // The null check after the local copy lets unbind() succeed only once; afterwards the activity
    // holds no view references from this binding.
    CustomConfigUserActivity target = this.target;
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
