/*
 * Connects the views of WifiCustomDeveloperActivity's layout to its fields, looking up each one by
 * id under a root view. The one-argument constructor uses the window's decor view as that root.
 * unbind clears every field and may be called only once.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;

public class WifiCustomDeveloperActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null as the mark that the bindings are already cleared.
   */
  private WifiCustomDeveloperActivity target;

  @UiThread
  public WifiCustomDeveloperActivity_ViewBinding(WifiCustomDeveloperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiCustomDeveloperActivity_ViewBinding(WifiCustomDeveloperActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType looks the id up under source and casts the view to the
    // given class. It throws IllegalStateException, naming the field in the quoted text, if the
    // view is missing.
    target.llRead = Utils.findRequiredViewAsType(source, R.id.ll_read, "field 'llRead'", LinearLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.btnAddConfig = Utils.findRequiredViewAsType(source, R.id.btn_add_config, "field 'btnAddConfig'", Button.class);
    target.lvConfig = Utils.findRequiredViewAsType(source, R.id.lv_config, "field 'lvConfig'", ListView.class);
    target.btnConfigInitialization = Utils.findRequiredViewAsType(source, R.id.btn_config_initialization, "field 'btnConfigInitialization'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", Button.class);
    target.tvCustomTitle = Utils.findRequiredViewAsType(source, R.id.tv_custom_title, "field 'tvCustomTitle'", TextView.class);
    // Three MySpinner views are bound here and below, so the layout must declare that type for
    // these ids or the cast fails.
    target.msPrintType = Utils.findRequiredViewAsType(source, R.id.ms_print_type, "field 'msPrintType'", MySpinner.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.et_num, "field 'etNum'", EditText.class);
    target.msModel = Utils.findRequiredViewAsType(source, R.id.ms_model, "field 'msModel'", MySpinner.class);
    target.msSimulationInstruction = Utils.findRequiredViewAsType(source, R.id.ms_simulation_instruction, "field 'msSimulationInstruction'", MySpinner.class);
    target.msDpi = Utils.findRequiredViewAsType(source, R.id.ms_dpi, "field 'msDpi'", MySpinner.class);
    target.etPrintWidth = Utils.findRequiredViewAsType(source, R.id.et_print_width, "field 'etPrintWidth'", EditText.class);
    target.etPrintHeight = Utils.findRequiredViewAsType(source, R.id.et_print_height, "field 'etPrintHeight'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiCustomDeveloperActivity target = this.target;
    // A second call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so a later unbind sees null and throws.
    this.target = null;

    target.llRead = null;
    target.llSave = null;
    target.btnAddConfig = null;
    target.lvConfig = null;
    target.btnConfigInitialization = null;
    target.btnClose = null;
    target.tvCustomTitle = null;
    target.msPrintType = null;
    target.etNum = null;
    target.msModel = null;
    target.msSimulationInstruction = null;
    target.msDpi = null;
    target.etPrintWidth = null;
    target.etPrintHeight = null;
  }
}
