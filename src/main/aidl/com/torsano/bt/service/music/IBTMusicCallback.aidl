package com.torsano.bt.service.music;

import android.bluetooth.BluetoothDevice;
import com.torsano.bt.service.music.BTMusicSongInfo;

oneway interface IBTMusicCallback {
    void onConnectionStateChanged(in BluetoothDevice device, int state);
    void onAvrcpConnectionStateChanged(in BluetoothDevice device, int state);
    void onPlayStateChanged(int state);
    void onMediaMetaDataChanged(in BTMusicSongInfo info);
}
