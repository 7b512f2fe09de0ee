package com.torsano.bt.service.music;

import android.bluetooth.BluetoothDevice;

public interface BTMusicCallback {
	
	/**
	 * connection state change callback
	 * @param device
	 * @param state
	 */
	public void onConnectionStateChanged(BluetoothDevice device, int state);

	/**
	 * Reported separately from onConnectionStateChanged; state is the AVRCP connection state of
	 * device.
	 */
	public void onAvrcpConnectionStateChanged(BluetoothDevice device, int state);
	/**
	 * play state change callback
	 * @param state
	 */
	public void onPlayStateChanged(int state);
	/**
	 * song info change callback
	 * @param songInfo
	 */
	public void onMediaMetaDataChanged(BTMusicSongInfo songInfo);
}
