package com.torsano.bt.service.music;

import android.bluetooth.BluetoothDevice;

/**
 * Music control API for clients. BTMusic returns false, 0, null or empty song info instead of
 * throwing when the service is unbound or a remote call fails.
 */
public interface BTMusicBase {

	/**
	 * play music
	 * 
	 * @return true success
	 */
	public boolean playMusic();

	/**
	 * pause to play music device
	 * 
	 * @return true success
	 */
	public boolean pauseMusic();

	/**
	 * skip to next music
	 * 
	 * @return true success
	 */
	public boolean nextMusic();

	/**
	 * skip to previous music
	 * 
	 * @return true success
	 */
	public boolean preMusic();

	/**
	 * get the mobile phone music play state
	 * 
	 * @return play state
	 */
	public int getPlayState();

	/**
	 * get the mobile phone music play information
	 * 
	 * @return play information
	 */
	public BTMusicSongInfo getMusicSongInfo();

	/**
	 * get current music device
	 * 
	 * @return current music device
	 */
	public BluetoothDevice getCurrentDevice();

	/**
	 * connect device
	 * 
	 * @return true success
	 */
	public boolean connect(BluetoothDevice device);

	/**
	 * disconnect device
	 * 
	 * @return true success
	 */
	public boolean disconnect(BluetoothDevice device);

	/**
	 * get connection state of music device
	 * 
	 * @return state
	 */
	public int getConnectionState(BluetoothDevice device);


}
