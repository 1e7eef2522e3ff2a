/*
 * Wraps one CloudFile in a public final field that is fixed at construction.
 */
package app.model;

import com.jrummyapps.rootbrowser.cloud.CloudFile;

public class CloudFileHolder {

    public final CloudFile cloudFile;

    public CloudFileHolder(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }
}
