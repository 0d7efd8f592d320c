/*
 * Stand-in for the wristband, not the device itself: a simulated band that plays one catalogue
 * model (LogicMine's catalogue ids 1-6) under Robolectric, so the SDK's Bluetooth jobs have
 * something that answers. Building it turns the phone's adapter on with BLE, so it must come
 * before the SDK's init. It advertises the model's 16-bit service UUID and its tags (search tag,
 * address, tag 6 = swId) to every LE scan the SDK starts, answers connectGatt through Robolectric's
 * ShadowBluetoothGatt with the services of GattAttributes, and acknowledges every write once the
 * writer waits, as Android does. Frames are read and written with the SDK's own codec (this class
 * is a BlueToothBase for ReadParams and ParamMapToByte), BitUtil and CrcUtil: each request gets its
 * end frame and then the reply of the command table, computed from what the starter gave (model,
 * address, battery, device info, records) and what the app wrote (bind owner, settings, watch face,
 * firmware image). After a firmware update request (1/1) it advertises as a DFU bootloader
 * (service 0x1530, address with its first byte + 1) until the image is activated. The band's
 * device carries the name of device info 1, as a band advertises its name.
 */
package com.ixtetec.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import com.ixtetec.bluetooth.proto.BaseProto;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SimulatedBand extends BlueToothBase {
    public final int model;
    public final String mac;
    /** Device info ids 1-7: name, maker, number, firmware revision, module, serial number, swId (hex). */
    public final String[] info;
    public volatile int battery;
    public volatile int rssi = -45;
    /** Heart rate a 5/13 measurement gives; 0 fails it. */
    public volatile int heartRate;
    /** Function modules 0-15 answered to 2/43. */
    public final boolean[] mods = new boolean[16];
    /** ASCII MD5 of the user id the band is bound to, or null. */
    public volatile byte[] owner;
    /** The 4-digit code the band shows after an out-bind request (3/8). */
    public volatile byte[] shownCode;
    /** Settings (command 2) by key, as the app wrote them. */
    public final Map<Integer, Map<String, Object>> settings = new ConcurrentHashMap<>();
    /** Setting keys (command 2) the band refuses: it asks for every resend and stores nothing. */
    public final Set<Integer> refused = ConcurrentHashMap.newKeySet();
    public volatile boolean ringing;
    public volatile Map<String, Object> watchFace;
    public volatile byte[] firmware;
    public volatile boolean dfu;
    /** The app's requests as command/key (e.g. "5/9"), in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final List<Object[]> records = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final BluetoothDevice device, dfuDevice;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private volatile Link link;
    private byte[] rx = new byte[0];
    private int seq;
    private Map<String, Object> face, resInfo;
    private ByteArrayOutputStream data;
    private int reported, imageSize, imageCrc;

    public SimulatedBand(int model, String mac, int battery, String... info) {
        this.model = model;
        this.mac = mac;
        this.battery = battery;
        this.info = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(info[0]);
        dfuDevice = adapter.getRemoteDevice(String.format("%02X", Integer.parseInt(mac.substring(0, 2), 16) + 1 & 0xFF) + mac.substring(2));
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        shadowOf(dfuDevice).setGattConnectionInterceptor(this::connect);
        service(GattAttributes.TD_ComService, GattAttributes.TD_ComWCommand, GattAttributes.TD_ComNotify);
        service(GattAttributes.TD_9SixService, GattAttributes.TD_FlashWrite, GattAttributes.TD_9SixRead);
        service(GattAttributes.TD_UpdateService, GattAttributes.TD_UpdateValue, GattAttributes.TD_UpdateCode);
        thread.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** Binds the band to a user, as a bind from that user's app would. */
    public SimulatedBand bindTo(String userId) {
        owner = StringUtil.MD5(userId).getBytes();
        return this;
    }

    /** A record (command 5, e.g. key 2 steps) the band streams at the next sync; absent fields are 0. */
    public void record(int key, Map<String, Object> params) {
        records.add(new Object[]{key, params});
    }

    /** Sends a frame of the band's own (e.g. 2/6 time request, 7/4 find phone) on the open link. */
    public void send(int command, int key, Map<String, Object> params) {
        run(() -> frame(command, key, params == null ? new HashMap<>() : params));
    }

    public void stop() {
        thread.shutdownNow();
    }

    private void service(String uuid, String write, String notify) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.SY_ClientCharConfigDes), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        services.add(service);
    }

    private void run(Runnable task) {
        try {
            thread.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException stopped) {
            // The band is off: nothing answers any more.
        }
    }

    /** Advertising: the scan record in ScanRecordUtil's layout, to every LE scan while no link is open. */
    private void advertise() {
        DeviceInfoData model = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(this.model);
        if (link != null || model == null) return;
        byte[] spe = specialData();
        int uuid = Integer.parseInt(dfu ? "1530" : model.deviceData.uuid, 16);
        byte[] record = Arrays.copyOf(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) uuid, (byte) (uuid >> 8), (byte) (spe.length + 1), (byte) 0xFF}, 9 + spe.length);
        System.arraycopy(spe, 0, record, 9, spe.length);
        try {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(dfu ? dfuDevice : device, rssi, record);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The tagged records of the advertisement (also device info id 8): search tag, address, swId. */
    private byte[] specialData() {
        BluetoothDeviceData model = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(this.model).deviceData;
        ByteArrayOutputStream spe = new ByteArrayOutputStream();
        if (dfu) {
            tag(spe, 2, hex(dfuDevice.getAddress()));
        } else {
            if (!"".equals(model.searchTag)) tag(spe, model.searchTagId, hex(model.searchTag));
            tag(spe, model.macTagId, hex(mac));
        }
        tag(spe, 6, hex(info[6]));
        return spe.toByteArray();
    }

    private static void tag(ByteArrayOutputStream out, int tag, byte[] bytes) {
        byte[] head = new byte[1];
        BitUtil.writeInt5(head, BitUtil.writeInt3(head, 0, tag), bytes.length);
        out.write(head[0]);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] hex(String text) {
        short[] values = BitUtil.hexStringToBytes(text.replace(":", ""));
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /** connectGatt: the band takes the app's callback and comes up as the connected peripheral. */
    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link connection = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(connection);
        for (BluetoothGattService service : services) shadow.addDiscoverableService(service);
        run(() -> {
            link = connection;
            rx = new byte[0];
            shadow.notifyConnection(gatt.getDevice().getAddress());
        });
    }

    /** The link as the app's callback sees it: every event comes on the band's thread. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            run(() -> {
                if (state == BluetoothProfile.STATE_DISCONNECTED && link == this) link = null;
                app.onConnectionStateChange(g, status, state);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            run(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            Thread writer = Thread.currentThread();
            run(() -> {
                waiting(writer);
                app.onDescriptorWrite(g, descriptor, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            Thread writer = Thread.currentThread();
            byte[] value = ch.getValue().clone();
            run(() -> {
                waiting(writer);
                app.onCharacteristicWrite(g, ch, status);
                if (link == this) written(ch.getUuid().toString(), value);
            });
        }
    }

    /** The write is acknowledged only once its writer waits, or it would miss the acknowledgement. */
    private static void waiting(Thread writer) {
        for (int i = 0; i < 1000 && writer.getState() != Thread.State.WAITING
                && writer.getState() != Thread.State.TIMED_WAITING; i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void notify(String uuid, byte[] value) {
        Link l = link;
        if (l == null) return;
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString(uuid));
            if (ch != null) {
                ch.setValue(value);
                l.app.onCharacteristicChanged(l.gatt, ch);
            }
        }
    }

    private void written(String uuid, byte[] value) {
        if (uuid.equalsIgnoreCase(GattAttributes.TD_ComWCommand)) {
            rx = Arrays.copyOf(rx, rx.length + value.length);
            System.arraycopy(value, 0, rx, rx.length - value.length, value.length);
            int total = 8 + (BitUtil.readBoolean(rx, 11) ? 0 : BitUtil.readInt16(rx, 16));
            if (rx.length >= total) {
                byte[] frame = rx;
                rx = new byte[0];
                receive(frame, total);
            }
        } else if (uuid.equalsIgnoreCase(GattAttributes.TD_FlashWrite) && data != null) {
            data.write(value, 0, value.length);
            if (data.size() - reported >= (int) resInfo.get("reportSize") || data.size() == (int) resInfo.get("size")) {
                reported = data.size();
                reply(12, 4, "id", resInfo.get("id"), "size", reported);
            }
        } else if (uuid.equalsIgnoreCase(GattAttributes.TD_UpdateCode)) {
            control(value);
        } else if (uuid.equalsIgnoreCase(GattAttributes.TD_UpdateValue) && data != null) {
            data.write(value, 0, value.length);
            if (data.size() % 1000 == 0 || data.size() == imageSize) {
                byte[] receipt = new byte[5];
                BitUtil.writeInt32(receipt, BitUtil.writeInt8(receipt, 0, BlueToothUpdate.OP_CODE_PKT_RCPT_NOTIF), data.size());
                notify(GattAttributes.TD_UpdateCode, receipt);
            }
        }
    }

    /** A frame from the app: end frames settle the band's own; a request gets its end frame, then its reply. */
    private void receive(byte[] frame, int total) {
        if (BitUtil.readBoolean(frame, 11)) return;
        byte[] body = Arrays.copyOfRange(frame, 8, total);
        boolean crcOk = BitUtil.readInt16(frame, 32) == CrcUtil.tdCrc16(0, body, body.length);
        boolean refuse = crcOk && BitUtil.readInt8(body, 0) == 2 && refused.contains(BitUtil.readInt8(body, 16));
        notify(GattAttributes.TD_ComNotify, header(!crcOk || refuse, true, 0, 0, BitUtil.readInt16(frame, 48)));
        if (!crcOk || refuse) return;
        Map<String, Object> p = new HashMap<>();
        ReadParams(BitUtil.readInt8(body, 0), BitUtil.readInt8(body, 16), body, 40, p, new HashMap<String, Boolean>());
        requests.add(BitUtil.readInt8(body, 0) + "/" + BitUtil.readInt8(body, 16));
        answer(BitUtil.readInt8(body, 0), BitUtil.readInt8(body, 16), p);
    }

    /** The command table (jobs.md C.6, C.7). */
    private void answer(int command, int key, Map<String, Object> p) {
        switch (command * 100 + key) {
            case 301: // bind; also the login of the run spirit and the fitness ring
                boolean free = owner == null || Arrays.equals(owner, (byte[]) p.get("id"));
                if (free) owner = (byte[]) p.get("id");
                reply(3, 2, "ret", free ? 0 : 3);
                if (free) reply(2, 6);
                break;
            case 303: // login
                boolean known = Arrays.equals(owner, (byte[]) p.get("id"));
                reply(3, 4, "ret", known ? 0 : 1);
                if (known) reply(2, 6);
                break;
            case 305:
                owner = null;
                break;
            case 308: // out-bind: the band shows a code the user types into the app
                Random random = new Random();
                shownCode = new byte[]{(byte) random.nextInt(10), (byte) random.nextInt(10), (byte) random.nextInt(10), (byte) random.nextInt(10)};
                reply(3, 9, "ret", 0);
                break;
            case 310:
                boolean match = shownCode != null && Arrays.equals(shownCode, (byte[]) p.get("code"));
                if (match) owner = null;
                reply(3, 11, "ret", match ? 0 : 1);
                break;
            case 1101:
                reply(11, 2, "power", battery);
                break;
            case 1103:
                int id = (int) p.get("id");
                byte[] content = id == 8 ? specialData() : id >= 1 && id <= info.length ? info[id - 1].getBytes() : new byte[0];
                reply(11, 4, "id", id, "len", content.length, "content", content);
                break;
            case 101: // firmware update: the band restarts into its bootloader unless its battery is under 20
                reply(1, 2, "code", battery < 20 ? 1 : 0, "err", 0);
                dfu = battery >= 20;
                break;
            case 203:
                Map<String, Object> alarms = settings.get(2);
                reply(2, 4, "alarms", alarms == null ? new ArrayList<>() : alarms.get("alarms"));
                break;
            case 243:
                Map<String, Object> all = new HashMap<>();
                for (int i = 0; i < mods.length; i++) all.put(String.valueOf(i), mods[i]);
                frame(2, 44, all);
                break;
            case 501: // sync: begin, the records counted, end
                reply(5, 7);
                List<Object[]> sent = new ArrayList<>(records);
                for (Object[] record : sent) frame(5, (int) record[0], (Map<String, Object>) record[1]);
                records.removeAll(sent);
                reply(5, 8);
                break;
            case 513:
                if ((int) p.get("Open") == 1) reply(5, 14, "State", heartRate > 0 ? 3 : 4, "HeartRate", heartRate);
                break;
            case 702:
            case 703:
                ringing = key == 2;
                break;
            case 1207: // install a watch face: the band asks for it
                face = p;
                reply(12, 1, "devId", p.get("devId"), "resVersion", p.get("resVersion"), "resId", p.get("resId"));
                break;
            case 1202:
                resInfo = p;
                data = new ByteArrayOutputStream();
                reported = 0;
                reply(12, 3, "id", p.get("id"), "resId", p.get("resId"));
                break;
            case 1205:
                if ((int) p.get("state") == 1 && face != null && data != null) {
                    byte[] bytes = data.toByteArray();
                    boolean ok = bytes.length == (int) resInfo.get("size")
                            && CrcUtil.tdCrc16(0, bytes, bytes.length) == (int) resInfo.get("crc");
                    if (ok) watchFace = face;
                    reply(12, 8, "devId", face.get("devId"), "resVersion", face.get("resVersion"), "resId", face.get("resId"), "state", ok ? 2 : 3);
                }
                data = null;
                break;
            case 1209:
                Map<String, Object> installed = watchFace == null ? new HashMap<>() : new HashMap<>(watchFace);
                installed.put("installed", watchFace == null ? 0 : 2);
                frame(12, 10, installed);
                break;
            default:
                if (command == 2) settings.put(key, p);
        }
    }

    /** DFU control point (jobs.md C.8): each step answers {16, opCode, state}. */
    private void control(byte[] value) {
        int op = BitUtil.readInt8(value, 0);
        int state = 1;
        if (op == BlueToothUpdate.OP_CODE_START_DFU) {
            imageSize = BitUtil.readInt32(value, 8);
            imageCrc = BitUtil.readInt16(value, 40);
            data = new ByteArrayOutputStream();
        } else if (op == BlueToothUpdate.OP_CODE_RECEIVE_FW) {
            return;
        } else if (op == BlueToothUpdate.OP_CODE_VALIDATE) {
            byte[] image = data.toByteArray();
            state = image.length == imageSize && CrcUtil.tdCrc16(0, image, image.length) == imageCrc ? 1 : 6;
        } else if (op == BlueToothUpdate.OP_CODE_ACTIVATE_N_RESET) {
            firmware = data.toByteArray();
            data = null;
            dfu = false;
        }
        notify(GattAttributes.TD_UpdateCode, new byte[]{BlueToothUpdate.OP_CODE_RESPONSE, (byte) op, (byte) state});
    }

    private void reply(int command, int key, Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
        frame(command, key, params);
    }

    /** Frames a band-to-app command with the SDK's codec and sends it in 20-byte notifications. */
    private void frame(int command, int key, Map<String, Object> params) {
        ArrayList<BaseProto.ParamType> types = BaseProto.Protos.get(command).get(key);
        byte[] body = new byte[504];
        BitUtil.writeInt8(body, 0, command);
        BitUtil.writeInt8(body, 16, key);
        int end = ParamMapToByte(complete(params, types), types, body, 40);
        BitUtil.writeInt9(body, 31, (end - 40 + 7) / 8);
        int len = (end + 7) / 8;
        byte[] head = header(false, false, len, CrcUtil.tdCrc16(0, body, len), seq++);
        byte[] frame = Arrays.copyOf(head, 8 + len);
        System.arraycopy(body, 0, frame, 8, len);
        for (int i = 0; i < frame.length; i += 20) {
            notify(GattAttributes.TD_ComNotify, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    private static byte[] header(boolean confirm, boolean end, int len, int crc, int sequence) {
        byte[] head = new byte[8];
        BitUtil.writeInt8(head, 0, 0xAB);
        BitUtil.writeBoolean(head, 10, confirm);
        BitUtil.writeBoolean(head, 11, end);
        BitUtil.writeInt16(head, 16, len);
        BitUtil.writeInt16(head, 32, crc);
        BitUtil.writeInt16(head, 48, sequence);
        return head;
    }

    /** The fields the schema lists and the caller left out: 0, false, empty; Count is the size of Datas. */
    private static Map<String, Object> complete(Map<String, Object> params, List<BaseProto.ParamType> types) {
        Map<String, Object> out = new HashMap<>(params);
        for (BaseProto.ParamType type : types) {
            Object value = out.get(type.name);
            if (type.isarr) {
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : value == null ? list : (List<?>) value) list.add(type.type == BaseProto.TYPE_MAP ? complete((Map<String, Object>) item, type.map) : item);
                out.put(type.name, list);
            } else if (type.type == BaseProto.TYPE_MAP) {
                out.put(type.name, complete(value == null ? new HashMap<>() : (Map<String, Object>) value, type.map));
            } else if (value == null) {
                Object datas = params.get("Datas");
                out.put(type.name, type.type == BaseProto.TYPE_BOOLEAN ? (Object) false : type.type >= BaseProto.TYPE_BIT7 ? new byte[0]
                        : "Count".equals(type.name) && datas instanceof List ? ((List<?>) datas).size() : 0);
            }
        }
        return out;
    }
}
