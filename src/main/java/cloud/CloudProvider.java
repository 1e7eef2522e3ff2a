/*
 * Lists the supported cloud services, each with a key string, icon and title resources, and a
 * factory for a new CloudRail storage. fromStorage maps a storage back to its constant by class.
 * The key names the preference set of account tokens in CloudAccountManager and the cache folder
 * in CloudFileOpener.
 */
package cloud;

import android.graphics.drawable.Drawable;

import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.services.Box;
import com.cloudrail.si.services.Dropbox;
import com.cloudrail.si.services.OneDrive;
import com.valdaza.root.browserfree.R;

import app.core.AppContext;
import app.icons2.CircleIconProvider;
import app.icons2.DefaultIconProvider;
import app.icons2.IconManager;
import app.icons2.IconProvider;
import app.util.ContextUtils;

public enum CloudProvider {

    DROPBOX("dropbox") {

        private final String appKey = "YOUR_DROPBOX_APP_KEY";
        private final String appSecret = "YOUR_DROPBOX_APP_SECRET";

        @Override
        public int getIconResId() {
            return R.drawable.ic_dropbox_white_24dp;
        }

        @Override
        public int getTitleResId() {
            return R.string.dropbox;
        }

        @Override
        public Dropbox createStorage() {
            Dropbox dropbox = new Dropbox(AppContext.getContext(), appKey, appSecret);
            // Switches this Dropbox instance to CloudRail's advanced authentication before it is
            // returned.
            dropbox.useAdvancedAuthentication();
            return dropbox;
        }
    },

    BOX("box") {

        private final String appKey = "YOUR_BOX_CLIENT_ID";
        private final String appSecret = "YOUR_BOX_CLIENT_SECRET";

        @Override
        public int getIconResId() {
            return R.drawable.ic_box_white_24dp;
        }

        @Override
        public int getTitleResId() {
            return R.string.box;
        }

        @Override
        public Box createStorage() {
            return new Box(AppContext.getContext(), appKey, appSecret);
        }
    },

    ONEDRIVE("onedrive") {

        private final String appKey = "YOUR_ONEDRIVE_CLIENT_ID";
        private final String appSecret = "YOUR_ONEDRIVE_CLIENT_SECRET";

        @Override
        public int getIconResId() {
            return R.drawable.ic_onedrive_white_24dp;
        }

        @Override
        public int getTitleResId() {
            return R.string.onedrive;
        }

        @Override
        public OneDrive createStorage() {
            return new OneDrive(AppContext.getContext(), appKey, appSecret);
        }
    };

    private final String key;

    /**
     * Checks Dropbox, Box and OneDrive in that order. A null storage throws NullPointerException
     * and any other class throws UnsupportedOperationException, so callers never get null back.
     */
    public static CloudProvider fromStorage(CloudStorage cloudStorage) {
        if (cloudStorage == null) {
            throw new NullPointerException("cloudStorage == null");
        } else if (cloudStorage instanceof Dropbox) {
            return DROPBOX;
        } else if (cloudStorage instanceof Box) {
            return BOX;
        } else if (cloudStorage instanceof OneDrive) {
            return ONEDRIVE;
        } else {
            throw new UnsupportedOperationException("Unknown cloud storage: " + cloudStorage.getClass().getName());
        }
    }

    public Drawable getIcon() {
        IconProvider iconProvider = IconManager.getInstance().getProvider();
        // The default provider is swapped for a circle provider, so the service logo is drawn in a
        // circle with the current accent color.
        if (iconProvider instanceof DefaultIconProvider) {
            iconProvider = new CircleIconProvider();
        }
        return iconProvider.create(getIconResId(), ContextUtils.getActivityHelper().getAccentColor(), -1);
    }

    public String getKey() {
        return key;
    }

    /**
     * Each call builds a new, signed-out instance. CloudAccountManager either runs login() on it
     * or loads a saved token into it.
     */
    public abstract CloudStorage createStorage();

    public abstract int getIconResId();

    public abstract int getTitleResId();

    /**
     * Keys must stay stable, since saved token sets and cache folders are found by them.
     */
    CloudProvider(String key) {
        this.key = key;
    }
}
