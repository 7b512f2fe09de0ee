package com.torsano.bt.service.phone;

import android.bluetooth.BluetoothDevice;
import com.torsano.bt.service.phone.IBTPhoneCallback;

interface IBTPhone {
    boolean call(String number);
    void registCallback(IBTPhoneCallback callback);
    void unregistCallback(IBTPhoneCallback callback);
    boolean answerInComingCall();
    boolean setMicEnabled(boolean enable);
    int getTelCallStatus();
    boolean rejectInComingCall();
    boolean termiante();
    boolean sendDTMF(byte code);
    int getAudioState();
    boolean connectAudio();
    boolean disconnectAudio();
    boolean connect(in BluetoothDevice device);
    boolean disconnect(in BluetoothDevice device);
    int getConnectionState(in BluetoothDevice device);
    BluetoothDevice getCurrentDevice();
    void startAutoConnectService();
    void stopAutoConnectService();
}
