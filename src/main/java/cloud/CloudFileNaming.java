/*
 * Picks a free name for a cloud file by appending " (n)" to its base name, counting up from 1
 * until exists() is false. The file's entry path is changed in place and the same object is
 * returned.
 */
package cloud;

import android.text.TextUtils;

import com.jrummyapps.rootbrowser.cloud.CloudFile;

public class CloudFileNaming {

    public static CloudFile findAvailableName(CloudFile cloudFile) {
        if (cloudFile.exists()) {

            String originalBaseName = getBaseName(cloudFile);
            String extension = getExtension(cloudFile);
            String parentPath = cloudFile.getParent();
            // A root parent would otherwise give paths that start with //.
            if ("/".equals(parentPath)) {
                parentPath = "";
            }
            if (!TextUtils.isEmpty(extension)) {
                extension = "." + extension;
            }
            int num = 0;
            do {
                num++;
                String newName = originalBaseName + " (" + String.valueOf(num) + ")" + extension;
                cloudFile.getEntry().setPath(parentPath + "/" + newName);
            } while (cloudFile.exists());
        }
        return cloudFile;
    }

    private static String getExtension(CloudFile cloudFile) {
        String name = cloudFile.getName();
        int index = name.lastIndexOf(".");
        // A dot at index 0 does not start an extension. For example, archive.tar.gz gives gz here
        // and archive.tar (1).gz as the first candidate.
        return index > 0 ? name.substring(index + 1) : "";
    }

    private static String getBaseName(CloudFile cloudFile) {
        String name = cloudFile.getName();

        if (name.startsWith(".") && name.length() > 1) {
            name = name.substring(1);
        }

        final int lastDotPos = name.lastIndexOf(".");
        if(lastDotPos != -1) {
            return name.substring(0, lastDotPos);
        } else {
            return name;
        }
    }
}
