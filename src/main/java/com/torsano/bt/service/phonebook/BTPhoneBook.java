/*
 * Client wrapper that binds to a phone book service in the com.torsano.bt.service package and
 * registers a Binder callback for pull progress. When a pull ends, it reads the resulting contacts
 * or call log from the local content providers on a worker thread. Events from the service reach
 * PhoneBookCallback, which forwards them to the caller's PBDataCallBack and, on PULL_END, starts a
 * TaskRunnable. The runnable queries a provider and posts the list to mHandler, which delivers it
 * through onPbDatasChanged. The constructor binds at once, but the public calls reach the service
 * only after onServiceConnected sets mPhoneBook.
 */
package com.torsano.bt.service.phonebook;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.torsano.bt.service.phonebook.data.ContactsBaseUtil;
import com.torsano.bt.service.phonebook.data.ContactsData;
import com.torsano.bt.service.util.Logger;

import java.util.ArrayList;

public class BTPhoneBook {
	/**
	 * Pull states passed in onDataStateChanged and returned by getPullState.
	 */
	public static final int PULL_DEFALUT = 0x00;// default
	public static final int PULL_START = 0x01;// pull start
	public static final int PULL_END = 0x02;// pull end
	public static final int PULL_ING = 0x03; // pulling
	/**
	 * ICH, OCH and MCH are used unchanged as CallLog.Calls.TYPE in the call log query, where 1, 2
	 * and 3 are the incoming, outgoing and missed types; PB_TYPE selects the contacts read
	 * instead.
	 */
	public static final int PB_TYPE = 0x04; 
	public static final int ICH_TYPE = 0x01; 
	public static final int OCH_TYPE = 0x02;
	public static final int MCH_TYPE = 0x03;
	
	private static final String TAG = "BTPhoneBook";
	private Context mContext;
	private PBDataCallBack mcallback;
	private IBTPhoneBook mPhoneBook;
	/**
	 * Set when bindService is called, not when the connection arrives; release uses it so that it
	 * unbinds only once.
	 */
	private boolean mBound = false;

    public BTPhoneBook(Context mContext, PBDataCallBack callBack) {
		Logger.i(TAG, "BTPhoneBook new " +this.toString());
    	this.mContext = mContext;
		mcallback = callBack;
		
		Intent bindintent = new Intent();
        ComponentName comp = new ComponentName("com.torsano.bt.service", "com.torsano.bt.service.service.PhoneBookService");
        bindintent.setComponent(comp);
        // The connection arrives later through sdkConnect, so mPhoneBook is still null when the
        // constructor returns and early calls only log.
        this.mContext.bindService(bindintent, sdkConnect, Context.BIND_AUTO_CREATE);
        mBound = true;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this connection already exists when
	 * the constructor passes it to bindService.
	 */
	private ServiceConnection sdkConnect = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Logger.d(TAG, "onServiceConnected !");
			mPhoneBook = IBTPhoneBook.Stub.asInterface(service);
			try {
				// The callback is registered only while a client callback is set, so a reconnect
				// after release registers nothing.
				if (mcallback != null) {
					mPhoneBook.registCallback(mPhonebookCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Logger.d(TAG, "onServiceDisconnected !");
			// Without the proxy, getPullState returns PULL_DEFALUT and startPullPbData only logs
			// until the service connects again.
			mPhoneBook = null;
		}
	};
	
	/**
	 * The same instance is used for register and unregister, so the service sees the same binder
	 * both times.
	 */
	private final PhoneBookCallback mPhonebookCallback = new PhoneBookCallback();
    private class PhoneBookCallback extends IPBDataCallBack.Stub{
    	
    	    @Override
			public void onDataStateChanged(int state, int type, int count) throws RemoteException {
    	    	//state: PULL_START/PULL_END,type:PB,CALLHISTORY
    	    	PBDataCallBack callback = mcallback;
    	    	if(callback != null){
    	    		callback.onDataStateChanged(state,type,count);
    	    		// Only PULL_END starts a read of the local providers for that type; other
    	    		// states are just forwarded.
    	    		if(state == PULL_END){
    	    			/*   1: telecom/ich.vcf(已接电话,in coming history)
	    	                 2: telecom/och.vcf（已拨电话,out coming history）
	    	                 3: telecom/mch.vcf（未接电话, missed history）
    	    		         4: telecom/pb.vcf(Phone Book)  */
        	   		   checkPBData(type);
        	    	}	
    	    	}else{
    	    		Logger.i(TAG, "onDataStateChanged() mcallback is null");
    	    	}
			}
    }
    
    private static final int ACTION_PULL_CALLLOG_DATABASE_OK = 0x01; // 读取callog database
    private static final int ACTION_PULL_PB_DATABASE_OK = 0x02; // 读取contact database
	private void checkPBData(int path) {
		// Each call starts a new thread so the provider query runs off the thread that delivered
		// the event; results come back through mHandler.
		Thread thread = new Thread(new TaskRunnable(path));
		thread.start();
	}
	
    public int getPullState(int type){
    	int code = PULL_DEFALUT;
    	if(mPhoneBook != null){
    		try {
				code = mPhoneBook.getPullState(type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}else{
    		Logger.i(TAG, "getPullState() mPhoneBook is null");
    	}
    	// PULL_DEFALUT is returned both when disconnected and when the remote call fails.
    	return code;
    }
    
    public void startPullPbData(){
    	if(mPhoneBook != null){
    		try {
				mPhoneBook.startPullPbData();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}else{
    		Logger.i(TAG, "startPullPbData() mPhoneBook is null");
    	}
    }
    
    /**
     * Unregisters only while a callback is still set, so a second call skips that step. It unbinds
     * once, also before the service connects or after it disconnected.
     */
    public synchronized void release(){
    	Logger.i(TAG, "BTPhone release " +this.toString());
    	if(mcallback != null){
    		mcallback = null;
    		if(mPhoneBook != null){
	    		try {
					mPhoneBook.unregistCallback(mPhonebookCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
    		}
    	}
    	if(mBound){
    		Logger.i(TAG, "unbindService");
    		mBound = false;
    		// Clearing mPhoneBook makes later calls log instead of using the proxy, since
    		// unbindService does not invoke onServiceDisconnected.
    		mPhoneBook = null;
    		mContext.unbindService(sdkConnect);
    	}
    }
   
	@Override
	protected void finalize() throws Throwable {
		try{
			release();
		}finally{
			super.finalize();
		}
	}
	
	private void onPbDatasChanged(int path,ArrayList<ContactsData> datas){
		if(mcallback != null){
			mcallback.onPbDatasChanged(path, datas);
		}else{
			Logger.i(TAG, "onPbDatasChanged() mcallback is null");
		}
	}
	
	class TaskRunnable implements Runnable {
		int path;

		public TaskRunnable(int pullpath) {
			Logger.i(TAG,"TaskRunnable will pull "+ pullpath);
			path = pullpath;
		}
		
	    @Override
		public void run() {
	    	// The path chooses which provider to read, and an unknown value is only logged.
	    	switch (path) {
				case ICH_TYPE:
				case OCH_TYPE:
				case MCH_TYPE:
					doGetCallLogs(path);
					break;
				case PB_TYPE:
					doGetPbData();
					break;
				default:
					Logger.e(TAG,"TaskRunnable path is error "+ path);
					break;
			}
		}
		
	   private void doGetPbData(){
		   ArrayList<ContactsData> list = new ArrayList<ContactsData>();
			String number = "";
			String name = "";
			ContentResolver cr = mContext.getContentResolver();
			// Phone rows are one per phone number, so a contact with several numbers yields
			// several entries.
			Cursor c = cr.query(Phone.CONTENT_URI, null, null, null, null);
			while (c.moveToNext()) {
				name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
				number = c.getString(c.getColumnIndex(Phone.NUMBER));
				// Rows without a number are skipped. A missing display name falls back to the
				// number, which then also feeds the pinyin and initials helpers.
				if(c.isNull(c.getColumnIndex(Phone.NUMBER))){
					Logger.i(TAG, "number is null !!!");
					continue;
				}
				if(c.isNull(c.getColumnIndex(Phone.DISPLAY_NAME))){
					name = number;
				}
			    ContactsData pbData = new ContactsData(PB_TYPE);
			    pbData.setNumber(number);
			    pbData.setName(name);
				pbData.setNamePinyin(ContactsBaseUtil.getPinyin(name));
				pbData.setNameInitial(ContactsBaseUtil.getInitials(name));
				list.add(pbData);
			}
			c.close();
			// Posting to mHandler moves delivery of the list from this worker thread to the
			// handler's thread.
			mHandler.sendMessage(mHandler.obtainMessage(
					ACTION_PULL_PB_DATABASE_OK, 0, 0, list));
		}
	   
    	private void doGetCallLogs(int path) {
    		ArrayList<ContactsData> list = new ArrayList<ContactsData>();
    		ContentResolver cr = mContext.getContentResolver();
    		Logger.i(TAG, "GET CALL LOG type IS " + path);
            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI,
                    null, CallLog.Calls.TYPE + " = " + path, null, null);
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));// 拨号号码
                long calldate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));// 拨打时间
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));// 名字
                long time = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));// 拨打时长
                
                ContactsData callData = new ContactsData(path);
                // Date and duration are stored as decimal strings of their numbers, so a 45-second
                // call becomes "45".
                callData.setCallDate(calldate+"");
                callData.setNumber(number);
                callData.setName(name);
                callData.setCallTime(time+"");
                list.add(callData);
            }
            cursor.close();
			mHandler.sendMessage(mHandler.obtainMessage(
					ACTION_PULL_CALLLOG_DATABASE_OK, path, 0, list));
    	}
   }


	public void getPbData(int type) {
		// The local read starts only when the service reports PULL_END for this type; in any other
		// state, or with no service, nothing is delivered.
		if(getPullState(type) ==PULL_END){
			checkPBData(type);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * BTPhoneBook, and the client callback runs there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_PULL_CALLLOG_DATABASE_OK: {
					onPbDatasChanged(msg.arg1,(ArrayList<ContactsData>) msg.obj);
					break;
				}
				case ACTION_PULL_PB_DATABASE_OK: {
					// Contacts messages carry no type in arg1, so PB_TYPE is supplied here.
					onPbDatasChanged(PB_TYPE,(ArrayList<ContactsData>) msg.obj);
					break;
				}
				default:break;
			}
		}
	};
}
