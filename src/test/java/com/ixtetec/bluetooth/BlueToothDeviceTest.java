/*
 * The Bluetooth layer as the band sees it: commands framed by BlueToothDevice and packed from the
 * BaseProto schema read back equal through the same receive path, a corrupted body is answered
 * with a resend request, a write acknowledged before the writer waits does not stall the link,
 * listeners hear a disconnect in the order they were added, and a catalogue model's scan record
 * gives its search tag and address.
 * The GATT link is a test double of BlueToothInstance that keeps what is written.
 */
package com.ixtetec.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.ixtetec.bluetooth.proto.BaseProto;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.framework.utils.BitUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlueToothDeviceTest {

    /** A bound device whose parsed frames, callbacks and scan hits are kept. */
    static class Band extends BlueToothDevice {
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

        @Override
        protected boolean isBindDev() {
            return true;
        }

        @Override
        protected void Receive(int command, int key, Map<String, Object> con) {
            received.add(new Object[]{command, key, con});
        }
    }

    /** Keeps each written chunk and acknowledges it once the writer waits, as the GATT callback does. */
    static class Link extends BlueToothInstance {
        final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        final BlueToothBase owner;
        /** Chunk writes are acknowledged by the stack thread before writeCharacteristic returns. */
        volatile boolean quick;

        Link(BlueToothBase owner) {
            super(owner, RuntimeEnvironment.getApplication());
            this.owner = owner;
        }

        @Override
        public boolean IsUninit() {
            return false;
        }

        @Override
        public BluetoothGattService getSupportedGattServices(UUID uuid) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String id : new String[]{GattAttributes.TD_ComWCommand, GattAttributes.TD_ComNotify,
                    GattAttributes.TD_FlashWrite, GattAttributes.TD_9SixRead}) {
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(id), 0, 0));
            }
            return service;
        }

        @Override
        public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            ack();
        }

        @Override
        public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
            written.add(data);
            if (quick) {
                Thread stack = new Thread(() -> owner.OnWrite(0));
                stack.start();
                try {
                    stack.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                ack();
            }
            return true;
        }

        private void ack() {
            final Thread writer = Thread.currentThread();
            new Thread(() -> {
                while (writer.getState() != Thread.State.WAITING) Thread.yield();
                owner.OnWrite(0);
            }).start();
        }
    }

    private Band band;
    private Link link;

    @Before
    public void setUp() {
        BlueToothBase.mContext = RuntimeEnvironment.getApplication();
        band = new Band();
        band.Init();
        link = new Link(band);
        band.mBlueToothInstance = link;
    }

    @Test
    public void commandsFramedBySdkReadBackEqual() throws Exception {
        connectAndLogIn();

        roundTrip(2, 1, map("Year", 25, "Month", 12, "Day", 31, "Hour", 23, "Minute", 59, "Second", 58));

        roundTrip(2, 2, map("alarms", twoAlarms()));
    }

    private static ArrayList<Object> twoAlarms() {
        ArrayList<Object> alarms = new ArrayList<>();
        alarms.add(map("Year", 25, "Month", 1, "Day", 2, "Hour", 7, "Minute", 30,
                "id", 0, "fond", true, "reserve", 0, "dayflags", new byte[]{(byte) 0xA8}));
        alarms.add(map("Year", 25, "Month", 3, "Day", 4, "Hour", 21, "Minute", 5,
                "id", 1, "fond", false, "reserve", 0, "dayflags", new byte[]{(byte) 0x7E}));
        return alarms;
    }

    @Test
    public void corruptedBodyIsAnsweredWithResendRequest() throws Exception {
        connectAndLogIn();
        byte[] sent = request(2, 1, map("Year", 25, "Month", 6, "Day", 1, "Hour", 8, "Minute", 0, "Second", 0));

        byte[] corrupted = sent.clone();
        corrupted[corrupted.length - 1] ^= 0x10;
        band.NotifyCommand(corrupted);
        byte[] reply = nextFrame();
        assertTrue("end", BitUtil.readBoolean(reply, 11));
        assertTrue("confirm asks for a resend", BitUtil.readBoolean(reply, 10));
        assertEquals(BitUtil.readInt16(sent, 48), BitUtil.readInt16(reply, 48));

        // The same resend request, sent for the app's pending request, makes it send the frame again.
        band.NotifyCommand(reply);
        assertArrayEquals(sent, nextFrame());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing of the corrupted frame is delivered", band.received.isEmpty());
    }

    @Test
    public void quickAcknowledgementKeepsTheLinkWriting() throws Exception {
        connectAndLogIn();
        // The write is reported before the worker waits for it; the next chunks and frames still go out.
        link.quick = true;
        roundTrip(2, 2, map("alarms", twoAlarms()));
    }

    @Test
    public void disconnectReachesListenersInTheOrderTheyWereAdded() {
        // The logic classes, added at init, clear their login state before a screen added later
        // reads it (a hash order would tell "a" first).
        List<String> told = new ArrayList<>();
        for (String key : new String[]{"b", "a"}) {
            band.AddListener(new BlueToothBase.Listener() {
                @Override
                public void OnDisconnect() {
                    told.add(key);
                }
            }, key);
        }
        band.OnDisconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b", "a"), told);
    }

    @Test
    public void scanRecordOfCatalogueModelGivesItsTagAndAddress() throws Exception {
        // Catalogue model 1: search tag 5 = "02", address tags 2 and 6.
        DeviceInfoData model = new DeviceInfoData(new JSONObject("{\"id\":\"1\",\"typeId\":\"1\","
                + "\"uuid\":\"FF00\",\"seachTagId\":\"5\",\"seachTag\":\"02\",\"macTagId\":\"2\","
                + "\"mac2TagId\":\"6\",\"connectBG\":\"0\",\"models\":\"{}\"}"));
        band.setDeviceInfo(model.deviceData);
        final BlockingQueue<BlueToothBase.LeDeviceInfo> found = new LinkedBlockingQueue<>();
        band.AddListener(new BlueToothBase.Listener() {
            @Override
            public void OnFindDevice(BlueToothBase.LeDeviceInfo info) {
                found.add(info);
            }
        }, "test");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Flags, then the special data: 3-bit tag and 5-bit length per record.
        band.OnFindDeviced(adapter.getRemoteDevice("11:22:33:44:55:66"), -50, bytes(2, 0x01, 0x06,
                13, 0xFF, 0xA1, 0x02, 0x46, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF, 0xC2, 0x01, 0x02));
        band.OnFindDeviced(adapter.getRemoteDevice("11:22:33:44:55:77"), -50, bytes(
                4, 0xFF, 0xA1, 0x03, 0x41, 0x01));

        BlueToothBase.LeDeviceInfo info = take(found);
        assertEquals("11:22:33:44:55:66", info.mDevice.getAddress());
        assertEquals("AABBCCDDEEFF-0102", band.getMac(info.scanRecord, model.deviceData));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("another search tag is not listed", found.isEmpty());
    }

    /** Connects over the link and logs in with the device's 3/2 {ret 0}. */
    private void connectAndLogIn() throws Exception {
        assertTrue(band.OnServicesDiscovered(true));
        band.NotifyCommand(frame(3, 2, map("ret", 0), 1));
        assertEquals(1, BitUtil.readInt16(nextFrame(), 48));
        assertEquals(3, take(band.received)[0]);
    }

    /** Sends a command through Request and checks its header; returns the whole frame. */
    private byte[] request(int command, int key, Map<String, Object> params) throws Exception {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = command;
        data.key = key;
        data.params = params;
        assertTrue(band.Request(data, err -> band.results.add(err)));
        byte[] frame = nextFrame();
        byte[] body = Arrays.copyOfRange(frame, 8, frame.length);
        assertEquals(0xAB, frame[0] & 0xFF);
        assertFalse(BitUtil.readBoolean(frame, 11));
        assertEquals(body.length, BitUtil.readInt16(frame, 16));
        assertEquals(CrcUtil.tdCrc16(0, body, body.length), BitUtil.readInt16(frame, 32));
        assertEquals(command, body[0]);
        assertEquals(key, body[2]);
        return frame;
    }

    /** The framed request, read back by the same receive path, is acknowledged and gives equal fields. */
    private void roundTrip(int command, int key, Map<String, Object> params) throws Exception {
        byte[] frame = request(command, key, params);
        band.NotifyCommand(frame);
        byte[] end = nextFrame();
        assertTrue(BitUtil.readBoolean(end, 11));
        assertFalse(BitUtil.readBoolean(end, 10));
        assertEquals(BitUtil.readInt16(frame, 48), BitUtil.readInt16(end, 48));
        Object[] got = take(band.received);
        assertEquals(command, got[0]);
        assertEquals(key, got[1]);
        assertEquals(norm(params), norm(got[2]));

        // The end frame settles the pending request.
        band.NotifyCommand(end);
        assertEquals(0, (int) take(band.results));
    }

    /** Frames a device-to-app command as a band would, packing the fields with the SDK's codec. */
    private byte[] frame(int command, int key, Map<String, Object> params, int seq) {
        byte[] body = new byte[504];
        BitUtil.writeInt8(body, 0, command);
        BitUtil.writeInt8(body, 16, key);
        int end = band.ParamMapToByte(params, BaseProto.Protos.get(command).get(key), body, 40);
        BitUtil.writeInt9(body, 31, (end - 40 + 7) / 8);
        int len = (end + 7) / 8;
        byte[] frame = new byte[8 + len];
        BitUtil.writeInt8(frame, 0, 0xAB);
        BitUtil.writeInt16(frame, 16, len);
        BitUtil.writeInt16(frame, 32, CrcUtil.tdCrc16(0, body, len));
        BitUtil.writeInt16(frame, 48, seq);
        System.arraycopy(body, 0, frame, 8, len);
        return frame;
    }

    /** Joins the written 20-byte chunks of one frame. */
    private byte[] nextFrame() throws Exception {
        byte[] frame = link.written.poll(5, TimeUnit.SECONDS);
        assertNotNull("a frame is written", frame);
        int total = 8 + (BitUtil.readBoolean(frame, 11) ? 0 : BitUtil.readInt16(frame, 16));
        while (frame.length < total) {
            byte[] chunk = link.written.poll(5, TimeUnit.SECONDS);
            assertNotNull(chunk);
            byte[] joined = Arrays.copyOf(frame, frame.length + chunk.length);
            System.arraycopy(chunk, 0, joined, frame.length, chunk.length);
            frame = joined;
        }
        return frame;
    }

    /** Waits for what the device posts to the main thread. */
    private static <T> T take(BlockingQueue<T> queue) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) return item;
        }
        throw new AssertionError("nothing arrived");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** Byte arrays by content and maps in key order, so decoded fields compare with the sent ones. */
    private static Object norm(Object value) {
        if (value instanceof byte[]) return Arrays.toString((byte[]) value);
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(norm(item));
            return out;
        }
        if (value instanceof Map) {
            Map<Object, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(e.getKey(), norm(e.getValue()));
            return out;
        }
        return value;
    }
}
