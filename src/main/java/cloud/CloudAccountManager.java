/*
 * Keeps the signed-in cloud storages in a process-wide singleton, each keyed by the string its
 * storage serializes to, with account details in a second map under the same key. addAccount runs
 * the interactive login and registers both entries. saveAll writes every storage's token into a
 * per-provider string set in the "cloud_manager" preferences, and each account's details as JSON
 * under a provider(login) key. restoreAccounts rebuilds the storages from those sets once per
 * process. Because a storage's serialized form can change, saveAll re-keys both maps and any
 * bookmarks that point at the old token.
 */
package cloud;

import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import com.cloudrail.si.CloudRail;
import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.interfaces.basic.Authenticating;
import com.cloudrail.si.interfaces.platformSpecific.Persistable;
import com.cloudrail.si.types.SpaceAllocation;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import bookmarks.BookmarkStore;
import app.core.AppContext;
import app.events.EventLogger;
import bookmarks.AppComponents;
import prefs.PreferenceStore;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountManager {

    /**
     * Created eagerly at class load, so AppContext must already supply a context when the class is
     * first touched.
     */
    private static final CloudAccountManager INSTANCE = new CloudAccountManager();

    /**
     * Set by restoreAccounts after its first pass. Later calls do nothing, even if the stored sets
     * changed.
     */
    private boolean initialized;
    /**
     * Token to storage. saveAll moves the same AtomicReference to a new key when a token changes.
     */
    private final Map<String, AtomicReference<CloudStorage>> storages;
    /**
     * Token to account details, filled by addAccount and putAccount but not by restoreAccounts.
     */
    private final Map<String, CloudAccount> accounts;
    private final PreferenceStore store;

    public static CloudAccountManager getInstance() {
        return INSTANCE;
    }

    private CloudAccountManager() {
        storages = Collections.synchronizedMap(new HashMap<String, AtomicReference<CloudStorage>>());
        accounts = Collections.synchronizedMap(new HashMap<String, CloudAccount>());
        store = PreferenceStore.from(AppContext.getContext())
                .named("cloud_manager")
                .build();
    }

    /**
     * Preference key for one account's JSON details. For example, DROPBOX with login ann gives
     * dropbox(ann).
     */
    public static String buildKey(CloudProvider provider, String login) {
        return provider.getKey() + "(" + login + ")";
    }

    /**
     * Builds a JSON object of login, name, total, used and token. Returns false only when building
     * the JSON fails; a null allocation throws instead.
     */
    private boolean saveAccount(CloudProvider provider, CloudAccount account) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login", account.getLogin());
            jsonObject.put("name", account.getName());
            jsonObject.put("total", account.getAllocation().getTotal());
            jsonObject.put("used", account.getAllocation().getUsed());
            jsonObject.put("token", account.getToken());

            String key = buildKey(provider, account.getLogin());
            String value = jsonObject.toString();
            store.putString(key, value);

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Wipes every WebView cookie and flushes before login(), so the sign-in page does not reuse a
     * session left by an earlier account.
     */
    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Sends one analytics event: a no_accounts flag when nothing is connected, otherwise
     * per-provider counts and their sum.
     */
    private void reportAccountCounts() {
        if (storages.isEmpty()) {
            EventLogger.newEvent("cloud_storage_count")
                    .putObject("no_accounts", Boolean.TRUE)
                    .send();
            return;
        }
        int drives = 0;
        int dropbox = 0;
        int boxes = 0;
        int oneDrives = 0;
        for (Map.Entry<String, AtomicReference<CloudStorage>> entry : storages.entrySet()) {
            switch (CloudProvider.fromStorage(entry.getValue().get())) {
                case DROPBOX:
                    dropbox++;
                    break;
                case BOX:
                    boxes++;
                    break;
                case ONEDRIVE:
                    oneDrives++;
                    break;
            }
        }
        EventLogger.newEvent("cloud_storage_count")
                .putObject("dropbox", dropbox)
                .putObject("box", boxes)
                .putObject("drive", drives)
                .putObject("onedrive", oneDrives)
                .putObject("total", dropbox + boxes + drives + oneDrives)
                .send();
    }

    /**
     * Moves the account entry to the new key and points every bookmark that held the old key at
     * the new one. With no account under oldKey a null value is stored, which saveAll then treats
     * as nothing to save.
     */
    private void renameAccount(String oldKey, String newKey) {
        CloudAccount cloudAccount = accounts.get(oldKey);
        accounts.remove(oldKey);
        accounts.put(newKey, cloudAccount);

        BookmarkStore bookmarkStore = AppComponents.getBookmarkStore();
        for (Bookmark bookmark : bookmarkStore.getBookmarks()) {
            if (oldKey.equals(bookmark.getAccountKey())) {
                bookmark.setAccountKey(newKey);
                bookmarkStore.updateBookmark(bookmark);
            }
        }
    }

    /**
     * Reads the JSON written by saveAccount under a buildKey key. Returns null when nothing is
     * stored or when parsing fails, for example because a field is missing.
     */
    public CloudAccount loadAccount(String key) {
        String value = store.getString(key);
        if (value == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            SpaceAllocation allocation = new SpaceAllocation();
            allocation.setTotal(jsonObject.getLong("total"));
            allocation.setUsed(jsonObject.getLong("used"));
            String login = jsonObject.getString("login");
            String name = jsonObject.getString("name");
            String token = jsonObject.getString("token");

            return new CloudAccount(allocation, login, name, token);
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    @Nullable
    public CloudAccount getAccountInfo(String key) {
        return accounts.get(key);
    }

    public CloudProvider getProvider(String accountKey) {
        AtomicReference<CloudStorage> cloudStorage = storages.get(accountKey);
        return cloudStorage == null ? null : CloudProvider.fromStorage(cloudStorage.get());
    }

    public CloudStorage getStorage(String accountKey) {
        AtomicReference<CloudStorage> cloudStorage = storages.get(accountKey);
        return cloudStorage == null ? null : cloudStorage.get();
    }

    /**
     * Returns the map's live key view, so it reflects later adds and removals. Nothing here guards
     * iteration against concurrent changes.
     */
    public Set<String> getAccountKeys() {
        return storages.keySet();
    }

    /**
     * Triggers the flow to connect to the given {@link CloudProvider}.
     */
    public CloudStorage addAccount(CloudProvider provider) {
        CloudStorage cloudStorage = provider.createStorage();
        clearCookies();
        cloudStorage.login();
        // login() has already run, so allocation, login and name come from the signed-in service.
        // The serialized state becomes the key of both maps, linking storage, details and
        // bookmarks.
        CloudAccount account = new CloudAccount(cloudStorage.getAllocation(), cloudStorage.getUserLogin(), cloudStorage.getUserName(), cloudStorage.saveAsString());
        storages.put(account.getToken(), new AtomicReference<>(cloudStorage));
        accounts.put(account.getToken(), account);
        return cloudStorage;
    }

    public void removeAccount(String accountKey) {
        Authenticating authenticating = getStorage(accountKey);
        // The provider is looked up while the storage is still in the map, since getProvider needs
        // it.
        CloudProvider provider = getProvider(accountKey);
        if (authenticating != null) {
            authenticating.logout();
        }
        if (provider != null) {
            Set<String> accountTokens = store.getStringSet(provider.getKey(), null);
            if (accountTokens != null) {
                accountTokens.remove(accountKey);
                store.putStringSet(provider.getKey(), accountTokens);
            }
        }
        storages.remove(accountKey);
        accounts.remove(accountKey);
    }

    public void saveAll() {
        for (CloudProvider provider : CloudProvider.values()) {
            // The sets are removed first and rebuilt from storages, so tokens of removed accounts,
            // stale tokens and unparsable restored tokens do not survive.
            store.remove(provider.getKey());
        }
        reportAccountCounts();
        // Iterates a copy because the re-keying below puts into and removes from storages, which
        // would break iteration over the live map.
        for (Map.Entry<String, AtomicReference<CloudStorage>> entry : new HashMap<>(storages).entrySet()) {
            CloudStorage cloudStorage = entry.getValue().get();
            CloudProvider provider = CloudProvider.fromStorage(cloudStorage);
            String key = provider.getKey();
            Set<String> tokens = store.getStringSet(key, null);
            if (tokens == null) {
                tokens = new HashSet<>();
            }
            String oldToken = entry.getKey();
            // If the state serialized now differs from the map key, the storage, account details
            // and bookmarks follow the new token.
            String newToken = cloudStorage.saveAsString();
            if (!oldToken.equals(newToken)) {
                renameAccount(oldToken, newToken);
                storages.put(newToken, storages.remove(oldToken));
            }
            // Looked up after any re-key. Storages without details, such as ones only restored and
            // never given details through putAccount, get no JSON written.
            CloudAccount cloudAccount = accounts.get(newToken);
            if (cloudAccount != null) {
                saveAccount(provider, cloudAccount);
            }
            tokens.add(newToken);
            store.putStringSet(key, tokens);
        }
    }

    /**
     * Sets the CloudRail app key, then creates one storage per stored token. A token that fails to
     * parse is logged and skipped.
     */
    public void restoreAccounts() {
        if (!initialized) {
            CloudRail.setAppKey("YOUR_CLOUDRAIL_APP_KEY");
            for (CloudProvider provider : CloudProvider.values()) {
                Set<String> tokens = store.getStringSet(provider.getKey(), null);
                if (tokens != null) {
                    for (String token : tokens) {
                        Persistable persistable = provider.createStorage();
                        try {
                            persistable.loadAsString(token);
                            storages.put(token, new AtomicReference<>((CloudStorage) persistable));
                        } catch (ParseException e) {
                            Logger.warn(e);
                        }
                    }
                }
            }
            initialized = true;
        }
    }

    /**
     * The details become visible to getAccountInfo and are written by the next saveAll, keyed by
     * their token.
     */
    public void putAccount(CloudAccount cloudAccount) {
        accounts.put(cloudAccount.getToken(), cloudAccount);
    }
}
