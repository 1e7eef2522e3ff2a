/*
 * Defines the four listing layouts and how each configures a GridView and adapter. Each constant
 * carries a key string saved in preferences and an item layout resource. applyLayout sets spacing
 * and selector, tells the adapter its style, sizes the columns from the adapter's listing factor,
 * then asks the adapter to rebind; list-like styles fix a column width and let the grid fit
 * columns, while icon styles compute a column count from the grid's width.
 */
package listing;

import android.content.Context;
import android.widget.GridView;

import com.valdaza.root.browserfree.R;

import app.util.DisplayUtils;
import com.jrummyapps.rootbrowser.filelisting.FileListingAdapter;

public enum ListStyle {

    LIST("LIST", R.layout.rb_item_file_detailed) {
        @Override
        public void applyColumnWidth(final GridView gridView, double factor) {
            // Picks one of three widths by factor: at or below 0.75 small, at or above 1.25 large,
            // otherwise regular; 1.0 gives regular, 0.75 gives small.
            int widthRes = R.dimen.rb_file_item_list_width_regular;
            if (factor <= 0.75) {
                widthRes = R.dimen.rb_file_item_list_width_small;
            } else if (factor >= 1.25) {
                widthRes = R.dimen.rb_file_item_list_width_large;
            }
            Context ctx = gridView.getContext();
            gridView.setColumnWidth(ctx.getResources().getDimensionPixelSize(widthRes));
        }

        @Override
        public void applyLayout(GridView gridView, FileListingAdapter adapter) {
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);
            gridView.setDrawSelectorOnTop(false);
            adapter.setStyle(LIST);
            // AUTO_FIT makes the grid derive the column count from the fixed column width set
            // next.
            gridView.setNumColumns(GridView.AUTO_FIT);
            applyColumnWidth(gridView, adapter.getListingFactor());
            adapter.notifyDataSetChanged();
        }
    },

    GRID("GRID", R.layout.rb_item_file_iconic) {
        @Override
        public void applyColumnWidth(final GridView gridView, final double factor) {
            // Posted so the width is read later from the view's message queue; before the grid is
            // laid out getWidth returns 0.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = gridView.getContext();
                    double widthDpx = ctx.getResources().getDimensionPixelSize(R.dimen.rb_file_item_iconic_width);
                    widthDpx *= factor;
                    // Count is the grid width divided by the scaled item width, truncated: 1080 px
                    // over a 120 px item at factor 1.5 (180 px) gives 6 columns.
                    int numColumns = (int) ((double) gridView.getWidth() / widthDpx);
                    gridView.setNumColumns(numColumns);
                }
            });
        }

        @Override
        public void applyLayout(GridView gridView, FileListingAdapter adapter) {
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);
            gridView.setDrawSelectorOnTop(false);
            // The adapter's style is set before the columns change and the rebind, so the rebind
            // sees the new style.
            adapter.setStyle(GRID);
            applyColumnWidth(gridView, adapter.getListingFactor());
            adapter.notifyDataSetChanged();
        }
    },

    GALLERY("GALLERY", R.layout.rb_item_file_gallery) {
        @Override
        public void applyColumnWidth(final GridView gridView, final double factor) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = gridView.getContext();
                    double widthDpx = ctx.getResources().getDimensionPixelSize(R.dimen.rb_file_item_gallery_width);
                    widthDpx *= factor;
                    int numColumns = (int) ((double) gridView.getWidth() / widthDpx);
                    gridView.setNumColumns(numColumns);
                }
            });
        }

        @Override
        public void applyLayout(GridView gridView, FileListingAdapter adapter) {
            // Gallery alone adds 2 dp gaps between cells and draws the selector over the item.
            gridView.setVerticalSpacing(DisplayUtils.dpToPx(2.0F));
            gridView.setHorizontalSpacing(DisplayUtils.dpToPx(2.0F));
            gridView.setDrawSelectorOnTop(true);
            adapter.setStyle(GALLERY);
            applyColumnWidth(gridView, adapter.getListingFactor());
            adapter.notifyDataSetChanged();
        }
    },

    /**
     * Shares LIST's width thresholds and fit behavior but uses the simple item layout.
     */
    COMPACT("COMPACT", R.layout.rb_item_file_simple) {
        @Override
        public void applyColumnWidth(final GridView gridView, double factor) {
            int widthRes = R.dimen.rb_file_item_list_width_regular;
            if (factor <= 0.75) {
                widthRes = R.dimen.rb_file_item_list_width_small;
            } else if (factor >= 1.25) {
                widthRes = R.dimen.rb_file_item_list_width_large;
            }
            Context ctx = gridView.getContext();
            gridView.setColumnWidth(ctx.getResources().getDimensionPixelSize(widthRes));
        }

        @Override
        public void applyLayout(GridView gridView, FileListingAdapter adapter) {
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);
            gridView.setDrawSelectorOnTop(false);
            adapter.setStyle(COMPACT);
            gridView.setNumColumns(GridView.AUTO_FIT);
            applyColumnWidth(gridView, adapter.getListingFactor());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Stored in preferences and matched by FileListingOptions when loading a style.
     */
    private final String key;
    private final int layoutRes;

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getKey() {
        return key;
    }

    ListStyle(String key, int layoutRes) {
        this.key = key;
        this.layoutRes = layoutRes;
    }

    public abstract void applyColumnWidth(GridView gridView, double factor);

    public abstract void applyLayout(GridView gridView, FileListingAdapter adapter);

}
