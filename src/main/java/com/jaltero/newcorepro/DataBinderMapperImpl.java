/*
 * Turns a layout resource id and a tagged root view into the matching binding class for eight
 * layouts of this module. An R.layout id is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a
 * small local id from 1 to 8, which picks a switch case. The view's tag must then equal that
 * layout's expected tag string, or an exception is thrown. getLayoutId runs the reverse path, from
 * tag string back to R.layout id, and convertBrIdToString maps BR property ids to their names.
 * collectDependencies returns mappers belonging to two other modules.
 */
package com.jaltero.newcorepro;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.jaltero.newcorepro.databinding.ActivityInentoryLocationDetailBindingImpl;
import com.jaltero.newcorepro.databinding.BindingDefaultBindingImpl;
import com.jaltero.newcorepro.databinding.FragmentProductInventoryInfoBindingImpl;
import com.jaltero.newcorepro.databinding.IncludeQuantityWithUnitBindingImpl;
import com.jaltero.newcorepro.databinding.ItemInventoryLocationProductBindingImpl;
import com.jaltero.newcorepro.databinding.ItemProductInventoryInfoBindingImpl;
import com.jaltero.newcorepro.databinding.LayoutMultiUnitBindingImpl;
import com.jaltero.newcorepro.databinding.LayoutProductAttrsDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 so that 0, the value SparseIntArray.get returns for a missing key, can
   * mean that the layout is not one of this module's.
   */
  private static final int LAYOUT_ACTIVITYINENTORYLOCATIONDETAIL = 1;

  private static final int LAYOUT_BINDINGDEFAULT = 2;

  private static final int LAYOUT_FRAGMENTPRODUCTINVENTORYINFO = 3;

  private static final int LAYOUT_INCLUDEQUANTITYWITHUNIT = 4;

  private static final int LAYOUT_ITEMINVENTORYLOCATIONPRODUCT = 5;

  private static final int LAYOUT_ITEMPRODUCTINVENTORYINFO = 6;

  private static final int LAYOUT_LAYOUTMULTIUNIT = 7;

  private static final int LAYOUT_LAYOUTPRODUCTATTRSDETAIL = 8;

  /**
   * Maps each R.layout id to its local id; the capacity of 8 matches the eight entries put in the
   * static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_inentory_location_detail, LAYOUT_ACTIVITYINENTORYLOCATIONDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.binding_default, LAYOUT_BINDINGDEFAULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_product_inventory_info, LAYOUT_FRAGMENTPRODUCTINVENTORYINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_quantity_with_unit, LAYOUT_INCLUDEQUANTITYWITHUNIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_inventory_location_product, LAYOUT_ITEMINVENTORYLOCATIONPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_product_inventory_info, LAYOUT_ITEMPRODUCTINVENTORYINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_multi_unit, LAYOUT_LAYOUTMULTIUNIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_product_attrs_detail, LAYOUT_LAYOUTPRODUCTATTRSDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.binding_default yields 2, which selects the case expecting the tag
    // layout/binding_default_0. An unknown layout yields 0 and skips straight to returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before the switch, so a missing tag fails with the same RuntimeException
      // for every known layout, while an unknown layout never has its tag checked.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINENTORYLOCATIONDETAIL: {
          // Each case calls equals on the constant string, so a tag that is not a String never
          // matches and instead appears in the IllegalArgumentException message.
          if("layout/activity_inentory_location_detail_0".equals(tag)) {
            return new ActivityInentoryLocationDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_inentory_location_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_BINDINGDEFAULT: {
          if("layout/binding_default_0".equals(tag)) {
            return new BindingDefaultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for binding_default is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPRODUCTINVENTORYINFO: {
          if("layout/fragment_product_inventory_info_0".equals(tag)) {
            return new FragmentProductInventoryInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_product_inventory_info is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEQUANTITYWITHUNIT: {
          if("layout/include_quantity_with_unit_0".equals(tag)) {
            return new IncludeQuantityWithUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_quantity_with_unit is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINVENTORYLOCATIONPRODUCT: {
          if("layout/item_inventory_location_product_0".equals(tag)) {
            return new ItemInventoryLocationProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_inventory_location_product is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRODUCTINVENTORYINFO: {
          if("layout/item_product_inventory_info_0".equals(tag)) {
            return new ItemProductInventoryInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_product_inventory_info is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMULTIUNIT: {
          if("layout/layout_multi_unit_0".equals(tag)) {
            return new LayoutMultiUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_multi_unit is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPRODUCTATTRSDETAIL: {
          if("layout/layout_product_attrs_detail_0".equals(tag)) {
            return new LayoutProductAttrsDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_product_attrs_detail is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only for layout ids that are absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * A null or empty array gives null. For a known layout, only the first view's tag is checked for
   * presence, and every path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Gives the reverse of the tag check in getDataBinder: it maps a tag string to an R.layout id,
   * so layout/layout_multi_unit_0 gives R.layout.layout_multi_unit. A null tag or an unlisted tag
   * gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test is needed because HashMap.get returns null for absent keys, and unboxing that
    // null into the int result would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids that are not in the table, so an unknown id yields
    // null, while 9 yields loading.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list is built on each call, holding the base adapters mapper and the mapper from the
    // com.jaltero.inventory package.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jaltero.inventory.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * These id-to-name pairs must stay in step with the constants in BR, because both describe the
     * same pairing.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
      sKeys.put(2, "callback");
      sKeys.put(3, "attrs");
      sKeys.put(4, "isTotal");
      sKeys.put(5, "baseQuantity");
      sKeys.put(6, "inventoryQuantity");
      sKeys.put(7, "isSimple");
      sKeys.put(8, "baseUnitName");
      sKeys.put(9, "loading");
      sKeys.put(10, "inventoryUnitName");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against. Adding a layout
     * therefore means updating this map, the switch and INTERNAL_LAYOUT_ID_LOOKUP together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_inentory_location_detail_0", com.jaltero.newcorepro.R.layout.activity_inentory_location_detail);
      sKeys.put("layout/binding_default_0", com.jaltero.newcorepro.R.layout.binding_default);
      sKeys.put("layout/fragment_product_inventory_info_0", com.jaltero.newcorepro.R.layout.fragment_product_inventory_info);
      sKeys.put("layout/include_quantity_with_unit_0", com.jaltero.newcorepro.R.layout.include_quantity_with_unit);
      sKeys.put("layout/item_inventory_location_product_0", com.jaltero.newcorepro.R.layout.item_inventory_location_product);
      sKeys.put("layout/item_product_inventory_info_0", com.jaltero.newcorepro.R.layout.item_product_inventory_info);
      sKeys.put("layout/layout_multi_unit_0", com.jaltero.newcorepro.R.layout.layout_multi_unit);
      sKeys.put("layout/layout_product_attrs_detail_0", com.jaltero.newcorepro.R.layout.layout_product_attrs_detail);
    }
  }
}
