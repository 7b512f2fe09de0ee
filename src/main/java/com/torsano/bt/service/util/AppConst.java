/*
 * Gathers the shared constants of a Bluetooth hands-free call service in one class. It holds
 * intent action and extra-key strings for passing calls, call logs, devices and commands between
 * components and speech or voice apps, plus preference keys, phonebook source codes and byte key
 * IDs. describeConnectState turns a BluetoothProfile connection state into a readable label for
 * logs. Apart from one non-final static field, nothing here holds state.
 */
package com.torsano.bt.service.util;

import android.bluetooth.BluetoothProfile;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public class AppConst {

    /** A invalid id */
    public static final int INVALID_ID = -1;

    /**
     * Senders and receivers match these strings exactly, so changing a value silently breaks every
     * intent filter or extra lookup that still uses the old text.
     */
    public static final String EXTRA_CALL = "com.torsano.bluetoothcarkit.extra.CALL";
    public static final String EXTRA_CALL_INFO = "com.torsano.bluetoothcarkit.extra.CALL_INFO";
    public static final String ADD_CALL_LOG_ACTION = "com.torsano.bluetoothcarkit.ADD_CALL_LOG";
    public static final String EXTRA_CALL_LOG = "com.torsano.bluetoothcarkit.extra.CALL_LOG";
    public static final String EXTRA_DEVICE = "com.torsano.bluetoothcarkit.extra.DEVICE";
    public static final String EXTRA_DEVICE_ADDR = "com.torsano.bluetoothcarkit.extra.DEVICE_ADDR";
    public static final String EXTRA_COMMAND = "com.torsano.bluetoothcarkit.extra.COMMAND";
    public static final String ACTION_CUSTOM_COMMAND = "com.torsano.bluetoothcarkit.intent.CUSTOM_COMMAND";
    /**
     * Unlike its neighbours, this action does not carry the app's own prefix, so its value must
     * equal whatever the sending side broadcasts.
     */
    public static final String HOME_KEY_PRESSED_ACTION = "com.lct.KEYCODE_HOME";
    /**
     * Changing this name points at a different preferences store, so values saved earlier would no
     * longer be read.
     */
    public static final String PREF_NAME = "bluetoothcarkit_app_data";
    public static final String SWITCH_CALLING_VIEW_ACTION = "com.torsano.bluetoothcarkit.DOCK_TO_VIEW";

    public final static String CURRENT_CALL_EXIST = "com.torsano.bluetoothcarkit.CURRENT_CALL";
    public final static String RELOAD_PB_DATA = "com.torsano.bluetoothcarkit.RELOAD_PB_DATA";
    public final static String DIALPAD_NUMBER_KEY = "key";

    /**
     * The five phonebook source codes run 0 to 4 with no gaps; keep each new code distinct so
     * switch cases over them stay unambiguous.
     */
    public static final int PB_TYPE_PHONE = 0;
    public static final int PB_TYPE_SIM = 1;
    public static final int PB_TYPE_ICH = 2;
    public static final int PB_TYPE_OCH = 3;
    public static final int PB_TYPE_MCH = 4;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException; final only fixes the reference, not the contents.
     */
    public final static List<String> specialNumbers = Arrays.asList("*#06#");

    /**
     * Maps each of the four BluetoothProfile states to its constant's name; any other value, such
     * as 7, yields the fallback text, so the result is never null.
     */
    public static String describeConnectState(int state) {
        String stateDesc = "";
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                stateDesc = "BluetoothProfile.STATE_DISCONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                stateDesc = "BluetoothProfile.STATE_CONNECTING";
                break;
            case BluetoothProfile.STATE_CONNECTED:
                stateDesc = "BluetoothProfile.STATE_CONNECTED";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                stateDesc = "BluetoothProfile.STATE_DISCONNECTING";
                break;
            default:
                stateDesc = "no this state!!!";
                break;
        }
        return stateDesc;
    }

    /**
     * These speech actions share no common prefix with the app's other actions, so each must match
     * its external counterpart word for word.
     */
    public static final String SPEECH_BLUETOOTH_CONNECTED="action.intent.bluetooth.CONNECTED";
    public static final String SPEECH_BLUETOOTH_DISCONNECTED="action.intent.bluetooth.DISCONNECTED";



    public static final String SPEECH_DIAL = "action.intent.TORSANO_PHONE_DIAL";
    public static final String SPEECH_REJECT = "action.intent.TORSANO_PHONE_REJECT";
    public static final String SPEECH_ACCEPT = "action.intent.TORSANO_PHONE_ACCEPT";
    public static final String SPEECH_REINIT = "action.adapter.status.request";
    public static final String SPEECH_STATE_INCOMING_ACTIVE="action.bluetooth.TORSANO_INCOMING_OFFHOOK";
    /**
     * Extra keys that a dial intent uses to carry the number and the contact name.
     */
    public static final String SPEECH_NUMBER_KEY = "number";
    public static final String SPEECH_NAME_KEY ="name";

    public static final String ACTION_SPEECH_DIAL = "com.torsano.bluetoothcarkit.CALL_DIAL";

    public static final String SLIP_STATE_FILE = "slip_state_file";


    public final static String AUTO_ACCEPT = "phone_auto_accept";
    public final static String AUTO_CONNECT = "bluetooth_auto_connect";
    public final static String DEVICE_NAME = "device_name";
    public final static String IS_INIT_DATA = "init_data_flag";
    public final static String LAST_BLUE_MAC = "last_blue_mac";


    /**
     * This field is public, static and not final, and it starts as null, so any code may reassign
     * it and every reader must handle null.
     */
    public static ViewGroup VIEW_NULL = null;
    public final static String AIOS_ACCEPT = "action.intent.AIOS_ACCEPT";
    public final static String AIOS_REJECT = "action.intent.AIOS_REJECT";
    public final static String AIOS_DIAL = "action.intent.AIOS_DIAL";
    public final static String AIOS_INCOMING_RINGING = "action.bt.AIOS_INCOMING_RINGING";
    public final static String AIOS_INCOMING_OFFHOOK = "action.bt.AIOS_INCOMING_OFFHOOK";
    public final static String AIOS_INCOMING_IDLE = "action.bt.AIOS_INCOMING_IDLE";
    public final static String AIOS_OUTGOING_RINGING = "action.bt.AIOS_OUTGOING_RINGING";
    public final static String AIOS_OUTGOING_OFFHOOK = "action.bt.AIOS_OUTGOING_OFFHOOK";
    public final static String AIOS_OUTGOING_IDLE = "action.bt.AIOS_OUTGOING_IDLE";
    public final static String AIOS_BTPHONE_CLOSE = "com.torsano.bulutoothcarkit.close";

    /**
     * Key IDs are bytes, so values above 0x7F need a cast and become negative; for example, (byte)
     * 0xaf equals -81, so compare an int against (id & 0xFF) or cast it to byte first.
     */
    public final static byte KEY_ID_PICK_UP = 0x09;
    public final static byte KEY_ID_HUNG_UP = 0x0A;
    public final static byte KEY_ID_BT_PHONE_GOLF = 0x31;
    public final static byte KEY_ID_BT_PHONE_DongfengPeugeot = (byte) 0x9a;
    public final static byte KEY_ID_HUNG_UP_BUICK = 0X3F;
    public final static byte KEY_ID_PICK_UP_HONDA = 0x42;
    public final static byte KEY_ID_HUNG_UP_HONDA1 = 0x40;
    public final static byte KEY_ID_HUNG_UP_HONDA2 = 0x43;
    public final static byte KEY_ID_BT_PHONE_GE = (byte) 0x8e;
    public final static byte KEY_ID_PICK_UP_FORD = (byte) 0xaf;
    public final static byte KEY_ID_HUNG_UP_FORD = (byte) 0xb0;


    /**
     * Type tag string; comparisons against it must match its case exactly.
     */
    public final static String TYPE_BT_CALL = "BT_CALL";


    /**
     * Broadcast action for phone state; receivers register for this exact string.
     */
    public static final String BT_STATE_ACTION = "com.torsano.btphone_state";


}
