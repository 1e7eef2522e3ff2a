/*
 * Displays hex dump rows, passed in as HTML-formatted strings, in a list drawn in a monospaced
 * font. onViewCreated reads the file and rows from the arguments, strips the list's dividers and
 * padding into a continuous dump, installs HexLineAdapter and sets the file name as the action bar
 * subtitle. The menu adds a print action, which turns every row back into plain text through the
 * adapter, and a properties action that opens FilePropertiesActivity for the file.
 */
package editor;

import android.app.ActionBar;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.print.PrintHelper;
import app.util.DisplayUtils;
import app.util.FontLoader;
import app.util.PathTitle;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;

import java.util.ArrayList;
import java.util.List;

import viewholder.CachedViewHolder;

public class HexDumpFragment extends ListFragment {

  /**
   * Assigned in onViewCreated; the menu handlers use its name and pass it on, so they depend on
   * the view having been created first.
   */
  private LocalFile file;

  public static HexDumpFragment newInstance(LocalFile file, ArrayList<String> lines) {
    HexDumpFragment fragment = new HexDumpFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putStringArrayList("lines", lines);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the print and properties items never
    // appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    MenuItem shareLog = menu.add(Menu.NONE, R.id.action_print, Menu.NONE, R.string.print);
    shareLog.setIcon(R.drawable.ic_printer_white_24dp);
    shareLog.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    MenuItem properties = menu.add(Menu.NONE, R.id.action_properties, Menu.NONE, R.string.properties);
    properties.setIcon(R.drawable.ic_information_white_24dp);
    properties.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_print:
        // Printing uses the plain text of the rows, not the rendered HTML.
        String hexData = ((HexLineAdapter) getListView().getAdapter()).getAllText();
        PrintHelper.printString(getActivity(), file.name, hexData);
        break;
      case R.id.action_properties:
        Intent properties = new Intent(getActivity(), FilePropertiesActivity.class);
        // The cast selects the Parcelable overload of putExtra, matching how the file is read back
        // under the same key.
        properties.putExtra("com.jrummyapps.FILE", (Parcelable) file);
        startActivity(properties);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Returning true marks the item as handled so it is not passed further along.
    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    file = getArguments().getParcelable("com.jrummyapps.FILE");
    ListView listView = getListView();
    // 5 dp converted to pixels, so the gap looks the same on every screen density.
    int padding = DisplayUtils.dpToPx(5);
    listView.setPadding(padding, padding, padding, padding);
    listView.setDivider(null);
    // A transparent selector removes the tap highlight, since rows have no click action.
    listView.setSelector(android.R.color.transparent);
    listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    listView.setDividerHeight(0);
    HexLineAdapter adapter = new HexLineAdapter(getActivity(), getArguments().getStringArrayList("lines"));
    listView.setAdapter(adapter);
    listView.setFastScrollEnabled(true);
    // ListFragment shows its own progress spinner until this is called.
    setListShown(true);

    PathTitle pathTitle = new PathTitle();
    pathTitle.append(file.name);

    // The support action bar is tried first and the method returns once it is set; the platform
    // action bar is used only when the activity is not an AppCompatActivity or has no support bar.
    if (getActivity() instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(pathTitle.build());
        return;
      }
    }

    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) actionBar.setSubtitle(pathTitle.build());
  }

  /**
   * Holds the rows as HTML strings: getView renders that markup on screen, while getLineText and
   * getAllText strip it for printing.
   */
  private class HexLineAdapter extends ArrayAdapter<String> {

    /**
     * The row as plain text: the color tags are removed and the escaped characters restored.
     */
    public String getLineText(int position) {
      // The regex drops opening and closing font tags with any attributes, then entities are
      // decoded with &amp; last: "<font color=#f00>&amp;lt;</font>" becomes "&amp;lt;" and then
      // "&lt;", not "<".
      return getItem(position).replaceAll("</?font[^>]*>", "")
          .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
          .replace("&#39;", "'").replace("&amp;", "&");
    }

    String getAllText() {
      StringBuilder sb = new StringBuilder();
      int count = getCount();
      for (int i = 0; i < count; i++) {
        // Every row, the last one included, ends with a newline; an empty list gives an empty
        // string.
        sb.append(getLineText(i)).append('\n');
      }
      return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final CachedViewHolder holder;
      // Typeface and tablet text size are set only when a row is inflated; recycled rows keep
      // them.
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.editor__list_item_hexdump_line, parent, false);
        holder = new CachedViewHolder(convertView);
        TextView textView = (TextView) holder.findView(android.R.id.text1);
        textView.setTypeface(FontLoader.load("fonts/Courier-Prime.ttf"));
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
          textView.setTextSize(20);
        }
      } else {
        // A recycled row must carry its CachedViewHolder as the view tag, otherwise this cast
        // fails.
        holder = (CachedViewHolder) convertView.getTag();
      }

      TextView textView = (TextView) holder.findView(android.R.id.text1);
      // The HTML is parsed on every bind, so recycled rows always show the markup of their new
      // position.
      textView.setText(Html.fromHtml(getItem(position)));
      return convertView;
    }

    private HexLineAdapter(Context context, List<String> objects) {
      super(context, R.layout.editor__list_item_hexdump_line, objects);
    }
  }
}
