package com.jrummyapps.android.preferences.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;
import com.squareup.picasso.Picasso;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.delegate.BaseAppCompatActivity;
import app.util.HttpCache;
import app.util.IntentFactory;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceLibrariesActivity extends BaseAppCompatActivity {

    static final Pattern githubRepoPattern = Pattern.compile("^(http[s]?://github\\.com/[\\w-]+)/[\\w-]+$");
    static final Pattern githubPagesPattern = Pattern.compile("^http[s]?://([\\w-]+).github.io/.*$");

    final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

    @Override
    public int getActivityThemeResId() {
        return getThemeColors().getThemeResId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entries come back from onSaveInstanceState, so the JSON does not have to be parsed again
        // after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("libraries")) {
            ArrayList<OpenSourceLibrary> ls =
                    savedInstanceState.getParcelableArrayList("libraries");
            if (ls != null) libraries.addAll(ls);
        }
        setContentView(R.layout.activity_open_source_libraries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The raw resource can be chosen by the caller through the "id" extra; without it the
        // default library list is used.
        final int id = getIntent().getIntExtra("id", R.raw.open_source_libraries);
        // Also reloads when a restored list was empty.
        if (libraries.isEmpty()) {
            libraries.addAll(OpenSourceLibrary.loadLibraries(this, id));
        }

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new LibraryAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The header image opens the owner page only when the library url matches one of the two
     * GitHub patterns.
     */
    private void bindLinkClick(final OpenSourceLibrary lib, ImageView header) {
        Matcher repoMatcher = OpenSourceLibrariesActivity.githubRepoPattern.matcher(lib.url);
        Matcher pageMatcher = OpenSourceLibrariesActivity.githubPagesPattern.matcher(lib.url);
        final String url;
        if (repoMatcher.matches()) {
            url = repoMatcher.group(1);
        } else if (pageMatcher.matches()) {
            url = "https://github.com/" + pageMatcher.group(1);
        } else {
            // Row views are recycled, so a non-matching row must switch off the clickability left
            // by an earlier binding.
            header.setClickable(false);
            return;
        }

        header.setClickable(true);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing app to handle the URL is ignored, so the tap does nothing.
                try {
                    startActivity(IntentFactory.newViewIntent(url));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("libraries", libraries);
    }

    private final class UrlClickListener implements View.OnClickListener {
        private final String url;

        UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static class OpenSourceLibrary implements Parcelable {
        final String project;
        final String url;
        final String licenseUrl;
        final String authors;
        final String license;
        final int year;
        /**
         * Not final because loadAvatar fills it in after a network lookup; it is not parceled, so
         * a restored entry has null here and is looked up again.
         */
        String avatarUrl;

        /**
         * getString throws for a missing required key, failing the whole load; year defaults to 0
         * and avatar to an empty string.
         */
        private OpenSourceLibrary(JSONObject json) throws JSONException {
            licenseUrl = json.getString("license_url");
            project = json.getString("project");
            license = json.getString("license");
            authors = json.getString("authors");
            url = json.getString("url");
            year = json.optInt("year", 0);
            avatarUrl = json.optString("avatar");

        }

        String describe(Context context) {
            StringBuilder desc = new StringBuilder(context.getString(R.string.copyright));
            desc.append(" \u00a9 ");

            if (year > 0) {
                desc.append(year).append(' ');
            }
            desc.append(authors).append('\n').append(license);
            return desc.toString();
        }

        /**
         * Reads the whole resource into memory in 4096-byte chunks, then parses it as one JSON
         * array of library objects.
         */
        static List<OpenSourceLibrary> loadLibraries(Context context, int id) {
            List<OpenSourceLibrary> libraries = new ArrayList<>();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream is = context.getResources().openRawResource(id);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) baos.write(buffer, 0, n);
                is.close();
                baos.close();

                JSONArray array = new JSONArray(baos.toString());
                for (int i = 0, length = array.length(); i < length; i++) {
                    libraries.add(new OpenSourceLibrary(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException ex) {
                // A missing or malformed resource is rethrown unchecked, so it crashes the
                // activity during onCreate instead of showing an empty list.
                throw new RuntimeException(ex);
            }

            // Sort alphabetically
            Collections.sort(libraries, new Comparator<OpenSourceLibrary>() {
                @Override
                public int compare(OpenSourceLibrary a, OpenSourceLibrary b) {
                    // Case-insensitive, so "okhttp" and "Picasso" sort as o before P.
                    return a.project.compareToIgnoreCase(b.project);
                }
            });

            return libraries;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must exactly match the reads in the Parcel constructor below.
            dest.writeString(this.project);
            dest.writeString(this.url);
            dest.writeString(this.licenseUrl);
            dest.writeString(this.authors);
            dest.writeString(this.license);
            dest.writeInt(this.year);
        }

        public static final Creator<OpenSourceLibrary> CREATOR = new Creator<OpenSourceLibrary>() {
            @Override
            public OpenSourceLibrary createFromParcel(Parcel source) {
                return new OpenSourceLibrary(source);
            }

            @Override
            public OpenSourceLibrary[] newArray(int size) {
                return new OpenSourceLibrary[size];
            }
        };

        OpenSourceLibrary(Parcel in) {
            this.project = in.readString();
            this.url = in.readString();
            this.licenseUrl = in.readString();
            this.authors = in.readString();
            this.license = in.readString();
            this.year = in.readInt();
        }
    }

    private final class LibraryAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(OpenSourceLibrariesActivity.this);

        /**
         * A stored avatar URL is loaded directly; otherwise the image is cleared first so a
         * recycled row does not show another library's avatar while the lookup runs.
         */
        private void loadAvatar(final OpenSourceLibrary library, final ImageView imageView) {
            if (TextUtils.isEmpty(library.avatarUrl)) {
                imageView.setImageDrawable(null);
                if (library.url.startsWith("https://github.com/")) {
                    try {
                        String access_token = "YOUR_GITHUB_ACCESS_TOKEN";
                        // The first path segment of the library url is the owner name, used for
                        // the user lookup.
                        String url = "https://api.github.com/users/" + Uri.parse(library.url).getPathSegments().get(0) + "?access_token=" + access_token;
                        Request request = new Request.Builder().url(url).build();
                        HttpCache.enqueue(request, 2, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Logger.error(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // Runs off the UI thread; any parse or missing-key error is
                                    // swallowed and the image stays empty.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int pics_s = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size);
                                    // Appends the avatar size in pixels as the s parameter;
                                    // storing the result on the library lets later bindings skip
                                    // the lookup.
                                    library.avatarUrl = jsonObject.getString("avatar_url") + "&s=" + String.valueOf(pics_s);
                                    System.out.println(library.avatarUrl);
                                    // Image views may only be touched on the UI thread, hence the
                                    // post.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Picasso.get().load(library.avatarUrl).into(imageView);
                                        }
                                    });
                                } catch (Exception ignore) {
                                }
                            }
                        });
                    } catch (Exception ignore) {
                    }
                }
            } else {
                Picasso.get()
                        .load(library.avatarUrl)
                        .into(imageView);
            }
        }

        @Override
        public OpenSourceLibrary getItem(int position) {
            return libraries.get(position);
        }

        @Override
        public int getCount() {
            return libraries.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are not selectable as list items; taps are handled by the link views and header
         * inside each row.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_open_source_library, parent, false);
            }

            TextView title = (TextView) view.findViewById(R.id.library_title);
            TextView description = (TextView) view.findViewById(R.id.library_description);
            ImageView header = (ImageView) view.findViewById(R.id.library_avatar);
            TextView license = (TextView) view.findViewById(R.id.library_license);
            TextView website = (TextView) view.findViewById(R.id.library_website);

            // Listeners are replaced on every bind because the view may have been recycled from
            // another library.
            OpenSourceLibrary lib = getItem(position);
            title.setText(lib.project);
            description.setText(lib.describe(getApplicationContext()));
            license.setOnClickListener(new UrlClickListener(lib.licenseUrl));
            website.setOnClickListener(new UrlClickListener(lib.url));
            bindLinkClick(lib, header);
            loadAvatar(lib, header);

            return view;
        }
    }

}
