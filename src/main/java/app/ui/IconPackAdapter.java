/*
 * Supplies list rows that preview up to three icon packs, each as fifteen file-type icons arranged
 * in five rows of three, with the title highlighted for the pack IconManager currently uses. The
 * constructor keeps the active provider instance for its own class and creates the others by
 * reflection, which lets getView spot the active pack by reference. A new row gets its grid of
 * ImageViews built once, and a recycled row only has the drawables in those same children swapped.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileType;

import app.icons2.CircleIconProvider;
import app.icons2.DefaultIconProvider;
import app.icons2.IconManager;
import app.icons2.IconProvider;
import app.icons2.RoundedIconProvider;

import viewholder.CachedViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.DisplayUtils;

public class IconPackAdapter extends BaseAdapter {

    private final List<IconProvider> packs = new ArrayList<>();
    /**
     * The order here sets each icon's grid cell: index r*3+c goes to row r, column c in
     * buildIconGrid, so index 7 (FONT) lands in row 2, column 1.
     */
    private static final FileType[] fileTypes = new FileType[] {
            FileType.FOLDER,
            FileType.UNKNOWN,
            FileType.BITMAP,
            FileType.AUDIO,
            FileType.VIDEO,
            FileType.DOCUMENT,
            FileType.PDF,
            FileType.FONT,
            FileType.ARCHIVE,
            FileType.APK,
            FileType.DATABASE,
            FileType.SOURCE,
            FileType.MSWORD,
            FileType.MSEXCEL,
            FileType.MSPOWERPOINT,
    };

    public IconPackAdapter() {
        IconProvider current = IconManager.getInstance().getProvider();
        // This order is the list order: circle, rounded, then default.
        Class<?>[] packClasses = new Class[] { CircleIconProvider.class, RoundedIconProvider.class, DefaultIconProvider.class };
        for (Class<?> packClass : packClasses) {
            // Exact class equality, so a subclass of a listed class is not reused here.
            if (current.getClass().equals(packClass)) {
                packs.add(current);
            } else {
                try {
                    // newInstance needs an accessible no-argument constructor; a failure is logged
                    // and that pack is left out, which lowers getCount.
                    packs.add((IconProvider) packClass.newInstance());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Places the row at the grid's current row count and puts each icon in its own column at 40dp
     * square; drawables past the column count are dropped.
     */
    private void fillIconRow(CachedViewHolder holder, Drawable[] drawables) {
        GridLayout grid = (GridLayout) holder.findView(R.id.grid);
        int rowIndex = grid.getRowCount();
        int maxColumns = grid.getColumnCount();
        for (int i=0, l=drawables.length; i<l && i < maxColumns; i++) {
            ImageView imageView = new ImageView(grid.getContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setGravity(Gravity.FILL_HORIZONTAL);
            params.columnSpec = GridLayout.spec(i, 1);
            params.rowSpec = GridLayout.spec(rowIndex);
            params.width = DisplayUtils.dpToPx(40f);
            params.height = DisplayUtils.dpToPx(40f);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(drawables[i]);
            grid.addView(imageView);
        }
    }

    private Drawable[][] buildIconGrid(IconProvider pack) {
        Drawable[][] drawables = new Drawable[5][3];
        drawables[0][0] = pack.forType(fileTypes[0]);
        drawables[0][1] = pack.forType(fileTypes[1]);
        drawables[0][2] = pack.forType(fileTypes[2]);
        drawables[1][0] = pack.forType(fileTypes[3]);
        drawables[1][1] = pack.forType(fileTypes[4]);
        drawables[1][2] = pack.forType(fileTypes[5]);
        drawables[2][0] = pack.forType(fileTypes[6]);
        drawables[2][1] = pack.forType(fileTypes[7]);
        drawables[2][2] = pack.forType(fileTypes[8]);
        drawables[3][0] = pack.forType(fileTypes[9]);
        drawables[3][1] = pack.forType(fileTypes[10]);
        drawables[3][2] = pack.forType(fileTypes[11]);
        drawables[4][0] = pack.forType(fileTypes[12]);
        drawables[4][1] = pack.forType(fileTypes[13]);
        drawables[4][2] = pack.forType(fileTypes[14]);
        return drawables;
    }

    private String packName(IconProvider pack) {
        if (pack instanceof RoundedIconProvider) {
            return "Square";
        } else if (pack instanceof CircleIconProvider) {
            return "Circle";
        } else if (pack instanceof DefaultIconProvider) {
            return "Flat";
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public IconProvider getItem(int position) {
        return packs.get(position);
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CachedViewHolder resource;
        IconProvider pack = getItem(position);
        // Built on every call, for recycled rows as well as new ones.
        Drawable[][] drawables = buildIconGrid(pack);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rb_list_item_icon_pack, parent, false);
            resource = new CachedViewHolder(convertView);
            for (Drawable[] row : drawables) {
                fillIconRow(resource, row);
            }
        } else {
            // A recycled row supplies its holder through the view's tag.
            resource = (CachedViewHolder) convertView.getTag();
            GridLayout grid = (GridLayout) resource.findView(R.id.grid);
            int childIndex = 0;
            // The child index walks rows then columns, the same order fillIconRow added the
            // ImageViews, so each drawable reaches the cell it had in the first layout.
            for (Drawable[] row : drawables) {
                for (Drawable icon : row) {
                    ImageView imageView = (ImageView) grid.getChildAt(childIndex++);
                    imageView.setImageDrawable(icon);
                }
            }
        }

        TextView title = (TextView) resource.findView(R.id.title);
        // A reference comparison, which matches because the constructor kept the active provider
        // instance rather than making a new one.
        if (IconManager.getInstance().getProvider() == pack) {
            title.setBackgroundColor(0xff4caf50);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_white_24dp, 0);
        } else {
            title.setBackgroundColor(0xff37474f);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Every pack in the list is an instance of one of the three listed classes, so packName's
        // exception branch is not reached for rows built here.
        title.setText(packName(pack));

        return convertView;
    }

}
