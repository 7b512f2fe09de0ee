package com.torsano.bt.service.music;

import android.bluetooth.BluetoothDevice;
import com.torsano.bt.service.music.BTMusicSongInfo;
import com.torsano.bt.service.music.IBTMusicCallback;

interface IBTMusic {
    void registCallBack(IBTMusicCallback callback);
    void unRegistCallBack(IBTMusicCallback callback);
    boolean playMusic();
    boolean pauseMusic();
    boolean nextMusic();
    boolean preMusic();
    int getPlayState();
    BTMusicSongInfo getMusicSongInfo();
    BluetoothDevice getCurrentDevice();
    boolean connect(in BluetoothDevice device);
    boolean disconnect(in BluetoothDevice device);
    int getConnectionState(in BluetoothDevice device);
}
