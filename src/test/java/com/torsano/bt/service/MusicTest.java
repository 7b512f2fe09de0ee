/*
 * Exercises the BTMusic client against the music service that Host brings up under Robolectric.
 * Setup sends the start broadcast, builds the client and settles, so that its bind completes. Each
 * test then drives the service with broadcasts sent through host. It checks both the client's
 * getters and the lines that the shared Events object records. Link-state broadcasts carry the
 * device and a BluetoothProfile state, so each recorded line ends in that state's number: 2 for
 * connected, 1 for connecting and 0 for disconnected.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;

import com.torsano.bt.service.music.BTMusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private static final String TRACK_EVENT = "android.bluetooth.avrcp-controller.profile.action.TRACK_EVENT";
    private static final String AVRCP_CONNECTION =
            "android.bluetooth.avrcp-controller.profile.action.CONNECTION_STATE_CHANGED";
    private Host host;
    private final Events events = new Events();
    private BTMusic music;
    private BluetoothDevice device;

    @Before
    public void bind() throws Exception {
        host = Host.start();
        host.sendStart();
        music = new BTMusic(RuntimeEnvironment.getApplication(), events);
        // Settling after the client is built lets its service binding finish, so each test starts
        // with a bound client; fallbacksWhenNotBound builds one without this step.
        host.settle();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
    }

    /**
     * Sends a link-state broadcast for any profile action, with the device and state in the
     * standard BluetoothDevice and BluetoothProfile extras.
     */
    private void link(String action, BluetoothDevice device, int state) {
        host.send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    /**
     * Matches the whole message under the service's log tag, so a reworded log line makes the
     * checks that use this fail.
     */
    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("BTMusicService").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void a2dpSinkLink() {
        // connect and getConnectionState reach ShadowBluetoothA2dpSink, which marks the device
        // connected at once; the connection callback and the current device change only when the
        // broadcast below arrives.
        assertTrue(music.connect(device));
        assertEquals(BluetoothProfile.STATE_CONNECTED, music.getConnectionState(device));
        link(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED);
        assertEquals(List.of("connection " + device + " 2"), events.lines);
        assertEquals(device, music.getCurrentDevice());
        assertTrue(music.disconnect(device));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, music.getConnectionState(device));
    }

    /** With no AVRCP controller here, commands go no further than the device that the link set. */
    @Test
    public void avrcpLinkSetsTheDeviceThatCommandsGoTo() {
        assertFalse(music.playMusic());
        assertTrue(logged("playMusic() device is null"));
        ShadowLog.clear();
        link(AVRCP_CONNECTION, device, BluetoothProfile.STATE_CONNECTED);
        // A disconnect for another device must not clear the device set just before it, or
        // playMusic below would log the null device again.
        link(AVRCP_CONNECTION, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("avrcp " + device + " 2", events.lines.get(0));
        // With a device set, the call gets past the null check yet still fails, and the play state
        // then reads PlaybackState.STATE_ERROR.
        assertFalse(music.playMusic());
        assertEquals(PlaybackState.STATE_ERROR, music.getPlayState());
        assertFalse(logged("playMusic() device is null"));
    }

    @Test
    public void releaseBeforeTheServiceConnectsStillUnbinds() {
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // The client is released before any settle, so it never got its service connection; the
        // unchanged count shows that its bind was still undone.
        new BTMusic(RuntimeEnvironment.getApplication(), new Events()).release();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void trackEvents() {
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Title")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album").build();
        PlaybackState playback = new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build();
        // Both extras in one intent give the song callback before the play-state callback, and the
        // artist and album reach the song info that Events keeps.
        host.send(new Intent(TRACK_EVENT)
                .putExtra("android.bluetooth.avrcp-controller.profile.extra.METADATA", metadata)
                .putExtra("android.bluetooth.avrcp-controller.profile.extra.PLAYBACK", playback));
        assertEquals(List.of("song Title", "play state " + PlaybackState.STATE_PLAYING), events.lines);
        assertEquals("Artist", events.songInfo.getArtist().toString());
        assertEquals("Album", events.songInfo.getAlbum().toString());
    }

    @Test
    public void onlyConnectedAndDisconnectedChangeTheCurrentDevice() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        link(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED);
        // other goes to connecting and then to disconnected while device stays current; both
        // broadcasts still reach the callback, but the disconnect of a device that is not current
        // leaves the current device as it was.
        link(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, other, BluetoothProfile.STATE_CONNECTING);
        link(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, other, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(device, music.getCurrentDevice());
        link(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_DISCONNECTED);
        assertNull(music.getCurrentDevice());
        assertEquals(List.of("connection " + device + " 2", "connection " + other + " 1",
                "connection " + other + " 0", "connection " + device + " 0"), events.lines);
    }

    @Test
    public void trackEventWithOneExtraGivesOnlyThatCallback() {
        host.send(new Intent(TRACK_EVENT).putExtra("android.bluetooth.avrcp-controller.profile.extra.PLAYBACK",
                new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build()));
        assertEquals(List.of("play state " + PlaybackState.STATE_PAUSED), events.lines);
    }

    @Test
    public void fallbacksWhenNotBound() {
        // No settle follows, so this client is unbound and each getter falls back: false, play
        // state 0 (PlaybackState.STATE_NONE), song info with an empty title rather than null, and
        // no device.
        BTMusic unbound = new BTMusic(RuntimeEnvironment.getApplication(), new Events());
        assertFalse(unbound.playMusic());
        assertEquals(0, unbound.getPlayState());
        assertEquals("", unbound.getMusicSongInfo().getTitle());
        assertNull(unbound.getCurrentDevice());
    }
}
