/*
 * Reads the real display metrics of an Activity once into static fields, then uses those fields to
 * convert between dp and pixels and to size views. initScreen must run before the converters or
 * the size fields are used; until then density is 1.0 and the sizes are 0, so dp2px returns its
 * input rounded. Width and height are stored as the short and long screen sides, whatever the
 * current orientation. The remaining helpers query navigation keys, keep the screen on and read a
 * view's position on screen.
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 屏幕工具类
 */
public class DisplayUtil {

    /**
     * Set at the start of initScreen, before the metrics are read.
     */
    private static boolean isInitialize = false;

    /**
     * These are the buckets for displayType, chosen in initScreen from the short screen side in
     * pixels.
     */
    public final static int DISPLAY_SMALL  = 0 ; //小屏
    public final static int DISPLAY_MIDDLE = 1 ; //普屏
    public final static int DISPLAY_LARGE  = 2 ; //大屏
    public final static int DISPLAY_XLARGE = 3 ; //超大屏

    /**
     * Short side of the real display in pixels; because getRealMetrics is used, the system bars
     * are included.
     */
    public static int screenWidth;      //水平显示
    /**
     * Long side of the real display in pixels.
     */
    public static int screenHeight;     //竖直显示
    public static int statusBarHeight;  //状态条的高度
    /**
     * Set in initScreen to 50dp converted to pixels.
     */
    public static int itemBarHeight;    //导航条的高度
    public static int screenDpi;        //屏幕dpi
    public static float density=1.0f;
    public static float scaledDensity=1.0f;
    public static int displayType;

    public static boolean getIsInitialize()
    {
        return isInitialize;
    }


    @SuppressWarnings("deprecation")
    public static void initScreen(Activity act){
        isInitialize = true;
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Field field = c.getField("status_bar_height");
            Object obj = c.newInstance();
            // Reads the status_bar_height resource id from the internal R$dimen class by
            // reflection; any Throwable here drops to the lookup by public identifier.
            int statubarHeight=Integer.parseInt(field.get(obj).toString());
            statusBarHeight=act.getResources().getDimensionPixelSize(statubarHeight);
        } catch (Throwable e) {
            // Looks up the same dimen by name in the android package; if that yields 0, the top of
            // the decor view's visible frame is used instead.
            int resourceId = act.getResources().getIdentifier("status_bar_height","dimen","android");
            if(resourceId>0){
                statusBarHeight=act.getResources().getDimensionPixelOffset(resourceId);
            }else{
                Rect frame = new Rect();
                act.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;
            }
        }
        // min and max make the stored values independent of orientation: a 1920x1080 display in
        // landscape still stores 1080 and 1920.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenDpi = metrics.densityDpi;

        density =  metrics.density ;
        scaledDensity = metrics.scaledDensity;

        // Widths below 480 are small, 480-719 middle and 720-1079 large; every wider width gets
        // DISPLAY_XLARGE.
        if(screenWidth < 480)
        {
            displayType = DISPLAY_SMALL ;
        }
        else if(screenWidth >= 480 && screenWidth < 720)
        {
            displayType = DISPLAY_MIDDLE ;
        }
        else if(screenWidth >= 720 && screenWidth < 1080)
        {
            displayType = DISPLAY_LARGE ;
        }
        else
        {
            displayType = DISPLAY_XLARGE ;
        }
        // This must follow the density assignment, since dp2px reads density.
        itemBarHeight=dp2px(50);
    }

    /**
     * 是否为横屏
     * @return
     */
    public static boolean isHorizontal(){
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ;
    }

    public static int px2dp(float value){
        // Adding 0.5 before the cast rounds positive values to the nearest integer: 121px at
        // density 2.75 gives 44.
        return (int)(value / density + 0.5f);
    }

    public static int dp2px(float value){
        // 44dp at density 2.75 is 121.0, and adding 0.5 gives 121; at density 3.0, 50dp gives 150.
        return (int)(value * density + 0.5f);
    }


    public static int px2sp(float value) {
        return (int)(value / scaledDensity + 0.5f);
    }

    public static int sp2px(float value){
        return (int)(value * scaledDensity + 0.5f);
    }


    /**
     * 切图高度计算
     * @return
     */
    public static int getMeSureHeight(int width , int designHeight){
        //屏切图高度-屏宽度=切图高度-设计稿宽度,X=切图高度/设计稿宽度*屏高度
        return (int)((float)screenWidth/width*designHeight);
    }

    /**
     * 切图高度计算
     * @return
     */
    public static int getMeSureHeight(int designWidth , int designHeight , int width){
        // Scales width by the design aspect ratio designHeight/designWidth: 750, 300 and 540 give
        // 216.
        return (int)((float)designHeight/designWidth*width);
    }


    public static void keepScreenLongLight(Activity act , boolean open)
    {
        Window window = act.getWindow() ;
        if(open)
        {
            // Keeps the display on while this window is visible; the else branch removes the flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 根据需要显示的view，初始化高度，传入view
     * @param view
     */
    public static void initHeadH(View view){
        // The header height is the status bar plus 44dp, so statusBarHeight from initScreen must
        // already be set.
        int height = statusBarHeight + dp2px(44);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without layout params gets full-width params of the computed height; existing
            // params are changed in place instead.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(layoutParams);
        }else{
            params.height = height;
        }
        // Needed so that a height changed in existing params takes effect on the next layout pass.
        view.requestLayout();

    }

    /**
     * 获取虚拟按键的高度
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // A nonzero height is returned only when checkDeviceHasNavigationBar is false, meaning
        // neither a permanent menu key nor a back key is reported; a missing dimen also gives 0.
        if (!checkDeviceHasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = resources
                        .getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * 检查是否存在实体按键（菜单键或返回键）
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Returns true when either key is present; & evaluates both flags, which are already
        // computed.
        if (!hasMenuKey & !hasBackKey) {
            return false;
        }
        return true;
    }

    /**
     * 获取view在屏幕上的绝对位置
     *
     * @param view view
     * @return 矩形
     */
    public static Rect getViewRectAbsolute(View view){
        int[] location = new int[2];
        // Fills location with the view's top-left corner in screen coordinates.
        view.getLocationOnScreen(location);
        int startX = location[0];
        int startY = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        return new Rect(startX, startY, startX + width, startY + height);
    }

}
