/*
 * Resolves data-binding lookups for this module and lists two dependent mappers for the framework
 * to consult as well. Both layout tables are empty, so getDataBinder returns null for every layout
 * id and getLayoutId returns 0 for every tag. Only convertBrIdToString finds real values, in a
 * fixed table of 23 binding variable names.
 */
package kr.co.sysabex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and nothing fills this table, so the tag
    // check is skipped and null is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // A null or empty array returns null before view[0] is read.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag missing from the empty lookup both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 22 give null, because SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Two mappers are returned in this order: the base adapters first, then the image picker's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gun0912.tedimagepicker.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(24);

    static {
      // Ids run densely from 0 to 22, which leaves one spare slot in the initial capacity of 24.
      sKeys.put(0, "_all");
      sKeys.put(1, "showZoom");
      sKeys.put(2, "buttonText");
      sKeys.put(3, "imageCountFormat");
      sKeys.put(4, "buttonGravity");
      sKeys.put(5, "isOpened");
      sKeys.put(6, "album");
      sKeys.put(7, "selectedNumber");
      sKeys.put(8, "buttonDrawableOnly");
      sKeys.put(9, "isAlbumOpened");
      sKeys.put(10, "media");
      sKeys.put(11, "textColor");
      sKeys.put(12, "uri");
      sKeys.put(13, "buttonBackground");
      sKeys.put(14, "mediaCountText");
      sKeys.put(15, "selectedAlbum");
      sKeys.put(16, "showButton");
      sKeys.put(17, "background");
      sKeys.put(18, "isSelected");
      sKeys.put(19, "selectType");
      sKeys.put(20, "buttonTextColor");
      sKeys.put(21, "text");
      sKeys.put(22, "items");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
