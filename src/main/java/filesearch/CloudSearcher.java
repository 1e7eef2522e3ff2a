/*
 * Finds cloud files by handing the query to the storage service's own search, then keeping only
 * hits at or below the start directory. Each kept hit is wrapped as a CloudFile carrying the start
 * file's account key. It then gets display info, is reported to the optional listener and is
 * collected.
 */
package filesearch;

import androidx.annotation.NonNull;

import com.cloudrail.si.types.CloudMetaData;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudSearcher implements Searcher<CloudFile> {

  private final SearchListener<CloudFile> listener;

  public CloudSearcher(SearchListener<CloudFile> listener) {
    this.listener = listener;
  }

  @Override
  public List<CloudFile> search(@NonNull CloudFile cloudFile, @NonNull String string) {
    List<CloudFile> result = new ArrayList<>();

    if (cloudFile.isDirectory()) {
      // One search call covers the whole storage, so name matching follows the service's rules
      // rather than a local substring test.
      List<CloudMetaData> cloudMetaData = cloudFile.getStorage().search(string);
      if (cloudMetaData != null) {
        for (CloudMetaData metaData : cloudMetaData) {
          // Keeps the start directory itself and paths below it, not siblings sharing the prefix.
          String dir = cloudFile.getPath();
          // For dir "/Docs" the prefix becomes "/Docs/", so "/Docs/a.txt" is kept and
          // "/Docsold/a.txt" dropped; a dir of "/" is used as is.
          String prefix = dir.endsWith("/") ? dir : dir + "/";
          if (metaData.getPath().equals(dir) || metaData.getPath().startsWith(prefix)) {
            CloudFile file = new CloudFile(metaData, cloudFile.getAccountKey());
            FileInfoLoader.populateInfo(file);
            if (listener != null) {
              listener.onFileFound(file);
            }
            result.add(file);
          }
        }
      }
    }
    return result;
  }
}
