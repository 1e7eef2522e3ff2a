/*
 * Shows the MD5 and SHA-1 checksums of one file, lets the user copy either one, and lets the user
 * paste a known value to compare against each. onViewCreated wraps the two checksum layouts and
 * wires the text watchers and copy buttons. It then either starts one background ChecksumTask per
 * algorithm or restores the shown values from saved state. Each task posts a ChecksumResult on the
 * default EventBus. The fragment is registered from onCreate to onDestroy, takes the result on the
 * main thread, and writes it into the layout for that algorithm when the file matches.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollViewHelper;
import com.jrummyapps.android.radiant.RadiantTheme;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import app.util.ToastUtils;
import lib.common.core.views.LayoutViews;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChecksumsFragment extends RadiantSupportFragment {

  /**
   * The algorithm names double as clipboard labels, saved state keys, shown titles and the switch
   * keys that route results to a layout.
   */
  private static final String MD5 = "MD5";
  private static final String SHA1 = "SHA-1";

  LayoutViews md5View;
  LayoutViews shaView;

  private LocalFile file;
  /**
   * Both copy buttons share this listener; the clicked view is matched by identity against each
   * layout's button to choose which checksum text to copy.
   */
  private final View.OnClickListener copyTextListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (v == md5View.findView(R.id.btn_clipboard)) {
        ClipData clip = ClipData.newPlainText(MD5, md5View.findTextView(R.id.textview_checksum).getText().toString());
        clipboard.setPrimaryClip(clip);
      } else if (v == shaView.findView(R.id.btn_clipboard)) {
        ClipData clip = ClipData.newPlainText(SHA1, shaView.findTextView(R.id.textview_checksum).getText().toString());
        clipboard.setPrimaryClip(clip);
      }

      // If building or styling the Snackbar throws, the same message is shown as a toast instead.
      try {
        Snackbar snackbar = Snackbar.make(getView(), R.string.copied_to_clipboard, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtils.show(R.string.copied_to_clipboard);
      }
    }
  };

  public static ChecksumsFragment newInstance(LocalFile file) {
    ChecksumsFragment fragment = new ChecksumsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Recolors the error text of a TextInputLayout by reflection. It reads the layout's private
   * error TextView, then writes that view's current text color field directly. If either field
   * cannot be found or set, the stack trace is printed and the color stays as it was.
   */
  static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
    try {
      Field fErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
      fErrorView.setAccessible(true);
      TextView errorView = (TextView) fErrorView.get(textInputLayout);
      Field fCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
      fCurTextColor.setAccessible(true);
      fCurTextColor.set(errorView, color);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration happens before the view exists, so a result that arrives while file is still
    // null is dropped by the check in onEvent.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__checksums, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @SuppressWarnings("unused, checkstyle:JavadocMethod")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChecksumResult result) {
    // The default EventBus delivers to every registered instance, so results for other files, or
    // results that arrive before onViewCreated sets file, are ignored.
    if (file == null || !file.equals(result.file)) {
      return;
    }
    // A result for any algorithm other than the two constants falls through without changing a
    // view.
    switch (result.algorithm) {
      case MD5:
        md5View.setText(R.id.textview_checksum, result.checksum);
        break;
      case SHA1:
        shaView.setText(R.id.textview_checksum, result.checksum);
        break;
    }
  }

  /**
   * Called at the end of onViewCreated, after the views are wrapped. With no saved state it
   * computes both checksums in parallel on the shared thread pool. Otherwise it puts back the
   * values saved under the algorithm keys and starts no task.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      // file checksums
      new ChecksumTask(MD5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
      new ChecksumTask(SHA1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    } else {
      // restore previous results
      md5View.setText(R.id.textview_checksum, savedInstanceState.getString(MD5));
      shaView.setText(R.id.textview_checksum, savedInstanceState.getString(SHA1));
    }
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves whatever the checksum text views show at this moment, keyed by algorithm name, for
    // onRestoreInstanceState to put back.
    outState.putString(MD5, md5View.findTextView(R.id.textview_checksum).getText().toString());
    outState.putString(SHA1, shaView.findTextView(R.id.textview_checksum).getText().toString());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    file = getArguments().getParcelable("file");

    md5View = new LayoutViews(view.findViewById(R.id.md5layout));
    shaView = new LayoutViews(view.findViewById(R.id.sha1layout));
    ObservableScrollView listView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    ScrollViewHelper.registerScrollView(getActivity(), listView, null);

    EditText md5editText = (EditText) md5View.findView(R.id.edittext);
    EditText sha1editText = (EditText) shaView.findView(R.id.edittext);
    ImageButton clipboardButton1 = (ImageButton) md5View.findView(R.id.btn_clipboard);
    ImageButton clipboardButton2 = (ImageButton) shaView.findView(R.id.btn_clipboard);

    md5View.setText(R.id.checksum_title, MD5);
    shaView.setText(R.id.checksum_title, SHA1);
    md5editText.addTextChangedListener(new ChecksumTextWatcher(md5View));
    sha1editText.addTextChangedListener(new ChecksumTextWatcher(shaView));

    RadiantTheme radiant = RadiantTheme.get(getActivity());
    clipboardButton1.setOnClickListener(copyTextListener);
    clipboardButton2.setOnClickListener(copyTextListener);
    clipboardButton1.setColorFilter(radiant.getIconColor());
    clipboardButton2.setColorFilter(radiant.getIconColor());

    // Must run after md5View and shaView are assigned, because both of its branches write into
    // them.
    onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Carries one computed checksum from a background task to the main thread through the EventBus.
   */
  private static final class ChecksumResult {

    final LocalFile file;
    final String algorithm;
    final String checksum;

    /**
     * Subscribers match a result by file and by algorithm.
     */
    ChecksumResult(LocalFile file, String algorithm, String checksum) {
      this.file = file;
      this.algorithm = algorithm;
      this.checksum = checksum;
    }
  }

  /**
   * Computes one algorithm's checksum for the first file passed to execute and wraps it in a
   * ChecksumResult; any algorithm other than the two constants throws in doInBackground.
   */
  private static class ChecksumTask extends AsyncTask<LocalFile, Void, ChecksumResult> {

    private final String algorithm;

    ChecksumTask(String algorithm) {
      this.algorithm = algorithm;
    }

    @Override
    protected ChecksumResult doInBackground(LocalFile... files) {
      String checksum;
      switch (algorithm) {
        case MD5:
          checksum = files[0].getMd5Checksum();
          break;
        case SHA1:
          checksum = files[0].getSha1Checksum();
          break;
        default:
          throw new IllegalArgumentException("unsupported algorithim");
      }
      return new ChecksumResult(files[0], algorithm, checksum);
    }

    @Override
    protected void onPostExecute(ChecksumResult result) {
      // Runs on the main thread; the result is delivered by posting, so this static task holds no
      // reference to the fragment.
      EventBus.getDefault().post(result);
    }
  }

  /**
   * Compares the text typed or pasted into one layout's edit field with the checksum shown in the
   * same layout, and uses the error line as the match or mismatch message.
   */
  private final class ChecksumTextWatcher implements TextWatcher {

    private final TextInputLayout inputLayout;
    private final LayoutViews checksumView;

    public ChecksumTextWatcher(LayoutViews checksumView) {
      this.checksumView = checksumView;
      this.inputLayout = (TextInputLayout) checksumView.findView(R.id.textinputlayout);
      // Error display is enabled up front so that setError in afterTextChanged shows its message
      // at once.
      this.inputLayout.setErrorEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Read on every edit, so the comparison uses whatever checksum is shown at that moment,
      // including one that arrived after typing began.
      String currentSum = this.checksumView.findTextView(R.id.textview_checksum).getText().toString();
      if (TextUtils.isEmpty(s.toString())) {
        inputLayout.setHint(getString(R.string.paste_here));
        inputLayout.setError(null);
      } else if (currentSum.equalsIgnoreCase(s.toString())) {
        // The color is set before setError so the message appears in that color; the hint is
        // cleared while the field has text and comes back when it is emptied.
        setErrorTextColor(inputLayout, 0xff259b24);
        inputLayout.setError("Checksums are the same");
        inputLayout.setHint(null);
      } else {
        setErrorTextColor(inputLayout, 0xffe51c23);
        inputLayout.setError("Checksums are different");
        inputLayout.setHint(null);
      }
    }
  }
}
