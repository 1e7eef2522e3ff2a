/*
 * Contract for searching below a start item for entries matching a name and returning the matches.
 */
package filesearch;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

public interface Searcher<T extends FileProxy> {

  public List<T> search(@NonNull T startDir, @NonNull String name);
}
