/*
 * Maps inflated layout resources to the data binding objects that wrap them, for 41 layouts. A
 * layout value is first turned into a dense local number from 1 to 41, and a switch on that number
 * builds the matching binding once the root view's tag has been checked. A second table runs the
 * other way, from a root tag string back to a layout value, and a small table turns binding ids
 * into names. The tables are static, filled once and only read afterwards, and one dependency
 * mapper is offered alongside this one.
 */
package com.ixtetec.device;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.ixtetec.device.databinding.DialogListBindingImpl;
import com.ixtetec.device.databinding.DialogSportSettingDistanceBindingImpl;
import com.ixtetec.device.databinding.DialogSportSettingHotBindingImpl;
import com.ixtetec.device.databinding.DialogSportSettingTimeBindingImpl;
import com.ixtetec.device.databinding.FragmentBaseRvBindingImpl;
import com.ixtetec.device.databinding.FragmentCustomRingFunctionBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingBurningBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingDistanceBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingIntervalFreeBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingIntervalOutdoorBindingImpl;
import com.ixtetec.device.databinding.FragmentSportSettingTimeBindingImpl;
import com.ixtetec.device.databinding.FragmentWebBindingImpl;
import com.ixtetec.device.databinding.ItemCustomRingBindingImpl;
import com.ixtetec.device.databinding.ItemCustomRingChildBindingImpl;
import com.ixtetec.device.databinding.ItemCustomRingTipBindingImpl;
import com.ixtetec.device.databinding.ItemDialogSelectBindingImpl;
import com.ixtetec.device.databinding.ItemEmptyBindingImpl;
import com.ixtetec.device.databinding.ItemErrorBindingImpl;
import com.ixtetec.device.databinding.ItemLoadMoreBindingImpl;
import com.ixtetec.device.databinding.ItemLoadingBindingImpl;
import com.ixtetec.device.databinding.ItemNetErrorBindingImpl;
import com.ixtetec.device.databinding.ItemNoMoreBindingImpl;
import com.ixtetec.device.databinding.ItemNoneBindingImpl;
import com.ixtetec.device.databinding.ItemSportSettingBindingImpl;
import com.ixtetec.device.databinding.TdHandringStateActivityBindingImpl;
import com.ixtetec.device.databinding.IxtetecDialogConfirmBindingImpl;
import com.ixtetec.device.databinding.IxtetecFragmentBluetoothSearchBindingImpl;
import com.ixtetec.device.databinding.IxtetecFragmentBraceletSettingBindingImpl;
import com.ixtetec.device.databinding.IxtetecFragmentStepAttitudeBindingImpl;
import com.ixtetec.device.databinding.IxtetecFragmentTemperatureMainBindingImpl;
import com.ixtetec.device.databinding.IxtetecItemWatchPlateBindingImpl;
import com.ixtetec.device.databinding.IxtetecUiStepAttitudePageBindingImpl;
import com.ixtetec.device.databinding.IxtetecUiTemperatureBindingImpl;
import com.ixtetec.device.databinding.IxtetecUiTemperatureMainItemBindingImpl;
import com.ixtetec.device.databinding.UiDialogBottomBindingImpl;
import com.ixtetec.device.databinding.UiHeadBindingImpl;
import com.ixtetec.device.databinding.UiNetworkErrorTipsBindingImpl;
import com.ixtetec.device.databinding.UiRecyclerViewBindingImpl;
import com.ixtetec.device.databinding.UiRefreshHeaderBindingImpl;
import com.ixtetec.device.databinding.UiWatchListToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps four parallel tables in step: the LAYOUT_ constants, the lookup filled in the static
 * block, the switch cases in getDataBinder, and the tag strings in InnerLayoutIdLookup. Adding or
 * removing a layout means changing all four. A layout that is in the lookup but has no case still
 * returns null, and a tag that is in getLayoutId but is not accepted by the switch throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0. SparseIntArray.get returns 0 for a missing key, so 0 has to
   * stay free to mean "not one of this mapper's layouts".
   */
  private static final int LAYOUT_DIALOGLIST = 1;

  private static final int LAYOUT_DIALOGSPORTSETTINGDISTANCE = 2;

  private static final int LAYOUT_DIALOGSPORTSETTINGHOT = 3;

  private static final int LAYOUT_DIALOGSPORTSETTINGTIME = 4;

  private static final int LAYOUT_FRAGMENTBASERV = 5;

  private static final int LAYOUT_FRAGMENTCUSTOMRINGFUNCTION = 6;

  private static final int LAYOUT_FRAGMENTSPORTSETTING = 7;

  private static final int LAYOUT_FRAGMENTSPORTSETTINGBURNING = 8;

  private static final int LAYOUT_FRAGMENTSPORTSETTINGDISTANCE = 9;

  private static final int LAYOUT_FRAGMENTSPORTSETTINGINTERVALFREE = 10;

  private static final int LAYOUT_FRAGMENTSPORTSETTINGINTERVALOUTDOOR = 11;

  private static final int LAYOUT_FRAGMENTSPORTSETTINGTIME = 12;

  private static final int LAYOUT_FRAGMENTWEB = 13;

  private static final int LAYOUT_ITEMCUSTOMRING = 14;

  private static final int LAYOUT_ITEMCUSTOMRINGCHILD = 15;

  private static final int LAYOUT_ITEMCUSTOMRINGTIP = 16;

  private static final int LAYOUT_ITEMDIALOGSELECT = 17;

  private static final int LAYOUT_ITEMEMPTY = 18;

  private static final int LAYOUT_ITEMERROR = 19;

  private static final int LAYOUT_ITEMLOADMORE = 20;

  private static final int LAYOUT_ITEMLOADING = 21;

  private static final int LAYOUT_ITEMNETERROR = 22;

  private static final int LAYOUT_ITEMNOMORE = 23;

  private static final int LAYOUT_ITEMNONE = 24;

  private static final int LAYOUT_ITEMSPORTSETTING = 25;

  private static final int LAYOUT_TDHANDRINGSTATEACTIVITY = 26;

  private static final int LAYOUT_TOODODIALOGCONFIRM = 27;

  private static final int LAYOUT_TOODOFRAGMENTBLUETOOTHSEARCH = 28;

  private static final int LAYOUT_TOODOFRAGMENTBRACELETSETTING = 29;

  private static final int LAYOUT_TOODOFRAGMENTSTEPATTITUDE = 30;

  private static final int LAYOUT_TOODOFRAGMENTTEMPERATUREMAIN = 31;

  private static final int LAYOUT_TOODOITEMWATCHPLATE = 32;

  private static final int LAYOUT_TOODOUISTEPATTITUDEPAGE = 33;

  private static final int LAYOUT_TOODOUITEMPERATURE = 34;

  private static final int LAYOUT_TOODOUITEMPERATUREMAINITEM = 35;

  private static final int LAYOUT_UIDIALOGBOTTOM = 36;

  private static final int LAYOUT_UIHEAD = 37;

  private static final int LAYOUT_UINETWORKERRORTIPS = 38;

  private static final int LAYOUT_UIRECYCLERVIEW = 39;

  private static final int LAYOUT_UIREFRESHHEADER = 40;

  private static final int LAYOUT_UIWATCHLISTTOOLBAR = 41;

  /**
   * Holds one entry per LAYOUT_ constant, 41 in all, so the initial capacity fits every put. Keys
   * are values read from R.layout as they stand at build time, not values fixed here, so nothing
   * may assume their order or range. Only the local numbers on the right are known to be 1 to 41.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(41);

  static {
    // Runs once, when the class is first initialized and before any getDataBinder call can read
    // the table. If two R.layout values were ever equal, the later put would replace the earlier
    // one and the first layout would map to the wrong case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_list, LAYOUT_DIALOGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sport_setting_distance, LAYOUT_DIALOGSPORTSETTINGDISTANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sport_setting_hot, LAYOUT_DIALOGSPORTSETTINGHOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_sport_setting_time, LAYOUT_DIALOGSPORTSETTINGTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_base_rv, LAYOUT_FRAGMENTBASERV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_custom_ring_function, LAYOUT_FRAGMENTCUSTOMRINGFUNCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting, LAYOUT_FRAGMENTSPORTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting_burning, LAYOUT_FRAGMENTSPORTSETTINGBURNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting_distance, LAYOUT_FRAGMENTSPORTSETTINGDISTANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting_interval_free, LAYOUT_FRAGMENTSPORTSETTINGINTERVALFREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting_interval_outdoor, LAYOUT_FRAGMENTSPORTSETTINGINTERVALOUTDOOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sport_setting_time, LAYOUT_FRAGMENTSPORTSETTINGTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web, LAYOUT_FRAGMENTWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_custom_ring, LAYOUT_ITEMCUSTOMRING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_custom_ring_child, LAYOUT_ITEMCUSTOMRINGCHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_custom_ring_tip, LAYOUT_ITEMCUSTOMRINGTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dialog_select, LAYOUT_ITEMDIALOGSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_empty, LAYOUT_ITEMEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_error, LAYOUT_ITEMERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_load_more, LAYOUT_ITEMLOADMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_loading, LAYOUT_ITEMLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_net_error, LAYOUT_ITEMNETERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_no_more, LAYOUT_ITEMNOMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_none, LAYOUT_ITEMNONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_sport_setting, LAYOUT_ITEMSPORTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.td_handring_state_activity, LAYOUT_TDHANDRINGSTATEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_dialog_confirm, LAYOUT_TOODODIALOGCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_fragment_bluetooth_search, LAYOUT_TOODOFRAGMENTBLUETOOTHSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_fragment_bracelet_setting, LAYOUT_TOODOFRAGMENTBRACELETSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_fragment_step_attitude, LAYOUT_TOODOFRAGMENTSTEPATTITUDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_fragment_temperature_main, LAYOUT_TOODOFRAGMENTTEMPERATUREMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_item_watch_plate, LAYOUT_TOODOITEMWATCHPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_ui_step_attitude_page, LAYOUT_TOODOUISTEPATTITUDEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_ui_temperature, LAYOUT_TOODOUITEMPERATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ixtetec_ui_temperature_main_item, LAYOUT_TOODOUITEMPERATUREMAINITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_dialog_bottom, LAYOUT_UIDIALOGBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_head, LAYOUT_UIHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_network_error_tips, LAYOUT_UINETWORKERRORTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_recycler_view, LAYOUT_UIRECYCLERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_refresh_header, LAYOUT_UIREFRESHHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_watch_list_toolbar, LAYOUT_UIWATCHLISTTOOLBAR);
  }

  /**
   * Builds the binding for a layout inflated with a single root view. Returns null when the layout
   * is not in this mapper's table, so the caller can try the mappers from collectDependencies.
   * Throws when the layout is known but the root tag is absent or differs from the one expected,
   * which means the view did not come from that layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here rather than an exception. That is the only way a layout
    // outside this table is told apart from the ones listed.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The view is only read inside this branch. For an unknown layout the method returns null
    // without touching the view at all, but for a known layout the view has to be non-null.
    if(localizedLayoutId > 0) {
      // The root tag carries the layout name and a suffix, and each case compares it below to
      // confirm the view matches the layout number it was given.
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails here with a generic RuntimeException before any
      // case runs. No binding is built.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every constant put into the lookup has a case here, and no default is needed. Example: the
      // value for item_empty gives 18, case LAYOUT_ITEMEMPTY checks for "layout/item_empty_0", and
      // it returns an ItemEmptyBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGLIST: {
          // The literal is the receiver of equals, so a tag that is not a String, or a different
          // string, simply compares false and falls through to the throw below. The tag cannot be
          // null here because the check above has already rejected that case.
          if("layout/dialog_list_0".equals(tag)) {
            return new DialogListBindingImpl(component, view);
          }
          // The message includes the tag actually received. For example, a view tagged
          // "layout/item_empty_0" passed with the dialog_list layout value fails here, because
          // that view belongs to another layout.
          throw new IllegalArgumentException("The tag for dialog_list is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSPORTSETTINGDISTANCE: {
          if("layout/dialog_sport_setting_distance_0".equals(tag)) {
            return new DialogSportSettingDistanceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sport_setting_distance is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSPORTSETTINGHOT: {
          if("layout/dialog_sport_setting_hot_0".equals(tag)) {
            return new DialogSportSettingHotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sport_setting_hot is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSPORTSETTINGTIME: {
          if("layout/dialog_sport_setting_time_0".equals(tag)) {
            return new DialogSportSettingTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sport_setting_time is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBASERV: {
          if("layout/fragment_base_rv_0".equals(tag)) {
            return new FragmentBaseRvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_base_rv is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCUSTOMRINGFUNCTION: {
          if("layout/fragment_custom_ring_function_0".equals(tag)) {
            return new FragmentCustomRingFunctionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_custom_ring_function is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTING: {
          if("layout/fragment_sport_setting_0".equals(tag)) {
            return new FragmentSportSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTINGBURNING: {
          if("layout/fragment_sport_setting_burning_0".equals(tag)) {
            return new FragmentSportSettingBurningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting_burning is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTINGDISTANCE: {
          if("layout/fragment_sport_setting_distance_0".equals(tag)) {
            return new FragmentSportSettingDistanceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting_distance is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTINGINTERVALFREE: {
          if("layout/fragment_sport_setting_interval_free_0".equals(tag)) {
            return new FragmentSportSettingIntervalFreeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting_interval_free is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTINGINTERVALOUTDOOR: {
          if("layout/fragment_sport_setting_interval_outdoor_0".equals(tag)) {
            return new FragmentSportSettingIntervalOutdoorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting_interval_outdoor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPORTSETTINGTIME: {
          if("layout/fragment_sport_setting_time_0".equals(tag)) {
            return new FragmentSportSettingTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sport_setting_time is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEB: {
          if("layout/fragment_web_0".equals(tag)) {
            return new FragmentWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCUSTOMRING: {
          if("layout/item_custom_ring_0".equals(tag)) {
            return new ItemCustomRingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_custom_ring is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCUSTOMRINGCHILD: {
          if("layout/item_custom_ring_child_0".equals(tag)) {
            return new ItemCustomRingChildBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_custom_ring_child is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCUSTOMRINGTIP: {
          if("layout/item_custom_ring_tip_0".equals(tag)) {
            return new ItemCustomRingTipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_custom_ring_tip is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIALOGSELECT: {
          if("layout/item_dialog_select_0".equals(tag)) {
            return new ItemDialogSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dialog_select is invalid. Received: " + tag);
        }
        // Each case follows the same three steps as the first one: an exact tag match, a
        // constructor taking the component and the root view, and otherwise an
        // IllegalArgumentException that names the layout.
        case  LAYOUT_ITEMEMPTY: {
          if("layout/item_empty_0".equals(tag)) {
            return new ItemEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMERROR: {
          if("layout/item_error_0".equals(tag)) {
            return new ItemErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_error is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOADMORE: {
          if("layout/item_load_more_0".equals(tag)) {
            return new ItemLoadMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_load_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOADING: {
          if("layout/item_loading_0".equals(tag)) {
            return new ItemLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNETERROR: {
          if("layout/item_net_error_0".equals(tag)) {
            return new ItemNetErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_net_error is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOMORE: {
          if("layout/item_no_more_0".equals(tag)) {
            return new ItemNoMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_no_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNONE: {
          if("layout/item_none_0".equals(tag)) {
            return new ItemNoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_none is invalid. Received: " + tag);
        }
        // The constructor is reached only after the exact tag match, so every binding built here
        // gets a root view whose tag names its own layout.
        case  LAYOUT_ITEMSPORTSETTING: {
          if("layout/item_sport_setting_0".equals(tag)) {
            return new ItemSportSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sport_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_TDHANDRINGSTATEACTIVITY: {
          if("layout/td_handring_state_activity_0".equals(tag)) {
            return new TdHandringStateActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for td_handring_state_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODODIALOGCONFIRM: {
          if("layout/ixtetec_dialog_confirm_0".equals(tag)) {
            return new IxtetecDialogConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_dialog_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOFRAGMENTBLUETOOTHSEARCH: {
          if("layout/ixtetec_fragment_bluetooth_search_0".equals(tag)) {
            return new IxtetecFragmentBluetoothSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_fragment_bluetooth_search is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOFRAGMENTBRACELETSETTING: {
          if("layout/ixtetec_fragment_bracelet_setting_0".equals(tag)) {
            return new IxtetecFragmentBraceletSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_fragment_bracelet_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOFRAGMENTSTEPATTITUDE: {
          if("layout/ixtetec_fragment_step_attitude_0".equals(tag)) {
            return new IxtetecFragmentStepAttitudeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_fragment_step_attitude is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOFRAGMENTTEMPERATUREMAIN: {
          if("layout/ixtetec_fragment_temperature_main_0".equals(tag)) {
            return new IxtetecFragmentTemperatureMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_fragment_temperature_main is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOITEMWATCHPLATE: {
          if("layout/ixtetec_item_watch_plate_0".equals(tag)) {
            return new IxtetecItemWatchPlateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_item_watch_plate is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOUISTEPATTITUDEPAGE: {
          if("layout/ixtetec_ui_step_attitude_page_0".equals(tag)) {
            return new IxtetecUiStepAttitudePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_ui_step_attitude_page is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOUITEMPERATURE: {
          if("layout/ixtetec_ui_temperature_0".equals(tag)) {
            return new IxtetecUiTemperatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_ui_temperature is invalid. Received: " + tag);
        }
        case  LAYOUT_TOODOUITEMPERATUREMAINITEM: {
          if("layout/ixtetec_ui_temperature_main_item_0".equals(tag)) {
            return new IxtetecUiTemperatureMainItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ixtetec_ui_temperature_main_item is invalid. Received: " + tag);
        }
        case  LAYOUT_UIDIALOGBOTTOM: {
          if("layout/ui_dialog_bottom_0".equals(tag)) {
            return new UiDialogBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_dialog_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_UIHEAD: {
          if("layout/ui_head_0".equals(tag)) {
            return new UiHeadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_head is invalid. Received: " + tag);
        }
        case  LAYOUT_UINETWORKERRORTIPS: {
          if("layout/ui_network_error_tips_0".equals(tag)) {
            return new UiNetworkErrorTipsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_network_error_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_UIRECYCLERVIEW: {
          if("layout/ui_recycler_view_0".equals(tag)) {
            return new UiRecyclerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_recycler_view is invalid. Received: " + tag);
        }
        case  LAYOUT_UIREFRESHHEADER: {
          if("layout/ui_refresh_header_0".equals(tag)) {
            return new UiRefreshHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_refresh_header is invalid. Received: " + tag);
        }
        // This is the last case and the highest local number, 41. A new layout would get 42, a
        // matching constant, a lookup entry, a case here, and an entry in InnerLayoutIdLookup.
        case  LAYOUT_UIWATCHLISTTOOLBAR: {
          if("layout/ui_watch_list_toolbar_0".equals(tag)) {
            return new UiWatchListToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_watch_list_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout is unknown, because every case either returns or throws.
    return null;
  }

  /**
   * Overload for layouts that inflate into several root views. Only the first view's tag is read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so the views[0] read below never goes
    // out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup and the same 0-for-missing rule as the single-view overload.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check on the first view happens for any known layout, so a known layout with an
      // untagged first view throws here. It throws even though no case below could build anything.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout whose first view is tagged leaves it and
      // reaches the null return. This overload never builds a binding for any of the 41 layouts.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout value. It returns 0 both for a null tag
   * and for a tag this mapper does not list.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returns before InnerLayoutIdLookup is touched, so a null tag never triggers loading of that
    // holder class or its 41-entry map.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup here makes the JVM initialize that holder class and
    // run its static block. The map is therefore built only when a real tag is first looked up,
    // not when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes only after the null check, because unboxing a missing entry would throw. Example:
    // "layout/item_none_0" gives the value of R.layout.item_none, and an unlisted tag gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding id into its name through InnerBrLookup. Only id 0 is listed.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so any id other than 0 yields null rather
    // than an exception. Example: 0 gives "_all", and 5 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list on every call. The caller receives the library's base adapters
   * mapper alongside this one, so layouts outside this table can still be bound through it.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A fresh instance is created per call, so the returned list holds no mapper shared with
    // earlier calls.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the binding-id names. Its static block runs only on first use, which here is
   * the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 2 leaves room beyond the single entry put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Key 0 is the only id this mapper can name.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder class for the tag-to-layout map used only by getLayoutId. Its 41 keys must match, one
   * for one, the literals compared in the getDataBinder cases.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds a capacity of 41 up to 64 buckets, with a resize threshold of 48 at the
     * default load factor. All 41 entries therefore fit without a rehash.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(41);

    static {
      // Each key is "layout/", then the layout name, then the suffix "_0". The value is the
      // R.layout value for that name, the same value the outer lookup uses as its key.
      sKeys.put("layout/dialog_list_0", com.ixtetec.device.R.layout.dialog_list);
      sKeys.put("layout/dialog_sport_setting_distance_0", com.ixtetec.device.R.layout.dialog_sport_setting_distance);
      sKeys.put("layout/dialog_sport_setting_hot_0", com.ixtetec.device.R.layout.dialog_sport_setting_hot);
      sKeys.put("layout/dialog_sport_setting_time_0", com.ixtetec.device.R.layout.dialog_sport_setting_time);
      sKeys.put("layout/fragment_base_rv_0", com.ixtetec.device.R.layout.fragment_base_rv);
      sKeys.put("layout/fragment_custom_ring_function_0", com.ixtetec.device.R.layout.fragment_custom_ring_function);
      sKeys.put("layout/fragment_sport_setting_0", com.ixtetec.device.R.layout.fragment_sport_setting);
      sKeys.put("layout/fragment_sport_setting_burning_0", com.ixtetec.device.R.layout.fragment_sport_setting_burning);
      sKeys.put("layout/fragment_sport_setting_distance_0", com.ixtetec.device.R.layout.fragment_sport_setting_distance);
      sKeys.put("layout/fragment_sport_setting_interval_free_0", com.ixtetec.device.R.layout.fragment_sport_setting_interval_free);
      sKeys.put("layout/fragment_sport_setting_interval_outdoor_0", com.ixtetec.device.R.layout.fragment_sport_setting_interval_outdoor);
      sKeys.put("layout/fragment_sport_setting_time_0", com.ixtetec.device.R.layout.fragment_sport_setting_time);
      sKeys.put("layout/fragment_web_0", com.ixtetec.device.R.layout.fragment_web);
      sKeys.put("layout/item_custom_ring_0", com.ixtetec.device.R.layout.item_custom_ring);
      sKeys.put("layout/item_custom_ring_child_0", com.ixtetec.device.R.layout.item_custom_ring_child);
      sKeys.put("layout/item_custom_ring_tip_0", com.ixtetec.device.R.layout.item_custom_ring_tip);
      sKeys.put("layout/item_dialog_select_0", com.ixtetec.device.R.layout.item_dialog_select);
      sKeys.put("layout/item_empty_0", com.ixtetec.device.R.layout.item_empty);
      sKeys.put("layout/item_error_0", com.ixtetec.device.R.layout.item_error);
      sKeys.put("layout/item_load_more_0", com.ixtetec.device.R.layout.item_load_more);
      sKeys.put("layout/item_loading_0", com.ixtetec.device.R.layout.item_loading);
      sKeys.put("layout/item_net_error_0", com.ixtetec.device.R.layout.item_net_error);
      sKeys.put("layout/item_no_more_0", com.ixtetec.device.R.layout.item_no_more);
      sKeys.put("layout/item_none_0", com.ixtetec.device.R.layout.item_none);
      sKeys.put("layout/item_sport_setting_0", com.ixtetec.device.R.layout.item_sport_setting);
      sKeys.put("layout/td_handring_state_activity_0", com.ixtetec.device.R.layout.td_handring_state_activity);
      sKeys.put("layout/ixtetec_dialog_confirm_0", com.ixtetec.device.R.layout.ixtetec_dialog_confirm);
      sKeys.put("layout/ixtetec_fragment_bluetooth_search_0", com.ixtetec.device.R.layout.ixtetec_fragment_bluetooth_search);
      sKeys.put("layout/ixtetec_fragment_bracelet_setting_0", com.ixtetec.device.R.layout.ixtetec_fragment_bracelet_setting);
      sKeys.put("layout/ixtetec_fragment_step_attitude_0", com.ixtetec.device.R.layout.ixtetec_fragment_step_attitude);
      sKeys.put("layout/ixtetec_fragment_temperature_main_0", com.ixtetec.device.R.layout.ixtetec_fragment_temperature_main);
      sKeys.put("layout/ixtetec_item_watch_plate_0", com.ixtetec.device.R.layout.ixtetec_item_watch_plate);
      sKeys.put("layout/ixtetec_ui_step_attitude_page_0", com.ixtetec.device.R.layout.ixtetec_ui_step_attitude_page);
      sKeys.put("layout/ixtetec_ui_temperature_0", com.ixtetec.device.R.layout.ixtetec_ui_temperature);
      sKeys.put("layout/ixtetec_ui_temperature_main_item_0", com.ixtetec.device.R.layout.ixtetec_ui_temperature_main_item);
      sKeys.put("layout/ui_dialog_bottom_0", com.ixtetec.device.R.layout.ui_dialog_bottom);
      sKeys.put("layout/ui_head_0", com.ixtetec.device.R.layout.ui_head);
      sKeys.put("layout/ui_network_error_tips_0", com.ixtetec.device.R.layout.ui_network_error_tips);
      sKeys.put("layout/ui_recycler_view_0", com.ixtetec.device.R.layout.ui_recycler_view);
      sKeys.put("layout/ui_refresh_header_0", com.ixtetec.device.R.layout.ui_refresh_header);
      // This is the last of 41 entries, matching the 41 cases and the 41 lookup puts. A tag listed
      // here but missing from the switch would be resolved by getLayoutId yet rejected by
      // getDataBinder.
      sKeys.put("layout/ui_watch_list_toolbar_0", com.ixtetec.device.R.layout.ui_watch_list_toolbar);
    }
  }
}
