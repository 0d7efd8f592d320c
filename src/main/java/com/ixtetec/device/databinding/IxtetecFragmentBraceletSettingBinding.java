/*
 * Holds typed references to the views of the layout R.layout.ixtetec_fragment_bracelet_setting and
 * offers static factories that create a binding for it, either by inflating the layout or by
 * attaching to a view tree that already exists. The class is abstract, so callers reach it only
 * through inflate or bind, which pass the layout id to the data binding library's ViewDataBinding.
 * Any instance must run the protected constructor, which fills every field. Each non-deprecated
 * factory fetches DataBindingUtil.getDefaultComponent() and forwards to its deprecated
 * counterpart, so both paths end in the same inflateInternal or bind call. All fields are final
 * and set once, so a binding stays tied to the one view tree it was built from.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.NetworkImageView;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.UIHead;

/**
 * Being abstract, this type can't be created with new; at run time only a subclass instance
 * exists, returned by the factories below.
 */
public abstract class IxtetecFragmentBraceletSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout braceletBindView;

  /**
   * This row follows a three-field pattern: a RelativeLayout container, an ImageView whose name
   * ends in Enter and a TextView whose name ends in Tips. Finddev, Sex, Sitlong and Wear use the
   * same pattern, so code written for one of these rows maps to the others by swapping the three
   * fields.
   */
  @NonNull
  public final RelativeLayout braceletSettingAlarm;

  @NonNull
  public final ImageView braceletSettingAlarmEnter;

  @NonNull
  public final TextView braceletSettingAlarmTips;

  /**
   * This Enter icon has no matching RelativeLayout or Tips field in this class. PhoneEnter and
   * SmsEnter are the same kind of lone ImageView.
   */
  @NonNull
  public final ImageView braceletSettingAppEnter;

  /**
   * This row has only a container and a Tips TextView, with no Enter icon field. Height and Weight
   * use the same two-field shape.
   */
  @NonNull
  public final RelativeLayout braceletSettingBirthday;

  @NonNull
  public final TextView braceletSettingBirthdayTips;

  /**
   * Typed as ChildClickableLinearLayout rather than LinearLayout, so that type's own methods can
   * be called on it without a cast.
   */
  @NonNull
  public final ChildClickableLinearLayout braceletSettingContent;

  @NonNull
  public final RelativeLayout braceletSettingFinddev;

  @NonNull
  public final ImageView braceletSettingFinddevEnter;

  @NonNull
  public final TextView braceletSettingFinddevTips;

  /**
   * This row follows a five-field pattern: a RelativeLayout, a Desc TextView, a Name TextView, a
   * SwitchBtn and a Tips TextView. Handup, Heartrate and Temperature follow the same pattern.
   */
  @NonNull
  public final RelativeLayout braceletSettingHandturn;

  @NonNull
  public final TextView braceletSettingHandturnDesc;

  @NonNull
  public final TextView braceletSettingHandturnName;

  /**
   * Declared as SwitchBtn, so the switch's own API is available directly. The other three
   * SelectBtn fields share this type.
   */
  @NonNull
  public final SwitchBtn braceletSettingHandturnSelectBtn;

  @NonNull
  public final TextView braceletSettingHandturnTips;

  @NonNull
  public final RelativeLayout braceletSettingHandup;

  @NonNull
  public final TextView braceletSettingHandupDesc;

  @NonNull
  public final TextView braceletSettingHandupName;

  @NonNull
  public final SwitchBtn braceletSettingHandupSelectBtn;

  @NonNull
  public final TextView braceletSettingHandupTips;

  @NonNull
  public final RelativeLayout braceletSettingHeartrate;

  @NonNull
  public final TextView braceletSettingHeartrateDesc;

  @NonNull
  public final TextView braceletSettingHeartrateName;

  @NonNull
  public final SwitchBtn braceletSettingHeartrateSelectBtn;

  @NonNull
  public final TextView braceletSettingHeartrateTips;

  @NonNull
  public final RelativeLayout braceletSettingHeight;

  @NonNull
  public final TextView braceletSettingHeightTips;

  @NonNull
  public final ImageView braceletSettingPhoneEnter;

  @NonNull
  public final RelativeLayout braceletSettingSex;

  @NonNull
  public final ImageView braceletSettingSexEnter;

  @NonNull
  public final TextView braceletSettingSexTips;

  @NonNull
  public final RelativeLayout braceletSettingSitlong;

  @NonNull
  public final ImageView braceletSettingSitlongEnter;

  @NonNull
  public final TextView braceletSettingSitlongTips;

  @NonNull
  public final ImageView braceletSettingSmsEnter;

  @NonNull
  public final RelativeLayout braceletSettingTemperature;

  @NonNull
  public final TextView braceletSettingTemperatureDesc;

  @NonNull
  public final TextView braceletSettingTemperatureName;

  @NonNull
  public final SwitchBtn braceletSettingTemperatureSelectBtn;

  @NonNull
  public final TextView braceletSettingTemperatureTips;

  /**
   * Unlike the row fields above, this is a bare TextView with no container or icon field beside
   * it.
   */
  @NonNull
  public final TextView braceletSettingUnbind;

  @NonNull
  public final RelativeLayout braceletSettingWear;

  @NonNull
  public final ImageView braceletSettingWearEnter;

  @NonNull
  public final TextView braceletSettingWearTips;

  @NonNull
  public final RelativeLayout braceletSettingWeight;

  @NonNull
  public final TextView braceletSettingWeightTips;

  @NonNull
  public final LinearLayout btnCustomRing;

  @NonNull
  public final LinearLayout btnSportSetting;

  @NonNull
  public final LinearLayout dataRoot;

  @NonNull
  public final LinearLayout dataTitleRoot;

  @NonNull
  public final TextView dataTitleRootText;

  /**
   * This is the only FrameLayout in the binding.
   */
  @NonNull
  public final FrameLayout flRunSpiritStepAttitudeRoot;

  /**
   * line1 to line3 are typed as plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final LinearLayout lyWatchMore;

  @NonNull
  public final LinearLayout settingRoot;

  @NonNull
  public final TextView tvAlarm;

  @NonNull
  public final TextView tvBurning;

  @NonNull
  public final TextView tvCustomRingFun;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvSportSettingStatus;

  @NonNull
  public final TextView tvSteps;

  /**
   * The viewDevice fields are mostly TextViews, plus one NetworkImageView and one ImageView for
   * the power icon. A caller must therefore use the right setter for each: text for the TextViews,
   * an image for the two image fields.
   */
  @NonNull
  public final TextView viewDeviceBt;

  @NonNull
  public final TextView viewDeviceFirm;

  /**
   * Typed as the framework's NetworkImageView rather than ImageView, like the four watchDataImg
   * fields.
   */
  @NonNull
  public final NetworkImageView viewDeviceImg;

  @NonNull
  public final TextView viewDeviceName;

  @NonNull
  public final ImageView viewDevicePowerIcon;

  @NonNull
  public final TextView viewDevicePowerTx;

  @NonNull
  public final TextView viewDeviceSn;

  @NonNull
  public final TextView viewDeviceStatus;

  @NonNull
  public final TextView viewDeviceSystemVersion;

  /**
   * Typed as the framework's UIHead, so its own methods can be used here without a cast.
   */
  @NonNull
  public final UIHead viewHead;

  /**
   * The watchData fields come in sets numbered 1 to 4 (Img, Name and Root), where the same number
   * marks the same slot. No array holds them, so code that walks the slots by index must either
   * switch on the number or build its own array, for example {watchDataImg1, watchDataImg2,
   * watchDataImg3, watchDataImg4}.
   */
  @NonNull
  public final NetworkImageView watchDataImg1;

  @NonNull
  public final NetworkImageView watchDataImg2;

  @NonNull
  public final NetworkImageView watchDataImg3;

  @NonNull
  public final NetworkImageView watchDataImg4;

  @NonNull
  public final TextView watchDataName1;

  @NonNull
  public final TextView watchDataName2;

  @NonNull
  public final TextView watchDataName3;

  @NonNull
  public final TextView watchDataName4;

  @NonNull
  public final LinearLayout watchDataRoot1;

  @NonNull
  public final LinearLayout watchDataRoot2;

  @NonNull
  public final LinearLayout watchDataRoot3;

  @NonNull
  public final LinearLayout watchDataRoot4;

  @NonNull
  public final LinearLayout watchRoot;

  @NonNull
  public final RelativeLayout watchTitleRoot;

  /**
   * The view parameters follow the alphabetical order of the field list and are matched by
   * position only. Many of them share a type; for example, dozens are TextView. Swapping two
   * arguments of the same type would still compile and would silently point each field at the
   * wrong view.
   */
  protected IxtetecFragmentBraceletSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout braceletBindView, RelativeLayout braceletSettingAlarm,
      ImageView braceletSettingAlarmEnter, TextView braceletSettingAlarmTips,
      ImageView braceletSettingAppEnter, RelativeLayout braceletSettingBirthday,
      TextView braceletSettingBirthdayTips, ChildClickableLinearLayout braceletSettingContent,
      RelativeLayout braceletSettingFinddev, ImageView braceletSettingFinddevEnter,
      TextView braceletSettingFinddevTips, RelativeLayout braceletSettingHandturn,
      TextView braceletSettingHandturnDesc, TextView braceletSettingHandturnName,
      SwitchBtn braceletSettingHandturnSelectBtn, TextView braceletSettingHandturnTips,
      RelativeLayout braceletSettingHandup, TextView braceletSettingHandupDesc,
      TextView braceletSettingHandupName, SwitchBtn braceletSettingHandupSelectBtn,
      TextView braceletSettingHandupTips, RelativeLayout braceletSettingHeartrate,
      TextView braceletSettingHeartrateDesc, TextView braceletSettingHeartrateName,
      SwitchBtn braceletSettingHeartrateSelectBtn, TextView braceletSettingHeartrateTips,
      RelativeLayout braceletSettingHeight, TextView braceletSettingHeightTips,
      ImageView braceletSettingPhoneEnter, RelativeLayout braceletSettingSex,
      ImageView braceletSettingSexEnter, TextView braceletSettingSexTips,
      RelativeLayout braceletSettingSitlong, ImageView braceletSettingSitlongEnter,
      TextView braceletSettingSitlongTips, ImageView braceletSettingSmsEnter,
      RelativeLayout braceletSettingTemperature, TextView braceletSettingTemperatureDesc,
      TextView braceletSettingTemperatureName, SwitchBtn braceletSettingTemperatureSelectBtn,
      TextView braceletSettingTemperatureTips, TextView braceletSettingUnbind,
      RelativeLayout braceletSettingWear, ImageView braceletSettingWearEnter,
      TextView braceletSettingWearTips, RelativeLayout braceletSettingWeight,
      TextView braceletSettingWeightTips, LinearLayout btnCustomRing, LinearLayout btnSportSetting,
      LinearLayout dataRoot, LinearLayout dataTitleRoot, TextView dataTitleRootText,
      FrameLayout flRunSpiritStepAttitudeRoot, View line1, View line2, View line3,
      LinearLayout lyWatchMore, LinearLayout settingRoot, TextView tvAlarm, TextView tvBurning,
      TextView tvCustomRingFun, TextView tvDistance, TextView tvSportSettingStatus,
      TextView tvSteps, TextView viewDeviceBt, TextView viewDeviceFirm,
      NetworkImageView viewDeviceImg, TextView viewDeviceName, ImageView viewDevicePowerIcon,
      TextView viewDevicePowerTx, TextView viewDeviceSn, TextView viewDeviceStatus,
      TextView viewDeviceSystemVersion, UIHead viewHead, NetworkImageView watchDataImg1,
      NetworkImageView watchDataImg2, NetworkImageView watchDataImg3,
      NetworkImageView watchDataImg4, TextView watchDataName1, TextView watchDataName2,
      TextView watchDataName3, TextView watchDataName4, LinearLayout watchDataRoot1,
      LinearLayout watchDataRoot2, LinearLayout watchDataRoot3, LinearLayout watchDataRoot4,
      LinearLayout watchRoot, RelativeLayout watchTitleRoot) {
    // Java requires the super call to run before any field is assigned. The base class keeps the
    // component and root view, and uses _localFieldCount to size its table of observed local
    // fields. This constructor does not check that count.
    super(_bindingComponent, _root, _localFieldCount);
    // Each final field must be assigned exactly once in this constructor, or the class won't
    // compile. Adding a view therefore means adding a field, a constructor parameter and an
    // assignment line together.
    this.braceletBindView = braceletBindView;
    this.braceletSettingAlarm = braceletSettingAlarm;
    this.braceletSettingAlarmEnter = braceletSettingAlarmEnter;
    this.braceletSettingAlarmTips = braceletSettingAlarmTips;
    this.braceletSettingAppEnter = braceletSettingAppEnter;
    this.braceletSettingBirthday = braceletSettingBirthday;
    this.braceletSettingBirthdayTips = braceletSettingBirthdayTips;
    this.braceletSettingContent = braceletSettingContent;
    this.braceletSettingFinddev = braceletSettingFinddev;
    this.braceletSettingFinddevEnter = braceletSettingFinddevEnter;
    this.braceletSettingFinddevTips = braceletSettingFinddevTips;
    this.braceletSettingHandturn = braceletSettingHandturn;
    this.braceletSettingHandturnDesc = braceletSettingHandturnDesc;
    this.braceletSettingHandturnName = braceletSettingHandturnName;
    this.braceletSettingHandturnSelectBtn = braceletSettingHandturnSelectBtn;
    this.braceletSettingHandturnTips = braceletSettingHandturnTips;
    this.braceletSettingHandup = braceletSettingHandup;
    this.braceletSettingHandupDesc = braceletSettingHandupDesc;
    this.braceletSettingHandupName = braceletSettingHandupName;
    this.braceletSettingHandupSelectBtn = braceletSettingHandupSelectBtn;
    this.braceletSettingHandupTips = braceletSettingHandupTips;
    this.braceletSettingHeartrate = braceletSettingHeartrate;
    this.braceletSettingHeartrateDesc = braceletSettingHeartrateDesc;
    this.braceletSettingHeartrateName = braceletSettingHeartrateName;
    this.braceletSettingHeartrateSelectBtn = braceletSettingHeartrateSelectBtn;
    this.braceletSettingHeartrateTips = braceletSettingHeartrateTips;
    this.braceletSettingHeight = braceletSettingHeight;
    this.braceletSettingHeightTips = braceletSettingHeightTips;
    this.braceletSettingPhoneEnter = braceletSettingPhoneEnter;
    this.braceletSettingSex = braceletSettingSex;
    this.braceletSettingSexEnter = braceletSettingSexEnter;
    this.braceletSettingSexTips = braceletSettingSexTips;
    this.braceletSettingSitlong = braceletSettingSitlong;
    this.braceletSettingSitlongEnter = braceletSettingSitlongEnter;
    this.braceletSettingSitlongTips = braceletSettingSitlongTips;
    this.braceletSettingSmsEnter = braceletSettingSmsEnter;
    this.braceletSettingTemperature = braceletSettingTemperature;
    this.braceletSettingTemperatureDesc = braceletSettingTemperatureDesc;
    this.braceletSettingTemperatureName = braceletSettingTemperatureName;
    this.braceletSettingTemperatureSelectBtn = braceletSettingTemperatureSelectBtn;
    this.braceletSettingTemperatureTips = braceletSettingTemperatureTips;
    this.braceletSettingUnbind = braceletSettingUnbind;
    this.braceletSettingWear = braceletSettingWear;
    this.braceletSettingWearEnter = braceletSettingWearEnter;
    this.braceletSettingWearTips = braceletSettingWearTips;
    this.braceletSettingWeight = braceletSettingWeight;
    this.braceletSettingWeightTips = braceletSettingWeightTips;
    this.btnCustomRing = btnCustomRing;
    this.btnSportSetting = btnSportSetting;
    this.dataRoot = dataRoot;
    this.dataTitleRoot = dataTitleRoot;
    this.dataTitleRootText = dataTitleRootText;
    this.flRunSpiritStepAttitudeRoot = flRunSpiritStepAttitudeRoot;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.lyWatchMore = lyWatchMore;
    this.settingRoot = settingRoot;
    this.tvAlarm = tvAlarm;
    this.tvBurning = tvBurning;
    this.tvCustomRingFun = tvCustomRingFun;
    this.tvDistance = tvDistance;
    this.tvSportSettingStatus = tvSportSettingStatus;
    this.tvSteps = tvSteps;
    this.viewDeviceBt = viewDeviceBt;
    this.viewDeviceFirm = viewDeviceFirm;
    this.viewDeviceImg = viewDeviceImg;
    this.viewDeviceName = viewDeviceName;
    this.viewDevicePowerIcon = viewDevicePowerIcon;
    this.viewDevicePowerTx = viewDevicePowerTx;
    this.viewDeviceSn = viewDeviceSn;
    this.viewDeviceStatus = viewDeviceStatus;
    this.viewDeviceSystemVersion = viewDeviceSystemVersion;
    this.viewHead = viewHead;
    this.watchDataImg1 = watchDataImg1;
    this.watchDataImg2 = watchDataImg2;
    this.watchDataImg3 = watchDataImg3;
    this.watchDataImg4 = watchDataImg4;
    this.watchDataName1 = watchDataName1;
    this.watchDataName2 = watchDataName2;
    this.watchDataName3 = watchDataName3;
    this.watchDataName4 = watchDataName4;
    this.watchDataRoot1 = watchDataRoot1;
    this.watchDataRoot2 = watchDataRoot2;
    this.watchDataRoot3 = watchDataRoot3;
    this.watchDataRoot4 = watchDataRoot4;
    this.watchRoot = watchRoot;
    // This is the last assignment. After the constructor returns, every field refers to the view
    // that was passed in its position, and none can be reassigned.
    this.watchTitleRoot = watchTitleRoot;
  }

  /**
   * This form suits a fragment's onCreateView. With inflate(inflater, container, false), the root
   * view is created with container's layout params but not added to it. With true, it is also
   * added to container. Either way, this overload fetches the default component, which is null
   * unless the app has set one through DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static IxtetecFragmentBraceletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bracelet_setting, root, attachToRoot, component)
   * instead.
   */
  @Deprecated
  @NonNull
  public static IxtetecFragmentBraceletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument lets inflateInternal return this binding type without a cast. The
    // layout id is fixed here, so this method can only inflate the bracelet settings layout.
    return ViewDataBinding.<IxtetecFragmentBraceletSettingBinding>inflateInternal(inflater, R.layout.ixtetec_fragment_bracelet_setting, root, attachToRoot, component);
  }

  /**
   * This variant gives no parent, so it suits views that will be added elsewhere later, such as in
   * a dialog.
   */
  @NonNull
  public static IxtetecFragmentBraceletSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bracelet_setting, null, false, component)
   * instead.
   */
  @Deprecated
  @NonNull
  public static IxtetecFragmentBraceletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because root is null and attachToRoot is false, LayoutInflater has no parent from which to
    // resolve the layout attributes of the root element. The returned root therefore carries no
    // parent-derived LayoutParams until some container adds it.
    return ViewDataBinding.<IxtetecFragmentBraceletSettingBinding>inflateInternal(inflater, R.layout.ixtetec_fragment_bracelet_setting, null, false, component);
  }

  public static IxtetecFragmentBraceletSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   * instead.
   */
  @Deprecated
  public static IxtetecFragmentBraceletSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the base-class bind returns the general ViewDataBinding type. The
    // layout id is passed so the library can match the given view against this layout.
    return (IxtetecFragmentBraceletSettingBinding)bind(component, view, R.layout.ixtetec_fragment_bracelet_setting);
  }
}
