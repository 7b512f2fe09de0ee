/*
 * Runs as a started Android service that keeps trying to open a headset-client connection to known
 * Bluetooth devices. onCreate builds the candidate list, with the stored previous address first
 * and then the bonded devices. If the adapter was off, onCreate enables it and reads the bonded
 * devices at the first tick instead. onStartCommand starts a background thread that sleeps 30 s
 * and posts a message each time. The handler then picks the next device in round-robin order and
 * asks BTPhone to connect it.
 */
package com.torsano.bt.service.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torsano.bt.service.BTServiceApp;
import com.torsano.bt.service.phone.BTPhone;
import com.torsano.bt.service.util.Logger;

import java.util.ArrayList;

public class AutoConnectService extends Service {

	private final String TAG = "AutoConnectService";
	/**
	 * Serves at once as the Message.what value posted by the timer thread and as the ID accepted
	 * by startTimer, stopTimer and description.
	 */
	private final int MSG_INTERVAL_TIMEOUT = 30001;
	private final int myID = 1235;
	private final int mInterval = 30;// 30s
	private final int mMaxRetryCount = Integer.MAX_VALUE;// 2147483647
	private int mCount = 0;
	private Thread mReconnectTimer = null;
	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice mTargetDevice = null;
	/**
	 * Position of the next device to try; nextTargetDevice resets it to 0 after the last entry.
	 */
	private int index = 0;// pairedevice arrayList index
	private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
	private BTPhone mBTPhone = null;
	// The adapter lists no bonded devices until it is on, so when it was off at the start they
	// are read at the first tick.
	private boolean mBondedUnread = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.v(TAG, "onCreate");
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mBTPhone = new BTPhone(this);
		
		if(null == mAdapter){
			Logger.e(TAG, "Bluetooth adapter is null.");
			stopSelf();
			return;
		}
		
		if (mAdapter.getState() == BluetoothAdapter.STATE_OFF
				|| mAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
			Logger.e(TAG, "BluetoothAdapter is disable,enable now.");
			mAdapter.enable();
			mBondedUnread = true;
		}
		if(!mBondedUnread && null != mAdapter.getBondedDevices()){
		    mDeviceList.addAll(mAdapter.getBondedDevices());
		}
		//add the preConnectAddress into the first one in the list
		String targetAddress = ((BTServiceApp)getApplication()).getPreValue();
		// Any stored value other than this one becomes a device at position 0, so the first tick
		// targets it before the bonded devices.
		if(!targetAddress.equals("00:00:00:00:00:00")){//符合地址规则
			BluetoothDevice aDevice = mAdapter.getRemoteDevice(targetAddress);
			mDeviceList.add(0, aDevice);
		}
		
		// When the bonded devices are still unread, the first tick may fill the list, so the
		// service stops here only if they were already read.
		if(0 == mDeviceList.size() && !mBondedUnread){
			Logger.e(TAG, "No paried devices,stop auto connect service.");
			stopSelf(); //启动状态的服务单独结束用stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.v(TAG,"onStartCommand intent=" + intent + " flags="
				+ Integer.toHexString(flags) + " startId=" + startId);
		// A repeated start command interrupts the old timer thread and starts a new one, so only
		// one timer runs and its 30 s wait starts over.
		startTimer(MSG_INTERVAL_TIMEOUT);
		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// onStartCommand may receive a null intent.
		return START_STICKY;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.v(TAG,"onLowMemory");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.v(TAG,"onDestroy");
		stopTimer(MSG_INTERVAL_TIMEOUT);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null; // no use
	}

	private class MyTimerThread implements Runnable
	{
		private int timerID = 0;
		public MyTimerThread(int timerID)
		{
			this.timerID = timerID;
		}
		@Override
		public void run() {
			
			// An interrupt during sleep raises InterruptedException, and the catch below breaks
			// the loop, ending the thread.
			while(!Thread.interrupted()){
				try {
				    Thread.sleep(mInterval*1000L);  
				    Logger.v(TAG,"Have wait "+mInterval+" secends, go to "+description(timerID));
				    
				    // The timer thread only posts; the list, the index and the connect call are
				    // handled by mMessageHandler on the looper of the thread that built the
				    // service.
				    Message message = new Message();
				    message.what = this.timerID;
				    mMessageHandler.sendMessage(message);
				} catch(Exception e) {  
					e.printStackTrace();
					break;
				}
		     }
			
		}
	}
	
	private final Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Logger.v(TAG, "Timer timeout for: " + description(msg.what));
			switch (msg.what)
			{
			case MSG_INTERVAL_TIMEOUT:
				// A null result leaves the flag set, so the read is tried again on the next tick.
				if(mBondedUnread && null != mAdapter.getBondedDevices()){
					mBondedUnread = false;
					mDeviceList.addAll(mAdapter.getBondedDevices());
				}
				// With Integer.MAX_VALUE at one tick per 30 s, this limit is never reached in
				// practice; with no device at all the service stops.
				if(mCount < mMaxRetryCount && !mDeviceList.isEmpty()){
					// A tick still counts toward mCount when connectRemoteDevice returns early.
					nextTargetDevice();
				    connectRemoteDevice();
				    mCount++;
				    Logger.v(TAG,"loop count is : "+mCount);
				}else{
					stopSelf();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * With three devices, successive ticks pick 0, 1 and 2, and after picking 2 the index equals
	 * the size and wraps to 0. With one device, every tick picks it and resets the index.
	 */
	private void nextTargetDevice()
	{   try{
		if(index < mDeviceList.size()){
			mTargetDevice = mDeviceList.get(index);
		    index++;
		}
		if(index == mDeviceList.size()){
			index = 0;//一轮重连，重头开始
			Logger.v(TAG,"Complete a round.");
		}	
	  }catch(IllegalArgumentException e){
		  Logger.e(TAG, "Invalid bluetooth address :"+e);
	  }
	}

	
	/**
	 * Any ID other than MSG_INTERVAL_TIMEOUT yields an empty string.
	 */
	private String description(int id)
	{
		String des = "";
		switch (id)
		{
		case MSG_INTERVAL_TIMEOUT:
			des = "interval_timeout";
			break;
		}
		return des;
	}
	
	private void startTimer(int MsgID)
	{
		Logger.v(TAG, "startTimer for: " + description(MsgID));
		switch (MsgID)
		{
		case MSG_INTERVAL_TIMEOUT:
			{
				if (mReconnectTimer != null)
				{
					mReconnectTimer.interrupt();
					mReconnectTimer = null;
				}
				mReconnectTimer = new Thread(new MyTimerThread(MSG_INTERVAL_TIMEOUT));
				mReconnectTimer.start();
			}
			break;
		}
	}

	private void stopTimer(int MsgID)
	{
		Logger.v(TAG, "stopTimer for: " + description(MsgID));
		switch (MsgID)
		{
		case MSG_INTERVAL_TIMEOUT:
		{
			if (mReconnectTimer != null)
			{
				mReconnectTimer.interrupt();
				mReconnectTimer = null;
			}
		}
		break;

		default:
		{
			Logger.v(TAG,"Unknow timer ID ");
			break;
		}
		}
	}
	
	 /****************************************************
	 * Description: connect remote device function
	 */
	 private void connectRemoteDevice(){
		if(mTargetDevice == null){
			Logger.e(TAG, "Target device is null");
			return;
		}else{
			Logger.v(TAG, "connectRemoteDevice "+mTargetDevice.getName());
		}
		if(!BluetoothAdapter.checkBluetoothAddress(mTargetDevice.getAddress())){
			Logger.e(TAG, "Target device address is invalid");
			return;
		}
		
		// This checks the adapter as a whole, so a headset-client link to any device skips the
		// attempt, not only a link to the target.
		if(mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET_CLIENT) == BluetoothProfile.STATE_CONNECTED){
			Logger.d(TAG, "Bluetooth adapter already connected");
			return;
		}
		mBTPhone.connect(mTargetDevice);
	}

}
