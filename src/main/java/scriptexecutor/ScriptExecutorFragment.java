/*
 * Shows a script's text in a selectable monospace view and runs the file with sh on a background
 * task when Run is picked. The parameters dialog hands back its string through setParams, and
 * every later run appends it. A run first shows the command, then replaces it with the command,
 * the output lines, the notes and the exit code. The parameters and the shown text both survive
 * recreation through the saved state. onDestroyView clears the view reference, so a run that
 * finishes after the view is gone changes nothing.
 */
package scriptexecutor;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.root.browserfree.R;

import app.cmdparams.FileBrowserFragment;
import app.report.Shell;
import app.report.ValidationResult;
import app.util.DisplayUtils;

/**
 * Shows a script and runs it. Run executes the file with sh, through su where the device has it,
 * with the command-line parameters set in the parameters dialog, and then shows what the script
 * printed and its exit code.
 */
public class ScriptExecutorFragment extends Fragment implements FileBrowserFragment.OnPathSelectedListener {

  private LocalFile file;
  /**
   * Appended after the quoted path as it stands, so the shell splits it into arguments; empty
   * means the script runs with none.
   */
  private String params = "";
  /**
   * Null between onDestroyView and the next onCreateView; the background task checks this before
   * writing.
   */
  private TextView output;

  public static ScriptExecutorFragment newInstance(LocalFile file, String script) {
    ScriptExecutorFragment fragment = new ScriptExecutorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("script", script);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    file = getArguments().getParcelable("com.jrummyapps.FILE");
    if (savedInstanceState != null) {
      params = savedInstanceState.getString("params", "");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ScrollView scrollView = new ScrollView(getActivity());
    output = new TextView(getActivity());
    output.setTypeface(Typeface.MONOSPACE);
    output.setTextIsSelectable(true);
    int padding = DisplayUtils.dpToPx(8f);
    output.setPadding(padding, padding, padding, padding);
    // After recreation the last shown text, which may be a run's output, replaces the script text
    // from the arguments.
    output.setText(savedInstanceState != null ? savedInstanceState.getCharSequence("output")
        : getArguments().getString("script"));
    scrollView.addView(output);
    return scrollView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add(Menu.NONE, R.id.action_run, Menu.NONE, R.string.run)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, R.id.action_parameters, Menu.NONE, R.string.command_line_parameters);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_run) {
      run();
      return true;
    } else if (item.getItemId() == R.id.action_parameters) {
      FileBrowserFragment.show(getActivity(), params);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setParams(String params) {
    this.params = params;
  }

  void run() {
    // Each single quote in the path becomes '\'' so the quoted path stays one word:
    // /sdcard/it's.sh gives sh '/sdcard/it'\''s.sh' followed by the parameters.
    final String command = "sh '" + file.getAbsolutePath().replace("'", "'\\''") + "' " + params;
    // Shows the command at once, so the view does not keep the old text while the script runs.
    output.setText(command);
    // The thread pool lets this run go ahead while other AsyncTasks are busy, instead of waiting
    // in the serial queue.
    new AsyncTask<Void, Void, ValidationResult>() {
      @Override
      protected ValidationResult doInBackground(Void... unused) {
        // Both the su check and the run itself happen off the main thread.
        return Shell.SU.available() ? Shell.SU.run(command) : Shell.SH.run(command);
      }

      @Override
      protected void onPostExecute(ValidationResult result) {
        // The view was destroyed while the script ran, so there is nowhere to show the result.
        if (output == null) return;
        StringBuilder text = new StringBuilder("$ ").append(command).append('\n');
        for (String line : result.lines) text.append(line).append('\n');
        for (String line : result.notes) text.append(line).append('\n');
        text.append(getString(R.string.exit_code_d, result.code));
        output.setText(text);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("params", params);
    // onCreateView restores this, so the output of a finished run is still shown after rotation.
    outState.putCharSequence("output", output.getText());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    output = null;
  }
}
