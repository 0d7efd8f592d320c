/*
 * Runs a single Bluetooth LE link to devices that use a framed binary protocol: it scans and lists
 * nearby devices, connects, finds two GATT services, and then exchanges commands over them.
 * prepareRequest packs each outgoing command into an 8-byte header plus a bit-packed body, which
 * is written in 20-byte pieces; each write blocks on waitLock until onStatus reports its status.
 * handleIncomingBytes reassembles incoming notifications into receivedPackets. A worker thread
 * started by initGatt decodes those packets, acknowledges them, retries or times out requests, and
 * sends the queued data. The queues share the lock monitor, and callbacks and listeners run on the
 * main-thread handler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import app.params.ProtocolSpec;
import app.bluetooth2.Checksum;
import app.bluetooth2.ScanRecord;
import app.util.BitBuffer;
import app.util.Logger;

/**
 * The flow below calls four hooks: isReadyForCommand gates sendCommand and sendFlashData,
 * onServicesDiscovered runs once both services are found, onDeviceFound runs after every accepted
 * scan result, and onResult runs on the main thread for each decoded packet whose acknowledgment
 * was written.
 */
public class BleConnectionManager extends BluetoothBase {

    /**
     * Starts true, so while config.mode is 0, scanning, connecting and sending are refused until
     * setBackground(false) is called.
     */
    public boolean isBackground = true;
    public String tag = getClass().getName();
    /**
     * canRetry parses these with UUID.fromString each time services are found, so a change takes
     * effect on the next connection.
     */
    public String serviceUuid = BleConstants.SERVICE_UUID, secondServiceUuid = BleConstants.SECOND_SERVICE_UUID;
    public String notifyCharUuid = BleConstants.NOTIFY_CHARACTERISTIC_UUID, writeCharUuid = BleConstants.WRITE_CHARACTERISTIC_UUID;
    public String secondNotifyCharUuid = BleConstants.SECOND_NOTIFY_CHARACTERISTIC_UUID, secondWriteCharUuid = BleConstants.SECOND_WRITE_CHARACTERISTIC_UUID;

    public BluetoothAdapterParams config = null;

    public Handler handler;

    /**
     * Command and flash requests waiting to be sent or resent. It is guarded by lock, and both
     * timeouts and NAKs put requests back here.
     */
    public final ArrayList<Request2> pendingWrites = new ArrayList<>();
    /**
     * Notify and read requests. processRequestQueue serves this list before pendingWrites.
     */
    public final ArrayList<Request2> pendingRequests = new ArrayList<>();
    /**
     * Sent requests awaiting the device's response, keyed by the header sequence number.
     * processRequestQueue adds a request only when this map is empty.
     */
    public final Map<Integer, Request2> pendingResponses = new HashMap<>();
    /**
     * Complete frames from handleIncomingBytes, consumed oldest first by processReceived.
     */
    public final ArrayList<Buffers> receivedPackets = new ArrayList<>();
    /**
     * ACK and NAK headers built by queueCommand. The worker sends these before any request on each
     * pass.
     */
    public final ArrayList<Packet> outgoingPackets = new ArrayList<>();
    /**
     * Scan results, guarded by their own monitor instead of lock.
     */
    public final ArrayList<ScanResult> devices = new ArrayList<>();

    /**
     * lock guards the queues and wakes the worker on notifyAll. waitLock pairs each GATT operation
     * with the onStatus that reports its result.
     */
    public final Object lock = new Object(), waitLock = new Object();

    /**
     * Next request sequence. sendCommand masks it to 16 bits, so 65535 is followed by 0 in the
     * header.
     */
    public int sequence;

    /**
     * Reassembly state for handleIncomingBytes. A null headerBuffer means it is hunting for the
     * 0xAB start byte; a non-null bodyBuffer means the header is complete and the body is being
     * filled.
     */
    public byte[] headerBuffer, bodyBuffer;
    public int headerOffset, bodyOffset;

    public boolean isScanning = false;
    /**
     * Only stored here and passed to bleCallback.startScan. startScan() always asks for 30000 ms.
     */
    public long scanTimeout = 30 * 1000;

    /**
     * Looked up in canRetry after service discovery. These stay null if a service lacks the
     * characteristic.
     */
    public BluetoothGattCharacteristic notifyCharacteristic, writeCharacteristic;
    public BluetoothGattCharacteristic secondNotifyCharacteristic, secondWriteCharacteristic;
    public BluetoothGattService primaryService, secondaryService;

    /**
     * Last status delivered by onStatus. writeBytes returns it, and processRequestQueue treats 0
     * as success.
     */
    public int writeResult;
    /**
     * Set in canRetry after both services are found and cleared in onInit. The worker thread sends
     * nothing while it is false.
     */
    public boolean isConnected;
    public boolean loggedIn;

    /**
     * Set before connecting in connectToDevice, so other services' connectBondedDevices can skip
     * this device through getCurrentDevice.
     */
    public ScanResult currentDevice = null;

    public Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 2000 ms this drops devices not seen for 20000 ms, relists bonded devices that
            // are connected, and schedules itself again.
            synchronized (devices) {
                for (int i = devices.size() - 1; i >= 0; i--) {
                    ScanResult scanDevice = devices.get(i);
                    long timeDifference = System.currentTimeMillis() - scanDevice.timestamp;
                    // Example: a device last seen 20000 ms ago is removed on this pass. One seen
                    // 19999 ms ago survives until the next run, 2000 ms later.
                    if (timeDifference >= 20 * 1000) {
                        devices.remove(i);
                    }
                }
            }

            connectBondedDevices();

            // The chain continues until resetScanState, onClose or an adapter switch-off removes
            // it from the handler.
            handler.postDelayed(this, 2000);
        }
    };

    public final void connectBondedDevices() {
        // Any exception, such as a failed reflective lookup, ends the whole loop in the catch, so
        // later bonded devices are not checked on that pass.
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice bondedDevice : bondedDevices) {
                // Calls BluetoothDevice's non-public isConnected method through reflection. Only
                // bonded devices with a live link are considered.
                Method method = BluetoothDevice.class.getDeclaredMethod("isConnected");
                method.setAccessible(true);
                boolean isConnected = (boolean) method.invoke(bondedDevice);
                if (!isConnected) continue;
                String mac = bondedDevice.getAddress();

                // Skips devices that JumpRopeService, RunSpriteService or HandRingService
                // currently hold, so a device already in use there is not offered here.
                ScanResult adapterDevice = JumpRopeService.getInstance().getCurrentDevice();
                if (adapterDevice != null && adapterDevice.device != null && adapterDevice.device.getAddress().endsWith(mac))
                    continue;
                ScanResult spriteDevice = RunSpriteService.getInstance().getCurrentDevice();
                if (spriteDevice != null && spriteDevice.device != null && spriteDevice.device.getAddress().endsWith(mac))
                    continue;
                ScanResult handDevice = HandRingService.getInstance().getCurrentDevice();
                if (handDevice != null && handDevice.device != null && handDevice.device.getAddress().endsWith(mac))
                    continue;

                addDevice(bondedDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addDevice(final BluetoothDevice device) {
        // A device already listed only gets its timestamp refreshed, which keeps cleanupRunnable
        // from dropping it.
        synchronized (devices) {
            for (ScanResult scanDevice : devices) {
                if (!scanDevice.device.getAddress().equals(device.getAddress()))
                    continue;
                scanDevice.timestamp = System.currentTimeMillis();
                return;
            }
        }

        // The new ScanResult is not added to devices here. It appears only once the read below
        // delivers data and onScanResult adds it.
        ScanResult scanDevice = new ScanResult();
        scanDevice.device = device;
        BluetoothConnectDevice deviceConnect = new BluetoothConnectDevice(new BluetoothConnectDevice.OnReadValueListener() {
            @Override
            public void onRead(byte[] data) {
                if (data == null) return;

                // Wraps the read bytes as one advertising-data structure so ScanRecord.parse can
                // treat them like a scan record. The first byte counts the 0xFF type byte plus the
                // data: six read bytes give an 8-byte record starting 07 FF.
                byte[] scanRecord = new byte[data.length + 2];
                scanRecord[0] = (byte) (data.length + 1);
                scanRecord[1] = (byte) 0xFF;
                System.arraycopy(data, 0, scanRecord, 2, data.length);

                // Passes rssi 0, which onScanResult stores as this device's rssi.
                onScanResult(device, 0, scanRecord);
            }
        });
        deviceConnect.connectDevice(scanDevice);
    }

    // ─── Cleanup ──────────────────────────────────────────────────────────────

    public final void clearPendingQueues() {
        // Fails every sent and waiting command with callback 2, and drops queued ACKs and notify
        // or read requests without any callback. It then wakes the worker and any thread blocked
        // on waitLock in writeBytes or processRequestQueue.
        synchronized (lock) {
            Iterator<Map.Entry<Integer, Request2>> responseIterator = pendingResponses.entrySet().iterator();
            while (responseIterator.hasNext()) {
                final Map.Entry<Integer, Request2> entry = responseIterator.next();
                // Callbacks are posted to the main handler, so they run after this method releases
                // lock.
                if (entry.getValue().callback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getValue().callback.onValue(2);
                        }
                    });
                responseIterator.remove();
            }
            Iterator<Request2> writeIterator = pendingWrites.iterator();
            while (writeIterator.hasNext()) {
                final Request2 item = writeIterator.next();
                if (item.callback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            item.callback.onValue(2);
                        }
                    });
                writeIterator.remove();
            }
            pendingResponses.clear();
            outgoingPackets.clear();
            pendingRequests.clear();
            lock.notifyAll();
        }
        // Without this notify, a thread stuck in waitLock.wait for a status that will never come
        // would stay blocked after the link is lost.
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    // ─── Write ────────────────────────────────────────────────────────────────

    public final int writeBytes(byte[] data) {
        // Holds waitLock from the write call until the wait. onStatus needs the same monitor to
        // notify, so a fast status cannot slip in before the wait and be missed. The result is -1
        // if the write call is refused, otherwise the status stored by onStatus.
        synchronized (waitLock) {
            boolean success = bleCallback.writeCharacteristic(writeCharacteristic, data);
            Logger.debug(tag, "Write: " + success);
            if (!success) {
                return -1;
            }
            // This is a watchdog: if no status arrives within 10000 ms, disconnectRunnable drops
            // the link. The wait then ends with the next notifyAll on waitLock, such as the one in
            // clearPendingQueues.
            handler.postDelayed(disconnectRunnable, 10 * 1000);
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Removed after waking, so a status that arrives in time cancels the pending disconnect.
        handler.removeCallbacks(disconnectRunnable);
        return writeResult;
    }

    public final int writeBytesNoResponse(byte[] data) {
        // Uses the secondary service's write characteristic and does not wait for onStatus. A
        // return of 0 only means the call was accepted.
        boolean success = bleCallback.writeCharacteristic(secondWriteCharacteristic, data);
        if (!success) {
            return -1;
        }
        return 0;
    }

    // ─── Incoming packet processing ───────────────────────────────────────────

    public final void processReceived() {
        Buffers buffers;
        // Takes the oldest frame. After a decoded data frame it calls itself for the next one. The
        // response, empty-body and checksum paths return instead and leave the rest to the
        // worker's next pass.
        synchronized (lock) {
            if (receivedPackets.isEmpty())
                return;
            buffers = receivedPackets.remove(0);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : buffers.header) {
            sb.append(String.format("%02X", b));
        }

        if (buffers.payload != null) {
            for (byte b : buffers.payload) {
                sb.append(String.format("%02X", b));
            }
        }
        Logger.debug(tag, "Receive: " + sb);

        // Header layout: bit 10 is the failure flag, bit 11 marks a response, a 16-bit body length
        // sits at bit 16 (unused here because reassembly already sized the body), the checksum is
        // at bit 32 and the sequence at bit 48.
        boolean isFailure = BitBuffer.readBit(buffers.header, 10);
        boolean isResponse = BitBuffer.readBit(buffers.header, 11);
        BitBuffer.readUint16(buffers.header, 16);
        int checksum = BitBuffer.readUint16(buffers.header, 32);
        int sequence = BitBuffer.readUint16(buffers.header, 48);
        if (isResponse) {
            Logger.debug(tag, "Receive: =========================");
            final Request2 request;
            synchronized (lock) {
                // Lookup by sequence. A late or duplicate response for a sequence that is no
                // longer pending finds null, and no callback runs.
                request = pendingResponses.remove(sequence);
            }
            if (isFailure && request != null) {
                // retries is shared with checkTimeouts. Example: a request at retries 3 that gets
                // a NAK reaches 4, which is over 3, so it fails with callback 2. Below that it
                // goes to the tail of pendingWrites with its built payload and the same sequence.
                if (++request.retries > 3) {
                    if (request.callback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onValue(2);
                        }
                    });
                } else {
                    synchronized (lock) {
                        // The timestamp is reset so checkTimeouts measures the 15000 ms window
                        // from the requeue, not from the first send.
                        request.timeout = System.currentTimeMillis();
                        pendingWrites.add(request);
                    }
                }
            } else {
                // A plain response counts as success and completes the request with 0.
                if (request != null && request.callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onValue(0);
                        }
                    });
                }
            }
            return;
        }

        if (buffers.payload == null)
            return;
        Logger.debug(tag, "Receive: ****************************");
        // The checksum covers the whole body. A mismatch answers with a NAK carrying the same
        // sequence and the failure bit set. Command -1 means processWriteQueue posts no onResult
        // for it.
        if (checksum != Checksum.compute(0, buffers.payload, buffers.payload.length)) {
            queueCommand(sequence, false, -1, -1, null);
            return;
        }

        int commandType = BitBuffer.readUint8(buffers.payload, 0);
        BitBuffer.readUint4(buffers.payload, 8);

        // Bodies of two bytes or less carry no sub-command, so they are neither decoded nor
        // acknowledged.
        if (16 < buffers.payload.length * 8) {
            int subCommand = BitBuffer.readUint8(buffers.payload, 16);
            BitBuffer.readUint9(buffers.payload, 31);

            Map<String, Object> params = new HashMap<>();
            Map<String, Object> result = new HashMap<>();
            result.put("isSuc", true);
            // Body layout: command byte at bit 0, sub-command byte at bit 16, a 9-bit byte length
            // at bit 31, and parameters from bit 40. This is the same layout that prepareRequest
            // and encodeField write.
            int offset = 40;
            decodeCommand(commandType, subCommand, buffers.payload, offset, params, result);

            Logger.debug(tag, "Receive: command:" + commandType + "  key:" + subCommand);
            Logger.debug(tag, "Receive: con:" + new JSONObject(params).toString());
            // loggedIn opens the gate in processRequestQueue. It is set only when command 3 with
            // sub-command 2 or 4 returns ret 0.
            if (commandType == 3 && (subCommand == 2 || subCommand == 4)) {
                if (params.containsKey("ret")) {
                    int ret = (int) params.get("ret");
                    if(ret==0){
                        loggedIn = true;
                    }
                }
            }
            // result starts with isSuc true and is read back after decodeCommand. That value
            // becomes the ACK's failure bit and, through packet.finished, decides whether onResult
            // is posted once the ACK is written.
            queueCommand(sequence, (boolean) result.get("isSuc"), commandType, subCommand, params);
        }
        processReceived();
    }

    // ─── Outgoing packet processing ───────────────────────────────────────────

    public final void processWriteQueue() {
        // Drains outgoingPackets one at a time. A failed fragment is retried after 10 ms up to
        // three times, so it gets four attempts at most. After the fourth failure the packet is
        // already off the queue and the method returns, leaving later packets for the next pass.
        while (true) {
            // Dequeue the next packet under the lock
            Packet packet;
            synchronized (lock) {
                if (outgoingPackets.isEmpty())
                    break;
                packet = outgoingPackets.remove(0);
            }
            if (packet == null)
                break;

            if (packet.data == null)
                continue;

            String res = "";
            for (byte b : packet.data) {
                res += String.format("%02X", b);
            }
            Logger.debug(tag, res);

            int retries = 0;
            int offset = 0;
            while (packet.data != null) {
                // Fragments are at most 20 bytes. queueCommand frames are always 8 bytes, so each
                // goes out as a single fragment.
                byte[] fragment = new byte[Math.min(packet.data.length - offset, 20)];
                System.arraycopy(packet.data, offset, fragment, 0, fragment.length);

                int result = writeBytes(fragment);
                if (result != 0) {
                    if (retries < 3) {
                        if (!isConnected) {
                            synchronized (lock) {
                                // If the link is down, the whole packet returns to the head and is
                                // resent from its first byte after reconnecting.
                                outgoingPackets.add(0, packet);
                            }
                            return;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        retries++;
                        continue;
                    }
                    return;
                }

                retries = 0;
                offset += fragment.length;
                if (offset == packet.data.length) {
                    // onResult is posted only after the ACK for a successfully decoded packet is
                    // fully written. NAKs, failed decodes and packets without params post nothing.
                    if (packet.finished && packet.command != -1 && packet.key != -1 && packet.params != null) {
                        handler.post(() -> onResult(packet.command, packet.key, packet.params));
                    }
                    break;
                }
            }
        }
    }

    public final void processRequestQueue() {
        Request2 request;
        // Sends at most one request per call, and only while no request awaits a response, so the
        // device handles one command at a time. Notify and read requests go before pendingWrites.
        synchronized (lock) {
            if (!pendingResponses.isEmpty())
                return;

            if (pendingWrites.isEmpty() && pendingRequests.isEmpty())
                return;

            if (!pendingRequests.isEmpty()) {
                request = pendingRequests.remove(0);
            } else {
                request = pendingWrites.remove(0);
            }
        }
        if (request == null)
            return;

        int retries = 0;
        BluetoothGattCharacteristic characteristic;
        while (true) {
            // Non-notify requests break straight out to the payload path. A notify request whose
            // characteristic is neither notify characteristic is read instead. Each attempt waits
            // on waitLock for onStatus while retryRunnable re-enables notification every second.
            if (!request.isNotify || request.characteristic == null) break;
            characteristic = request.characteristic;
            if (characteristic != secondNotifyCharacteristic && characteristic != notifyCharacteristic) {
                bleCallback.readCharacteristic(characteristic);
            } else {
                bleCallback.setNotification(characteristic, request.notifyEnabled);
            }
            synchronized (lock) {
                // Published under lock so retryRunnable, running on the main thread, sees which
                // request is waiting.
                currentRequest = request;
            }
            handler.postDelayed(retryRunnable, 1000);
            synchronized (waitLock) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.removeCallbacks(retryRunnable);
            synchronized (lock) {
                currentRequest = null;
            }
            // A status of 0 completes the notify request, and it is not tracked further.
            if (writeResult == 0) {
                return;
            }
            // retries is compared before it is incremented: failures at 0, 1 and 2 loop again, and
            // the fourth failure stops. A link that is still up is then disconnected.
            if (retries++ >= 3 || bleCallback.getConnectionState() != BluetoothGatt.STATE_CONNECTED) {
                if (bleCallback.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    disconnectGatt();
                }
                return;
            }
        }

        // Until loggedIn is set, only skipWait requests and command 3 with key 1, 3, 5, 8 or 10
        // may go out. Everything else, including flash data with no command, returns to the head
        // of pendingWrites for the next pass.
        if (!loggedIn && !request.skipWait) {
            if(request.command!=null && request.command.command==3 && (request.command.key==1 || request.command.key==3 || request.command.key==5 || request.command.key==8 || request.command.key==10)){

            }else{
                synchronized (lock) {
                    pendingWrites.add(0, request);
                }
                return;
            }
        }

        // The payload is built once. Resends after a NAK or timeout reuse it, so the sequence and
        // checksum stay unchanged.
        if (request.payload == null)
            prepareRequest(request);

        StringBuilder sb = new StringBuilder();
        for (byte b : request.payload) {
            sb.append(String.format("%02X", b));
        }
        if (request.command != null) {
            Logger.debug(tag, "StructToByte: " + request.command.command + " key: " + request.command.key + "\n" + sb);
        } else {
            Logger.debug(tag, sb.toString());
        }

        retries = 0;
        int offset = 0;
        // Example: a 30-byte payload goes out as fragments of 20 and 10 bytes. Requests marked
        // writeNoResponse use the secondary characteristic and skip the status wait.
        while (request.payload != null) {
            byte[] fragment = new byte[Math.min(request.payload.length - offset, 20)];
            System.arraycopy(request.payload, offset, fragment, 0, fragment.length);

            int result = request.writeNoResponse ? writeBytesNoResponse(fragment) : writeBytes(fragment);
            if (result != 0) {
                if (retries < 3) {
                    if (!isConnected) {
                        synchronized (lock) {
                            // On a lost link the request goes back to the head of pendingWrites
                            // and restarts from its first fragment after reconnecting.
                            pendingWrites.add(0, request);
                        }
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retries++;
                    continue;
                }
                // After the fourth failed attempt the request has already left every queue, so it
                // is not tried again.
                return;
            }

            retries = 0;
            offset += fragment.length;
            if (offset == request.payload.length) {
                // The 15000 ms response window in checkTimeouts starts when the last fragment is
                // confirmed.
                request.timeout = System.currentTimeMillis();

                if (request.writeNoResponse && request.callback != null) {
                    handler.post(() -> request.callback.onValue(0));
                }

                // Only acknowledged-mode requests are tracked. They are keyed by request.key, the
                // value prepareRequest wrote into the header's sequence field, which lets
                // processReceived match the reply.
                if (!request.skipWait && !request.writeNoResponse) {
                    synchronized (lock) {
                        pendingResponses.put(request.key, request);
                        lock.notifyAll();
                    }
                }
                return;
            }
        }
    }

    // ─── Packet construction ──────────────────────────────────────────────────

    public final void queueCommand(int seq, boolean success, int command, int key, Map<String, Object> params) {
        // Builds an 8-byte, header-only reply: bit 10 is set when success is false, bit 11 marks
        // it as a response, length and checksum stay 0, and seq echoes the received sequence.
        // command, key and params are carried along so processWriteQueue can post onResult once it
        // is sent.
        byte[] header = new byte[8];
        int offset = 0;
        offset = BitBuffer.writeUint8(header, offset, 0xAB);
        offset = BitBuffer.writeBit(header, offset + 2, !success);
        offset = BitBuffer.writeBit(header, offset, true);

        offset = BitBuffer.writeUint4(header, offset, 0);
        // Skips the 16-bit length field, which stays 0 from the new array.
        offset += 16;
        offset = BitBuffer.writeUint16(header, offset, 0);
        BitBuffer.writeUint16(header, offset, seq);

        final Packet packet = new Packet();
        packet.finished = success;
        packet.data = header;
        packet.complete = true;
        packet.time = System.currentTimeMillis();
        packet.length = 0;
        packet.command = command;
        packet.key = key;
        packet.params = params;
        synchronized (lock) {
            outgoingPackets.add(packet);
            lock.notifyAll();
        }
    }

    public final void prepareRequest(Request2 request) {
        // Returns early once a payload exists, so resends and raw flash data are never re-encoded.
        if (request.payload != null)
            return;

        byte[] header = new byte[8];
        {
            // Scratch space of 504 bytes, the same 63 * 8 limit that handleIncomingBytes applies
            // to incoming bodies.
            byte[] scratch = new byte[504];
            int offset = 0;

            offset = BitBuffer.writeUint8(header, offset, 0xAB);
            // Both flag bits are cleared, which marks this as a data frame rather than a response.
            offset = BitBuffer.writeBit(header, offset + 2, false);
            offset = BitBuffer.writeBit(header, offset, false);

            int bodyLengthOffset = BitBuffer.writeUint4(header, offset, 0);
            int checksumOffset = bodyLengthOffset + 16;
            int sequenceOffset = BitBuffer.writeUint16(header, checksumOffset, 0);
            BitBuffer.writeUint16(header, sequenceOffset, request.key);

            // Writes the command byte at bit 0 and four zero bits at bit 8, then skips four more
            // bits so encodeField starts the key at bit 16.
            int bodyOffset = BitBuffer.writeUint4(scratch, BitBuffer.writeUint8(scratch, 0, request.command.command), 0) + 4;
            int scratchUsed = encodeField(request.command, scratch, bodyOffset);

            // Rounds the bit count up to whole bytes. Example: if encodeField ends at bit 56 the
            // body is 7 bytes; at bit 57 it is 8. The payload is that plus the 8 header bytes.
            final int dataLength = (int) Math.ceil(scratchUsed / 8.0f);
            BitBuffer.writeUint16(header, bodyLengthOffset, dataLength);
            // The checksum covers only the body bytes, matching the check in processReceived.
            BitBuffer.writeUint16(header, checksumOffset, Checksum.compute(0, scratch, dataLength));

            request.payload = new byte[dataLength + 8];
            System.arraycopy(header, 0, request.payload, 0, header.length);
            System.arraycopy(scratch, 0, request.payload, header.length, dataLength);
        }
    }

    public final int encodeField(Command command, byte[] buffer, int offset) {
        // Writes the key byte, skips 7 bits to a 9-bit length field, and starts parameters 9 bits
        // later. With offset 16 that puts the length at bit 31 and parameters at bit 40.
        int lengthOffset = BitBuffer.writeUint8(buffer, offset, command.key) + 7;
        int paramsOffset = lengthOffset + 9;

        ArrayList descriptors = ProtocolSpec.commandTable.get(command.command).get(command.key);
        int end = encodeParams(command.params, descriptors, buffer, paramsOffset);
        // The length counts parameter bytes, rounded up. Example: parameters that end 20 bits
        // after bit 40 give 3. The return value is the end bit, which prepareRequest converts to
        // bytes.
        BitBuffer.writeUint9(buffer, lengthOffset, (int) Math.ceil((end - paramsOffset) / 8.0));
        return end;
    }

    // ─── Timeout checking ─────────────────────────────────────────────────────

    public final void checkTimeouts() {
        synchronized (lock) {
            // Runs on every worker pass and returns at once when nothing is tracked.
            // pendingRequests has no timeout here.
            if (pendingResponses.isEmpty() && pendingWrites.isEmpty() && outgoingPackets.isEmpty())
                return;

            Iterator<Map.Entry<Integer, Request2>> it = pendingResponses.entrySet().iterator();
            long now = System.currentTimeMillis();
            while (it.hasNext()) {
                Map.Entry<Integer, Request2> request = it.next();
                // Example: a request sent at 0 ms with no response after 15000 ms goes from
                // retries 0 to 1 and is resent. The fourth expiry brings it to 4 and fails it with
                // callback 1.
                if (now - request.getValue().timeout > 5 * 3 * 1000) {
                    request.getValue().retries++;
                    if (request.getValue().retries > 3) {
                        if (request.getValue().callback != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.getValue().callback.onValue(1);
                                }
                            });
                    } else {
                        request.getValue().timeout = System.currentTimeMillis();
                        // Placed at the head, so it is the next request sent once pendingResponses
                        // is empty, which the removal below ensures.
                        pendingWrites.add(0, request.getValue());
                    }
                    it.remove();
                }
            }

            Iterator<Request2> itWrites = pendingWrites.iterator();
            while (itWrites.hasNext()) {
                Request2 request = itWrites.next();
                // Requests that wait unsent, for example behind the login gate, refresh their
                // timestamp on each 15000 ms expiry and fail with callback 1 on the fourth, about
                // 60000 ms after queuing.
                if (now - request.timeout > 5 * 3 * 1000) {
                    if (++request.retries > 3) {
                        if (request.callback != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.callback.onValue(1);
                                }
                            });
                        itWrites.remove();
                    } else {
                        request.timeout = System.currentTimeMillis();
                    }
                }
            }

            Iterator<Packet> itPackets = outgoingPackets.iterator();
            while (itPackets.hasNext()) {
                // ACK and NAK packets still unsent after 8000 ms are dropped.
                if (now - itPackets.next().time >= 4 * 2 * 1000)
                    itPackets.remove();
            }
        }
    }

    // ─── Public API ───────────────────────────────────────────────────────────

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
        // When config.mode is 0, moving to the background stops scanning, forgets listed devices
        // and drops the link.
        if (isBackground && config != null && config.mode == 0) {
            Logger.debug(tag, "Background Disconnect");
            resetScanState();
            disconnectGatt();
        }
    }

    public boolean isReadyForCommand() {
        throw null;
    }

    public void onServicesDiscovered() {
        throw null;
    }

    public void onDeviceFound(ScanResult deviceResult) {
        throw null;
    }

    public void onResult(int command, int key, Map<String, Object> result) {
        throw null;
    }

    public void setConfig(final BluetoothAdapterParams value) {
        // config.mode, server, description and handler are read by the background gate, the scan
        // filter and onScanResult.
        this.config = value;
    }

    @Override
    @CallSuper
    public boolean canRetry(boolean isSuccess) {
        // The connection attempt failed: listeners get onError(2), the chosen device is forgotten
        // and scanning state is reset. The method returns true in this case.
        if (!isSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                    Iterator<LoginListener> iterator = sets.values().iterator();
                    while (iterator.hasNext()) {
                        final LoginListener listener = iterator.next();
                        listener.onError(2);
                    }
                }
            });
            currentDevice = null;
            resetScanState();
            return true;
        }

        primaryService = bleCallback.getService(UUID.fromString(serviceUuid));
        // A device without the primary service is disconnected, and the method returns false.
        if (primaryService == null) {
            bleCallback.disconnect();
            currentDevice = null;
            resetScanState();
            return false;
        }

        notifyCharacteristic = primaryService.getCharacteristic(UUID.fromString(notifyCharUuid));
        writeCharacteristic = primaryService.getCharacteristic(UUID.fromString(writeCharUuid));

        // Queues notification enabling before isConnected is set. The worker only sends once
        // isConnected becomes true below, so this request goes out first.
        enqueueNotify(true);

        secondaryService = bleCallback.getService(UUID.fromString(secondServiceUuid));
        // The notify request queued above stays in pendingRequests if this check fails.
        if (secondaryService == null) {
            bleCallback.disconnect();
            currentDevice = null;
            resetScanState();
            return false;
        }
        secondNotifyCharacteristic = secondaryService.getCharacteristic(UUID.fromString(secondNotifyCharUuid));
        secondWriteCharacteristic = secondaryService.getCharacteristic(UUID.fromString(secondWriteCharUuid));

        onServicesDiscovered();

        isConnected = true;
        // Resets reassembly so partial bytes from an earlier link cannot join the new stream.
        bodyBuffer = null;
        headerBuffer = null;
        bodyOffset = 0;
        headerOffset = 0;
        // Wakes the worker, which may be waiting for the connection.
        synchronized (lock) {
            lock.notifyAll();
        }
        return true;
    }

    public ScanResult getCurrentDevice() {
        return currentDevice;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public boolean isGattReady() {
        return isConnected;
    }

    public void startScan() {
        startScanWithTimeout(30 * 1000);
    }

    @CallSuper
    public void startScanWithTimeout(long timeout) {
        // Scanning is refused silently in mode 0 while in the background, while BluetoothUpdater
        // is busy, or when the callback is closed.
        if (isBackground && config != null && config.mode == 0)
            return;

        if (BluetoothUpdater.getInstance().isBusy())
            return;

        if (bleCallback.isClosed())
            return;

        isScanning = true;
        scanTimeout = timeout;

        if (config != null && config.server != null && !config.server.equals("")) {
            // config.server is placed into the Bluetooth base UUID as a 16-bit service id.
            // Example: "ABCD" becomes 0000ABCD-0000-1000-8000-00805F9B34FB. An empty or null
            // server scans without a filter.
            UUID[] uuids = {UUID.fromString(String.format("0000%s-0000-1000-8000-00805F9B34FB", config.server))};
            bleCallback.startScan(uuids, scanTimeout);
        } else {
            bleCallback.startScan(null, scanTimeout);
        }

        // Removes any pending run first, so restarting a scan does not stack two cleanup chains.
        handler.removeCallbacks(cleanupRunnable);
        handler.post(cleanupRunnable);
    }

    @CallSuper
    public void removeBond(BluetoothDevice device) {
        if (device == null)
            return;
        try {
            // Calls BluetoothDevice's non-public removeBond through reflection on the bonded entry
            // with the same address. Failures are only printed.
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice bondedDevice : bondedDevices) {
                if (!bondedDevice.getAddress().equals(device.getAddress()))
                    continue;
                Method removeBondMethod = bondedDevice.getClass().getMethod("removeBond");
                removeBondMethod.invoke(bondedDevice);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ScanResult> copyDevices() {
        synchronized (devices) {
            // Copied while holding the devices monitor, so callers can iterate without racing the
            // scan and cleanup threads.
            return new ArrayList<>(devices);
        }
    }

    @CallSuper
    public void resetScanState() {
        // Also empties the device list and stops cleanupRunnable, so the next scan starts from
        // nothing.
        isScanning = false;
        synchronized (devices) {
            devices.clear();
        }
        bleCallback.stopScan2();
        handler.removeCallbacks(cleanupRunnable);
    }

    @CallSuper
    public void connectToDevice(ScanResult device) {
        // Uses the same three refusals as scanning, but without any listener call.
        if (isBackground && config != null && config.mode == 0)
            return;

        if (BluetoothUpdater.getInstance().isBusy())
            return;

        if (bleCallback.isClosed())
            return;

        if (device == null || device.device == null) {
            // A missing device is reported to listeners as onError(2) instead of attempting a
            // connection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                    Iterator<LoginListener> iterator = sets.values().iterator();
                    while (iterator.hasNext()) {
                        final LoginListener listener = iterator.next();
                        listener.onError(2);
                    }
                }
            });
        } else {
            // Stored before connecting, so canRetry and getCurrentDevice refer to this device
            // while the connection is pending.
            currentDevice = device;
            BluetoothDevice bleDevice = device.device;
            bleCallback.connect(bleDevice);
        }
    }

    @CallSuper
    public void disconnectGatt() {
        bleCallback.disconnect();
    }

    @Override
    @CallSuper
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecord scan = ScanRecord.parse(scanRecord);
        // When config.description is set, only devices whose service data, read by getHexByType
        // with config.handler, equals it are accepted.
        if (config != null && config.description != null && !config.description.equals("")) {
            String id = getHexByType(scan.getServiceData(), config.handler);
            if (!config.description.equals(id)) {
                return;
            }
        }

        ScanResult deviceResult = null;
        boolean isUpdate = false;
        synchronized (devices) {
            // A known address only refreshes rssi and timestamp. Its stored scanRecord is kept.
            for (ScanResult scanDevice : devices) {
                if (!scanDevice.device.getAddress().equals(device.getAddress()))
                    continue;
                scanDevice.rssi = rssi;
                scanDevice.timestamp = System.currentTimeMillis();
                deviceResult = scanDevice;
                isUpdate = true;
                break;
            }
            // Only new devices are announced to listeners through onDevice.
            if (!isUpdate) {
                deviceResult = new ScanResult();
                deviceResult.device = device;
                deviceResult.rssi = rssi;
                deviceResult.scanRecord = scan;
                deviceResult.timestamp = System.currentTimeMillis();
                devices.add(deviceResult);

                final ScanResult finalDevice = deviceResult;
                handler.post(() -> {
                    HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                    Iterator<LoginListener> iterator = sets.values().iterator();
                    while (iterator.hasNext()) {
                        final LoginListener listener = iterator.next();
                        listener.onDevice(finalDevice);
                    }
                });
            }
        }
        // Called for both new and updated devices, outside the devices monitor.
        onDeviceFound(deviceResult);
    }

    @Override
    @CallSuper
    public void onConnect() {
        // Only announces that connecting started. Services and isConnected follow later in
        // canRetry.
        handler.post(() -> {
            HashMap<String, LoginListener> sets = new HashMap<>(listeners);
            Iterator<LoginListener> iterator = sets.values().iterator();
            while (iterator.hasNext()) {
                final LoginListener listener = iterator.next();
                listener.onStarted();
            }
        });
    }

    @Override
    @CallSuper
    public void onClose() {
        // Pending requests are failed only if a scan was running when the callback closed.
        if (isScanning) {
            clearPendingQueues();
        }
        isScanning = false;
        synchronized (devices) {
            devices.clear();
        }
        handler.removeCallbacks(cleanupRunnable);
        // Both posts use the same handler, so listeners always see onDevice(null) before
        // onStopped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                Iterator<LoginListener> iterator = sets.values().iterator();
                while (iterator.hasNext()) {
                    final LoginListener listener = iterator.next();
                    listener.onDevice(null);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                Iterator<LoginListener> iterator = sets.values().iterator();
                while (iterator.hasNext()) {
                    final LoginListener listener = iterator.next();
                    listener.onStopped();
                }
            }
        });
    }

    @Override
    @CallSuper
    public void onInit() {
        // A lost link resets readiness, so gated requests wait for loggedIn again after
        // reconnecting. All pending callbacks get 2.
        loggedIn = false;
        isConnected = false;
        currentDevice = null;
        clearPendingQueues();
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                Iterator<LoginListener> iterator = sets.values().iterator();
                while (iterator.hasNext()) {
                    final LoginListener listener = iterator.next();
                    listener.onDisconnected();
                }
            }
        });
    }

    @Override
    @CallSuper
    public void onAdapterChanged(boolean isOpen) {
        // Re-initialises the callback, restarts an active scan, and wakes any thread blocked on
        // waitLock from before the switch.
        if (isOpen) {
            bleCallback.init();
            if (isScanning) {
                resetScanState();
                startScan();
            }
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        } else {
            // Switching off runs the full disconnect reset, which fails pending requests with 2,
            // then closes the callback.
            onInit();
            bleCallback.close();
            handler.removeCallbacks(cleanupRunnable);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, LoginListener> sets = new HashMap<>(listeners);
                Iterator<LoginListener> iterator = sets.values().iterator();
                while (iterator.hasNext()) {
                    final LoginListener listener = iterator.next();
                    listener.onResult(isOpen);
                }
            }
        });
    }

    @CallSuper
    public void enqueueNotify(boolean isOpen) {
        // Inserted at the head, so notification setup goes before any other queued read or notify
        // request.
        synchronized (lock) {
            Request2 notifyRequest = new Request2();
            notifyRequest.isNotify = true;
            notifyRequest.notifyEnabled = isOpen;
            notifyRequest.characteristic = notifyCharacteristic;
            pendingRequests.add(0, notifyRequest);
            lock.notifyAll();
        }
    }

    @Override
    @CallSuper
    public void onStatus(int status) {
        Logger.debug(tag, "OnWrite: " + status);
        // The status is stored before the notify, so the thread woken in writeBytes or
        // processRequestQueue reads this value.
        writeResult = status;
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    @Override
    @CallSuper
    public void initGatt() {
        super.initGatt();
        // Restarts the sequence at 0 and clears reassembly, login and connection state before the
        // worker starts.
        sequence = 0;
        headerBuffer = null;
        bodyBuffer = null;
        loggedIn = false;
        currentDevice = null;
        isConnected = false;
        // All callbacks, listener calls and the retry and disconnect runnables run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());

        // Starts the worker thread: each pass handles received frames and timeouts, then sends
        // ACKs and one request, and it sleeps on lock when there is nothing to do.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    processReceived();
                    checkTimeouts();
                    synchronized (lock) {
                        // Sleeps without a timeout only when all five queues are empty. Every
                        // enqueue calls notifyAll on lock. While a response is pending the loop
                        // keeps cycling every 10 ms, so checkTimeouts keeps running.
                        if (receivedPackets.isEmpty() && pendingWrites.isEmpty() && pendingResponses.isEmpty() && outgoingPackets.isEmpty() && pendingRequests.isEmpty()) {
                            Logger.debug(tag, "run: wait");
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Logger.debug(tag, "run: wait out");
                            continue;
                        }
                    }

                    // While disconnected, received frames and timeouts are still processed. A new
                    // scan starts if none is running and the GATT state is disconnected, and the
                    // loop then waits up to 1000 ms.
                    if (!isConnected) {
                        if (!isScanning && config != null && bleCallback.getConnectionState() == BluetoothGatt.STATE_DISCONNECTED) {
                            startScan();
                        }
                        synchronized (lock) {
                            try {
                                lock.wait(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }

                    Logger.debug(tag, "run: write mReceiveDatas:" + receivedPackets.size() + "\tmWriteDatas:" + pendingWrites.size() + "\tmRequestDatas:" + pendingResponses.size() + "\tmWriteBackDatas:" + outgoingPackets.size() + "\tmWriteReadDatas:" + pendingRequests.size());

                    // ACKs go out before the next request, so the device gets its reply before
                    // more commands.
                    processWriteQueue();
                    processRequestQueue();

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @CallSuper
    public boolean sendCommand(Command command, OnValueListener callback) {
        // Each refusal calls the callback with 2 on the caller's thread and returns false, without
        // queuing anything.
        if (isBackground && config != null && config.mode == 0) {
            disconnectGatt();
            if (callback != null)
                callback.onValue(2);
            return false;
        }

        if (BluetoothUpdater.getInstance().isBusy()) {
            if (callback != null)
                callback.onValue(2);
            return false;
        }

        if (bleCallback.isClosed()) {
            if (callback != null)
                callback.onValue(2);
            return false;
        }

        // Until isReadyForCommand is true, only command 3 with key 1, 5, 8 or 10 is accepted.
        if (!isReadyForCommand() && (command.command != 3 || command.key != 1 && command.key != 5 && command.key != 8 && command.key != 10)) {
            if (callback != null)
                callback.onValue(2);
            return false;
        }
        Logger.debug(tag, "Request: =======================command:" + command.command + "\tkey:" + command.key);
        synchronized (lock) {
            // The masked sequence is stored as request.key and is written into the header's
            // sequence field.
            Request2 request = new Request2(command, sequence++ & 0xFFFF, callback);
            request.timeout = System.currentTimeMillis();
            request.retries = 0;
            // Command 3 with key 1 or 3 jumps to the head of pendingWrites and is sent before
            // requests already waiting.
            if (command.command == 3 && (command.key == 1 || command.key == 3)) {
                pendingWrites.add(0, request);
            } else {
                pendingWrites.add(request);
            }
            lock.notifyAll();
        }
        return true;
    }

    @CallSuper
    public boolean sendFlashData(byte[] data, OnValueListener onValueListener) {
        if (isBackground && config != null && config.mode == 0) {
            disconnectGatt();
            if (onValueListener != null)
                onValueListener.onValue(2);
            return false;
        }

        if (BluetoothUpdater.getInstance().isBusy()) {
            if (onValueListener != null)
                onValueListener.onValue(2);
            return false;
        }

        if (bleCallback.isClosed()) {
            if (onValueListener != null)
                onValueListener.onValue(2);
            return false;
        }

        // No command exception applies here: flash data needs isReadyForCommand.
        if (!isReadyForCommand()) {
            if (onValueListener != null)
                onValueListener.onValue(2);
            return false;
        }
        Logger.debug(tag, "Request: =======================RequestWriteFlash");
        synchronized (lock) {
            Request2 request = new Request2();
            // The payload is sent raw, without the 8-byte header or checksum, through
            // writeBytesNoResponse. It still waits behind loggedIn in processRequestQueue.
            request.payload = data;
            request.writeNoResponse = true;
            request.timeout = System.currentTimeMillis();
            request.retries = 0;
            request.callback = onValueListener;
            pendingWrites.add(request);
            lock.notifyAll();
        }
        return true;
    }

    @Override
    @CallSuper
    public void onCharacteristic(BluetoothGattCharacteristic ch) {
        // The service is matched by object identity with the services stored in canRetry. Values
        // from any other service are ignored.
        if (ch.getService() == primaryService) {
            handleIncomingBytes(ch.getValue());
        } else if (ch.getService() == secondaryService) {
            handleShortPacket(ch.getValue());
        }
    }

    @CallSuper
    public void handleIncomingBytes(byte[] data2) {
        // A state machine over notification chunks: it fills a pending body, then a pending
        // header, or otherwise hunts for 0xAB. Leftover bytes are passed recursively into the next
        // state.
        int offset = 0;
        byte[] data = data2;

        // Example: after a 12-byte body is allocated, a 20-byte chunk fills it with 12 bytes,
        // queues the frame, and passes the other 8 on, where the null header makes them hunt for
        // 0xAB.
        if (bodyBuffer != null) {
            int copyLen = Math.min(bodyBuffer.length - bodyOffset, data.length);
            System.arraycopy(data, offset, bodyBuffer, bodyOffset, copyLen);
            bodyOffset += copyLen;
            if (bodyOffset == bodyBuffer.length) {
                synchronized (lock) {
                    Buffers packet = new Buffers();
                    packet.header = headerBuffer;
                    packet.payload = bodyBuffer;
                    receivedPackets.add(packet);
                    bodyBuffer = null;
                    bodyOffset = 0;
                    headerBuffer = null;
                    headerOffset = 0;
                    lock.notifyAll();
                }
            }
            offset += copyLen;
            // If the chunk ended inside the body, the next notification continues filling it.
            if (offset >= data.length)
                return;
            byte[] newData = new byte[data.length - offset];
            System.arraycopy(data, offset, newData, 0, newData.length);
            data = newData;
            offset = 0;
        }

        // Completes a header started in an earlier chunk.
        if (headerBuffer != null) {
            int copyLen = Math.min(headerBuffer.length - headerOffset, data.length - offset);
            System.arraycopy(data, offset, headerBuffer, headerOffset, copyLen);

            headerOffset += copyLen;
            if (headerOffset == headerBuffer.length) {
                // Response frames are header-only and are queued at once with a null payload.
                if (BitBuffer.readBit(headerBuffer, 11)) {
                    synchronized (lock) {
                        Buffers packet = new Buffers();
                        packet.header = headerBuffer;
                        packet.payload = bodyBuffer;
                        receivedPackets.add(packet);
                        bodyBuffer = null;
                        bodyOffset = 0;
                        headerBuffer = null;
                        headerOffset = 0;
                        lock.notifyAll();
                    }
                } else {
                    int justPackLength = BitBuffer.readUint16(headerBuffer, 16);
                    // Declared bodies over 504 bytes, the size prepareRequest's scratch buffer
                    // allows, drop the frame, and its header bytes are discarded.
                    if (justPackLength > 63 * 8) {
                        bodyBuffer = null;
                        bodyOffset = 0;
                        headerBuffer = null;
                        headerOffset = 0;
                        return;
                    }
                    bodyBuffer = new byte[justPackLength];
                    bodyOffset = 0;
                }
            }
            offset += copyLen;
            if (offset >= data.length)
                return;
            byte[] newData = new byte[data.length - offset];
            System.arraycopy(data, offset, newData, 0, newData.length);
            handleIncomingBytes(newData);
        } else {
            // Skip bytes until the 0xAB start marker of a header
            for (int j = 0; j < data.length - offset; j++) {
                // Bytes before 0xAB are skipped. A chunk with no 0xAB is dropped entirely.
                if (data[offset + j] != BitBuffer.toByte(0xAB))
                    continue;
                headerBuffer = new byte[8];

                int copyLen = Math.min(data.length - offset - j, headerBuffer.length);
                System.arraycopy(data, j + offset, headerBuffer, 0, copyLen);

                // headerOffset is 0 in this state. Example: 0xAB found at position 15 of a 20-byte
                // chunk copies 5 bytes, and the next chunk supplies the remaining 3.
                headerOffset += copyLen;
                if (headerOffset == headerBuffer.length) {
                    if (BitBuffer.readBit(headerBuffer, 11)) {
                        synchronized (lock) {
                            Buffers packet = new Buffers();
                            packet.header = headerBuffer;
                            packet.payload = bodyBuffer;
                            receivedPackets.add(packet);
                            bodyBuffer = null;
                            bodyOffset = 0;
                            headerBuffer = null;
                            headerOffset = 0;
                            lock.notifyAll();
                        }
                    } else {
                        int justPackLength = BitBuffer.readUint16(headerBuffer, 16);
                        if (justPackLength > 63 * 8) {
                            bodyBuffer = null;
                            bodyOffset = 0;
                            headerBuffer = null;
                            headerOffset = 0;
                            return;
                        }
                        bodyBuffer = new byte[justPackLength];
                        bodyOffset = 0;
                    }
                }

                // Moves past the skipped bytes and the copied header part before recursing on what
                // remains.
                offset += copyLen + j;
                if (offset < data.length) {
                    byte[] newData = new byte[data.length - offset];
                    System.arraycopy(data, offset, newData, 0, newData.length);
                    handleIncomingBytes(newData);
                }
                return;
            }
        }
    }

    // Decodes an 18-byte packet from the secondary service as command 0x05, key 0xFF.
    public void handleShortPacket(byte[] data) {
        // Any other length is ignored.
        if (data.length != 18)
            return;

        final Map<String, Object> sets = new HashMap<>();
        Map<String, Object> result = new HashMap<>();
        result.put("isSuc", true);

        // There is no header or checksum: decoding starts at bit 0, and the result goes to
        // onResult on the main thread without any acknowledgment.
        decodeCommand(0x05, 0xFF, data, 0, sets, result);

        handler.post(new Runnable() {
            @Override
            public void run() {
                onResult(0x05, 0xFF, sets);
            }
        });
    }

    /**
     * The watchdog posted by writeBytes. It runs on the main thread and takes lock before dropping
     * the link.
     */
    public final Runnable disconnectRunnable = () -> {
        synchronized (lock) {
            disconnectGatt();
        }
    };

    /**
     * Set by processRequestQueue while it waits on a notify or read request, and cleared
     * afterwards. Guarded by lock.
     */
    public Request2 currentRequest = null;
    /**
     * While a notify request waits, re-enables notification every second. After the count passes
     * 10 it disconnects instead. The count starts again for each new request.
     */
    public final Runnable retryRunnable = new Runnable() {
        // count is kept across runs and reset only when a different request is seen, so repeated
        // attempts for the same request share one budget.
        public int count = 0;
        public Request2 lastRequest = null;

        @Override
        public void run() {
            synchronized (lock) {
                if (currentRequest == null) {
                    // With no request waiting, the run ends without rescheduling, which stops the
                    // chain.
                    return;
                }
                if (currentRequest != lastRequest) {
                    lastRequest = currentRequest;
                    count = 0;
                }
                if (!currentRequest.isNotify || currentRequest.characteristic == null) {

                } else {
                    bleCallback.setNotification(currentRequest.characteristic, currentRequest.notifyEnabled);
                }
            }
            // Example: posted once a second after the first 1000 ms, runs 1 to 10 reschedule and
            // run 11 disconnects, about 11000 ms after the wait began.
            if (++count <= 10) {
                handler.postDelayed(retryRunnable, 1000);
            } else {
                disconnectGatt();
            }
        }
    };
}
