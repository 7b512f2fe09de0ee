/*
 * A test callback that serves as the device, music and phone-book callbacks and as the phone
 * callback's AIDL stub, all at once. Each call appends one line to lines in arrival order, so
 * tests compare whole sequences or the newest line. Calls that carry objects also keep the latest
 * song, call state or data list for closer checks.
 */
package com.torsano.bt.service;

import android.bluetooth.BluetoothDevice;

import com.torsano.bt.service.device.BTDeviceCallBack;
import com.torsano.bt.service.music.BTMusicCallback;
import com.torsano.bt.service.music.BTMusicSongInfo;
import com.torsano.bt.service.phone.BTCallState;
import com.torsano.bt.service.phone.IBTPhoneCallback;
import com.torsano.bt.service.phonebook.PBDataCallBack;
import com.torsano.bt.service.phonebook.data.ContactsData;

import java.util.ArrayList;
import java.util.List;

/** Records what reaches a client's callback, one line per call. */
public class Events extends IBTPhoneCallback.Stub
        implements BTDeviceCallBack, BTMusicCallback, PBDataCallBack {
    /**
     * Holds one entry per callback; tests read it both as a whole and through its last element.
     */
    public final List<String> lines = new ArrayList<>();
    public BTMusicSongInfo songInfo;
    public BTCallState callState;
    public ArrayList<ContactsData> datas;

    private void add(String line) {
        lines.add(line);
    }

    @Override public void onBindSuccess() { add("bound"); }
    @Override public void onDeviceDiscoveryStarted() { add("discovery started"); }
    @Override public void onDeviceDiscoveryCompleted() { add("discovery completed"); }
    @Override public void onOneDeviceDiscovered(BluetoothDevice device) { add("found " + device); }
    @Override public void onDeviceBondChanged(BluetoothDevice device, int state) { add("bond " + device + " " + state); }
    @Override public void onDeviceNameChanged(String name) { add("name " + name); }
    @Override public void onDevicePinChanged(String pin) { add("pin " + pin); }
    @Override public void onBTDeviceEnableChanged(int state) { add("enable " + state); }
    /**
     * The three-argument form carries the profile id; the two-argument overload below comes from
     * another of the implemented callbacks and has no profile.
     */
    @Override public void onConnectionStateChanged(BluetoothDevice device, int profile, int state) {
        add("connection " + device + " " + profile + " " + state);
    }

    @Override public void onConnectionStateChanged(BluetoothDevice device, int state) { add("connection " + device + " " + state); }
    @Override public void onAvrcpConnectionStateChanged(BluetoothDevice device, int state) { add("avrcp " + device + " " + state); }
    @Override public void onPlayStateChanged(int state) { add("play state " + state); }
    @Override public void onMediaMetaDataChanged(BTMusicSongInfo info) {
        // The song is kept before the line is added; info must not be null, since its title is
        // read.
        songInfo = info;
        add("song " + info.getTitle());
    }

    @Override public void onCallStateChanged(BTCallState call) {
        // call must not be null; the line keeps only the state, and the full object stays in
        // callState.
        callState = call;
        add("call " + call.getState());
    }
    @Override public void onCallAudioStateChanged(int state) { add("audio " + state); }
    @Override public void onBatteryLevelChanged(int level) { add("battery " + level); }
    @Override public void onNetWorkLevelChanged(int level) { add("signal " + level); }

    /**
     * The pull line records state, type and count in that order.
     */
    @Override public void onDataStateChanged(int state, int type, int count) { add("pull " + state + " " + type + " " + count); }
    @Override public void onPbDatasChanged(int type, ArrayList<ContactsData> list) {
        // list must not be null; a list of 3 entries of type 1, for example, records "data 1 3".
        datas = list;
        add("data " + type + " " + list.size());
    }
}
