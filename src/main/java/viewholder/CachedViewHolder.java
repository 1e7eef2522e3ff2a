/*
 * View holder that memoizes view lookups by id and holds extra per-id tags; it registers itself as
 * the row view's tag so the view leads back to its holder.
 */
package viewholder;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

public class CachedViewHolder extends ViewHolder {

    private final SparseArray<View> viewCache = new SparseArray<>();
    private SparseArray<Object> tags;

    public CachedViewHolder(@NonNull View view) {
        super(view);
        view.setTag(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        // A lookup that finds nothing caches null, which reads as a miss, so it is repeated each
        // call.
        if (view == null) {
            view = this.view.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public Object getTag(int id) {
        return tags == null ? null : tags.get(id);
    }

    public void setTag(int id, Object value) {
        if (tags == null) {
            tags = new SparseArray<>(2);
        }
        tags.put(id, value);
    }
}
