/*
 * Supplies the drawable shown for a given file in the picker list.
 */
package app.filepicker;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.FileProxy;

public interface FileIconProvider {

	Drawable getIcon(FileProxy file);

}
