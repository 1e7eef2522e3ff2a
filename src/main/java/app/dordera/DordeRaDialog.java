/*
 * Shows a picker dialog listing Uid entries and reports the chosen entry through the default
 * EventBus. The static show method packs the list and an ownership int into the fragment
 * arguments. onCreateDialog reads the list back into the uids field, which the inner adapter then
 * reads for its count, items and rows. Tapping a row posts an OwnershipChange carrying the
 * ownership value given to show and the tapped Uid, then dismisses. Cancel closes the dialog
 * without posting anything.
 */
package app.dordera;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeColors;

import viewholder.CachedViewHolder;
import viewholder.ViewHolder;

public class DordeRaDialog extends DialogFragment {

  /**
   * Null until onCreateDialog fills it from the arguments; UidAdapter reads it without a check, so
   * it must be set before the adapter is attached.
   */
  private ArrayList<Uid> uids;

  public static void show(Activity activity, ArrayList<Uid> uids, int ownership) {
    DordeRaDialog dialog = new DordeRaDialog();
    Bundle args = new Bundle();
    // Values go into the arguments bundle rather than fields so they are still there when the
    // system recreates the fragment.
    args.putParcelableArrayList("uids", uids);
    args.putInt("ownership", ownership);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "DordeRaDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    uids = args.getParcelableArrayList("uids");

    View v = getActivity().getLayoutInflater().inflate(R.layout.fileproperties__dialog_uid_picker, null, false);

    JazzyListView listView = (JazzyListView) v.findViewById(android.R.id.list);
    listView.setAdapter(new UidAdapter());
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uid uid = (Uid) parent.getAdapter().getItem(position);
        // Read from the arguments at click time and passed through unchanged, so subscribers learn
        // which ownership slot the pick was for.
        int ownership = getArguments().getInt("ownership");
        EventBus.getDefault().post(new OwnershipChange(ownership, uid));
        dismiss();
      }
    });

    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.owner_and_group)
      .setView(v)
      .setNegativeButton(android.R.string.cancel, null)
      .create();
  }

  private final class UidAdapter extends BaseAdapter {

    private final Drawable icon;

    public UidAdapter() {
      // The drawable is mutated before tinting so the color filter changes only this copy, not
      // other users of the same resource.
      icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_24dp);
      icon.mutate();
      icon.setColorFilter(ThemeColors.from(getActivity()).getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public Uid getItem(int position) {
      return uids.get(position);
    }

    @Override
    public int getCount() {
      return uids.size();
    }

    @Override
    public long getItemId(int position) {
      // Rows have no stable ids, so the position doubles as the id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;

      if (convertView == null) {
        convertView = getActivity().getLayoutInflater().inflate(R.layout.fileproperties__dialog_uid_picker_item, parent, false);
        holder = new CachedViewHolder(convertView);
      } else {
        // A recycled row is expected to carry its holder as the view tag; the cast fails if it
        // holds anything other than a CachedViewHolder.
        holder = (CachedViewHolder) convertView.getTag();
      }

      Uid uid = getItem(position);

      // Entries with a uri get their image loaded by Picasso, with the tinted icon shown until it
      // arrives; entries without one show the icon directly.
      if (uid.uri != null) {
        Picasso.get()
          .load(uid.uri)
          .placeholder(icon)
          .into(holder.findImageView(R.id.image));
      } else {
        holder.setImage(R.id.image, icon);
      }

      holder.setText(R.id.title, uid.name);
      // The numeric id is shown as text, e.g. uid 1000 becomes "1000".
      holder.setText(R.id.subtitle, String.valueOf(uid.uid));

      return convertView;
    }
  }

  public static final class OwnershipChange {

    public final Uid uid;
    public final int ownership;

    /**
     * Private, so only this dialog creates these events.
     */
    private OwnershipChange(int ownership, Uid uid) {
      this.ownership = ownership;
      this.uid = uid;
    }
  }
}
