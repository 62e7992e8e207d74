/*
 * Binds the debug_uart layout: a LinearLayout root holding a console TextView, a CheckBox, an
 * EditText and a Button whose ids share the debug_uart_sync prefix. inflate builds the tree and
 * hands the root to bind, which looks up the four children in field order and passes them to the
 * private constructor. The first child not found ends the lookup with a NullPointerException
 * naming its id. The class only holds references and sets no listeners or values on the views.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class DebugUartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView debugUartConsole;

  @NonNull
  public final CheckBox debugUartSyncCheckbox;

  @NonNull
  public final EditText debugUartSyncField;

  @NonNull
  public final Button debugUartSyncSave;

  private DebugUartBinding(@NonNull LinearLayout rootView, @NonNull TextView debugUartConsole,
      @NonNull CheckBox debugUartSyncCheckbox, @NonNull EditText debugUartSyncField,
      @NonNull Button debugUartSyncSave) {
    this.rootView = rootView;
    this.debugUartConsole = debugUartConsole;
    this.debugUartSyncCheckbox = debugUartSyncCheckbox;
    this.debugUartSyncField = debugUartSyncField;
    this.debugUartSyncSave = debugUartSyncSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugUartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugUartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching to addView below, while parent, if non-null, still sets the layout
    // params.
    View root = inflater.inflate(R.layout.debug_uart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugUartBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // Example: if debug_uart_sync_field is missing, the console and checkbox lookups succeed and
    // id is set to R.id.debug_uart_sync_field. The break then skips the save-button lookup and the
    // constructor, and the message names the field.
    missingId: {
      id = R.id.debug_uart_console;
      TextView debugUartConsole = rootView.findViewById(id);
      if (debugUartConsole == null) {
        break missingId;
      }

      id = R.id.debug_uart_sync_checkbox;
      CheckBox debugUartSyncCheckbox = rootView.findViewById(id);
      if (debugUartSyncCheckbox == null) {
        break missingId;
      }

      id = R.id.debug_uart_sync_field;
      EditText debugUartSyncField = rootView.findViewById(id);
      if (debugUartSyncField == null) {
        break missingId;
      }

      id = R.id.debug_uart_sync_save;
      Button debugUartSyncSave = rootView.findViewById(id);
      if (debugUartSyncSave == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException, but only after all four
      // lookups have passed.
      return new DebugUartBinding((LinearLayout) rootView, debugUartConsole, debugUartSyncCheckbox,
          debugUartSyncField, debugUartSyncSave);
    }
    // Runs only when a break left the block, since the block's last statement returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
