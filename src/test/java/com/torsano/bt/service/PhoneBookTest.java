/*
 * Drives the BTPhoneBook client through the phone-book service under Robolectric. Pull-state
 * broadcasts report progress for each vCard path. Rows inserted through the content resolver land
 * in the ContactsProvider stub. The data that a finished pull reads comes back from a reading
 * thread, whose callback is delivered on the main looper. Events collects both the pull lines and
 * the last list of ContactsData, which awaitData polls for. Tests of the manual pull first
 * broadcast a hands-free connection, since the pull intents carry that device.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.torsano.bt.service.phonebook.BTPhoneBook;
import com.torsano.bt.service.phonebook.data.ContactsData;
import com.torsano.bt.service.service.PhoneBookService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    private Host host;
    private final Events events = new Events();
    private BTPhoneBook phoneBook;

    @Before
    public void bind() throws Exception {
        host = Host.start();
        host.sendStart();
        phoneBook = new BTPhoneBook(RuntimeEnvironment.getApplication(), events);
        host.settle();
    }

    /**
     * The path picks the phone-book type the state applies to; a path the service does not map,
     * such as telecom/spd.vcf, changes nothing.
     */
    private void pullState(String path, int state, int count) {
        host.send(new Intent("com.torsano.btpb.pull_state").putExtra("pull_path", path)
                .putExtra("pull_state", state).putExtra("pull_count", count));
    }

    private void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * The fixed date and duration, and a cached name built from the number, let a test tell which
     * row a result came from and that each column was carried over.
     */
    private void call(String number, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, 1700000000000L);
        values.put(CallLog.Calls.CACHED_NAME, "n" + number);
        values.put(CallLog.Calls.DURATION, 60);
        values.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Runs the main looper until the reading thread's list has arrived, or for a second. */
    private ArrayList<ContactsData> awaitData() throws InterruptedException {
        // Each round sleeps so the reading thread can run, then idles the main looper to deliver
        // any callback it posted. After 100 rounds the result may still be null, and a caller's
        // get(0) then fails with NullPointerException rather than an assertion.
        for (int i = 0; i < 100 && events.datas == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.datas;
    }

    private BluetoothDevice handsFreeConnected() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        host.send(new Intent(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        return device;
    }

    @Test
    public void startPullSendsTheManualPullForTheHandsFreeDevice() throws Exception {
        BluetoothDevice device = handsFreeConnected();
        phoneBook.startPullPbData();
        List<Intent> pulls = new ArrayList<>();
        // getBroadcastIntents returns every broadcast sent so far, so the list is rebuilt each
        // round rather than added to; polling stops at two matches or after about three seconds.
        for (int i = 0; i < 300 && pulls.size() < 2; i++) {
            Thread.sleep(10);
            pulls.clear();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (PhoneBookService.ACTION_MANUAL_PULL_PHONEBOOK_AND_CALLLOG.equals(intent.getAction())) {
                    pulls.add(intent);
                }
            }
        }
        assertEquals(2, pulls.size());
        assertEquals(device, pulls.get(0).getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        // The pull goes out as a pair for the same device, disconnected first and connected
        // second, and this checks that order.
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, pulls.get(0).getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
        assertEquals(device, pulls.get(1).getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        assertEquals(BluetoothProfile.STATE_CONNECTED, pulls.get(1).getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
    }

    /** The PBAP proxy going away while the pull thread sleeps does not end that thread with an exception. */
    @Test
    public void pullThreadOutlivesThePbapProxy() throws Exception {
        handsFreeConnected();
        phoneBook.startPullPbData();
        // Closing the proxy right after the pull starts means the pull thread wakes without it;
        // the log line it writes when sending the broadcast shows that it got that far.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.PBAP_CLIENT, host.pbap);
        boolean ended = false;
        for (int i = 0; i < 300 && !ended; i++) {
            Thread.sleep(10);
            ended = ShadowLog.getLogsForTag("PhoneBookService").stream()
                    .anyMatch(l -> l.msg.startsWith("startPullPbData mPbapClient send broadcast"));
        }
        assertTrue(ended);
    }

    @Test
    public void pullStates() {
        pullState("telecom/pb.vcf", BTPhoneBook.PULL_START, 0);
        pullState("telecom/ich.vcf", BTPhoneBook.PULL_ING, 5);
        assertEquals(List.of("pull 1 4 0", "pull 3 1 5"), events.lines);
        assertEquals(BTPhoneBook.PULL_START, phoneBook.getPullState(BTPhoneBook.PB_TYPE));
        assertEquals(BTPhoneBook.PULL_ING, phoneBook.getPullState(BTPhoneBook.ICH_TYPE));
        // A type that got no pull-state broadcast keeps PULL_DEFALUT.
        assertEquals(BTPhoneBook.PULL_DEFALUT, phoneBook.getPullState(BTPhoneBook.MCH_TYPE));
    }

    @Test
    public void releaseBeforeTheServiceConnectsStillUnbinds() {
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // Released before any settle, so no service connection arrived; the unchanged count shows
        // that the bind was still undone.
        new BTPhoneBook(RuntimeEnvironment.getApplication(), new Events()).release();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void contactsArriveWithPinyinOnPullEnd() throws Exception {
        contact("张三", "13800000000");
        pullState("telecom/pb.vcf", BTPhoneBook.PULL_END, 1);
        ContactsData data = awaitData().get(0);
        // The first recorded line belongs to the PULL_END broadcast, so the data callback is the
        // second.
        assertEquals("data 4 1", events.lines.get(1));
        assertEquals("张三", data.getName());
        assertEquals("13800000000", data.getNumber());
        // The pinyin of the name and its initials are derived when the contacts are read.
        assertEquals("zhangsan", data.getNamePinyin());
        assertEquals("zs", data.getNameInitial());
    }

    @Test
    public void missedCallsPullGivesOnlyTheMissedCalls() throws Exception {
        call("100", CallLog.Calls.INCOMING_TYPE);
        call("200", CallLog.Calls.OUTGOING_TYPE);
        call("300", CallLog.Calls.MISSED_TYPE);
        // Reading for the missed-call path keeps only MISSED_TYPE rows, so the incoming and
        // outgoing calls are left out; the date and duration come back as strings.
        pullState("telecom/mch.vcf", BTPhoneBook.PULL_END, 1);
        List<ContactsData> datas = awaitData();
        assertEquals(1, datas.size());
        assertEquals("300", datas.get(0).getNumber());
        assertEquals("n300", datas.get(0).getName());
        assertEquals("1700000000000", datas.get(0).getCallDate());
        assertEquals("60", datas.get(0).getCallTime());
    }

    @Test
    public void contactWithoutNumberIsLeftOutAndOneWithoutNameTakesItsNumber() throws Exception {
        // A contact with a null number is dropped, and one with a null name gets its number as the
        // name.
        contact("Anna", null);
        contact(null, "555");
        pullState("telecom/pb.vcf", BTPhoneBook.PULL_END, 2);
        List<ContactsData> datas = awaitData();
        assertEquals(1, datas.size());
        assertEquals("555", datas.get(0).getName());
    }

    @Test
    public void unknownPullPathChangesNothing() {
        pullState("telecom/spd.vcf", BTPhoneBook.PULL_END, 1);
        // A path outside the known ones gives no callback and leaves every type from ICH_TYPE to
        // PB_TYPE at PULL_DEFALUT.
        assertEquals(List.of(), events.lines);
        for (int type = BTPhoneBook.ICH_TYPE; type <= BTPhoneBook.PB_TYPE; type++) {
            assertEquals(BTPhoneBook.PULL_DEFALUT, phoneBook.getPullState(type));
        }
    }

    @Test
    public void getPbDataReadsOnlyOncePullEnded() throws Exception {
        call("100", CallLog.Calls.INCOMING_TYPE);
        // Before any PULL_END for the type, getPbData delivers nothing, even after 200 ms and an
        // idle looper.
        phoneBook.getPbData(BTPhoneBook.ICH_TYPE);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(events.datas);
        pullState("telecom/ich.vcf", BTPhoneBook.PULL_END, 1);
        // The PULL_END itself delivers a list, which is awaited and then cleared, so the next
        // await sees only what the second getPbData call delivers.
        awaitData();
        events.datas = null;
        phoneBook.getPbData(BTPhoneBook.ICH_TYPE);
        assertEquals("100", awaitData().get(0).getNumber());
    }
}
