/*
 * Wires a MainActivity's view fields to the views with matching ids in a layout, and clears those
 * fields again when the binding is released. The one-argument constructor searches the activity's
 * window decor view; the two-argument one searches any root view it is given. unbind may be called
 * only once after construction: the first call nulls target, so a second call throws.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held only until unbind; a null value marks the bindings as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'", TextView.class);
    target.btnScanOn = Utils.findRequiredViewAsType(source, R.id.btn_scan_on, "field 'btnScanOn'", LinearLayout.class);
    target.btnScanOff = Utils.findRequiredViewAsType(source, R.id.btn_scan_off, "field 'btnScanOff'", LinearLayout.class);
    target.lvScan = Utils.findRequiredViewAsType(source, R.id.lv_scan, "field 'lvScan'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvScan = null;
    target.btnScanOn = null;
    target.btnScanOff = null;
    target.lvScan = null;
  }
}
