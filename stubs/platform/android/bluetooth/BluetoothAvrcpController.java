/*
 * Compile-time stand-in for the car platform's AVRCP controller, whose pass-through, playback and
 * metadata members Android 15 lacks. It holds only what BTMusicService uses, so that the service
 * compiles against Android 15. On a device, and under Robolectric, the platform's own
 * android.bluetooth.BluetoothAvrcpController is loaded instead of this class.
 */
package android.bluetooth;

import android.media.MediaMetadata;
import android.media.session.PlaybackState;

import java.util.List;

public abstract class BluetoothAvrcpController implements BluetoothProfile {
    public static final String ACTION_CONNECTION_STATE_CHANGED =
            "android.bluetooth.avrcp-controller.profile.action.CONNECTION_STATE_CHANGED";

    public static final int PASS_THRU_CMD_ID_PLAY = 68;
    public static final int PASS_THRU_CMD_ID_PAUSE = 70;
    public static final int PASS_THRU_CMD_ID_FORWARD = 75;
    public static final int PASS_THRU_CMD_ID_BACKWARD = 76;
    public static final int KEY_STATE_PRESSED = 0;
    public static final int KEY_STATE_RELEASED = 1;

    public abstract List<BluetoothDevice> getConnectedDevices();

    public abstract void sendPassThroughCmd(BluetoothDevice device, int keyCode, int keyState);

    public abstract PlaybackState getPlaybackState(BluetoothDevice device);

    public abstract MediaMetadata getMetadata(BluetoothDevice device);
}
