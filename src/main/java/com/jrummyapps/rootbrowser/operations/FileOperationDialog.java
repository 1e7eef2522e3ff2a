/*
 * Shows the progress of one file operation in a non-cancelable dialog and closes it when the
 * operation ends. showDialog passes the OperationInfo as a parcelable argument. The fragment
 * registers with EventBus in onCreate, unregisters in onDismiss, and handles only
 * StateChangeEvents whose operation id matches. The paused flag, set in onPause and cleared in
 * onStart, defers closing a finished operation until the fragment is started again. The finished
 * and showProgressBar values are saved so a recreated dialog restores them, and the pause and
 * cancel buttons post events carrying the operation id.
 */
package com.jrummyapps.rootbrowser.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.rootbrowser.ui.CircleProgressLayout;

import java.util.Locale;

import app.core.AppContext;

import app.util.ContextUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeColors;

public class FileOperationDialog extends DialogFragment implements View.OnClickListener {

  /**
   * Read from the arguments in onCreateDialog; its id filters incoming events and its title is
   * shown once the operation starts.
   */
  private OperationInfo info;
  /**
   * Set when an end state arrives and saved in instance state, so a recreated dialog that missed
   * the event closes in onStart.
   */
  private boolean finished;
  /**
   * True between onPause and onStart; while it is set, an end state only marks finished.
   */
  private boolean paused;
  /**
   * Cleared on STARTED and saved, so the spinner stays hidden after recreation.
   */
  private boolean showProgressBar = true;

  private CircularProgressBar circularProgressBar;
  private CircleProgressLayout progressLayout;
  private TextView titleView;
  private TextView fileNameView;
  private TextView remainingTimeView;
  private TextView sizeView;
  private TextView progressTextView;
  private TextView pauseButton;
  private TextView cancelButton;

  /**
   * Returns the fragment at once; its views exist only after the fragment manager creates the
   * dialog.
   */
  public static FileOperationDialog showDialog(Activity activity, OperationInfo info) {
    FileOperationDialog newFragment = new FileOperationDialog();

    Bundle args = new Bundle();
    args.putParcelable("info", info);
    newFragment.setArguments(args);

    newFragment.show(activity.getFragmentManager(), "FileOperationDialog");

    return newFragment;
  }

  private void handleState(OperationListener.OperationState state, OperationInfo operation) {
    switch (state) {
      case PREPARING:
        if (circularProgressBar.getVisibility() != View.VISIBLE) {
          circularProgressBar.setVisibility(View.VISIBLE);
        }
        break;

      case STARTED:
        titleView.setText(info.getTitle(AppContext.getContext()));
        showProgressBar = false;
        circularProgressBar.setVisibility(View.GONE);
        break;

      case UPDATE:
        progressLayout.setProgress(operation.getPercent());
        fileNameView.setText(operation.getProgressText());
        remainingTimeView.setText(operation.formatRemainingTime());
        sizeView.setText(operation.getProgressSummary());
        // Locale.US keeps the digits ASCII, so a percent of 42 shows "42%".
        progressTextView.setText(String.format(Locale.US, "%d%%", operation.getPercent()));
        break;

      // All three end states close the dialog. While the fragment is paused, dismissal is left to
      // onStart so it does not happen in the background.
      case FINISHED:
      case CANCELED:
      case PAUSED:
        finished = true;
        if (!paused) {
          dismiss();
        }
        break;

      default:
        Logger.warn("unknown message: " + state);
        break;
    }
  }

  /**
   * Any click dismisses the dialog: cancel posts a CancelEvent and pause posts an
   * OperationIdEvent, both with this operation's id.
   */
  @Override public void onClick(View view) {
    if (view == cancelButton) {
      EventBus.getDefault().post(new FileOperation.CancelEvent(info.getOperationId()));
    } else if (view == pauseButton) {
      EventBus.getDefault().post(new OperationIdEvent(info.getOperationId()));
    }
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    info = getArguments().getParcelable("info");

    if (savedInstanceState != null) {
      // Saved values override the field defaults; info always comes from the arguments.
      showProgressBar = savedInstanceState.getBoolean("showCircularProgressBar");
      finished = savedInstanceState.getBoolean("finished");
    }

    ThemeColors helper = ContextUtils.getActivityHelper();

    final View view = LayoutInflater.from(getActivity()).inflate(
        R.layout.rb_dialog_file_operation, null, false);
    progressLayout = (CircleProgressLayout) view.findViewById(R.id.progress);
    circularProgressBar = (CircularProgressBar) view.findViewById(R.id.pb_circle);
    titleView = (TextView) view.findViewById(R.id.title);
    fileNameView = (TextView) view.findViewById(R.id.filename);
    pauseButton = (TextView) view.findViewById(R.id.btn1);
    cancelButton = (TextView) view.findViewById(R.id.btn2);
    remainingTimeView = (TextView) view.findViewById(R.id.remaining);
    sizeView = (TextView) view.findViewById(R.id.size);
    progressTextView = (TextView) view.findViewById(R.id.tv_progress);

    progressLayout.setSecondaryProgressColor(helper.getSecondaryProgressColor());
    progressLayout.setBackgroundColor(helper.getBackgroundColor());
    progressLayout.setProgressColor(helper.getAccentColor());

    pauseButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    circularProgressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);

    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Back presses and outside touches do not close it; only the buttons or an end state do.
    setCancelable(false);

    return dialog;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    EventBus.getDefault().unregister(this);
    // Opened from the notification, the dialog is all its activity shows.
    if (getActivity() instanceof FileOperationActivity) {
      getActivity().finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(FileOperation.StateChangeEvent event) {
    final OperationInfo op = event.operation;
    if (op.getOperationId() == info.getOperationId()) {
      handleState(event.state, op);
    }
  }

  @Override public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("showCircularProgressBar", showProgressBar);
    outState.putBoolean("finished", finished);
  }

  @Override
  public void onStart() {
    super.onStart();
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));

    // An end state received while paused is acted on here; otherwise the flag is cleared so later
    // end states dismiss at once.
    if (finished) {
      dismiss();
    } else {
      paused = false;
    }
  }

  /**
   * Event posted by the pause button, carrying the id of the operation shown.
   */
  public static final class OperationIdEvent {

    public final int operationId;

    public OperationIdEvent(int operationId) {
      this.operationId = operationId;
    }
  }
}
