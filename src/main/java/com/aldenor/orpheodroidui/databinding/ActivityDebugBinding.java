/*
 * Gives typed access to the activity_debug layout: a root LinearLayout holding twelve TextViews
 * and two CheckBoxes, all found directly with no nested bindings. The inflate overloads create the
 * layout and hand it to bind, and bind can also take a view inflated elsewhere. bind fetches each
 * child by ID in a fixed order. It returns a holder only when all fourteen exist, and otherwise
 * throws a NullPointerException naming the first absent ID.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearData;

  @NonNull
  public final TextView debugBtnDataScan;

  @NonNull
  public final TextView debugBtnForceStop;

  @NonNull
  public final TextView debugBtnLogcat;

  /**
   * Because findViewById is generic, a widget of another class at either CheckBox ID would throw
   * ClassCastException inside bind.
   */
  @NonNull
  public final CheckBox debugCheckDebugMode;

  @NonNull
  public final CheckBox debugCheckDisableAnalytics;

  @NonNull
  public final TextView debugTxtAppVersion;

  @NonNull
  public final TextView debugTxtDataVersion;

  @NonNull
  public final TextView debugTxtFrameworkVersion;

  @NonNull
  public final TextView debugTxtOsVersion;

  @NonNull
  public final TextView debugTxtPhoneModel;

  @NonNull
  public final TextView serviceBtn;

  @NonNull
  public final TextView settingsBtn;

  @NonNull
  public final TextView uartDebug;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is null.
   */
  private ActivityDebugBinding(@NonNull LinearLayout rootView, @NonNull TextView clearData,
      @NonNull TextView debugBtnDataScan, @NonNull TextView debugBtnForceStop,
      @NonNull TextView debugBtnLogcat, @NonNull CheckBox debugCheckDebugMode,
      @NonNull CheckBox debugCheckDisableAnalytics, @NonNull TextView debugTxtAppVersion,
      @NonNull TextView debugTxtDataVersion, @NonNull TextView debugTxtFrameworkVersion,
      @NonNull TextView debugTxtOsVersion, @NonNull TextView debugTxtPhoneModel,
      @NonNull TextView serviceBtn, @NonNull TextView settingsBtn, @NonNull TextView uartDebug) {
    this.rootView = rootView;
    this.clearData = clearData;
    this.debugBtnDataScan = debugBtnDataScan;
    this.debugBtnForceStop = debugBtnForceStop;
    this.debugBtnLogcat = debugBtnLogcat;
    this.debugCheckDebugMode = debugCheckDebugMode;
    this.debugCheckDisableAnalytics = debugCheckDisableAnalytics;
    this.debugTxtAppVersion = debugTxtAppVersion;
    this.debugTxtDataVersion = debugTxtDataVersion;
    this.debugTxtFrameworkVersion = debugTxtFrameworkVersion;
    this.debugTxtOsVersion = debugTxtOsVersion;
    this.debugTxtPhoneModel = debugTxtPhoneModel;
    this.serviceBtn = serviceBtn;
    this.settingsBtn = settingsBtn;
    this.uartDebug = uartDebug;
  }

  /**
   * The same object that was passed to bind, cast to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attaching, so the XML root's layout_ attributes are
   * not resolved against any container.
   */
  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated LinearLayout. Attaching is done through addView
    // instead, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's LinearLayout root; any other class fails the cast in the return.
   */
  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that was not found.
    // For example, with clear_data and debug_btn_data_scan present but debug_btn_force_stop
    // absent, the error cites debug_btn_force_stop.
    missingId: {
      id = R.id.clear_data;
      TextView clearData = rootView.findViewById(id);
      if (clearData == null) {
        break missingId;
      }

      id = R.id.debug_btn_data_scan;
      TextView debugBtnDataScan = rootView.findViewById(id);
      if (debugBtnDataScan == null) {
        break missingId;
      }

      id = R.id.debug_btn_force_stop;
      TextView debugBtnForceStop = rootView.findViewById(id);
      if (debugBtnForceStop == null) {
        break missingId;
      }

      id = R.id.debug_btn_logcat;
      TextView debugBtnLogcat = rootView.findViewById(id);
      if (debugBtnLogcat == null) {
        break missingId;
      }

      // CheckBox lookups follow the same pattern as the TextView ones; only the target type
      // differs.
      id = R.id.debug_check_debug_mode;
      CheckBox debugCheckDebugMode = rootView.findViewById(id);
      if (debugCheckDebugMode == null) {
        break missingId;
      }

      id = R.id.debug_check_disable_analytics;
      CheckBox debugCheckDisableAnalytics = rootView.findViewById(id);
      if (debugCheckDisableAnalytics == null) {
        break missingId;
      }

      id = R.id.debug_txt_app_version;
      TextView debugTxtAppVersion = rootView.findViewById(id);
      if (debugTxtAppVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_data_version;
      TextView debugTxtDataVersion = rootView.findViewById(id);
      if (debugTxtDataVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_framework_version;
      TextView debugTxtFrameworkVersion = rootView.findViewById(id);
      if (debugTxtFrameworkVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_os_version;
      TextView debugTxtOsVersion = rootView.findViewById(id);
      if (debugTxtOsVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_phone_model;
      TextView debugTxtPhoneModel = rootView.findViewById(id);
      if (debugTxtPhoneModel == null) {
        break missingId;
      }

      id = R.id.service_btn;
      TextView serviceBtn = rootView.findViewById(id);
      if (serviceBtn == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      TextView settingsBtn = rootView.findViewById(id);
      if (settingsBtn == null) {
        break missingId;
      }

      // Final lookup; past this point all fourteen views are non-null.
      id = R.id.uart_debug;
      TextView uartDebug = rootView.findViewById(id);
      if (uartDebug == null) {
        break missingId;
      }

      // Arguments follow constructor order. Since twelve of them are TextViews, a reordering would
      // still compile but would fill the wrong fields.
      return new ActivityDebugBinding((LinearLayout) rootView, clearData, debugBtnDataScan,
          debugBtnForceStop, debugBtnLogcat, debugCheckDebugMode, debugCheckDisableAnalytics,
          debugTxtAppVersion, debugTxtDataVersion, debugTxtFrameworkVersion, debugTxtOsVersion,
          debugTxtPhoneModel, serviceBtn, settingsBtn, uartDebug);
    }
    // Only reachable by a break from the block above; getResourceName gives the full
    // package:type/entry name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
