/*
 * Wraps an item view and finds children by id, with helpers that set an image or text and return
 * the child for further changes.
 */
package viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ViewHolder {

    protected final View view;

    public ViewHolder(@NonNull View view) {
        this.view = view;
    }

    public CompoundButton findCompoundButton(int id) {
        // Every helper goes through findView, so a subclass that overrides it, such as
        // CachedViewHolder, changes all lookups.
        return findView(id);
    }

    /**
     * The cast is unchecked: a wrong type parameter fails with ClassCastException where the result
     * is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    public View getView() {
        return view;
    }

    public ImageView findImageView(int id) {
        return (ImageView) findView(id);
    }

    public ImageView setImage(int id, Drawable drawable) {
        ImageView imageView = findImageView(id);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    public TextView setTextRes(int id, int res) {
        TextView textView = findTextView(id);
        textView.setText(res);
        return textView;
    }

    public TextView setText(int id, CharSequence text) {
        TextView textView = findTextView(id);
        textView.setText(text);
        return textView;
    }

    public TextView findTextView(int id) {
        return findView(id);
    }
}
