/*
 * Plays one audio clip at a time through a single static MediaPlayer, from either an asset or a
 * file path. Every play call first stops and releases any existing player, then records the new
 * path so that isCurrent can tell which clip is active. A failure to open or prepare the source
 * undoes both fields.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放
 */
public final class MusicPlayer {
    /** 当前播放的播放器 */
    public static MediaPlayer player = null;
    /** 当前播放的路径 */
    public static String currentPath = null;
    /** 播放完成的回调 */
    public interface CompletionCallback {
        public void onFinished();
    }
    
    /**
     * 播放Assets下的一个音频文件
     * @param context 上下文
     * @param assetPath assets内的相对路径
     * @param callback 播放完成后的回调
     */
    private static void playAsset(final Context context, final String assetPath, final CompletionCallback callback) {
        // Stopping first ensures at most one player exists at any time.
        stopPlayback();
        player = new MediaPlayer();
        currentPath = assetPath;
        try {
            // Asset descriptors carry an offset and a length because an asset sits inside a larger
            // file; passing all three plays just that slice.
            final AssetFileDescriptor descriptor = context.getResources().getAssets().openFd(assetPath);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // prepare() is synchronous, so the call blocks until the source is ready.
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    // A null callback is allowed. On completion the player is not released and
                    // currentPath is kept, so isCurrent stays true until the next play call or
                    // stopPlayback.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
            // Releasing and resetting the fields means a failed load leaves no player behind, and
            // isCurrent then returns false.
            player.release();
            player = null;
            currentPath = null;
        }
    }
    
    /**
     * 播放一个音频文件
     * @param filePath 绝对路径
     * @param callback 播放完成后的回调
     */
    public static void playFile(final String filePath, final CompletionCallback callback) {
        stopPlayback();
        player = new MediaPlayer();
        // The path is recorded before the source is set, so it is already current while
        // preparation runs.
        currentPath = filePath;
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
            player.release();
            player = null;
            currentPath = null;
        }
    }
    
    /**
     * 停止当前的播放
     */
    public static void stopPlayback() {
        // Calling this with nothing loaded is a no-op.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            currentPath = null;
        }
    }
    
    /**
     * 当前正在播放的路径是否和指定的一致
     * @param filePath 需要对比的文件路径
     * @return 是否相同
     */
    public static boolean isCurrent(final String filePath) {
        // With no active clip this always returns false, including when filePath is null.
        return currentPath != null && currentPath.equals(filePath);
    }
}
