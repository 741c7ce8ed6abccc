/*
 * Binds the views of the user configuration screen to fields of ConfigUserActivity and releases
 * them again. A constructor looks up each id under a root view and assigns the typed result
 * straight into the activity's fields. Those fields must therefore stay non-private and match the
 * layout's ids and widget classes. unbind() reverses this by nulling every field, and it may run
 * only once per binding instance.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;

/**
 * Implements Butter Knife's Unbinder, so whoever creates it keeps the returned object and calls
 * unbind() when the activity's views go away.
 */
public class ConfigUserActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind() sets it to null, and that is how a second unbind()
   * is detected.
   */
  private ConfigUserActivity target;

  /**
   * Searches the whole window by using its decor view as the root. It must run after
   * setContentView(), because before that the ids are not in the hierarchy and the first lookup
   * fails.
   */
  @UiThread
  public ConfigUserActivity_ViewBinding(ConfigUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an exception naming the field in the quoted string when the id is missing
   * under source or the view is not of the requested class. A layout change that drops or retypes
   * one of these widgets therefore breaks the screen at bind time rather than later.
   */
  @UiThread
  public ConfigUserActivity_ViewBinding(ConfigUserActivity target, View source) {
    this.target = target;

    target.tvAgent = Utils.findRequiredViewAsType(source, R.id.tv_agent, "field 'tvAgent'", TextView.class);
    target.tvDhcpSelectorAgent = Utils.findRequiredViewAsType(source, R.id.tv_dhcp_selector_agent, "field 'tvDhcpSelectorAgent'", TextView.class);
    target.tvIp = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'tvIp'", TextView.class);
    target.tvMask = Utils.findRequiredViewAsType(source, R.id.tv_mask, "field 'tvMask'", TextView.class);
    target.tvGateway = Utils.findRequiredViewAsType(source, R.id.tv_gateway, "field 'tvGateway'", TextView.class);
    target.tvServiceDns = Utils.findRequiredViewAsType(source, R.id.tv_service_dns, "field 'tvServiceDns'", TextView.class);
    target.tvDnsSelectorAgent = Utils.findRequiredViewAsType(source, R.id.tv_dns_selector_agent, "field 'tvDnsSelectorAgent'", TextView.class);
    target.tvServerUrl = Utils.findRequiredViewAsType(source, R.id.tv_serverUrl, "field 'tvServerUrl'", TextView.class);
    target.tvMainDns = Utils.findRequiredViewAsType(source, R.id.tv_mainDns, "field 'tvMainDns'", TextView.class);
    target.tvReserveDns = Utils.findRequiredViewAsType(source, R.id.tv_reserveDns, "field 'tvReserveDns'", TextView.class);
    target.tvIconIp = Utils.findRequiredViewAsType(source, R.id.tv_icon_ip, "field 'tvIconIp'", TextView.class);
    target.tvIconMask = Utils.findRequiredViewAsType(source, R.id.tv_icon_mask, "field 'tvIconMask'", TextView.class);
    target.tvIconEtGateway = Utils.findRequiredViewAsType(source, R.id.tv_icon_et_gateway, "field 'tvIconEtGateway'", TextView.class);
    target.tvIconServerUrl = Utils.findRequiredViewAsType(source, R.id.tv_icon_serverUrl, "field 'tvIconServerUrl'", TextView.class);
    target.tvIconMainDns = Utils.findRequiredViewAsType(source, R.id.tv_icon_mainDns, "field 'tvIconMainDns'", TextView.class);
    target.tvIconReserveDns = Utils.findRequiredViewAsType(source, R.id.tv_icon_reserveDns, "field 'tvIconReserveDns'", TextView.class);
    target.etWifiIp = Utils.findRequiredViewAsType(source, R.id.et_wifi_ip, "field 'etWifiIp'", EditText.class);
    target.etMask = Utils.findRequiredViewAsType(source, R.id.et_mask, "field 'etMask'", EditText.class);
    target.etGateway = Utils.findRequiredViewAsType(source, R.id.et_gateway, "field 'etGateway'", EditText.class);
    target.etSsid = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'etSsid'", EditText.class);
    target.etSsidPassword = Utils.findRequiredViewAsType(source, R.id.et_ssid_password, "field 'etSsidPassword'", EditText.class);
    target.etServiceUrl = Utils.findRequiredViewAsType(source, R.id.et_serviceUrl, "field 'etServiceUrl'", EditText.class);
    target.etMainDns = Utils.findRequiredViewAsType(source, R.id.et_mainDns, "field 'etMainDns'", EditText.class);
    target.etReserveDns = Utils.findRequiredViewAsType(source, R.id.et_reserveDns, "field 'etReserveDns'", EditText.class);
    target.etServiceIP = Utils.findRequiredViewAsType(source, R.id.et_serviceIP, "field 'etServiceIP'", EditText.class);
    target.etControlPort = Utils.findRequiredViewAsType(source, R.id.et_controlPort, "field 'etControlPort'", EditText.class);
    target.etDataPort = Utils.findRequiredViewAsType(source, R.id.et_dataPort, "field 'etDataPort'", EditText.class);
    target.etUdpPort = Utils.findRequiredViewAsType(source, R.id.et_udpPort, "field 'etUdpPort'", EditText.class);
    // msChannel is checked against the project's own MySpinner class, not a framework spinner, so
    // the layout must declare that class for this id.
    target.msChannel = Utils.findRequiredViewAsType(source, R.id.ms_channel, "field 'msChannel'", MySpinner.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    // The three containers are looked up as LinearLayout, so a change to their tag in the layout
    // must be mirrored in the class passed here.
    target.llUserName = Utils.findRequiredViewAsType(source, R.id.ll_user_name, "field 'llUserName'", LinearLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.llRead = Utils.findRequiredViewAsType(source, R.id.ll_read, "field 'llRead'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing the field, so the assignments below still have
    // an object to work on.
    ConfigUserActivity target = this.target;
    // A second call finds null here and throws, so each binding can be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be collected even if the activity object is
    // still held somewhere.
    target.tvAgent = null;
    target.tvDhcpSelectorAgent = null;
    target.tvIp = null;
    target.tvMask = null;
    target.tvGateway = null;
    target.tvServiceDns = null;
    target.tvDnsSelectorAgent = null;
    target.tvServerUrl = null;
    target.tvMainDns = null;
    target.tvReserveDns = null;
    target.tvIconIp = null;
    target.tvIconMask = null;
    target.tvIconEtGateway = null;
    target.tvIconServerUrl = null;
    target.tvIconMainDns = null;
    target.tvIconReserveDns = null;
    target.etWifiIp = null;
    target.etMask = null;
    target.etGateway = null;
    target.etSsid = null;
    target.etSsidPassword = null;
    target.etServiceUrl = null;
    target.etMainDns = null;
    target.etReserveDns = null;
    target.etServiceIP = null;
    target.etControlPort = null;
    target.etDataPort = null;
    target.etUdpPort = null;
    target.msChannel = null;
    target.etUserName = null;
    target.llUserName = null;
    target.llSave = null;
    target.llRead = null;
  }
}
