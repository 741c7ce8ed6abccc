/*
 * Connects a ConfigDeveloperActivity to the views in its layout. It resolves each resource id to a
 * typed view and stores it in a matching field of the activity, and it can release those
 * references later. The single-argument constructor passes to the two-argument one with the
 * window's decor view as the search root, so the activity's content must already be set before
 * binding. Every lookup is required: a missing id or a view of the wrong class stops construction
 * with an exception. unbind reverses the constructor field by field and may run only once per
 * binding instance.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner.MySpinner;

/**
 * Holds no views itself; all bound references live on the activity, and this object only remembers
 * which activity to clear.
 */
public class ConfigDeveloperActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks that the bindings are already
   * released.
   */
  private ConfigDeveloperActivity target;

  /**
   * Marked for the main thread because it reads the window and view hierarchy, which Android
   * expects to be touched only there.
   */
  @UiThread
  public ConfigDeveloperActivity_ViewBinding(ConfigDeveloperActivity target) {
    // Uses the decor view, the top of the window's hierarchy, so ids anywhere in the activity's
    // content are found; calling this before the content view is set makes every required lookup
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root so the same lookups can run against any view tree that contains these
   * ids, not only the activity window.
   */
  @UiThread
  public ConfigDeveloperActivity_ViewBinding(ConfigDeveloperActivity target, View source) {
    // Stored before any lookup. If a lookup below throws, the constructor never completes, no
    // binding object is returned and unbind cannot be reached, so the fields assigned so far stay
    // set on the activity.
    this.target = target;

    // Each call finds the view by id under source and casts it to the given class. The quoted
    // description names the target field and is used only in the exception message when the id is
    // absent or the view has another type. For example, if tv_agent were missing from the layout,
    // binding would stop here and report field 'tvAgent'.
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
    target.tvSocketAgent = Utils.findRequiredViewAsType(source, R.id.tv_socket_agent, "field 'tvSocketAgent'", TextView.class);
    target.tvSocketSelectorAgent = Utils.findRequiredViewAsType(source, R.id.tv_socket_selector_agent, "field 'tvSocketSelectorAgent'", TextView.class);
    target.tvAgentWay = Utils.findRequiredViewAsType(source, R.id.tv_agentWay, "field 'tvAgentWay'", TextView.class);
    target.tvAgentUrl = Utils.findRequiredViewAsType(source, R.id.tv_agentUrl, "field 'tvAgentUrl'", TextView.class);
    target.tvAgentIp = Utils.findRequiredViewAsType(source, R.id.tv_agentIp, "field 'tvAgentIp'", TextView.class);
    target.tvAgentPort = Utils.findRequiredViewAsType(source, R.id.tv_agentPort, "field 'tvAgentPort'", TextView.class);
    target.tvAgentUserName = Utils.findRequiredViewAsType(source, R.id.tv_agentUserName, "field 'tvAgentUserName'", TextView.class);
    target.tvAgentPassword = Utils.findRequiredViewAsType(source, R.id.tv_agentPassword, "field 'tvAgentPassword'", TextView.class);
    // These are separate ids from the TextViews above. If one id were used for two fields, both
    // would bind to the same view, because the lookup checks only presence and type.
    target.tvIconIp = Utils.findRequiredViewAsType(source, R.id.tv_icon_ip, "field 'tvIconIp'", TextView.class);
    target.tvIconMask = Utils.findRequiredViewAsType(source, R.id.tv_icon_mask, "field 'tvIconMask'", TextView.class);
    target.tvIconEtGateway = Utils.findRequiredViewAsType(source, R.id.tv_icon_et_gateway, "field 'tvIconEtGateway'", TextView.class);
    target.tvIconServerUrl = Utils.findRequiredViewAsType(source, R.id.tv_icon_serverUrl, "field 'tvIconServerUrl'", TextView.class);
    target.tvIconMainDns = Utils.findRequiredViewAsType(source, R.id.tv_icon_mainDns, "field 'tvIconMainDns'", TextView.class);
    target.tvIconReserveDns = Utils.findRequiredViewAsType(source, R.id.tv_icon_reserveDns, "field 'tvIconReserveDns'", TextView.class);
    target.tvIconAgentWay = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentWay, "field 'tvIconAgentWay'", TextView.class);
    target.tvIconAgentUrl = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentUrl, "field 'tvIconAgentUrl'", TextView.class);
    target.tvIconAgentIp = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentIp, "field 'tvIconAgentIp'", TextView.class);
    target.tvIconAgentPort = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentPort, "field 'tvIconAgentPort'", TextView.class);
    target.tvIconAgentUserName = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentUserName, "field 'tvIconAgentUserName'", TextView.class);
    target.tvIconAgentPassword = Utils.findRequiredViewAsType(source, R.id.tv_icon_agentPassword, "field 'tvIconAgentPassword'", TextView.class);
    // EditText lookups: a layout that declared one of these ids on a plain TextView would fail the
    // type check here, because EditText is a subclass of TextView and not the reverse.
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
    target.etAgentUrl = Utils.findRequiredViewAsType(source, R.id.et_agentUrl, "field 'etAgentUrl'", EditText.class);
    target.etAgentIp = Utils.findRequiredViewAsType(source, R.id.et_agentIp, "field 'etAgentIp'", EditText.class);
    target.etAgentPort = Utils.findRequiredViewAsType(source, R.id.et_agentPort, "field 'etAgentPort'", EditText.class);
    target.etAgentUserName = Utils.findRequiredViewAsType(source, R.id.et_agentUserName, "field 'etAgentUserName'", EditText.class);
    target.etAgentPassword = Utils.findRequiredViewAsType(source, R.id.et_agentPassword, "field 'etAgentPassword'", EditText.class);
    target.etReconTime = Utils.findRequiredViewAsType(source, R.id.et_reconTime, "field 'etReconTime'", EditText.class);
    target.etScanHeadType = Utils.findRequiredViewAsType(source, R.id.et_scan_head_type, "field 'etScanHeadType'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.etUserPsd = Utils.findRequiredViewAsType(source, R.id.et_user_psd, "field 'etUserPsd'", EditText.class);
    target.etDeviceType = Utils.findRequiredViewAsType(source, R.id.et_device_type, "field 'etDeviceType'", EditText.class);
    // MySpinner is checked by class, so the layout must declare these ids with that view type or a
    // subclass of it; any other view under the same id fails the cast.
    target.msChannel = Utils.findRequiredViewAsType(source, R.id.ms_channel, "field 'msChannel'", MySpinner.class);
    target.msAgentWay = Utils.findRequiredViewAsType(source, R.id.ms_agentWay, "field 'msAgentWay'", MySpinner.class);
    target.msSimulation = Utils.findRequiredViewAsType(source, R.id.ms_simulation, "field 'msSimulation'", MySpinner.class);
    target.msSpi = Utils.findRequiredViewAsType(source, R.id.ms_spi, "field 'msSpi'", MySpinner.class);
    target.msSpeed = Utils.findRequiredViewAsType(source, R.id.ms_speed, "field 'msSpeed'", MySpinner.class);
    target.msWifiMode = Utils.findRequiredViewAsType(source, R.id.ms_wifi_mode, "field 'msWifiMode'", MySpinner.class);
    // Row containers are bound as LinearLayout. The type check passes only for LinearLayout or its
    // subclasses, so changing a row's container type in the layout requires changing the field
    // type too.
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.llRead = Utils.findRequiredViewAsType(source, R.id.ll_read, "field 'llRead'", LinearLayout.class);
    target.llScanHeadType = Utils.findRequiredViewAsType(source, R.id.ll_scan_head_type, "field 'llScanHeadType'", LinearLayout.class);
    target.llSimulation = Utils.findRequiredViewAsType(source, R.id.ll_simulation, "field 'llSimulation'", LinearLayout.class);
    target.llBlueEnable = Utils.findRequiredViewAsType(source, R.id.ll_blue_enable, "field 'llBlueEnable'", LinearLayout.class);
    target.llSpi = Utils.findRequiredViewAsType(source, R.id.ll_spi, "field 'llSpi'", LinearLayout.class);
    target.llSpeed = Utils.findRequiredViewAsType(source, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
    target.llComZeroEnable = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_enable, "field 'llComZeroEnable'", LinearLayout.class);
    target.llMsComZero = Utils.findRequiredViewAsType(source, R.id.ll_ms_com_zero, "field 'llMsComZero'", LinearLayout.class);
    target.llComZeroPrint = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_print, "field 'llComZeroPrint'", LinearLayout.class);
    target.llComZeroPush = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_push, "field 'llComZeroPush'", LinearLayout.class);
    target.llComZeroType = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_type, "field 'llComZeroType'", LinearLayout.class);
    // The zero, one and tow groups follow one pattern: each row container and its inner control
    // have separate ids and separate fields, so the activity holds both and the layout must keep
    // both ids.
    target.msComZeroEnable = Utils.findRequiredViewAsType(source, R.id.ms_com_zero_enable, "field 'msComZeroEnable'", MySpinner.class);
    target.msComZero = Utils.findRequiredViewAsType(source, R.id.ms_com_zero, "field 'msComZero'", MySpinner.class);
    target.msComZeroPrint = Utils.findRequiredViewAsType(source, R.id.ms_com_zero_print, "field 'msComZeroPrint'", MySpinner.class);
    target.msComZeroPush = Utils.findRequiredViewAsType(source, R.id.ms_com_zero_push, "field 'msComZeroPush'", MySpinner.class);
    target.msComZeroType = Utils.findRequiredViewAsType(source, R.id.ms_com_zero_type, "field 'msComZeroType'", MySpinner.class);
    target.llComOneEnable = Utils.findRequiredViewAsType(source, R.id.ll_com_one_enable, "field 'llComOneEnable'", LinearLayout.class);
    target.llMsComOne = Utils.findRequiredViewAsType(source, R.id.ll_ms_com_one, "field 'llMsComOne'", LinearLayout.class);
    target.llComOnePrint = Utils.findRequiredViewAsType(source, R.id.ll_com_one_print, "field 'llComOnePrint'", LinearLayout.class);
    target.llComOnePush = Utils.findRequiredViewAsType(source, R.id.ll_com_one_push, "field 'llComOnePush'", LinearLayout.class);
    target.llComOneType = Utils.findRequiredViewAsType(source, R.id.ll_com_one_type, "field 'llComOneType'", LinearLayout.class);
    target.msComOneEnable = Utils.findRequiredViewAsType(source, R.id.ms_com_one_enable, "field 'msComOneEnable'", MySpinner.class);
    target.msComOne = Utils.findRequiredViewAsType(source, R.id.ms_com_one, "field 'msComOne'", MySpinner.class);
    target.msComOnePrint = Utils.findRequiredViewAsType(source, R.id.ms_com_one_print, "field 'msComOnePrint'", MySpinner.class);
    target.msComOnePush = Utils.findRequiredViewAsType(source, R.id.ms_com_one_push, "field 'msComOnePush'", MySpinner.class);
    target.msComOneType = Utils.findRequiredViewAsType(source, R.id.ms_com_one_type, "field 'msComOneType'", MySpinner.class);
    target.msBlueEnable = Utils.findRequiredViewAsType(source, R.id.ms_blue_enable, "field 'msBlueEnable'", MySpinner.class);
    // Key fields are bound the same way as the others; binding assigns only the view reference and
    // reads or writes none of the text the fields hold.
    target.etPublicKey = Utils.findRequiredViewAsType(source, R.id.et_public_key, "field 'etPublicKey'", EditText.class);
    target.llPublicKey = Utils.findRequiredViewAsType(source, R.id.ll_public_key, "field 'llPublicKey'", LinearLayout.class);
    target.etSecretKey = Utils.findRequiredViewAsType(source, R.id.et_secret_key, "field 'etSecretKey'", EditText.class);
    target.llSecretKey = Utils.findRequiredViewAsType(source, R.id.ll_secret_key, "field 'llSecretKey'", LinearLayout.class);
    target.etSpiNum = Utils.findRequiredViewAsType(source, R.id.et_spi_num, "field 'etSpiNum'", EditText.class);
    target.llSpiNum = Utils.findRequiredViewAsType(source, R.id.ll_spi_num, "field 'llSpiNum'", LinearLayout.class);
    target.msOfflinePrint = Utils.findRequiredViewAsType(source, R.id.ms_offline_print, "field 'msOfflinePrint'", MySpinner.class);
    target.llOfflinePrint = Utils.findRequiredViewAsType(source, R.id.ll_offline_print, "field 'llOfflinePrint'", LinearLayout.class);
    target.msVoiceVolume = Utils.findRequiredViewAsType(source, R.id.ms_voice_volume, "field 'msVoiceVolume'", MySpinner.class);
    target.llVoiceVolume = Utils.findRequiredViewAsType(source, R.id.ll_voice_volume, "field 'llVoiceVolume'", LinearLayout.class);
    target.msFontCode = Utils.findRequiredViewAsType(source, R.id.ms_font_code, "field 'msFontCode'", MySpinner.class);
    target.llFontCode = Utils.findRequiredViewAsType(source, R.id.ll_font_code, "field 'llFontCode'", LinearLayout.class);
    // These count entries are plain EditText references; any parsing of their content happens in
    // the code that reads the field, not here.
    target.etComZeroNum = Utils.findRequiredViewAsType(source, R.id.et_com_zero_num, "field 'etComZeroNum'", EditText.class);
    target.llComZeroNum = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_num, "field 'llComZeroNum'", LinearLayout.class);
    target.etComOneNum = Utils.findRequiredViewAsType(source, R.id.et_com_one_num, "field 'etComOneNum'", EditText.class);
    target.llComOneNum = Utils.findRequiredViewAsType(source, R.id.ll_com_one_num, "field 'llComOneNum'", LinearLayout.class);
    target.msComTowType = Utils.findRequiredViewAsType(source, R.id.ms_com_tow_type, "field 'msComTowType'", MySpinner.class);
    target.llComTowType = Utils.findRequiredViewAsType(source, R.id.ll_com_tow_type, "field 'llComTowType'", LinearLayout.class);
    target.etComTowNum = Utils.findRequiredViewAsType(source, R.id.et_com_tow_num, "field 'etComTowNum'", EditText.class);
    target.llComTowNum = Utils.findRequiredViewAsType(source, R.id.ll_com_tow_num, "field 'llComTowNum'", LinearLayout.class);
    // ImageView lookups accept ImageView or a subclass; these ids sit next to the LinearLayout ids
    // of the same group and are bound independently of them.
    target.llComZeroS = Utils.findRequiredViewAsType(source, R.id.ll_com_zero_s, "field 'llComZeroS'", LinearLayout.class);
    target.ivZeroS = Utils.findRequiredViewAsType(source, R.id.iv_zero_s, "field 'ivZeroS'", ImageView.class);
    target.ivOneS = Utils.findRequiredViewAsType(source, R.id.iv_one_s, "field 'ivOneS'", ImageView.class);
    target.llComOneS = Utils.findRequiredViewAsType(source, R.id.ll_com_one_s, "field 'llComOneS'", LinearLayout.class);
    target.ivTowS = Utils.findRequiredViewAsType(source, R.id.iv_tow_s, "field 'ivTowS'", ImageView.class);
    // Last lookup. The constructor returns only after it succeeds, so a returned binding always
    // has every field on the activity set.
    target.llComTowS = Utils.findRequiredViewAsType(source, R.id.ll_com_tow_s, "field 'llComTowS'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so the field can be cleared first while the local still reaches the
    // activity for the resets below.
    ConfigDeveloperActivity target = this.target;
    // A second call finds null and throws instead of silently doing nothing, so a double release
    // shows up as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this object keeps no reference to the activity once unbind
    // returns.
    this.target = null;

    // Fields are reset in the same order they were assigned in the constructor. Keep the two lists
    // in step: a field bound above but not cleared here would outlive unbind.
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
    target.tvSocketAgent = null;
    target.tvSocketSelectorAgent = null;
    target.tvAgentWay = null;
    target.tvAgentUrl = null;
    target.tvAgentIp = null;
    target.tvAgentPort = null;
    target.tvAgentUserName = null;
    target.tvAgentPassword = null;
    target.tvIconIp = null;
    target.tvIconMask = null;
    target.tvIconEtGateway = null;
    target.tvIconServerUrl = null;
    target.tvIconMainDns = null;
    target.tvIconReserveDns = null;
    target.tvIconAgentWay = null;
    target.tvIconAgentUrl = null;
    target.tvIconAgentIp = null;
    target.tvIconAgentPort = null;
    target.tvIconAgentUserName = null;
    target.tvIconAgentPassword = null;
    // From here on the activity's EditText fields read as null, so code that reads their text
    // after unbind throws NullPointerException.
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
    target.etAgentUrl = null;
    target.etAgentIp = null;
    target.etAgentPort = null;
    target.etAgentUserName = null;
    target.etAgentPassword = null;
    target.etReconTime = null;
    target.etScanHeadType = null;
    target.etUserName = null;
    target.etUserPsd = null;
    target.etDeviceType = null;
    // The spinner fields likewise become null; listeners registered on the views themselves are
    // not touched here.
    target.msChannel = null;
    target.msAgentWay = null;
    target.msSimulation = null;
    target.msSpi = null;
    target.msSpeed = null;
    target.msWifiMode = null;
    target.llSave = null;
    target.llRead = null;
    target.llScanHeadType = null;
    target.llSimulation = null;
    target.llBlueEnable = null;
    target.llSpi = null;
    target.llSpeed = null;
    target.llComZeroEnable = null;
    target.llMsComZero = null;
    target.llComZeroPrint = null;
    target.llComZeroPush = null;
    target.llComZeroType = null;
    target.msComZeroEnable = null;
    target.msComZero = null;
    target.msComZeroPrint = null;
    target.msComZeroPush = null;
    target.msComZeroType = null;
    target.llComOneEnable = null;
    target.llMsComOne = null;
    target.llComOnePrint = null;
    target.llComOnePush = null;
    target.llComOneType = null;
    target.msComOneEnable = null;
    target.msComOne = null;
    target.msComOnePrint = null;
    target.msComOnePush = null;
    target.msComOneType = null;
    target.msBlueEnable = null;
    // The key inputs lose their reference here like every other field. The text they hold is left
    // as is, because only the field on the activity is nulled.
    target.etPublicKey = null;
    target.llPublicKey = null;
    target.etSecretKey = null;
    target.llSecretKey = null;
    target.etSpiNum = null;
    target.llSpiNum = null;
    target.msOfflinePrint = null;
    target.llOfflinePrint = null;
    target.msVoiceVolume = null;
    target.llVoiceVolume = null;
    target.msFontCode = null;
    target.llFontCode = null;
    target.etComZeroNum = null;
    target.llComZeroNum = null;
    target.etComOneNum = null;
    target.llComOneNum = null;
    target.msComTowType = null;
    target.llComTowType = null;
    target.etComTowNum = null;
    target.llComTowNum = null;
    // Group containers and image views are reset in the same interleaved order in which the
    // constructor bound them.
    target.llComZeroS = null;
    target.ivZeroS = null;
    target.ivOneS = null;
    target.llComOneS = null;
    target.ivTowS = null;
    // Final reset; after this the activity holds none of the views bound by this object, and this
    // object holds nothing at all.
    target.llComTowS = null;
  }
}
