package app.icons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import app.core.AppContext;

import app.util.Logger;

import prefs.PreferenceStore;

/**
 * Lookups against a prebuilt database copied from assets. onCreate and onUpgrade do nothing, so
 * the schema comes entirely from the asset.
 */
final class AppFolderDatabase extends SQLiteOpenHelper
{
    private AppFolderDatabase()
    {
        super(AppContext.getContext(), "app_folders.db", null, 1);
    }

    static AppFolderDatabase openOrCreate() throws IOException
    {
        File f = AppContext.getContext().getDatabasePath("app_folders.db");
        // The asset is copied when the file is missing or the stored version is below 1. The read
        // defaults to 0, so a file left by a copy that never finished is copied again.
        if (!f.exists() || PreferenceStore.getInstance().getInt("app_folders.db", 0) < 1)
        {
            if (!f.getParentFile().exists())
            {
                f.getParentFile().mkdirs();
            }
            // Opens input stream from the zip file
            InputStream is = AppContext.getContext().getResources().getAssets().open("app_folders.zip");
            // Extracts just the first zip entry (file)
            ZipInputStream zis = new ZipInputStream(is);
            FileOutputStream fos = new FileOutputStream(f);
            // Only the first zip entry is written to the database path, in 2048-byte chunks.
            zis.getNextEntry();

            byte[] buffer = new byte[2048];
            int count;

            while ((count = zis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, count);
            }
            zis.closeEntry();
            fos.close();
            // Recorded only after the copy finishes. An IOException before this point leaves the
            // preference unset, so the next open copies again.
            PreferenceStore.getInstance().putInt("app_folders.db", 1);
        }
        return new AppFolderDatabase();
    }

    /**
     * Returns null when copying fails, so callers must check for null.
     */
    static AppFolderDatabase getInstance()
    {
        try
        {
            return openOrCreate();
        }
        catch (IOException e)
        {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Nullable
    String getPlayIconUrl(String packageName)
    {
        // Wraps the stored id into a fixed web icon URL. Returns null when the package has no row.
        Cursor cursor = getReadableDatabase().query("gplay_icons",
                new String[]{"id"},
                "package_name=?",
                new String[]{packageName},
                null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    return "https://lh6.ggpht.com/" + cursor.getString(0) + "=w96";
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }

    @Nullable
    String getPackageForFolder(String folderName)
    {
        // Takes the first row if a folder has several; returns null when it has none.
        Cursor cursor = getReadableDatabase().query("app_folders",
                new String[]{"package_name"},
                "folder=?",
                new String[]{folderName},
                null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    return cursor.getString(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }
}
