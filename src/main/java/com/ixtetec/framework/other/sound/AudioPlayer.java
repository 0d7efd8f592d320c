/*
 * Plays sound clips through numbered MediaPlayer slots kept in one static map, so every caller
 * shares the same registry. A caller gets an id from createAudioPlayer, passes playVoice one path
 * or a list, then controls the slot with Stop, Pause, Resume and SetVolume, and frees it with
 * Release. Each play builds a fresh MediaPlayer. Completion or error moves to the next path
 * through PlayNext until the list ends; at that point audio focus is dropped and the static
 * callbacks fire. Slots created with requestFocus ask for transient focus, and a per-slot listener
 * pauses, ducks or restarts playback as focus changes.
 */
package com.ixtetec.framework.other.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class AudioPlayer {
    public static final String TAG = AudioPlayer.class.getSimpleName();
    public interface CallBack {
        void onCompletion();
    }
    public interface CallBack2 {
        void onCompletion(String path);
    }
    /**
     * Both callbacks are shared by every slot. mCallBack fires once, at the end of whichever list
     * finishes next, and is then cleared. mCallBack2 stays set and fires at every list end.
     */
    private static CallBack mCallBack = null;
    private static CallBack2 mCallBack2 = null;
    public static void setAudioCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
    public static void setAudioCallBack2(CallBack2 callBack) {
        mCallBack2 = callBack;
    }

    /**
     * Maps slot id to slot state. The TreeMap keeps keys in ascending order, which the free-id
     * search in createAudioPlayer relies on.
     */
    private static final Map<Integer, PlayerInfo> M_MEDIA_PLAYERS = new TreeMap<>();
    /**
     * Per-slot state that outlives each MediaPlayer. The loop flag, volume and path list survive
     * every rebuild in playVoice, and idx points at the path now playing.
     */
    private static class PlayerInfo {
        public MediaPlayer player = null;
        public boolean requestFocus = false;
        public boolean isLoop = false;
        public float volume = 1.0f;
        public int idx = 0;
        public ArrayList<String> paths = new ArrayList<>();
        public MyAudioFocusChangeListener focusChangeListener = null;

        PlayerInfo() {
            // The listener holds a reference back to this slot so focus changes can pause or
            // restart its current player.
            focusChangeListener = new MyAudioFocusChangeListener(this);
        }
    }

    public static int createAudioPlayer(boolean requestFocus, boolean isLoop) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.requestFocus = requestFocus;
        playerInfo.isLoop = isLoop;
        // find the lowest free id
        int i = 0;
        // Walks the sorted ids and stops at the first gap. With ids {0, 1, 3}, i reaches 2 and
        // breaks on 3, so 2 is returned. An empty map gives 0, and a full run 0..n-1 gives n.
        for (int id : M_MEDIA_PLAYERS.keySet()) {
            if (i != id) break;
            ++i;
        }
        LogUtil.d(TAG, "CreateAudioPlay: ++++++++++++++++++++++++++++" + i);
        M_MEDIA_PLAYERS.put(i, playerInfo);
        return i;
    }

    public static void playVoice(int id, final String path) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        // Replaces any list in progress and restarts from its first entry; the private playVoice
        // tears down the current player.
        playerInfo.paths.clear();
        playerInfo.paths.add(path);
        playerInfo.idx = 0;

        playVoice(playerInfo);
    }
    /**
     * paths must hold at least one entry, since playback starts with paths.get(0).
     */
    public static void playVoice(int id, final ArrayList<String> paths) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        playerInfo.paths.clear();
        playerInfo.paths.addAll(paths);
        playerInfo.idx = 0;
        playVoice(playerInfo);
    }
    private static void playVoice(final PlayerInfo playerInfo) {
        // Releasing before rebuilding keeps one native player per slot. Looping restarts also come
        // through here, so each loop creates a new MediaPlayer.
        if (null != playerInfo.player) {
            try {
                playerInfo.player.stop();
            } catch (IllegalStateException ignored) {
                // a player whose source never loaded cannot be stopped
            }
            playerInfo.player.release();
            playerInfo.player = null;
        }
        playerInfo.player = new MediaPlayer();
        // The stored loop flag and volume are applied on every rebuild, so a SetVolume call made
        // before playing still takes effect.
        playerInfo.player.setLooping(playerInfo.isLoop);
        playerInfo.player.setVolume(playerInfo.volume, playerInfo.volume);
        playerInfo.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mPlayer, int arg1, int arg2) {
                // On error a looping slot retries the same path, and any other slot skips to the
                // next path.
                if (playerInfo.isLoop) {
                    playVoice(playerInfo);
                } else {
                    PlayNext(playerInfo);
                }
                return true;
            }
        });
        playerInfo.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // A looping slot restarts the same path by rebuilding the player. Otherwise the
                // finished player is stopped before PlayNext advances or ends the list.
                if (playerInfo.isLoop) {
                    playVoice(playerInfo);
                } else {
                    mp.stop();
                    PlayNext(playerInfo);
                }
            }
        });
        // Focus is requested only when the slot asked for it and its volume is above zero. Abandon
        // calls below check only the slot's request flag.
        if (playerInfo.requestFocus && playerInfo.volume > 0) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(playerInfo.focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        String path = playerInfo.paths.get(playerInfo.idx);
        try {
            // try the path as an asset first; fall back to a plain file path below
            AssetFileDescriptor fileDescriptor = ContextUtil.get().getAssets().openFd(path);
            FileDescriptor fileDescriptor1 = fileDescriptor.getFileDescriptor();
            long startOffset = fileDescriptor.getStartOffset();
            long length = fileDescriptor.getLength();
            playerInfo.player.setDataSource(fileDescriptor1, startOffset, length);
            fileDescriptor.close();
            playerInfo.player.prepare();
            playerInfo.player.start();
        } catch (IOException e) {
            // openFd throws FileNotFoundException when the name is not an asset, so only that case
            // retries the path as a plain file or URI string. Any other I/O failure skips to the
            // next path.
            if (e instanceof FileNotFoundException) {
                try {
                    playerInfo.player.setDataSource(path);
                    playerInfo.player.prepare();
                    playerInfo.player.start();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    PlayNext(playerInfo);
                }
            } else {
                e.printStackTrace();
                PlayNext(playerInfo);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            PlayNext(playerInfo);
        }
    }

    private static void PlayNext(final PlayerInfo playerInfo) {
        // The path is read before idx moves, so CallBack2 gets the last entry of the list. With
        // paths [a, b] and idx 0, playback moves to b; from idx 1 the list ends and b is reported.
        String path = playerInfo.paths.get(playerInfo.idx);
        if (playerInfo.idx + 1 < playerInfo.paths.size()) {
            ++playerInfo.idx;
            playVoice(playerInfo);
        } else {
            // At the end of the list, focus is given back and the callbacks run. The player stays
            // allocated until the next play or Release.
            if (playerInfo.requestFocus) {
                AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.abandonAudioFocus(playerInfo.focusChangeListener);
            }
            if (null != mCallBack) {
                mCallBack.onCompletion();
                // Clearing makes CallBack one-shot, so it must be set again before each play that
                // should report.
                mCallBack = null;
            }
            if (null != mCallBack2) {
                mCallBack2.onCompletion(path);
            }
        }
    }

    /**
     * Stop keeps the slot and its player. A later playVoice on the same id releases that player
     * and builds a new one.
     */
    public static void Stop(int id) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        if (null == playerInfo.player) return;
        if (playerInfo.requestFocus) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(playerInfo.focusChangeListener);
        }
        playerInfo.player.stop();
    }

    /**
     * Pause gives up focus as well, and Resume asks for it again with the same focus type that
     * playVoice uses.
     */
    public static void Pause(int id) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        if (null == playerInfo.player) return;
        if (playerInfo.requestFocus) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(playerInfo.focusChangeListener);
        }
        playerInfo.player.pause();
    }

    public static void Resume(int id) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        if (null == playerInfo.player) return;
        if (playerInfo.requestFocus && playerInfo.volume > 0) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(playerInfo.focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        playerInfo.player.start();
    }

    /**
     * The id is removed first, so createAudioPlayer can reuse it even when no player was ever
     * built.
     */
    public static void Release(int id) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        M_MEDIA_PLAYERS.remove(id);
        LogUtil.d(TAG, "Release: -----------------------------------" + id);
        if (null == playerInfo.player) return;
        if (playerInfo.requestFocus) {
            AudioManager mAudioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(playerInfo.focusChangeListener);
        }
        try {
            playerInfo.player.stop();
        } catch (IllegalStateException ignored) {
            // a player whose source never loaded cannot be stopped
        }
        playerInfo.player.release();
    }

    /**
     * The volume is stored even without a player, so the next playVoice applies it. Setting it to
     * 0 also skips focus requests for this slot.
     */
    public static void SetVolume(int id, float volume) {
        PlayerInfo playerInfo = M_MEDIA_PLAYERS.get(id);
        if (null == playerInfo) return;
        playerInfo.volume = volume;
        if (null == playerInfo.player) return;
        playerInfo.player.setVolume(volume, volume);
    }

    /**
     * Handles focus changes for one slot and remembers the previous state, so a later gain can
     * undo what the loss did.
     */
    private static class MyAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        private final PlayerInfo mInfo;
        private int mPreviousState;
        private int mOriginalVol;

        MyAudioFocusChangeListener(PlayerInfo playerInfo) {
            mInfo = playerInfo;
        }

        /**
         * mPreviousState is updated after handling, so handlerAudioFocusGain sees the state that
         * came before this gain.
         */
        public void onAudioFocusChange(int focusChange) {
            handlerAudioFocus(focusChange);
            mPreviousState = focusChange;
        }

        private void handlerAudioFocus(int focusChange) {
            AudioManager audioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            // The stream volume is sampled on every loss, before ducking changes it, so a gain
            // after a duck can restore it.
            if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                mOriginalVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    handlerAudioFocusGain();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking halves the global music stream volume with integer division, so 7
                    // becomes 3. It does not change this player's own volume.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVol / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    break;
                // A full loss leaves the player untouched; the next gain replays the current path
                // instead.
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (null != mInfo && null != mInfo.player) mInfo.player.pause();
                    break;
            }
        }

        private void handlerAudioFocusGain() {
            AudioManager audioManager = (AudioManager) ContextUtil.get().getSystemService(Context.AUDIO_SERVICE);
            switch (mPreviousState) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A gain after a transient loss restarts the player that the loss paused.
                    if (null != mInfo && null != mInfo.player) mInfo.player.start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // After a full loss, the current path is replayed from the start on a new
                    // player.
                    if (null != mInfo) playVoice(mInfo);
                    break;
            }
        }
    }
}
