/*
 * Callback that receives each matching file as a searcher finds it, before the search returns.
 */
package filesearch;

import com.jrummyapps.android.files.FileProxy;

public interface SearchListener<T extends FileProxy> {

  public void onFileFound(T file);
}
