/*
 * Shows one table row as a form of label and text box pairs and reports the edited cells back to
 * the hosting activity. showEditDialog packs the row's fields, the column names and two indexes
 * into fragment arguments, and onCreateDialog builds the form from them, or from saved state when
 * the dialog is recreated. Each box's watcher keeps changedFlags and typedValues current, and
 * onSaveInstanceState stores them. The Save button gathers only the changed boxes and passes them
 * to the activity if it implements OnRowEditedListener.
 */
package com.jrummyapps.syrara.sqliteeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.syrara.sqliteeditor.data.SQLField;

import java.util.ArrayList;
import java.util.List;

import app.util.ContextUtils;
import app.util.DisplayUtils;

public class SQLiteEditRowDialog extends DialogFragment {

  /**
   * Implemented by the hosting activity and called only when Save is pressed; keys and values hold
   * just the changed cells, in column order.
   */
  interface OnRowEditedListener {

    void onRowEdited(List<String> keys, List<String> values, int index, int type, boolean[] changedFields);
  }

  ArrayList<SQLField> fields;

  String[] keyNames;

  /**
   * One flag per field, true while its box differs from the text first shown for that field.
   */
  boolean[] changedFlags;

  int fieldIndex;

  int columnIndex;

  /**
   * The text last typed in each box, null until the box is edited; it is put back into the boxes
   * when the dialog is recreated.
   */
  String[] typedValues;

  public static void showEditDialog(Activity activity, int fieldIndex, int columnIndex, String[] keys, List<SQLField> fields) {
    DialogFragment fragment = new SQLiteEditRowDialog();
    Bundle args = new Bundle();
    args.putInt("field_index", fieldIndex);
    args.putInt("column_index", columnIndex);
    args.putStringArray("keys", keys);
    // The cast needs fields to be an ArrayList at runtime; any other List type throws
    // ClassCastException here.
    args.putParcelableArrayList("fields", (ArrayList<SQLField>) fields);
    fragment.setArguments(args);
    fragment.show(activity.getFragmentManager(), "SQLiteEditRowDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    fields = args.getParcelableArrayList("fields");
    keyNames = args.getStringArray("keys");
    fieldIndex = args.getInt("field_index");
    columnIndex = args.getInt("column_index");
    changedFlags = new boolean[fields.size()];
    typedValues = new String[fields.size()];

    // Saved state takes precedence over the arguments, so edits survive recreation such as a
    // rotation.
    if (savedInstanceState != null) {
      fields = savedInstanceState.getParcelableArrayList("sqlFields");
      keyNames = savedInstanceState.getStringArray("keys");
      changedFlags = savedInstanceState.getBooleanArray("changedFields");
      typedValues = savedInstanceState.getStringArray("typedValues");
      fieldIndex = savedInstanceState.getInt("fieldIndex");
      columnIndex = savedInstanceState.getInt("columnIndex");
    }

    ScrollView scrollView = new ScrollView(getActivity());
    final LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);
    int pad = DisplayUtils.dpToPx(8.0F);
    layout.setPadding(pad, pad, pad, pad);

    int len = keyNames.length;
    int xPadding = DisplayUtils.dpToPx(8.0F);
    int yPadding = DisplayUtils.dpToPx(5.0F);
    for (int i = 0; i < len; i++) {
      final SQLField field = fields.get(i);
      // A null cell starts as an empty box rather than the word null that getDisplayString would
      // give.
      final String text = field.getValue() == null ? "" : field.getDisplayString();

      // Text view
      TextView textView = new TextView(getActivity());
      textView.setText(keyNames[i]);
      textView.setPadding(xPadding, yPadding, xPadding, yPadding);
      textView.setSingleLine(true);
      layout.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      // Edit text
      final EditText editText = new EditText(getActivity());
      editText.setText(text);
      if (field.type == Cursor.FIELD_TYPE_INTEGER || field.type == Cursor.FIELD_TYPE_FLOAT) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      }
      // Blob cells display as (data) and cannot be edited.
      if (field.type == Cursor.FIELD_TYPE_BLOB) {
        editText.setEnabled(false);
      }
      // The tag carries the column name, which the Save handler reads back as the key.
      editText.setTag(keyNames[i]);
      final int index = i;
      if (i == columnIndex) {
        // Posting delays the focus request until the view is attached, so the box for the tapped
        // column gets focus.
        editText.post(new Runnable() {
          @Override
          public void run() {
            editText.requestFocus();
          }
        });
      }
      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Because it compares with the original text, typing a change and then undoing it clears
          // the flag again.
          changedFlags[index] = !s.toString().equals(text);
          typedValues[index] = s.toString();
        }
      });
      // This runs after the watcher is added, so restoring typed text fires afterTextChanged and
      // recomputes the flag against the original text.
      if (typedValues[i] != null) {
        editText.setText(typedValues[i]);
      }
      editText.setSingleLine(true);
      layout.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    scrollView.addView(layout);
    return new AlertDialog.Builder(getActivity())
        .setView(scrollView)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            int i = 0;
            int count = layout.getChildCount();
            // Labels and boxes alternate in the layout, so i counts only EditText children to stay
            // in step with field order: children label0, box0, label1, box1 give i = 0 at c = 1
            // and i = 1 at c = 3.
            for (int c = 0; c < count; c++) {
              View view = layout.getChildAt(c);
              if (view instanceof EditText) {
                if (changedFlags[i]) {
                  EditText editText = (EditText) view;
                  keys.add((String) editText.getTag());
                  values.add(editText.getText().toString());
                }
                i++;
              }
            }
            // If the activity does not implement the listener, Save just closes the dialog and the
            // edits are dropped.
            if (getActivity() instanceof OnRowEditedListener) {
              OnRowEditedListener listener = (OnRowEditedListener) getActivity();
              listener.onRowEdited(keys, values, columnIndex, fieldIndex, changedFlags);
            }
          }
        })
        .create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("sqlFields", fields);
    outState.putStringArray("keys", keyNames);
    outState.putBooleanArray("changedFields", changedFlags);
    outState.putStringArray("typedValues", typedValues);
    outState.putInt("fieldIndex", fieldIndex);
    outState.putInt("columnIndex", columnIndex);
  }

  /**
   * AlertDialog buttons exist only once the dialog is shown, so the Cancel button gets the accent
   * colour here.
   */
  @Override public void onStart() {
    super.onStart();
    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextUtils.getActivityHelper().getAccentColor());
  }
}
