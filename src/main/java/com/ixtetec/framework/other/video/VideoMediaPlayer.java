/*
 * Wraps an Android MediaPlayer that renders into a TextureView, and turns its callbacks and a
 * polling timer into the state and progress events of VideoPlayerInterface. loadVideo builds a
 * player and prepares it asynchronously. start, seekTo, pause, resume and replay then drive it,
 * while mPlaying records whether playback is wanted, so that onPrepared, surface creation and
 * audio focus gain can start it later. A Timer posts updatePlayProgress to the UI thread to detect
 * movement and stalls, switching between PLAYING and BUFFERING. A cached Bitmap, set by setBitmap
 * or filled by screenshot, is drawn onto a newly created surface through EGL until playback moves
 * again.
 */
package com.ixtetec.framework.other.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.TextureView;

import com.ixtetec.framework.utils.GLHelperUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 视频播放类
 */

public class VideoMediaPlayer implements VideoPlayerInterface {
    private static final String TAG = VideoMediaPlayer.class.getSimpleName();
    private TextureView mTexture = null;        //画面控件
    private final  int mScaleType;              //视频缩放模式
    private Surface mSurface = null;
    private String mPath;                       //播放路径
    private FragmentActivity mContext;
    private MediaPlayer mMediaPlayer = null;
    private Listener mListener = null;
    /**
     * Last position seen by updatePlayProgress or requested by seekTo or replay; onPrepared seeks
     * to it, and the poller compares the player's live position against it to tell movement from a
     * stall.
     */
    private int mCurrentPosition = 0;           //保存当前进度【毫秒】
    private int mPercent = 0;                   //缓冲进度
    /**
     * Filled in onPrepared; while it is 0 the player counts as not prepared, so the surface
     * callback does not attach it and updatePlayProgress skips every tick.
     */
    private int mDuration = 0;                  //媒体时长：毫秒
    /**
     * Set true by start, seekTo, replay and resume, and false by pause, stop and loadVideo;
     * onPrepared, surface creation and audio focus gain start the player only when it is true.
     */
    private boolean mPlaying = false;           //视频是否有效【状态对外传递也通知消息】
    private Timer mTimer = null;                //定时器：取当前状态进度

    /**
     * Counts consecutive polling ticks in which the position did not change; reset when the
     * position moves, and by seekTo, pause and resume.
     */
    private int mWaitTimes = 0;                 //当前卡住的次数
    private int mPlayerState = TDAV_PLAYER_STATE_BUFFERING;//当前播放器状态
    /**
     * Kept so that a player created by a later loadVideo gets the same volume; it starts at 0, so
     * playback is silent until setVolume is called.
     */
    private float mVolume = 0.0f;               //当前音量

    //初始化
    public VideoMediaPlayer(FragmentActivity context, TextureView texture, int scaleType){
        mTexture = texture;
        mContext = context;
        mScaleType = scaleType;
        // The surface can appear before or after the player is prepared, so both paths attach it:
        // this callback attaches it when a prepared player exists, and onPrepared attaches it
        // otherwise.
        mTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                LogUtil.i(TAG,"SurfaceTexture 被创建");
                // The Surface wrapping the previous SurfaceTexture is released before a new one is
                // made, so only one Surface is held at a time.
                if(mSurface != null){
                    mSurface.release();
                }
                mSurface = new Surface(mTexture.getSurfaceTexture());
                // Redraws the cached snapshot, if any, so the view shows a frame before playback
                // produces one.
                setBitmap(mBitmap);//更新快照
                // mDuration != 0 stands for a prepared player; an unprepared one gets the surface
                // later in onPrepared.
                if(mMediaPlayer != null && mDuration != 0){
                    mMediaPlayer.setSurface(mSurface);
                    if(mPlaying){
                        mMediaPlayer.start();
                    }
                }
                refreshVideoSize();//刷新显示大小
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                LogUtil.i(TAG,"SurfaceTexture 大小改变");
                refreshVideoSize();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                LogUtil.i(TAG,"SurfaceTexture 销毁");
                // Returning true lets the TextureView release the SurfaceTexture itself;
                // mSurface is kept until the next available callback replaces it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean loadVideo(String path) {
        // stop releases the old player and timer, and also reports STOPPED to the listener and
        // abandons audio focus.
        if(mMediaPlayer != null){ //如果媒体播放器已存在【说明加载失败或正在播放，先销毁媒体播放器】
            stop();
        }
        mPath = path;
        // A null path returns false without calling onFail.
        if(mPath == null) return false;
        //如果是本地文件
        File file = null;
        // Only non-network paths are checked for existence; network URLs go straight to the player
        // and fail later through the error listener.
        if (!StringUtil.isNetUrl(mPath)) {
            file = new File(mPath);
            if (!file.exists()) {
                LogUtil.d(TAG, "Start: file no find:" + mPath);
                if(mListener != null){
                    mListener.onFail("视频文件出错");
                }
                return false;
            }
        }
        //加载视频文件
        mMediaPlayer = new MediaPlayer();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)//用于视频播放
                    .setUsage(AudioAttributes.USAGE_MEDIA)//媒体播放
                    .build());
        }
        try {
            if(file != null){
                mMediaPlayer.setDataSource(file.getAbsolutePath());
            }else{
                mMediaPlayer.setDataSource(mPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if(mListener != null){
                mListener.onFail("视频文件出错");
            }
            return false;
        }
        mMediaPlayer.setVolume(mVolume,mVolume);
        // Resets per-video state; with mPlaying false, onPrepared starts playback only if start
        // has run before preparation finished.
        mPlaying = false;
        mCurrentPosition = 0;
        mDuration = 0;
        mWaitTimes = 0;
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.i(TAG,"装载完成");
                // stop may have released the player while preparation was pending.
                if(mMediaPlayer == null) return;
                if(mSurface != null){
                    mMediaPlayer.setSurface(mSurface);
                }
                //开始播放
                if(mPlaying){
                    // Network sources report BUFFERING and local files report PLAYING right away;
                    // updatePlayProgress switches to PLAYING once the position actually moves.
                    mMediaPlayer.start();
                    if(StringUtil.isNetUrl(mPath)){ //网络视频
                        mPlayerState = TDAV_PLAYER_STATE_BUFFERING;
                    }else{
                        mPlayerState = TDAV_PLAYER_STATE_PLAYING;
                    }
                    if(mListener != null){
                        mListener.onStateChange(mPlayerState);
                    }
                }
                //跳到当前时间进度
                mMediaPlayer.seekTo(mCurrentPosition);
                // The duration is read here; until then mDuration stays 0, so the surface
                // callback does not attach the player and the poller keeps skipping.
                mDuration = mMediaPlayer.getDuration();
                if(mListener != null){
                    mListener.onPrepared(mDuration);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.i(TAG, "播放完毕");
                if(mListener != null){
                    mListener.onCompletion();
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                refreshVideoSize();
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion; only the five listed extra codes reach onFail, and every other code is
        // swallowed silently, such as the extra 0 that seekTo and start raise when start runs
        // while preparation is still pending.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    String msg = "";
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT://操作超时，此时 extra = -110
                            msg = "操作超时";
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED://不支持的格式，此时 extra = -1010
                            msg = "不支持的视频格式";
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED://比特流格式错误，此时 extra = -1007
                            msg = "视频格式错误";
                            break;
                        case MediaPlayer.MEDIA_ERROR_SYSTEM://系统底层错误，此时 extra = -2147483648
                        case MediaPlayer.MEDIA_ERROR_IO://文件或网络相关的操作错误，此时 extra = -1004
                            msg = "视频文件出错";
                            break;
                        default://其他错误不通知
                            return true;
                    }
                    mListener.onFail(msg);
                }
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Percentage of the media buffered, 0 to 100; seekTo uses it to judge whether a
                // target position is already loaded.
                mPercent = percent;
                if(mListener != null){
                    mListener.onLoadProgress(mPercent);
                }
            }
        });

        // Preparation finishes asynchronously in onPrepared, which applies mPlaying and
        // mCurrentPosition as they stand at that moment.
        mMediaPlayer.prepareAsync();

        //定时器：取当前状态进度
        if (mTimer != null) {
            // Cancelling before replacing keeps a single poller running.
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // Each tick is posted to the activity's UI thread, so updatePlayProgress and its listener
        // calls never run on the Timer thread; the 100 ms rate is used while waiting for playback
        // to begin.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayProgress();
                    }
                });
            }
        }, 0, 100);//运行频率１００ｍｓ

        return true;
    }

    @Override
    public void start(int position) {
        // With no player, mPath is loaded again; a failed load ends here, and onFail has already
        // been sent when the file was missing or rejected.
        if(mMediaPlayer == null){
            if(!loadVideo(mPath)){
                return;
            }
        }
        // Set before touching the player, so that onPrepared, if preparation is still pending,
        // starts playback.
        mPlaying = true;

        //直接设置位置
        if(mMediaPlayer.isPlaying()){//在播放ｏｋ
            // Already running, so only the position moves; the reported state is left for
            // updatePlayProgress to revise.
            mMediaPlayer.seekTo(position);
        }else{ //没开始播放
            mMediaPlayer.seekTo(position);
            mMediaPlayer.start();
            // Reported as BUFFERING until the poller sees the position advance and switches to
            // PLAYING.
            mPlayerState = TDAV_PLAYER_STATE_BUFFERING;
            if(mListener != null){
                mListener.onStateChange(mPlayerState);
            }
        }

        //获得焦点
        AudioManager e = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every start; mAudioFocusChangeListener pauses on loss and restarts
        // on gain.
        e.requestAudioFocus(mAudioFocusChangeListener, 3, 4);
    }

    @Override
    public void stop() {
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlaying = false;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // STOPPED is reported even when no player existed.
        mPlayerState = TDAV_PLAYER_STATE_STOPPED;
        //回调通知播放完毕
        if(mListener != null) {
            mListener.onStateChange(mPlayerState);
        }
        //释放焦点
        AudioManager e = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        e.abandonAudioFocus(mAudioFocusChangeListener);
    }

    private Bitmap mBitmap = null;
    @Override
    public void setBitmap(Bitmap bitmap) {
        // The bitmap is cached so that onSurfaceTextureAvailable can draw it again on a new
        // surface; updatePlayProgress drops it once the position moves.
        mBitmap = bitmap;
        if(mSurface != null && mBitmap != null){
            drawBitmapTOSurface(mSurface,mBitmap);
        }
    }

    @Override
    public void replay() {
        if(mMediaPlayer == null) return;
        //直接设置位置
        mCurrentPosition = 0;
        if(mMediaPlayer.isPlaying()){//在播放ｏｋ
            mMediaPlayer.seekTo(mCurrentPosition);
        }else{ //没开始播放
            mMediaPlayer.seekTo(mCurrentPosition);
            mMediaPlayer.start();
            mPlayerState = TDAV_PLAYER_STATE_BUFFERING;
            if(mListener != null){
                mListener.onStateChange(mPlayerState);
            }
        }
        mPlaying = true;
    }

    @Override
    public void seekTo(int msec) {
        if(mMediaPlayer == null) return;
        //直接设置位置
        mCurrentPosition = msec;
        // A fresh stall count gives the seek time to take effect before the poller treats it as a
        // stall.
        mWaitTimes = 0;
        if(mMediaPlayer.isPlaying()){//在播放ｏｋ
            mMediaPlayer.seekTo(mCurrentPosition);
        }else{ //没开始播放
            mMediaPlayer.seekTo(mCurrentPosition);
            mMediaPlayer.start();
        }
        mPlaying = true;

        //如果时长未知或跳转位置超出缓冲进度，则进入缓冲状态
        if(mDuration <= 0 || mCurrentPosition * 100 / mDuration > mPercent){
            // Example: with a duration of 60000 ms, a seek to 30000 gives 30000*100/60000 = 50;
            // with mPercent at 40 the target lies beyond the buffered part, so BUFFERING is
            // reported.
            mPlayerState = TDAV_PLAYER_STATE_BUFFERING;
            if(mListener != null){
                mListener.onStateChange(mPlayerState);
            }
        }
    }

    @Override
    public void pause() {
        if(mMediaPlayer == null) return;
        // Clearing mPlaying stops the poller from reporting stalls, and keeps an audio focus gain
        // from restarting playback.
        mPlaying = false;
        mWaitTimes = 0;
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
        mPlayerState = TDAV_PLAYER_STATE_PAUSE;
        if(mListener != null){
            mListener.onStateChange(mPlayerState);
        }
        //释放焦点
        AudioManager e = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        e.abandonAudioFocus(mAudioFocusChangeListener);
    }

    @Override
    public void resume() {
        if(mMediaPlayer == null) return;
        mPlaying = true;
        mWaitTimes = 0;
        // Reports PLAYING at once, while start reports BUFFERING and waits for the poller.
        mMediaPlayer.start();
        mPlayerState = TDAV_PLAYER_STATE_PLAYING;
        if(mListener != null){
            mListener.onStateChange(mPlayerState);
        }
        AudioManager e = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        e.requestAudioFocus(mAudioFocusChangeListener, 3, 4);
    }

    @Override
    public boolean isPlaying() {
        // Returns the wanted state, not MediaPlayer.isPlaying; it stays true while buffering or
        // after a transient focus loss.
        return mPlaying;
    }

    @Override
    public long getCurPos() {
        if(mMediaPlayer == null) return 0;
        // Reads the player live, whereas mCurrentPosition is refreshed only on poll ticks.
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // 0 until onPrepared has read it.
        return mDuration;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        if(mMediaPlayer != null){
            mMediaPlayer.setVolume(mVolume,mVolume);
        }
    }


    //音频焦点改变监听
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                //失去焦点
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    // Any kind of loss pauses the player but leaves mPlaying true, so a later
                    // AUDIOFOCUS_GAIN resumes it; meanwhile the poller sees the position stand
                    // still and reports BUFFERING.
                    if(mMediaPlayer != null){
                        if(mMediaPlayer.isPlaying()){
                            mMediaPlayer.pause();
                        }
                    }
                    break;
                }
                //重新得到焦点
                case AudioManager.AUDIOFOCUS_GAIN: {
                    // Restarts only when playback is wanted and a surface exists.
                    if(mPlaying){
                        if (mSurface != null && mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                    }
                    break;
                }
            }
        }
    };

    //更新播放进度、缓冲、结束状态
    private void updatePlayProgress(){
        // Nothing is polled before preparation (mDuration 0), or while paused or stopped.
        if(mMediaPlayer == null || mDuration == 0 || !mPlaying){
            return;
        }
        int curPos = mMediaPlayer.getCurrentPosition();
        //走了
        if(curPos != mCurrentPosition){
            // Movement resets the stall count and drops the cached snapshot, since the surface now
            // shows real frames.
            mWaitTimes = 0;
            mCurrentPosition = curPos;
            mBitmap = null;//走了需要更新图片了
            //更新状态
            if (mPlayerState != TDAV_PLAYER_STATE_PLAYING) {
                // On the first movement the state becomes PLAYING, and the poller is rebuilt to
                // tick once per second.
                mPlayerState = TDAV_PLAYER_STATE_PLAYING;
                //回调通知播放中
                if(mListener != null) {
                    mListener.onStateChange(TDAV_PLAYER_STATE_PLAYING);
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayProgress();
                            }
                        });
                    }
                }, 0, 1000);
            }
            //更新播放进度
            if(mListener != null){
                mListener.onPlayProgress(mCurrentPosition);
            }
            return;
        }
        //累加当前无动静次数
        mWaitTimes += 1;
        //如果时间差的间隔在２以内则不生成状态【可能在拖动中】
        if(mWaitTimes < 2){
            return;
        }
        //如果不在播放状态，可能还没播到
        if(mPlayerState != TDAV_PLAYER_STATE_PLAYING){
            // Outside PLAYING, for example after a seek while paused, 20 unchanged ticks (about 2
            // s at the 100 ms rate) are needed; when the state is already BUFFERING, nothing
            // further changes.
            if(mWaitTimes < 20){//时间太短，可能还没播到
                return;
            }
        }
        //累加次数已到，若状态不是缓冲，则更新状态：缓冲
        if(mPlayerState != TDAV_PLAYER_STATE_BUFFERING){
            //更新状态
            mPlayerState = TDAV_PLAYER_STATE_BUFFERING;
            //回调通知缓冲
            if(mListener != null) {
                // In PLAYING the timer ticks every 1000 ms, so two unchanged ticks, about 2 s
                // without movement, switch to BUFFERING and bring the rate back to 100 ms for
                // quicker detection of restart.
                mListener.onStateChange(TDAV_PLAYER_STATE_BUFFERING);
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayProgress();
                        }
                    });
                }
            }, 0, 100);
        }
    }

    //设置画面大小
    private void refreshVideoSize() {
        if(mTexture == null || mMediaPlayer == null) return;

        int sourceVideoWidth = mTexture.getWidth();          //原始画布宽
        int sourceVideoHeight = mTexture.getHeight();        //原始画布高
        int realVideoWidth = mMediaPlayer.getVideoWidth(); //视频本身宽
        int realVideoHeight = mMediaPlayer.getVideoHeight();//视频本身高
        // Sizes of 0 occur before layout or before the video size is known; the surface and video
        // size callbacks call this again later.
        if (sourceVideoWidth <= 0 || sourceVideoHeight <= 0 ||
                realVideoWidth <= 0 || realVideoHeight <= 0) {
            return;
        }

        //计算缩放比例
        float defaultScreenWidthRatio = 1.0f * sourceVideoWidth / realVideoWidth;      //缩放比：宽
        float defaultScreenHeightRatio = 1.0f * sourceVideoHeight / realVideoHeight;  //缩放比：高

        // TextureView stretches the video to fill the view, so the matrix first undoes that
        // stretch and then applies one uniform scale plus a centering offset.
        Matrix matrix = new Matrix();
        //先还原为视频本身大小
        matrix.postScale(1.0f * realVideoWidth / sourceVideoWidth, 1.0f * realVideoHeight / sourceVideoHeight);

        //按视频本身０坐标的时候，居中填充显示【保持比例】
        if(mScaleType == CENTER_CROP){
            // Example: a 1080x1920 view and a 1920x1080 video give ratios 0.5625 and about 1.778;
            // crop scales by 1.778 to about 3413x1920 and shifts x by (1080 - 3413)/2, about
            // -1167, cutting off the sides.
            matrix.postScale(Math.max(defaultScreenWidthRatio, defaultScreenHeightRatio), Math.max(defaultScreenWidthRatio, defaultScreenHeightRatio));
            matrix.postTranslate(defaultScreenWidthRatio < defaultScreenHeightRatio ? (sourceVideoWidth - realVideoWidth * defaultScreenHeightRatio) / 2 : 0,
                                 defaultScreenWidthRatio < defaultScreenHeightRatio ? 0 : (sourceVideoHeight - realVideoHeight * defaultScreenWidthRatio) / 2);
        }
        //按视频本身０坐标的时候，适应填充显示【保持比例】
        else{
            // Same example with fit: scaling by 0.5625 gives 1080x607.5, shifted down by (1920 -
            // 607.5)/2 = 656.25, which leaves bars above and below.
            matrix.postScale(Math.min(defaultScreenWidthRatio, defaultScreenHeightRatio), Math.min(defaultScreenWidthRatio, defaultScreenHeightRatio));
            matrix.postTranslate(defaultScreenWidthRatio > defaultScreenHeightRatio ? (sourceVideoWidth - realVideoWidth * defaultScreenHeightRatio) / 2 : 0,
                                 defaultScreenWidthRatio > defaultScreenHeightRatio ? 0 : (sourceVideoHeight - realVideoHeight * defaultScreenWidthRatio) / 2);
        }

        mTexture.setTransform(matrix);
        mTexture.invalidate();
    }


    //绘制bitmap到surface上
    private void drawBitmapTOSurface(Surface surface, Bitmap bitmap){
        // Uses a temporary EGL display, config, window surface and OpenGL ES 2 context bound to
        // the given Surface, all torn down again before returning.
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, null);// 自己得维护上下文的状态，这里不关心上个版本

        // 选择一个surface的内存结构
        int[] attrsConfig = new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,// 设置EGL版本
                EGL10.EGL_NONE,
                EGL10.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Only one matching config is requested, and the first slot is used.
        egl.eglChooseConfig(display, attrsConfig, configs, configs.length, numConfig);
        EGLConfig config = configs[0];

        // egl上下文创建与使用，申请绑定surface和ｇｌ上下文
        try {
            EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[] { EGL10.EGL_NONE });
            //这里注意渲染版本问题(2.0)
            EGLContext context =
                    egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                            EGL14.EGL_NONE });
            egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

            // The drawing is done by GLHelperUtil against the context just made current;
            // eglSwapBuffers then posts the frame to the Surface.
            new GLHelperUtil().drawToBitmap(bitmap); //绘制

            egl.eglSwapBuffers(display, eglSurface); //绘制完成

            egl.eglDestroySurface(display, eglSurface); //销毁资源
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);// 可选的
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);// 可选的
        }catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }


    @Override
    public void screenshot(final ScreenShotListener listener) {
        //由于存储Bitmap才需要使用，如果已存储后续就不需要再做了
        if(mSurface != null && mBitmap == null) {
            if(mMediaPlayer != null){
                int videoWidth = mMediaPlayer.getVideoWidth();
                int videoHeight = mMediaPlayer.getVideoHeight();
                //PixelCopy 需要 api 24以上
                if (videoWidth > 0 && videoHeight > 0 && Build.VERSION.SDK_INT >= 24) {
                    // The copy lands in mBitmap, so it also becomes the snapshot redrawn on a new
                    // surface; RGB_565 takes 2 bytes per pixel instead of 4.
                    mBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);//降低内存要求
                    //结果回调到主线程
                    PixelCopy.request(mSurface, mBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            if (copyResult != PixelCopy.SUCCESS) {
                                mBitmap = null;
                            }
                            if (listener != null) {
                                // The callback arrives on the main looper; the listener gets null
                                // when the copy did not succeed.
                                listener.onFinish(copyResult == PixelCopy.SUCCESS ? mBitmap : null);
                            }
                        }
                    }, new Handler(Looper.getMainLooper()));
                }
            }
        }
    }
}
