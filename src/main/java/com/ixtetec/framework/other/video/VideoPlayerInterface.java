/*
 * Defines the playback contract that VideoMediaPlayer implements: control calls, state and
 * scale-mode constants, and listener callbacks for state, buffering, progress, preparation,
 * completion and failure.
 */
package com.ixtetec.framework.other.video;

import android.graphics.Bitmap;

/**
 * 视频播放接口
 */

public interface VideoPlayerInterface{
    /**
     * Values passed to Listener.onStateChange; VideoMediaPlayer moves between BUFFERING and
     * PLAYING by polling the playback position.
     */
    int TDAV_PLAYER_STATE_BUFFERING = 1; //缓冲中
    int TDAV_PLAYER_STATE_PLAYING = 2;   //播放中
    int TDAV_PLAYER_STATE_STOPPED = 3;   //停止播放
    int TDAV_PLAYER_STATE_PAUSE = 4;     //播放暂停

    /**
     * Scale modes; VideoMediaPlayer treats every value other than CENTER_CROP as fit.
     */
    int FIT_CENTER = 1;  //保持比例居中完整显示
    int CENTER_CROP = 2; //居中缩放填充

    interface ScreenShotListener{
        void onFinish(Bitmap bitmap);
    }

    void setListener(Listener listener);
    boolean loadVideo(String path);    //加载视频文件
    void start(int position); //开始播放
    void stop();            //结束播放
    void setBitmap(Bitmap bitmap); //设置预览图
    void replay();         //重新播放
    void seekTo(int msec); //设置位置
    void pause();          //暂停播放
    void resume();         //继续播放
    boolean isPlaying();   //是否正在播放
    long getCurPos();      //获取当前播放位置【单位：毫秒】
    long getDuration();    //获取播放时长【单位：毫秒】
    void setVolume(float volume); //设置音量
    void screenshot(ScreenShotListener listener); //截屏

    interface Listener{
        void onStateChange(int state);//状态改变: TDAV_PLAYER_STATE_XX
        void onLoadProgress(int progress);//缓冲进度
        void onPlayProgress(long progress);//播放进度
        void onPrepared(long duration);
        void onCompletion();//播放结束
        void onFail(String msg); //失败回调
    }
}
