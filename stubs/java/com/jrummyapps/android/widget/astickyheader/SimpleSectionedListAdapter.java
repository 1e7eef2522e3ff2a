/*
 * Stand-in for SimpleSectionedListAdapter (the astickyheader library, not served): wraps a list
 * adapter and inserts a header row before the item at each section's first position.
 */
package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SimpleSectionedListAdapter extends BaseAdapter {

  private final BaseAdapter baseAdapter;
  private final LayoutInflater inflater;
  private final int sectionLayout;
  private final int textId;
  private final SparseArray<Section> sections = new SparseArray<>();

  public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionLayout,
      int textId) {
    this.baseAdapter = baseAdapter;
    this.inflater = LayoutInflater.from(context);
    this.sectionLayout = sectionLayout;
    this.textId = textId;
    baseAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
  }

  public BaseAdapter getBaseAdapter() {
    return baseAdapter;
  }

  /** Sections keyed by the list position of their header row. */
  public SparseArray<Section> getSections() {
    return sections;
  }

  /**
   * Places a header before each section's first item; with headers counted, the header of the
   * n-th section (from 0) sits at its first position plus n.
   */
  public void setSections(Section... newSections) {
    sections.clear();
    Section[] sorted = newSections.clone();
    Arrays.sort(sorted, new Comparator<Section>() {
      @Override
      public int compare(Section a, Section b) {
        return Integer.compare(a.firstPosition, b.firstPosition);
      }
    });
    for (int i = 0; i < sorted.length; i++) {
      sorted[i].sectionedPosition = sorted[i].firstPosition + i;
      sections.append(sorted[i].sectionedPosition, sorted[i]);
    }
    notifyDataSetChanged();
  }

  public boolean isSectionHeaderPosition(int position) {
    return sections.get(position) != null;
  }

  public int sectionedPositionToPosition(int sectionedPosition) {
    int offset = 0;
    for (int i = 0; i < sections.size() && sections.valueAt(i).sectionedPosition <= sectionedPosition; i++) {
      offset--;
    }
    return sectionedPosition + offset;
  }

  @Override
  public int getCount() {
    return baseAdapter.getCount() + sections.size();
  }

  @Override
  public Object getItem(int position) {
    return isSectionHeaderPosition(position) ? sections.get(position)
        : baseAdapter.getItem(sectionedPositionToPosition(position));
  }

  @Override
  public long getItemId(int position) {
    return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position)
        : baseAdapter.getItemId(sectionedPositionToPosition(position));
  }

  @Override
  public int getViewTypeCount() {
    return baseAdapter.getViewTypeCount() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return isSectionHeaderPosition(position) ? getViewTypeCount() - 1
        : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
  }

  /** The header rows are the pinned ones. */
  public boolean isItemViewTypePinned(int viewType) {
    return viewType == getViewTypeCount() - 1;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return !isSectionHeaderPosition(position)
        && baseAdapter.isEnabled(sectionedPositionToPosition(position));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (isSectionHeaderPosition(position)) {
      if (convertView == null) {
        convertView = inflater.inflate(sectionLayout, parent, false);
      }
      ((TextView) convertView.findViewById(textId)).setText(sections.get(position).title);
      return convertView;
    }
    return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
  }

  public static class Section {

    final int firstPosition;
    final CharSequence title;
    int sectionedPosition;

    public Section(int firstPosition, CharSequence title) {
      this.firstPosition = firstPosition;
      this.title = title;
    }

    public CharSequence getTitle() {
      return title;
    }
  }
}
