/*
 * Shows a wearable's heart-rate history as swipeable day, week or month pages, and runs a live
 * measurement with animated feedback. After the view is built, initListeners registers listeners
 * with DeviceDataManager and HandRingService. loadPage then merges pages of daily records into
 * groups, newest at index 0, and the pager shows them in reverse, so pager position p holds
 * groups[groups.size()-1-p]. Data callbacks re-run loadCurrentRecord and refreshDisplay as briefs
 * and logs arrive. startTest turns measuring on, and stopTest ends it, saving any reading to
 * today's log.
 */
package app.sport.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.UIHeartRateMainItem;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

import app.ui.fragment.base.BaseFragment;
import app.command.CommandSender;
import app.device.sync.DeviceController;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.device.model.HeartRateLog;
import app.device.model.HeartRateSummary;
import app.device.model.HealthData;
import app.bluetooth.LoginListener;
import app.bluetooth.OnValueListener;
import app.bluetooth.HandRingService;
import app.util.DateUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.ui.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 心率主页面Fragment
 * 功能：显示心率数据、测试心率、数据波动图显示
 */
public class HeartRateMainFragment extends BaseFragment {

    // ========== 视图控件 ==========
    /** 顶部标题栏 */
    public UIHead head;
    /** 数据页面ViewPager */
    public TDViewPager pager;
    /** 底部日/周/月切换栏 */
    public LinearLayout bottomLayout;

    /** 日数据标签 */
    public LinearLayout dayTab;
    /** 周数据标签 */
    public LinearLayout weekTab;
    /** 月数据标签 */
    public LinearLayout monthTab;

    // HeadText displayed
    /** 心率数值显示 */
    public TextView heartRateText;

    /** 最后测试时间文本 */
    public TextView lastTestText;
    /** 静息心率数值 */
    public TextView staticNumText;
    /** 最大心率数值 */
    public TextView maxNumText;

    // 上一页，下一页
    /** 向左翻页箭头 */
    public ImageView leftArrow;
    /** 向右翻页箭头 */
    public ImageView rightArrow;

    // About Test
    /** 测试布局容器 */
    public RelativeLayout testLayout;
    /** 测试时心率数值显示 */
    public TextView testHeartRateText;
    /** 测试时心率单位显示 */
    public TextView testHeartRateUnitText;

    /** 测试状态线 */
    public LinearLayout testLine;
    /** 心率波动线 */
    public LinearLayout heartLine;
    /** 心率图标1 */
    public ImageView heartIcon1;
    /** 心率图标2 */
    public ImageView heartIcon2;
    /** 心率图标3 */
    public ImageView heartIcon3;

    /**
     * startTest disables this button and shows the in-progress label; stopTest re-enables it and
     * restores the normal label.
     */
    public TextView startButton;

    // ========== 数据相关 ==========
    /** 当前显示的心率摘要（静息心率、最大心率） */
    public HeartRateSummary stats = null;
    /** 数据组列表 */
    public ArrayList<PageGroup> groups = new ArrayList<>();
    /** ViewPager项列表 */
    public ArrayList<UIHeartRateMainItem> items = new ArrayList<>();
    /** 位置到项的映射 */
    public Map<Integer, Integer> positionMap = new HashMap<>();
    /** 当前心率记录 */
    public HealthData currentRecord = null;
    /** 选中的心率记录 */
    public HealthData selectedRecord = null;
    /** 日心率记录 */
    public HeartRateLog dayRecord = null;

    // ========== 动画相关 ==========
    /** 主动画集合 */
    public AnimatorSet mainAnimator = null;
    /** 脉冲动画 */
    public AnimatorSet pulseAnimator = null;
    /** 图标动画 */
    public AnimatorSet iconAnimator = null;

    // ========== 定时器相关 ==========
    /** 主线程Handler */
    public Handler handler = new Handler();
    /** 超时任务 */
    public Runnable timeoutTask = null;

    // ========== 其他变量 ==========
    /** 待处理的数据页索引 */
    public int pendingIndex;
    /** 数据显示模式：0=日，1=周，2=月 */
    public int mode;
    /** 当前页面索引 */
    public int index;
    /** 心率线宽度 */
    public int heartLineWidth;

    /** 是否继续加载下一页 */
    public boolean ready;
    /** 是否正在测试 */
    public boolean testing = false;
    /** 测试结果 */
    public int testResult = -1;
    /** 目标日期 */
    public long targetDate = -1;

    /**
     * 测试监听器：用于接收心率测试结果
     */
    public LoginListener testListener = new LoginListener(){
        // Reacts to a HandRingService timeout only while a measurement is running. It shows the
        // failure toast and ends the test through stopTest, which still saves any live value
        // already stored in testResult, or shows the idle state if none arrived.
        @Override
        public void onTimeout(){
            if(testing){
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_heartrate_test_fail));
                stopTest();
            }
        }
    };
    /**
     * 设备数据监听器：
     * 1. 接收心率数据加载完成通知
     * 2. 接收心率简要信息加载完成通知
     * 3. 接收单次心率测量结果
     * 4. 接收日/周/月数据更新通知
     */
    public final DeviceDataManager.SportDataListener dataListener = new DeviceDataManager.SportDataListener(){
        // Receives a page of daily records; result is the page index later handed to loadPage.
        @Override
        public void onDailyDataUpdated(boolean success, int result, Map<Long, HealthData> sportSet) {
            if(!success)
                return;
            // A result other than -1 that is negative, or an empty set, means there is no more
            // history. Clearing ready stops instantiateItem from asking for older pages.
            if(result != -1 && (result < 0 || sportSet.size() <= 0)){
                ready = false;
            }
            else {
                // 判断是否要加载当前页
                HealthData data = sportSet.values().iterator().next();
                // The first record the map yields is compared with selectedRecord. If nothing is
                // selected or the page holds a newer day, the selection is dropped so
                // loadCurrentRecord restarts its walk through getNextDailyData from null.
                if(selectedRecord == null || data.dataDate > selectedRecord.dataDate) {
                    // 当前页数据没有或者有更新的数据
                    selectedRecord = null;
                    loadCurrentRecord();
                }
                // Rebuilds groups from this page; loadPage also advances pendingIndex when result
                // is the page that was due next.
                loadPage(result);
            }
        }
        // loadCurrentRecord returns early while a log is missing, so it is retried when no day log
        // is held yet or when the loaded log is the one being shown, which picks up its newest
        // reading.
        @Override
        public void onHeartRateLoaded(int errcode, String errmsg, long dataId){
            if(errcode != 0)
                return;
            if(dayRecord == null || dayRecord.dataId == dataId){
                loadCurrentRecord();
            }
        }
        // A batch of briefs arrived; loadCurrentRecord stops early when a brief is missing, so it
        // is retried while dayRecord is still null.
        @Override
        public void onHeartRateBriefsLoaded(int errcode, String errmsg, Map<Long, Boolean> map){
            if(errcode != 0)
                return;
            if(dayRecord == null){
                loadCurrentRecord();
            }
            // In day mode the header's static and max rates follow the page on screen, so they are
            // re-read only when the batch contains that day's heartData key. A missing brief is
            // replaced by a new HeartRateSummary so stats stays non-null.
            if(mode == 0 && currentRecord != null && map.containsKey(currentRecord.heartData)){
                stats = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRateBrief(currentRecord.heartData);
                if(stats == null){
                    stats = new HeartRateSummary();
                }
                refreshDisplay();
            }
        }
        @Override
        public void onHeartRateUpdated(int errcode, String errmsg, long dataId){
            // On error only the header is redrawn from the data already held.
            if(errcode != 0){
                refreshDisplay();
                return;
            }
            // The last-reading text is reloaded first; in day mode stats are refreshed only when
            // the updated log belongs to the day on screen.
            loadCurrentRecord();
            if(mode == 0 && currentRecord != null && dataId == currentRecord.heartData){
                stats = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRateBrief(dataId);
                if (stats == null){
                    stats = new HeartRateSummary();
                }
                refreshDisplay();
            }
        }
        // Live messages from the device are handled only while testing; the parameter mode here is
        // the message kind and hides the fragment's display-mode field. Kind 3 carries a reading,
        // which is shown in the main heart-rate text and kept in testResult for stopTest. Kind 4
        // ends the measurement.
        @Override
        public void onHeartRateLive(int mode, int hearttime){
            // 正在测试，响应心率测量结果
            if(!testing){
                return;
            }
            if(mode == 3){
                testResult = hearttime;
                heartRateText.setText(String.valueOf(testResult));
                return;
            }
            if(mode == 4){
                stopTest();
            }
        }
    };

    /**
     * ViewPager数据适配器
     * 负责ViewPager页面的创建、销毁、数据绑定等操作
     */
    public PagerAdapter adapter = new PagerAdapter(){

        // 多个页面复用
        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page. This is
            // needed because loadPage appends older groups, and that shifts the pager position
            // (groups.size()-1-index) of every existing group.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            // The page objects are the item views themselves, as instantiateItem returns the view.
            return arg0 == arg1;
        }

        @Override
        public int getCount(){
            return groups.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            // Only the position mapping is removed and the view detached; the view stays in items,
            // so a later instantiateItem can reuse it once it has no parent.
            if(positionMap.containsKey(position)){
                int index = positionMap.get(position);
                positionMap.remove(position);
                container.removeView(items.get(index));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            View tempView;
            // A candidate view is picked by position modulo the pool size; initListeners seeds the
            // pool with one view, so the modulo never divides by zero. If the candidate is still
            // attached to another page, a new view is appended. Example: with one view attached at
            // position 4, position 3 tries 3 % 1 = 0, finds it attached, and adds view index 1.
            int index = position % items.size();
            UIHeartRateMainItem item = items.get(index);
            if(item.getParent() != null){
                // 新建一项
                item = new UIHeartRateMainItem(activity, HeartRateMainFragment.this);
                items.add(item);
                index = items.size() - 1;
            }
            // 设定页面数据
            positionMap.put(position, index);
            // Every page starts in the loading state and is tagged with its pager position.
            item.showLoading();
            tempView = item;
            tempView.setTag(position);
            container.addView(item);

            // Only the selected group's page is bound here; other pages are bound by
            // onPageScrolled once the pager settles on them.
            if(position == groups.size() - 1 - HeartRateMainFragment.this.index){
                // 当前页
                PageGroup group = groups.get(HeartRateMainFragment.this.index);
                // Day groups hold a single record, while week and month groups hold one record per
                // day, hence bindRecord versus bindRecords.
                switch (mode){
                    case 0:
                        item.bindRecord(group.records.get(0));
                        break;
                    case 1:
                        item.bindRecords(group.records);
                        break;
                    case 2:
                        item.bindRecords(group.records);
                        break;
                    default:
                        break;
                }
            }
            // Position 0 is the oldest loaded group, so creating it means the user has reached the
            // end of the loaded history, and the next page is requested. Posting defers loadPage,
            // which changes groups and calls notifyDataSetChanged, until the pager has finished
            // populating. ready turns false once the data callback reports no further pages.
            if(position == 0 && ready){
                // 加载待处理的数据页
                pager.post(new Runnable(){
                    @Override
                    public void run(){
                        loadPage(pendingIndex);
                    }
                });
            }
            return tempView;
        }
    };

    /**
     * ViewPager页面变化监听器
     * 负责处理页面切换、滑动等事件
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener(){

        // Set by onPageSelected and cleared after one binding, so each selection binds its page
        // once, after scrolling stops, instead of on every scroll frame.
        private boolean selectedFlag = false;
        @Override
        public void onPageScrollStateChanged(int arg0){

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2){
            if(!selectedFlag){
                return;
            }
            // Binds only when the settled position is the selected group, the scroll offset is
            // effectively zero (below 1e-6) and that position has a view; otherwise it waits for a
            // later scroll callback.
            if((groups.size() - arg0 - 1) == index && arg1 < 1e-6 && positionMap.containsKey(arg0)){
                selectedFlag = false;
                int i = positionMap.get(arg0);
                UIHeartRateMainItem item = items.get(i);
                PageGroup group = groups.get(index);
                switch (mode){
                    case 0:
                        item.bindRecord(group.records.get(0));
                        break;
                    case 1:
                        item.bindRecords(group.records);
                        break;
                    case 2:
                        item.bindRecords(group.records);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onPageSelected(int arg0){
            // 选中当前页
            selectedFlag = true;
            // Converts the pager position back to a group index. For example, position 7 among 8
            // groups is index 0, the newest. loadGroup then updates the title and stats.
            index = groups.size() - arg0 - 1;
            PageGroup group = groups.get(index);
            loadGroup(group);
            // The left arrow leads to older groups and is hidden on the oldest one; the right
            // arrow leads to newer groups and is hidden on index 0.
            if(index >= groups.size() - 1){
                leftArrow.setVisibility(View.INVISIBLE);
            }
            else{
                leftArrow.setVisibility(View.VISIBLE);
            }
            if(index <= 0){
                rightArrow.setVisibility(View.INVISIBLE);
            }
            else{
                rightArrow.setVisibility(View.VISIBLE);
            }
        };
    };

    /**
     * 顶部标题栏监听器
     */
    public final UIHead.UIHeadListener headListener = new UIHead.UIHeadListener(){
        @Override
        public void onBackClick(){
            popFragment(false);
        }
        @Override
        public void onRightClick(View view){

        }
    };

    /**
     * 创建Fragment的视图
     *
     * @param inflater 布局加载器
     * @param container 父容器
     * @param savedInstanceState 保存的状态
     * @return 创建的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.ixtetec_fragment_heart_main, null);
        // 解析参数
        Bundle bundle = getArguments();
        if(bundle != null){
            // "curDate" is compared directly with HealthData.dataDate. loadPage pages back until
            // it reaches that day, and showDayMode clears the value afterwards; -1 means no
            // target.
            targetDate = bundle.getLong("curDate", targetDate);
        }
        bindViews();
        final View createdView = rootView;
        // Listener wiring and data loading run 300 ms after the view is built. If the view was
        // destroyed or replaced in that time, getView() no longer returns this root and the task
        // does nothing, so nothing is registered against a dead view.
        rootView.postDelayed(new Runnable(){
            @Override
            public void run(){
                // Skipped when this view has been destroyed in the meantime.
                if(getView() != createdView){
                    return;
                }
                initListeners();
            }
        }, 300);
        return rootView;
    }

    /**
     * 禁用滑动切换
     */
    @Override
    public void disableSlide(){
        // refreshDisplay turns swiping back on, so this lock lasts until the next header redraw.
        pager.setSlide(false);
    }

    /**
     * 刷新显示内容
     * 更新心率数值、时间、静息心率等信息
     */
    public void refreshDisplay(){
        // 允许滑动
        pager.setSlide(true);
        // 显示分组
        if(groups.size() > index){
            // Redraws the header from shared state: the title from groups[index] (or
            // selectedRecord when index is out of range), the big number and last-reading line
            // from dayRecord, and the static and max rates from stats.
            PageGroup group = groups.get(index);
            showGroupTitle(group);
        }
        else if(selectedRecord != null){
            String format = activity.getResources().getString(R.string.ixtetec_date_form_md);
            head.setTitle(DateUtils.formatDate(format, selectedRecord.dataDate));
        }

        int lasthr;
        // Without a day log, the big number shows "--" and the last-reading line is hidden.
        if(dayRecord == null){
            heartRateText.setText("--");
            lastTestText.setVisibility(View.INVISIBLE);
        } else {
            // The newest reading is the log's last item. loadCurrentRecord only stores a log in
            // dayRecord when it has at least one item, so getCount()-1 is a valid index.
            lasthr = dayRecord.getItem(dayRecord.getCount() - 1).heartRate;

            heartRateText.setText(String.valueOf(lasthr));
            lastTestText.setVisibility(View.VISIBLE);
            String lastText = activity.getResources().getString(R.string.ixtetec_heart_last1) + " ";
            // The day word depends on the number of days from the selected day to now: 0, 1 and 2
            // each pick their own string, and anything larger shows the month-day date.
            int dayoffset = DateUtils.daysBetween(selectedRecord.dataDate, DateUtils.getCurrentTime());
            if(dayoffset == 0){
                lastText += activity.getResources().getString(R.string.ixtetec_heart_last2);
            }
            else if(dayoffset == 1){
                lastText += activity.getResources().getString(R.string.ixtetec_heart_last3);
            }
            else if(dayoffset == 2){
                lastText += activity.getResources().getString(R.string.ixtetec_heart_last4);
            }
            else{
                String format = activity.getResources().getString(R.string.ixtetec_date_form_md);
                lastText += DateUtils.formatDate(format, selectedRecord.dataDate);
            }
            // Item time is in seconds of the day, as stopTest writes it. Dividing by 60 gives
            // minutes, which are split into hours and minutes: 30600 s is 510 minutes, shown as
            // "08:30".
            int time = dayRecord.getItem(dayRecord.getCount() - 1).time / 60;
            lastText += String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
            lastTestText.setText(lastText);
        }

        if(stats == null){
            staticNumText.setText("--");
            maxNumText.setText("--");
        } else {
            // A rate of 0 means no value and is shown as "--". The ternary mixes a String and an
            // int, so String.valueOf receives a boxed Object.
            staticNumText.setText(String.valueOf(stats.staticRate == 0 ? "--" : stats.staticRate));
            maxNumText.setText(String.valueOf(stats.maxRate == 0 ? "--" : stats.maxRate));
        }
    }

    /**
     * 显示指定记录
     * 优先显示摘要或日数据
     *
     * @param summary 摘要指针
     * @param log 日数据指针
     * @param date 数据记录日期
     */
    public void showRecord(HeartRateSummary summary, HeartRateLog.HeartRateItem log, long date){
        // Shows one chosen reading rather than the latest. The title is set to date, the number
        // and time come from log when given (and are left unchanged when log is null), and the
        // rates come from summary or show "--".
        String format = activity.getResources().getString(R.string.ixtetec_date_form_md);
        head.setTitle(DateUtils.formatDate(format, date));
        if(log != null){
            heartRateText.setText(String.valueOf(log.heartRate));
            lastTestText.setVisibility(View.VISIBLE);
            // Uses the same seconds-of-day to "HH:mm" conversion as refreshDisplay, without the
            // day prefix.
            int time = log.time / 60;
            String text = String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
            lastTestText.setText(text);
        }
        if(summary != null){
            staticNumText.setText(String.valueOf(summary.staticRate == 0 ? "--" : summary.staticRate));
            maxNumText.setText(String.valueOf(summary.maxRate == 0 ? "--" : summary.maxRate));
        } else {
            staticNumText.setText("--");
            maxNumText.setText("--");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        // The device is told to stop measuring before stopTest runs, because stopTest ends in
        // resetAnimations, which clears testing; after that this check would be false.
        if(testing){
            // 关闭心率测量
            CommandSender.getInstance().setSwitchState(false, null);
        }
        // stopTest also cancels the pending 30 s timeout and saves a reading if one was received.
        stopTest();

        // Each pooled page view removes its own listener. The fragment's data and test listeners
        // are then removed, so callbacks stop reaching the destroyed views.
        for(UIHeartRateMainItem item : items){
            item.unregisterListener();
        }
        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(dataListener);
        HandRingService.getInstance().removeListener(testListener);
        super.onDestroyView();
    }

    /**
     * 绑定视图控件
     */
    @Override
    public final void bindViews(){
        // Only looks views up; click handlers and data listeners are attached in initListeners,
        // which runs 300 ms later.
        head = rootView.findViewById(R.id.heart_main_head);
        pager = rootView.findViewById(R.id.heart_main_pager);

        bottomLayout = rootView.findViewById(R.id.heart_main_bottom);
        dayTab = rootView.findViewById(R.id.data_bottom_day);
        weekTab = rootView.findViewById(R.id.data_bottom_week);
        monthTab = rootView.findViewById(R.id.data_bottom_month);

        heartRateText = rootView.findViewById(R.id.heart_main_heartrate);

        lastTestText = rootView.findViewById(R.id.heart_main_last_test);
        staticNumText = rootView.findViewById(R.id.heart_main_static_num);
        maxNumText = rootView.findViewById(R.id.heart_main_max_num);

        leftArrow = rootView.findViewById(R.id.heart_main_left);
        rightArrow = rootView.findViewById(R.id.heart_main_right);

        testLayout = rootView.findViewById(R.id.heart_main_test_main);
        testHeartRateText = rootView.findViewById(R.id.heart_main_test_heartrate);
        testHeartRateUnitText = rootView.findViewById(R.id.heart_main_test_heartrate_unit);
        testLine = rootView.findViewById(R.id.heart_main_test_line);
        heartLine = rootView.findViewById(R.id.heart_main_test_heart_line);
        heartIcon1 = rootView.findViewById(R.id.heart_main_hearticon1);
        heartIcon2 = rootView.findViewById(R.id.heart_main_hearticon2);
        heartIcon3 = rootView.findViewById(R.id.heart_main_hearticon3);
        startButton = rootView.findViewById(R.id.btn_start_test);
    }

    /**
     * 初始化监听器
     * 设置各种事件监听器，加载初始数据
     */
    @Override
    public final void initListeners(){
        // Runs once per view, from the delayed task in onCreateView, and must follow bindViews
        // because every step touches the looked-up views.
        head.setListener(headListener);

        dayTab.setOnClickListener(dayClick);
        weekTab.setOnClickListener(weekClick);
        monthTab.setOnClickListener(monthClick);
        leftArrow.setOnClickListener(leftClick);
        rightArrow.setOnClickListener(rightClick);

        heartIcon1.setOnClickListener(heartIconClick);
        startButton.setOnClickListener(startButtonClick);

        // Starts in day mode on the newest group, with paging enabled from page 0.
        mode = 0;
        pendingIndex = 0;
        index = 0;
        ready = true;
        String format = activity.getResources().getString(R.string.ixtetec_date_form_md);
        head.setTitle(DateUtils.formatDate(format, DateUtils.getCurrentTime()));

        initHeartLine();
        // 加载一个项
        items.add(new UIHeartRateMainItem(activity, this));

        // groups is still empty here, so getCount is 0 and the pager shows no pages until
        // showDayMode loads them.
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);

        // 注册数据监听
        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(dataListener, HeartRateMainFragment.class.getName());
        HandRingService.getInstance().addListener(testListener, HeartRateMainFragment.class.getName());

        // Finds the newest day with readings and shows day mode. It then resets any test state and
        // starts a measurement straight away; with no connected device, startTest only shows a
        // hint.
        loadCurrentRecord();
        showDayMode();
        hideTestLayout();
        startTest();
    }

    /**
     * 加载数据组
     * 根据模式显示不同类型的数据
     *
     * @param group 需要显示的PageGroup指针
     */
    public final void loadGroup(PageGroup group){
        // Day mode takes the group's single record as currentRecord and loads its summary; a
        // heartData of -1 means the day has no heart data, so an empty summary is used. Week and
        // month modes only change the title and keep the current stats.
        switch (mode) {
            case 0: {
                // 日数据
                currentRecord = group.records.get(0);
                if (currentRecord.heartData == -1) {
                    stats = new HeartRateSummary();
                } else {
                    stats = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRateBrief(currentRecord.heartData);
                    if (stats == null) {
                        stats = new HeartRateSummary();
                    }
                }
                refreshDisplay();
            } break;

            case 1: {
                // 周数据
                // 显示时间范围
                showGroupTitle(group);
            } break;
            case 2: {
                // 月数据
                showGroupTitle(group);
            } break;
            default: break;
        }
    }

    /**
     * 加载当前记录
     * 尝试加载用户选中的日期，如果没有则加载最新一天
     */
    @Override
    public final void loadCurrentRecord(){
        // Walks daily records, starting at selectedRecord, until it finds one whose heart log has
        // items; it then stores that log as dayRecord and redraws. A missing brief or log ends the
        // walk with nothing changed, and the brief and log callbacks call this again. Days without
        // heart data or with an empty log are skipped through getNextDailyData, and a null answer
        // means none is left.
        while(true){
            // 尝试加载用户选中的一天
            if(selectedRecord != null && selectedRecord.heartData != -1){
                HeartRateSummary summary = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRateBrief(selectedRecord.heartData);
                if(summary == null){
                    return;
                }
                HeartRateLog log = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRate(summary.dataId);
                if(log == null){
                    return;
                }
                if(log.getCount() > 0){
                    dayRecord = log;
                    // Outside day mode, stats follow this day; in day mode they stay tied to the
                    // page on screen, as set by loadGroup.
                    if(mode != 0){
                        stats = summary;
                    }
                    refreshDisplay();
                    return;
                }
            }
            // 加载最近一天
            HealthData data = ServiceLocator.getInstance(DeviceDataManager.class).getNextDailyData(selectedRecord);
            if(data == null){
                // 没有记录
                return;
            }
            // Advances the walk; the loop ends only through one of the returns above.
            selectedRecord = data;
        }
    }

    /**
     * 加载指定页面
     * 根据页面索引加载对应的数据
     *
     * @param index 索引
     */
    public final boolean loadPage(int index){
        // Fetches daily-data page index, merges it into groups for the current mode, selects
        // targetDate if set, rebinds the visible page and moves the pager. Returns false, updating
        // only the arrows, when the manager has no such page; the showXxxMode methods then add a
        // placeholder group.
        Map<Long, HealthData> sportMap = ServiceLocator.getInstance(DeviceDataManager.class).getDailyDataPage(index);
        if(sportMap == null){
            if(this.index >= groups.size() - 1){
                leftArrow.setVisibility(View.INVISIBLE);
            }
            else{
                leftArrow.setVisibility(View.VISIBLE);
            }
            if(this.index <= 0){
                rightArrow.setVisibility(View.INVISIBLE);
            }
            else{
                rightArrow.setVisibility(View.VISIBLE);
            }
            return false;
        }
        // pendingIndex is the next page to fetch. It advances only when this call loaded exactly
        // that page, so reloading an earlier page from onDailyDataUpdated skips nothing. Example:
        // with pendingIndex 2, loadPage(0) leaves it at 2, and loadPage(2) moves it to 3.
        if(pendingIndex == index){
            // 还是当前请求的索引
            pendingIndex++;
        }
        // Collects the heartData keys of days that have heart data (-1 means none) and asks the
        // manager for their briefs.
        ArrayList<Long> dataIds = new ArrayList<>();
        for(HealthData data : sportMap.values()){
            if(data.heartData != -1){
                dataIds.add(data.heartData);
            }
        }
        if(!dataIds.isEmpty()){
            ServiceLocator.getInstance(DeviceDataManager.class).requestMissingHeartRateBriefs(dataIds);
        }
        switch (mode){
            case 0:
                buildGroups(sportMap);
                break;
            case 1:
                buildGroupsByMode(sportMap, true);
                break;
            case 2:
                buildGroupsByMode(sportMap, false);
                break;
            default:
                break;
        }

        // While the target date is older than the oldest loaded group, the next page is loaded
        // recursively. If that succeeds, it has already done the selection and refresh, so this
        // call returns; when no page is left, the search runs on what is loaded.
        if(targetDate > 0 && !groups.isEmpty() && (targetDate < groups.get(groups.size() - 1).records.get(0).dataDate)){
            // 尝试读取下一页数据
            if(loadPage(pendingIndex)){
                return true;
            }
        }
        if(targetDate > 0){
            // 选择对应的天数
            for(int i = groups.size() - 1; i >= 0; --i){
                long curDate = groups.get(i).records.get(0).dataDate;
                if(targetDate == curDate){
                    this.index = i;
                    break;
                }
                else if(targetDate < curDate){
                    break;
                }
            }
        }

        // 触发刷新
        int now = pager.getCurrentItem();
        // If the pager already shows a view for the selected group, that view is rebound with the
        // merged data at once.
        if(positionMap.get(now) != null && now == (groups.size() - this.index - 1)) {
            // 描述当前页
            PageGroup group = groups.get(this.index);
            UIHeartRateMainItem item = items.get(positionMap.get(now));
            loadGroup(group);
            switch (mode) {
                case 0:
                    item.bindRecord(group.records.get(0));
                    break;
                case 1:
                    item.bindRecords(group.records);
                    break;
                case 2:
                    item.bindRecords(group.records);
                    break;
                default:
                    break;
            }
        }

        if(this.index >= groups.size() - 1){
            leftArrow.setVisibility(View.INVISIBLE);
        }
        else{
            leftArrow.setVisibility(View.VISIBLE);
        }
        if(this.index <= 0){
            rightArrow.setVisibility(View.INVISIBLE);
        }
        else{
            rightArrow.setVisibility(View.VISIBLE);
        }

        // 刷新UI
        adapter.notifyDataSetChanged();
        // Moves, without animation, to the selected group's new position, which grows as older
        // groups are appended. Index 0 among 5 groups is position 4; after 3 more groups it is
        // position 7.
        pager.setCurrentItem(groups.size() - this.index - 1, false);
        return true;
    }

    /**
     * 构建心率数据组（日模式）
     *
     * @param sportMap 数据映射表
     */
    public final void buildGroups(Map<Long, HealthData> sportMap){

        // Merges one page into groups in day mode, one record per group and newest first, filling
        // each missing day with an empty record so every day has a page. nextData is the date the
        // next appended group should have: the day before the oldest group, or now for the first
        // page. Records dated after now are skipped.
        long nextData;
        Iterator<HealthData> iterator = sportMap.values().iterator();
        if(groups.size() > 0){
            // 获取最开始一项的日期
            PageGroup group = groups.get(groups.size() - 1);
            long firstdate = group.records.get(0).dataDate;
            nextData = firstdate - 86400000L;
        }
        else{
            nextData = DateUtils.getCurrentTime();
        }

        // 插入到头部的数据
        int offset = -1;
        while(iterator.hasNext()){
            HealthData data = iterator.next();
            if(data.dataDate > DateUtils.getCurrentTime()){
                // 未来数据
                continue;
            }
            // span is the day count from the record up to nextData. Example: with no groups, today
            // T, and records for T-1 then T-3, T-1 gives span 1, so an empty T is added before
            // T-1. T-3 then gives span 1 against T-2, adding an empty T-2 and then T-3. Finally a
            // placeholder for T-4 is appended, giving T, T-1, T-2, T-3, T-4.
            int span = DateUtils.daysBetween(data.dataDate, nextData);
            // A negative span means the record is newer than nextData and belongs to an already
            // loaded day, so offset points at that group. For example, span -1 with 5 groups gives
            // offset 4, the oldest group.
            if(span < 0){
                // 原组合并
                offset = groups.size() + span;
            }
            else {
                // 创建自身组和空组，夹在中间
                while(span > 0){
                    --span;
                    PageGroup empty = new PageGroup();
                    HealthData record = new HealthData();
                    record.dataDate = nextData;
                    empty.records.add(record);
                    // While offset is inside the list, each new group replaces the one there and
                    // offset moves to the next older slot. Once offset passes the end, groups are
                    // appended and offset returns to -1.
                    if(offset < 0 || offset >= groups.size()){
                        // 超过列表
                        groups.add(empty);
                        offset = -1;
                    }
                    else {
                        // 在列表内
                        groups.remove(offset);
                        groups.add(offset, empty);
                        ++offset;
                    }
                    nextData -= 86400000L;
                }
            }
            nextData = data.dataDate - 86400000L;

            // 创建实体组
            PageGroup full = new PageGroup();
            full.records.add(data);
            if(offset < 0 || offset >= groups.size()){
                // 超过列表
                groups.add(full);
                offset = -1;
            }
            else {
                // 在列表内
                groups.remove(offset);
                groups.add(offset, full);
                ++offset;
            }
        }
        // When the page ended by appending, an empty group for the day before the oldest record is
        // added. This gives the pager an older page, which the next loadPage replaces through the
        // span < 0 path.
        if(offset == -1 || offset >= groups.size()){
            // 在末尾插入一个空组，为下次加载作准备
            PageGroup p = new PageGroup();
            HealthData record = new HealthData();
            record.dataDate = nextData;
            p.records.add(record);
            groups.add(p);
        }
    }

    /**
     * 构建数据组（周/月模式）
     *
     * @param pageMap 数据映射表
     * @param week true=周模式，false=月模式
     */
    public final void buildGroupsByMode(Map<Long, HealthData> pageMap, boolean week){

        // 起始时间
        long nextData;
        // Week or month version of buildGroups: each group holds every day of one period in the
        // order getWeekDays or getMonthDays returns, with real records on days that have data and
        // empty records elsewhere. days starts as the period containing the day before the oldest
        // group (or now), and after each group steps to the period ending the day before
        // days.get(0).
        if(groups.size() > 0){
            PageGroup group = groups.get(groups.size() - 1);
            long firstdate = group.records.get(0).dataDate;
            nextData = firstdate - 86400000L;
        }
        else{
            nextData = DateUtils.getCurrentTime();
        }
        ArrayList<Long> days;
        if(week){
            days = DateUtils.getWeekDays(nextData);
        }
        else{
            days = DateUtils.getMonthDays(nextData);
        }
        Iterator<HealthData> iterator = pageMap.values().iterator();
        HealthData curData = null;
        int offset = -1;
        // The loop runs while records remain or one is pending in curData; a record carried over
        // from the previous group is tried against the new period first.
        while(iterator.hasNext() || curData != null){
            if(curData == null){
                curData = iterator.next();
                if(curData.dataDate > DateUtils.getCurrentTime()){
                    // 未来的时间
                    curData = null;
                    continue;
                }
            }
            PageGroup group;
            // span counts days from the record to the period's last day. A negative value means
            // the record is newer than this period; 0 to days.size()-1 means it falls inside; a
            // larger value means whole periods lie between.
            int span = DateUtils.daysBetween(curData.dataDate, days.get(days.size() - 1));
            if(span < 0){
                // 原组合并
                offset = groups.size() + (int)Math.floor((double)span / days.size());
                if(offset < 0 || offset >= groups.size()){
                    group = new PageGroup();
                    groups.add(0, group);
                    offset = 0;
                }
                else {
                    group = groups.get(offset);
                }
                if(week){
                    days = DateUtils.getWeekDays(curData.dataDate);
                }
                else{
                    days = DateUtils.getMonthDays(curData.dataDate);
                }
            }
            else {
                // 创建自身组和空组，夹在中间
                while(span > days.size() - 1){
                    group = new PageGroup();
                    for(long day : days){
                        HealthData record = new HealthData();
                        record.dataDate = day;
                        group.records.add(record);
                        --span;
                    }
                    if(offset < 0 || offset >= groups.size()){
                        // 超过列表
                        groups.add(group);
                        offset = -1;
                    }
                    else {
                        // 在列表内
                        groups.remove(offset);
                        groups.add(offset, group);
                        ++offset;
                    }

                    if(week){
                        days = DateUtils.getWeekDays(days.get(0) - 86400000L);
                    }
                    else{
                        days = DateUtils.getMonthDays(days.get(0) - 86400000L);
                    }
                }
                group = new PageGroup();
            }

            // Fills the group from the last day backwards, prepending, so it ends up in day order;
            // for an existing full group, the matching slot is replaced instead.
            for ( int i = days.size() - 1; i >= 0; --i){
                long day = days.get(i);
                if(curData != null && DateUtils.daysBetween(curData.dataDate, day) == 0){
                    if(group.records.size() == days.size()){
                        group.records.remove(i);
                        group.records.add(i, curData);
                    }
                    else {
                        group.records.add(0, curData);
                    }
                    // 取下一条数据，跳过未来的时间
                    do {
                        curData = null;
                    } while(i != 0 && iterator.hasNext() && (curData = iterator.next()).dataDate > DateUtils.getCurrentTime());
                }
                else if(group.records.size() < days.size()){
                    // 加入一个空数据
                    HealthData record = new HealthData();
                    record.dataDate = day;
                    group.records.add(0, record);
                }
            }
            if(offset < 0 || offset >= groups.size()){
                // 向后追加
                groups.add(group);
                offset = -1;
            }
            else {
                groups.remove(offset);
                groups.add(offset, group);
                ++offset;
            }
            // days.get(0) minus one day falls in the previous week or month, which becomes the
            // next period to fill.
            if(week){
                days = DateUtils.getWeekDays(days.get(0) - 86400000L);
            }
            else{
                days = DateUtils.getMonthDays(days.get(0) - 86400000L);
            }
        }
    }

    /**
     * 显示分组标题
     *
     * @param group 待显示的PageGroup指针
     */
    public final void showGroupTitle(PageGroup group){
        // The week title joins the group's first and last day, and the month title formats the
        // first day with the year-month pattern.
        String format;
        switch (mode){
            case 0:
                format = activity.getResources().getString(R.string.ixtetec_date_form_md);
                head.setTitle(DateUtils.formatDate(format, group.records.get(0).dataDate));
                break;
            case 1:{
                format = activity.getResources().getString(R.string.ixtetec_date_form_md);
                ArrayList<HealthData> records = group.records;
                String title = DateUtils.formatDate(format, records.get(0).dataDate);
                title += "-";
                title += DateUtils.formatDate(format, records.get(records.size() - 1).dataDate);
                head.setTitle(title);
            } break;
            case 2:{
                format = activity.getResources().getString(R.string.ixtetec_date_form_ym);
                head.setTitle(DateUtils.formatDate(format, group.records.get(0).dataDate));
            } break;
            default:
                break;
        }
    }

    /**
     * 切换到日模式
     * 准备日心率数据的加载和显示
     */
    @Override
    public final void showDayMode(){
        // The active mode's tab is disabled so it cannot be clicked again; the other two tabs stay
        // enabled.
        dayTab.setEnabled(false);
        weekTab.setEnabled(true);
        monthTab.setEnabled(true);
        // A mode switch restarts paging from page 0 with an empty group list. If the manager has
        // no first page, a single empty group for today keeps groups non-empty, which the
        // groups.get(index) call below requires.
        mode = 0;
        pendingIndex = 0;
        index = 0;
        ready = true;
        groups.clear();
        if(!loadPage(pendingIndex)){
            // 加入当前空组
            PageGroup p = new PageGroup();
            HealthData record = new HealthData();
            record.dataDate = DateUtils.getCurrentTime();
            p.records.add(record);
            groups.add(p);
            adapter.notifyDataSetChanged();
        }
        loadGroup(groups.get(index));
        pager.setCurrentItem(groups.size() - index - 1, false);
        // targetDate only steers the first day-mode load; clearing it stops later pages and mode
        // switches from jumping back to that day.
        targetDate = -1;

        refreshDisplay();
    }

    /**
     * 切换到周模式
     * 准备周心率数据的加载和显示
     */
    public final void showWeekMode(){
        // Follows the same sequence as showDayMode in week mode; the fallback group holds every
        // day of the current week as empty records.
        dayTab.setEnabled(true);
        weekTab.setEnabled(false);
        monthTab.setEnabled(true);
        mode = 1;
        pendingIndex = 0;
        index = 0;
        ready = true;
        groups.clear();
        if(!loadPage(pendingIndex)){
            // 加入当前空组
            ArrayList<Long> days = DateUtils.getWeekDays(DateUtils.getCurrentTime());
            PageGroup group = new PageGroup();
            for(Long day : days){
                HealthData record = new HealthData();
                record.dataDate = day;
                group.records.add(record);
            }
            groups.add(group);
            adapter.notifyDataSetChanged();
        }
        loadGroup(groups.get(index));
        pager.setCurrentItem(groups.size() - index - 1, false);

        refreshDisplay();
    }

    /**
     * 切换到月模式
     * 准备月心率数据的加载和显示
     */
    @Override
    public final void showMonthMode(){
        // Month counterpart of showWeekMode; the fallback group covers every day of the current
        // month.
        dayTab.setEnabled(true);
        weekTab.setEnabled(true);
        monthTab.setEnabled(false);
        mode = 2;
        pendingIndex = 0;
        index = 0;
        ready = true;
        groups.clear();
        if(!loadPage(pendingIndex)){
            // 加入当前空组
            ArrayList<Long> days = DateUtils.getMonthDays(DateUtils.getCurrentTime());
            PageGroup group = new PageGroup();
            for(Long day : days){
                HealthData record = new HealthData();
                record.dataDate = day;
                group.records.add(record);
            }
            groups.add(group);
            adapter.notifyDataSetChanged();
        }
        loadGroup(groups.get(index));
        pager.setCurrentItem(groups.size() - index - 1, false);

        refreshDisplay();
    }

    /**
     * 初始化心率线
     * 设置心率线的图片、大小和布局
     */
    @Override
    public final void initHeartLine(){
        // The strip is the bitmap repeated count times, where count = screen short side / tile
        // width + 2, so it still covers the screen when shifted left by one tile. Example: a short
        // side of 1080 and a tile of 400 give 1080/400 + 2 = 4 tiles and a width of 1600. The
        // right margin of 1080 - 1600 = -520 lets the strip extend past the right edge.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ixtetec_heart_line);
        heartLineWidth = bitmap.getWidth();
        int count = ScreenUtils.screenShortSide / heartLineWidth + 2;
        int width = count * heartLineWidth;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)heartLine.getLayoutParams();
        layoutParams.width = width;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = ScreenUtils.screenShortSide - width;
        for(int i = 0; i < count; ++i){
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            heartLine.addView(imageView);
        }
    }

    /**
     * 开始心率测量
     * 发送心率测量命令，显示测试状态
     */
    @Override
    public final void startTest(){
        // Ignored while a test runs. Without a connected device, it shows the idle line and a hint
        // toast and returns with testing still false.
        Logger.debug("======FragmentHeartRateMain", "BeginTest()");
        if(testing){
            return;
        }
        if(!ServiceLocator.getInstance(DeviceController.class).isDeviceConnected()) {
            testLine.setVisibility(View.VISIBLE);
            testHeartRateText.setVisibility(View.INVISIBLE);
            testHeartRateUnitText.setVisibility(View.INVISIBLE);
            heartLine.setVisibility(View.INVISIBLE);
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_heart_tips));
            return;
        }
        // testResult is reset so stopTest can tell whether a reading arrived;
        // startHeartLineAnimation sets testing to true, which every listener checks.
        testResult = -1;
        // 开始心率线动画
        startHeartLineAnimation();
        testHeartRateText.setVisibility(View.INVISIBLE);
        testHeartRateUnitText.setVisibility(View.INVISIBLE);
        heartLine.setVisibility(View.VISIBLE);
        testLine.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
        startButton.setText(R.string.ixtetec_heart_takeing);
        // TestCallback receives the device's reply to the switch command and arms the 30 s
        // timeout.
        CommandSender.getInstance().setSwitchState(true, new TestCallback(this));
    }

    /**
     * 停止心率测量
     * 保存测量结果，重置测试状态
     */
    @Override
    public final void stopTest(){
        // Runs only while testing and ends with resetAnimations, which clears testing, so a second
        // call does nothing. The pending timeout is cancelled first so that it cannot stop a later
        // test.
        if(!testing){
            return;
        }
        if(timeoutTask != null){
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        startButton.setEnabled(true);
        startButton.setText(R.string.ixtetec_heart_take_a_test);
        // A testResult of 0 or below, including the initial -1, means nothing was measured: the
        // idle line is shown and the header is redrawn from stored data.
        if(testResult <= 0){
            testHeartRateText.setVisibility(View.INVISIBLE);
            testHeartRateUnitText.setVisibility(View.INVISIBLE);
            heartLine.setVisibility(View.INVISIBLE);
            testLine.setVisibility(View.VISIBLE);
            resetAnimations();
            refreshDisplay();
            return;
        }
        testHeartRateText.setVisibility(View.VISIBLE);
        testHeartRateUnitText.setVisibility(View.VISIBLE);
        testLine.setVisibility(View.INVISIBLE);
        heartLine.setVisibility(View.INVISIBLE);
        // 是否有心率数据
        HeartRateSummary summary = null;
        HeartRateLog log = null;
        // The reading is added to the selected day's log only when that day is today, has heart
        // data and its brief is loaded; otherwise a new log and summary are started.
        if (selectedRecord != null
                && DateUtils.daysBetween(selectedRecord.dataDate, DateUtils.getCurrentTime()) == 0
                && selectedRecord.heartData != -1
                && (summary = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRateBrief(selectedRecord.heartData)) != null) {
            log = ServiceLocator.getInstance(DeviceDataManager.class).getHeartRate(summary.dataId);
        }
        if (log == null){
            log = new HeartRateLog();
        }
        if (summary == null) {
            summary = new HeartRateSummary();
        }
        // Midnight is found by formatting now as yyyy-MM-dd and parsing it back. The item time is
        // the milliseconds since midnight divided by 1000, so 08:30 gives 30600.
        String today = DateUtils.formatDate("yyyy-MM-dd", DateUtils.getCurrentTime());
        long zeroTime = DateUtils.parseDate("yyyy-MM-dd", today);
        long currentTime = DateUtils.getCurrentTime() - zeroTime;
        int hrmResult = testResult;
        testResult = -1;
        log.addItem(0, (int)(currentTime / 1000), hrmResult);
        long sum = 0;
        int num = 0;
        // The static rate is recomputed as the integer mean of items of type 1: readings of 60, 62
        // and 65 give 187 / 3 = 62. The max rises only when an item exceeds the stored maxRate.
        // With no type-1 items, the static rate becomes 0, which is shown as "--".
        for(int i = 0; i < log.getCount(); ++i){
            HeartRateLog.HeartRateItem item = log.getItem(i);
            if(item.type == 1){
                sum += item.heartRate;
                ++num;
            }
            if(summary.maxRate < item.heartRate){
                // 大于最大心率
                summary.maxRate = item.heartRate;
            }
        }
        if(num == 0){
            summary.staticRate = 0;
        } else {
            summary.staticRate = (int)(sum / num);
        }
        // The log and summary are stored under today's date string.
        ServiceLocator.getInstance(DeviceDataManager.class).updateHeartRate(log, summary, today, null);
        testHeartRateText.setText(String.valueOf(hrmResult));
        resetAnimations();
    }

    /**
     * 开始心率线动画
     * 启动心率线的移动动画和图标动画
     */
    public final void startHeartLineAnimation(){
        // Marks the test as running, then slides the tiled strip left by one tile every 700 ms,
        // repeating without end (-1) at linear speed; because the tiles are identical, the loop
        // looks continuous.
        testing = true;
        TranslateAnimation animation = new TranslateAnimation(0, -heartLineWidth, 0, 0);
        animation.setDuration(700);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        heartLine.startAnimation(animation);
        startIconAnimation();
    }

    /**
     * 开始图标动画
     * 启动心率图标的脉冲动画
     */
    public final void startIconAnimation(){
        // scaleIn动画
        Animator iapet1x = ObjectAnimator.ofFloat(heartIcon2, "scaleX",0.5f, 1.f);
        // One pulse: heartIcon2 grows from half size over 400 ms while heartIcon3 grows from a
        // quarter over 600 ms, then both shrink back over 200 ms. The sequence lasts 800 ms and is
        // restarted every 900 ms while testing.
        Animator iapet1y = ObjectAnimator.ofFloat(heartIcon2, "scaleY", 0.5f, 1.f);
        AnimatorSet iapet1Set = new AnimatorSet();
        iapet1Set.setDuration(400);
        iapet1Set.playTogether(iapet1x, iapet1y);

        // scaleIn动画
        Animator iapet2x = ObjectAnimator.ofFloat(heartIcon3, "scaleX",0.25f, 1.f);
        Animator iapet2y = ObjectAnimator.ofFloat(heartIcon3, "scaleY", 0.25f, 1.f);
        AnimatorSet iapet2Set = new AnimatorSet();
        iapet2Set.setDuration(600);
        iapet2Set.playTogether(iapet2x, iapet2y);

        AnimatorSet enterSet = new AnimatorSet();
        enterSet.playTogether(iapet1Set, iapet2Set);

        Animator iapet1xOut = ObjectAnimator.ofFloat(heartIcon2, "scaleX",1.f, 0.5f);
        Animator iapet1yOut = ObjectAnimator.ofFloat(heartIcon2, "scaleY", 1.f, 0.5f);
        AnimatorSet iapet1SetOut = new AnimatorSet();
        iapet1SetOut.setDuration(200);
        iapet1SetOut.playTogether(iapet1xOut, iapet1yOut);

        Animator iapet2xOut = ObjectAnimator.ofFloat(heartIcon3, "scaleX",1.f, 0.25f);
        Animator iapet2yOut = ObjectAnimator.ofFloat(heartIcon3, "scaleY", 1.f, 0.25f);
        AnimatorSet iapet2SetOut = new AnimatorSet();
        iapet2SetOut.setDuration(200);
        iapet2SetOut.playTogether(iapet2xOut, iapet2yOut);

        AnimatorSet outSet = new AnimatorSet();
        outSet.playTogether(iapet2SetOut, iapet1SetOut);

        // 总动画
        if(iconAnimator != null){
            // A previous pulse that is still running is cancelled before the new one starts.
            iconAnimator.cancel();
        }
        iconAnimator = new AnimatorSet();
        iconAnimator.playSequentially(enterSet, outSet);
        iconAnimator.start();
        // The next pulse is posted on the root view and checks testing when it fires, so
        // resetAnimations ends the loop within one period.
        rootView.postDelayed(new Runnable(){
            @Override
            public void run(){
                if(testing){
                    startIconAnimation();
                }
            }
        }, 900);
    }

    /**
     * 重置所有动画
     * 取消所有正在运行的动画，恢复初始状态
     */
    @Override
    public final void resetAnimations(){
        // Clearing testing here ends the test for every listener and for the pulse loop. Icons are
        // restored to full scale because a cancelled pulse can stop partway through.
        testing = false;
        heartLine.clearAnimation();
        if(iconAnimator != null){
            iconAnimator.cancel();
        }
        if(mainAnimator != null){
            mainAnimator.cancel();
        }
        if(pulseAnimator != null){
            pulseAnimator.cancel();
        }
        heartIcon1.setScaleY(1.f);
        heartIcon1.setScaleX(1.f);
        heartIcon2.setScaleY(1.f);
        heartIcon2.setScaleX(1.f);
        heartIcon3.setScaleY(1.f);
        heartIcon3.setScaleX(1.f);
    }

    /**
     * 显示测试布局
     * 开始心率测量
     */
    public final void showTestLayout(){
        // Shows the panel and starts measuring.
        testLayout.setVisibility(View.VISIBLE);
        startTest();
    }

    /**
     * 隐藏测试布局
     * 停止心率测量
     */
    @Override
    public final void hideTestLayout(){
        // As in onDestroyView, the device is switched off before stopTest clears testing.
        if(testing){
            // 关闭心率测量
            CommandSender.getInstance().setSwitchState(false, null);
        }
        stopTest();
        testLayout.setVisibility(View.INVISIBLE);
        resetAnimations();
    }

    /**
     * 心率测量结果回调类
     * 处理心率测量的设备响应
     */
    public static class TestCallback implements OnValueListener{
        /**
         * Static, so it holds the fragment explicitly. A value of 0 means the device accepted the
         * start command; any other value is treated as a failure.
         */
        private final HeartRateMainFragment fragment;

        public TestCallback(HeartRateMainFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onValue(int value){
            if(!fragment.testing){
                return;
            }
            if(value != 0){
                // 心率测量失败，等待测量的时候停止测试
                ToastUtil.showToast(fragment.activity, fragment.activity.getResources().getString(R.string.ixtetec_heartrate_test_fail));
                fragment.stopTest();
            }
            else {
                // 30s未接收到心率测试线程
                if(fragment.timeoutTask != null){
                    fragment.handler.removeCallbacks(fragment.timeoutTask);
                    fragment.timeoutTask = null;
                }
                fragment.timeoutTask = new TestTimeoutTask(this);
                fragment.handler.postDelayed(fragment.timeoutTask, 30000);
            }
        }
    }

    /**
     * 心率测量超时任务
     * 处理测量命令发送30秒后仍未收到响应的情况
     */
    public static class TestTimeoutTask implements Runnable{
        /**
         * Reaches the fragment through the callback's private field, which is allowed because both
         * classes are nested in the same outer class.
         */
        private final TestCallback callback;

        public TestTimeoutTask(TestCallback callback){
            this.callback = callback;
        }

        @Override
        public void run(){
            callback.fragment.stopTest();
        }
    }

    /**
     * PageGroup 数据组类
     * 用于组织和管理心率数据
     */
    public class PageGroup{
        /**
         * Day groups hold one record; week and month groups hold one record per day of their
         * period. Empty days carry only a date.
         */
        public ArrayList<HealthData> records = new ArrayList<>();
        public PageGroup(){
        }
    }


    // ==================== 点击监听器 ====================
    /** 日数据切换点击监听器 */
    public ThrottledClickListener dayClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            showDayMode();
        }
    };
    /** 周数据切换点击监听器 */
    public ThrottledClickListener weekClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            showWeekMode();
        }
    };
    /** 月数据切换点击监听器 */
    public ThrottledClickListener monthClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            showMonthMode();
        }
    };
    /** 向左翻页点击监听器 */
    public ThrottledClickListener leftClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            // Moves one page towards older groups; since the pager position is
            // groups.size()-index-1, older is one position lower.
            if(index < groups.size() - 1){
                pager.setCurrentItem(groups.size() - index - 2);
            }
        }
    };
    /** 向右翻页点击监听器 */
    public ThrottledClickListener rightClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            if(index > 0){
                // Moves one page towards newer groups, one position higher.
                pager.setCurrentItem(groups.size() - index);
            }
        }
    };
    /** 测试布局点击监听器 */
    public ThrottledClickListener testLayoutClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            showTestLayout();
        }
    };
    /** 隐藏测试点击监听器 */
    public ThrottledClickListener hideTestClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            hideTestLayout();
        }
    };

    /**
     * The heart icon and the start button both begin a test; startTest ignores taps while one is
     * running.
     */
    public ThrottledClickListener heartIconClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            startTest();
        }
    };

    public ThrottledClickListener startButtonClick = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View view){
            startTest();
        }
    };
}
