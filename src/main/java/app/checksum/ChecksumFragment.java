/*
 * Shows the MD5 and SHA-1 checksums of the file passed in the fragment arguments, and lets the
 * user paste a checksum to compare against each one. On a fresh start, onViewCreated starts two
 * background ChecksumTasks. Each task posts a ChecksumResult to the default EventBus, and onEvent
 * writes it into the matching section. After a state restore, the saved strings are shown and
 * nothing is recomputed. Each section has a text watcher that compares the pasted text with the
 * shown checksum, and a button that copies the checksum. The fragment stays registered on the bus
 * from onCreate until onDestroy.
 */
package app.checksum;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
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

import app.util.ToastUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import scroll.ScrollViewHelper;

import viewholder.ViewHolder;

import theme.ThemeColors;

import ui.BaseFragment2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment which displays the MD5 and SHA-1 checksums for a file.
 */
public class ChecksumFragment extends BaseFragment2 {

  /**
   * Read from the arguments in onViewCreated. onEvent compares against it to drop results for any
   * other file.
   */
  private LocalFile file;
  /**
   * Wrap the md5layout and sha1layout containers. The checksum text they hold is what gets
   * compared, copied and saved into the instance state.
   */
  ViewHolder md5Section;
  ViewHolder sha1Section;

  /**
   * Create new instance of {@link ChecksumFragment} with the {@link LocalFile} as an argument
   *
   * @param file The file whose checksums are shown
   * @return An instance of {@link ChecksumFragment}
   */
  public static ChecksumFragment newInstance(LocalFile file) {
    ChecksumFragment fragment = new ChecksumFragment();
    Bundle args = new Bundle();
    // The file travels as a Parcelable under the "file" key, so onViewCreated can read it back
    // after the fragment is recreated.
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Colours the error text: green when the checksums match, red when they differ.
   */
  static void setErrorTextColor(TextInputLayout inputLayout, int color) {
    // A single-colour state list applies the same colour in every view state.
    inputLayout.setErrorTextColor(ColorStateList.valueOf(color));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy, so the fragment receives results for its whole
    // lifetime, including while its view is being rebuilt.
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

  /**
   * Runs on the main thread, so views are updated directly. Results for other files are ignored,
   * and so are unknown algorithm names.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChecksumResult result) {
    // Results go to the default bus, so every registered instance receives every result. Only the
    // instance showing the same file keeps it.
    if (!file.equals(result.file)) {
      return;
    }
    // The strings must match exactly the algorithm names that startChecksumCalculation passes to
    // ChecksumTask.
    switch (result.algorithm) {
      case "MD5":
        md5Section.setText(R.id.textview_checksum, result.checksum);
        break;
      case "SHA-1":
        sha1Section.setText(R.id.textview_checksum, result.checksum);
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the algorithm names, which are the keys startChecksumCalculation reads on
    // restore. If a result has not arrived yet, whatever text the view currently holds is saved.
    outState.putString("MD5", md5Section.findTextView(R.id.textview_checksum).getText().toString());
    outState.putString("SHA-1", sha1Section.findTextView(R.id.textview_checksum).getText().toString());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    file = getArguments().getParcelable("file");

    md5Section = new ViewHolder(view.findViewById(R.id.md5layout));
    sha1Section = new ViewHolder(view.findViewById(R.id.sha1layout));

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    ScrollViewHelper.setup(getActivity(), scrollView, null);

    EditText md5EditText = (EditText) md5Section.findView(R.id.edittext);
    EditText sha1EditText = (EditText) sha1Section.findView(R.id.edittext);
    ImageButton md5Button = (ImageButton) md5Section.findView(R.id.btn_clipboard);
    ImageButton sha1Button = (ImageButton) sha1Section.findView(R.id.btn_clipboard);

    md5Section.setText(R.id.checksum_title, "MD5");
    sha1Section.setText(R.id.checksum_title, "SHA-1");

    md5EditText.addTextChangedListener(new ChecksumTextWatcher(md5Section));
    sha1EditText.addTextChangedListener(new ChecksumTextWatcher(sha1Section));

    ThemeColors themeColors = ThemeColors.from(getActivity());

    md5Button.setOnClickListener(copyListener);
    sha1Button.setOnClickListener(copyListener);
    md5Button.setColorFilter(themeColors.getAccentColor());
    sha1Button.setColorFilter(themeColors.getAccentColor());

    // Runs last because the restore path writes into md5Section and sha1Section, which are created
    // above.
    startChecksumCalculation(savedInstanceState);
  }

  public void startChecksumCalculation(@Nullable Bundle savedInstanceState) {
    // A null bundle means a fresh start. The thread-pool executor lets both hashes compute in
    // parallel rather than queueing on AsyncTask's default serial executor.
    if (savedInstanceState == null) {
      new ChecksumTask("MD5").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
      new ChecksumTask("SHA-1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    } else {
      // Bundle.getString returns null for a missing key, so the checksum view is left blank in
      // that case.
      md5Section.setText(R.id.textview_checksum, savedInstanceState.getString("MD5"));
      sha1Section.setText(R.id.textview_checksum, savedInstanceState.getString("SHA-1"));
    }
  }

  private final View.OnClickListener copyListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      // One listener serves both buttons and tells them apart by view identity. A click from any
      // other view copies nothing but still shows the message.
      if (v == md5Section.findView(R.id.btn_clipboard)) {
        clipboard.setPrimaryClip(ClipData.newPlainText("MD5", md5Section.findTextView(R.id.textview_checksum).getText().toString()));
      } else if (v == sha1Section.findView(R.id.btn_clipboard)) {
        clipboard.setPrimaryClip(ClipData.newPlainText("SHA-1", sha1Section.findTextView(R.id.textview_checksum).getText().toString()));
      }
      // If building or showing the Snackbar throws for any reason, the same message is shown as a
      // toast instead.
      try {
        Snackbar snackbar = Snackbar.make(getView(), R.string.copied_to_clipboard, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Finds the Snackbar's own message view by its id and forces that text to white.
        textView.setTextColor(0xFFFFFFFF);
        snackbar.show();
      } catch (Exception e) {
        ToastUtils.show(R.string.copied_to_clipboard);
      }
    }
  };

  /**
   * Compares pasted text with the checksum shown in its own section. Matches are case-insensitive,
   * so "ABC" and "abc" count as the same.
   */
  private final class ChecksumTextWatcher implements TextWatcher {
    private final ViewHolder section;
    private final TextInputLayout inputLayout;


    public ChecksumTextWatcher(ViewHolder section) {
      this.section = section;
      this.inputLayout = (TextInputLayout) section.findView(R.id.textinputlayout);
      // Turns on the error line once, so afterTextChanged can use setError as a status message in
      // both colours.
      inputLayout.setErrorEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      String checksum = section.findTextView(R.id.textview_checksum).getText().toString();
      // Three cases. Empty input restores the paste hint and clears the message. Otherwise the
      // text is compared with the current checksum text, which may still be blank if the result
      // has not arrived.
      if (TextUtils.isEmpty(s.toString())) {
        inputLayout.setHint(getString(R.string.paste_here));
        inputLayout.setError(null);
      } else if (checksum.equalsIgnoreCase(s.toString())) {
        setErrorTextColor(this.inputLayout, 0xFF259B24);
        inputLayout.setError("Checksums are the same");
        inputLayout.setHint(null);
      } else {
        setErrorTextColor(this.inputLayout, 0xFFE51C23);
        inputLayout.setError("Checksums are different");
        inputLayout.setHint(null);
      }
    }
  }

  /**
   * A static class, so it holds no reference to the fragment. It reaches the fragment only through
   * the EventBus post.
   */
  private static class ChecksumTask extends AsyncTask<LocalFile, Void, ChecksumResult> {

    private final String algorithm;

    ChecksumTask(String algorithm) {
      this.algorithm = algorithm;
    }

    @Override
    protected ChecksumResult doInBackground(LocalFile... params) {

      String checksum;

      // Only "MD5" and "SHA-1" are handled. Any other name throws on the background thread.
      switch (algorithm) {
        case "MD5":
          checksum = params[0].getMd5();
          break;
        case "SHA-1":
          checksum = params[0].getSha1();
          break;
        default:
          throw new IllegalArgumentException("unsupported algorithim");
      }
      // The result carries the file so that subscribers can filter by it.
      return new ChecksumResult(params[0], algorithm, checksum);
    }

    @Override
    protected void onPostExecute(ChecksumResult result) {
      // onPostExecute runs on the main thread, so the MAIN-mode subscriber is called on that same
      // thread.
      EventBus.getDefault().post(result);
    }
  }

  private static final class ChecksumResult {
    final LocalFile file;
    final String algorithm;
    final String checksum;

    ChecksumResult(LocalFile file, String algorithm, String checksum) {
      this.file = file;
      this.algorithm = algorithm;
      this.checksum = checksum;
    }
  }
}
