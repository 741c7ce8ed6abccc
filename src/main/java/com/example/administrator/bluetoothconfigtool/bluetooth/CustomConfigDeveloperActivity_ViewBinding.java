/*
 * Binds the developer variant of the custom configuration screen to fields of
 * CustomConfigDeveloperActivity. It covers the same six controls as the user variant plus a title,
 * four MySpinner selectors and three EditText inputs. Lookups run under one root view and write
 * into the activity's fields, and unbind() nulls the same fields once.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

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

public class CustomConfigDeveloperActivity_ViewBinding implements Unbinder {
  private CustomConfigDeveloperActivity target;

  /**
   * Uses the window's decor view as the search root, which holds the content view only after
   * setContentView() has run.
   */
  @UiThread
  public CustomConfigDeveloperActivity_ViewBinding(CustomConfigDeveloperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every id must exist under source with the named widget class, otherwise the lookup throws with
   * the quoted field name. The order of the lookups does not matter, because each one writes a
   * separate field.
   */
  @UiThread
  public CustomConfigDeveloperActivity_ViewBinding(CustomConfigDeveloperActivity target,
      View source) {
    this.target = target;

    target.llRead = Utils.findRequiredViewAsType(source, R.id.ll_read, "field 'llRead'", LinearLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.btnAddConfig = Utils.findRequiredViewAsType(source, R.id.btn_add_config, "field 'btnAddConfig'", Button.class);
    target.lvConfig = Utils.findRequiredViewAsType(source, R.id.lv_config, "field 'lvConfig'", ListView.class);
    target.btnConfigInitialization = Utils.findRequiredViewAsType(source, R.id.btn_config_initialization, "field 'btnConfigInitialization'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", Button.class);
    target.tvCustomTitle = Utils.findRequiredViewAsType(source, R.id.tv_custom_title, "field 'tvCustomTitle'", TextView.class);
    // Spinners are checked against the project's MySpinner class, so the layout must declare that
    // class for these ids.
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
    // Taking the target into a local and nulling the field first means a repeated unbind() hits
    // the null check and throws instead of clearing twice.
    CustomConfigDeveloperActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
