/*
 * Lists the tables of the SQLite database file given by the launching intent and opens the chosen
 * one in SQLiteEditorActivity. onCreate reads the table names from sqlite_master and passes the
 * file and names to a TableListFragment through its arguments, which survive recreation. A click
 * on a name starts the editor with the "file" and "table_name" extras that it reads.
 */
package com.jrummyapps.syrara.sqliteeditor;

import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.jrummyapps.android.files.LocalFile;

import java.util.ArrayList;
import java.util.List;

import app.delegate.BaseAppCompatActivity;

import app.util.Logger;
import app.util.ToastUtils;

import database.DatabaseOpener;

import mg.IntentFiles;

public class SQLiteTableActivity extends BaseAppCompatActivity {

  @Override public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the fragment manager restores the fragment itself, so it is added only on
    // first creation.
    if (savedInstanceState == null) {
      try {
        LocalFile file = IntentFiles.getFile(getIntent());
        SQLiteDatabase db = new DatabaseOpener(file).openDatabase();
        ArrayList<String> tableNames = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
          while (!c.isAfterLast()) {
            tableNames.add(c.getString(c.getColumnIndex("name")));
            c.moveToNext();
          }
        }
        TableListFragment fragment = TableListFragment.newInstance(file, tableNames);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      } catch (Exception e) {
        // Any failure, including opening the database, leaves the activity with no list, only this
        // toast.
        ToastUtils.show("Error opening database");
        Logger.error(e);
      }
    }
  }

  public static class TableListFragment extends ListFragment {

    private LocalFile file;
    private List<String> names;

    public static TableListFragment newInstance(LocalFile file, ArrayList<String> names) {
      TableListFragment fragment = new TableListFragment();
      Bundle args = new Bundle();
      args.putParcelable("file", file);
      args.putStringArrayList("names", names);
      fragment.setArguments(args);
      return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      file = getArguments().getParcelable("file");
      names = getArguments().getStringArrayList("names");
      setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
      String tableName = names.get(position);
      Intent intent = new Intent(getActivity(), SQLiteEditorActivity.class);
      // The cast selects the Parcelable overload of putExtra, and the editor reads the file back
      // with getParcelableExtra.
      intent.putExtra("file", (Parcelable) file);
      intent.putExtra("table_name", tableName);
      startActivity(intent);
    }
  }
}
