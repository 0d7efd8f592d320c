/*
 * Drives one BLE link: once connected, it finds the services, starts a worker thread and sends a
 * first request, then trades framed, checksummed packets with the device over GATT writes and
 * notifications. Callers queue requests with sendRequest. The worker encodes each request into an
 * 8-byte header plus a bit-packed payload, writes it in chunks that each wait on ackLock for the
 * status from onStatus, and keeps it in sentPackets until a reply or a timeout. onDataReceived
 * rebuilds incoming notifications into receivedFrames; the worker decodes these and answers each
 * data frame with a header-only ack queued in commands. queueLock guards the queues and
 * currentPacket, and its notifyAll wakes the worker; callbacks get 0, 1 or 2 on the main-looper
 * handler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.bluetooth2.Checksum;
import app.params.ProtocolSpec;
import app.util.BitBuffer;
import app.util.Logger;

/**
 * BLE 连接设备类，负责 GATT 通信、协议编解码与请求调度。
 * @see BluetoothBase BLE 基类
 */
public class BluetoothConnectDevice extends BluetoothBase {

    /**
     * Scan result of the connection in progress; connectDevice sets it, and it is cleared when the
     * link drops, service discovery fails or the device is torn down.
     */
    public ScanResult connectCallback = null;

    /**
     * Both come from primaryService in canRetry: commandCharacteristic carries every outgoing
     * chunk, and configCharacteristic is the one whose notifications enqueueConfigPacket switches.
     */
    public BluetoothGattCharacteristic configCharacteristic, commandCharacteristic;
    public BluetoothGattService primaryService, secondaryService;
    /**
     * Comes from secondaryService; like configCharacteristic, a config request on it switches
     * notifications instead of reading.
     */
    public BluetoothGattCharacteristic statusCharacteristic;

    /**
     * Receives the content of a command 11, key 4 frame whose id is 8, or null when the first
     * request fails; it is cleared once the content is delivered.
     */
    public interface DataListener { 
        void onData(byte[] data); 
    }
    public DataListener listener = null;

    /**
     * Requests from sendRequest, or requests put back after a rejection or a timeout; they are
     * sent in order once priorityPackets is empty.
     */
    public final ArrayList<Request2> waitingPackets = new ArrayList<Request2>();
    /**
     * Config requests from enqueueConfigPacket; sendPackets takes these before any waiting
     * request.
     */
    public final ArrayList<Request2> priorityPackets = new ArrayList<Request2>();
    /**
     * Requests fully written and waiting for a reply, keyed by request key; while this holds any
     * entry sendPackets sends nothing, so at most one request is in flight.
     */
    public final Map<Integer, Request2> sentPackets = new HashMap<Integer, Request2>();

    /**
     * Source of request keys; sendRequest takes the next value under queueLock, and initGatt
     * resets it to 0.
     */
    public int requestCounter;

    /**
     * Complete frames from onDataReceived, handed to the worker, which decodes them in arrival
     * order.
     */
    public final ArrayList<Buffers> receivedFrames = new ArrayList<Buffers>();

    /**
     * Bound to the main looper in initGatt; callbacks and the retry and timeout runnables run on
     * it.
     */
    public Handler handler;
    public boolean connected;

    public Thread workerThread = null;
    /**
     * Guards every queue, receivedFrames and currentPacket; notifyAll on it wakes the worker loop
     * whenever work is added.
     */
    public final Object queueLock = new Object();
    /**
     * Pairs each GATT write or notification change with its status: the worker waits on it, and
     * onStatus, clearPending and onAdapterChanged wake it.
     */
    public final Object ackLock = new Object();
    /**
     * Outgoing header-only ack frames built by enqueueCommand, each stamped with a time so
     * checkTimeouts can drop it after 8 s.
     */
    public final ArrayList<Packet> commands = new ArrayList<Packet>();

    /**
     * Status from the latest onStatus; every sender treats 0 as success.
     */
    public int lastWriteResult;
    /**
     * Reassembly state for onDataReceived: frameBuffer collects the 8-byte header, then
     * payloadBuffer collects the length that header announces; the offsets count the bytes filled
     * so far.
     */
    public byte[] payloadBuffer, frameBuffer;
    public int payloadOffset, frameOffset;

    /**
     * Registers the device in instances and resets the link state through initGatt before storing
     * the listener.
     */
    public BluetoothConnectDevice(DataListener listener) {
        instances.add(this);
        initGatt();
        this.listener = listener;
    }

    /**
     * Config request the worker is blocked on; sendPackets sets and clears it under queueLock so
     * retryRunnable knows what to issue again.
     */
    public Request2 currentPacket = null;

    /**
     * Re-issues the current config operation every second while the worker is blocked on it.
     * attempts starts again for each new request, so the limit of 10 counts across the waits of
     * one config request; past it the link is closed.
     */
    public Runnable retryRunnable = new Runnable() {
        private int attempts = 0;
        private Request2 lastPacket = null;
        public void run() {
            synchronized (queueLock) {
                // A null currentPacket means the wait has ended, and returning without posting
                // again ends the retry cycle.
                if (currentPacket == null) return;
                if (currentPacket != lastPacket) {
                    lastPacket = currentPacket;
                    attempts = 0;
                }
                if (currentPacket.characteristic != null) {
                    bleCallback.setNotification(currentPacket.characteristic, currentPacket.enable);
                }
            }
            // Example: a config request that never gets a status is issued again at 1 s through 10
            // s, and the eleventh run, about 11 s in, closes the link.
            attempts++;
            if (attempts > 10) {
                closeGatt();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * writePacket posts this for 10 s, so the link is closed if no write status arrives in that
     * time; it does not notify ackLock itself.
     */
    public Runnable timeoutRunnable = new Runnable() {
        public void run() {
            synchronized (queueLock) {
                closeGatt();
            }
        }
    };

    /**
     * Fails every in-flight and waiting request with code 2 on the handler and empties all
     * outgoing queues. It then wakes both the worker loop and any writer blocked in writePacket;
     * receivedFrames is left as it is.
     */
    public final void clearPending() {
        synchronized (queueLock) {
            for (final Map.Entry<Integer, Request2> entry : sentPackets.entrySet()) {
                if (entry.getValue().callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            entry.getValue().callback.onValue(2);
                        }
                    });
                }
            }
            sentPackets.clear();

            for (final Request2 request : waitingPackets) {
                if (request.callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            request.callback.onValue(2);
                        }
                    });
                }
            }
            waitingPackets.clear();

            commands.clear();
            priorityPackets.clear();
            queueLock.notifyAll();
        }
        synchronized (ackLock) {
            ackLock.notifyAll();
        }
    }

    /**
     * Writes one chunk and blocks until onStatus reports, returning that status (0 on success), or
     * -1 when the write cannot be started. The write is issued while ackLock is held, so onStatus
     * cannot notify before the wait begins and the status is not lost.
     */
    public final int writePacket(byte[] data) throws InterruptedException {
        synchronized (ackLock) {
            boolean result = bleCallback.writeCharacteristic(commandCharacteristic, data);
            Logger.debug("=======BluetoothConnectDevice", "Write: " + result);
            if (!result) {
                return -1;
            }
            // The timeout callback is removed on every exit from the wait, including an interrupt.
            handler.postDelayed(timeoutRunnable, 10000);
            try {
                ackLock.wait();
            } finally {
                handler.removeCallbacks(timeoutRunnable);
            }
        }
        return lastWriteResult;
    }

    /**
     * Takes the oldest received frame and acts on its header: header-only frames settle a sent
     * request, and data frames are checked, decoded and acked.
     */
    public final void handleReceivedFrame() {
        final Buffers response;
        synchronized (queueLock) {
            if (receivedFrames.isEmpty()) return;
            response = receivedFrames.remove(0);
        }

        // Hex dump of the header and payload, built only for the debug log.
        StringBuilder hexString = new StringBuilder();
        for (byte b : response.header) {
            hexString.append(String.format("%02X", b));
        }
        if (response.payload != null) {
            for (byte b : response.payload) {
                hexString.append(String.format("%02X", b));
            }
        }
        Logger.debug("=======BluetoothConnectDevice", "Receive: " + hexString);

        // Header layout: bit 10 marks a rejected request, bit 11 a header-only frame, bits 16-31
        // give the payload length, 32-47 the checksum and 48-63 the request key.
        final boolean ack = BitBuffer.readBit(response.header, 10);
        final boolean error = BitBuffer.readBit(response.header, 11);
        final int responseLength = BitBuffer.readUint16(response.header, 16);
        final int checksum = BitBuffer.readUint16(response.header, 32);
        final int requestKey = BitBuffer.readUint16(response.header, 48);

        // A header-only frame answers one of our requests. With bit 10 set the request is queued
        // again with its encoded bytes; otherwise the callback gets 0. A key not in sentPackets is
        // ignored.
        if (error) {
            Logger.debug("=======BluetoothConnectDevice", "Receive: =========================");
            final Request2 request;
            synchronized (queueLock) {
                request = sentPackets.remove(requestKey);
            }

            if (ack && request != null) {
                // retries is shared with checkTimeouts; for example, a request rejected four times
                // reaches 4, and if it has a callback it fails with code 2 instead of being queued
                // again.
                request.retries++;
                if (request.retries > 3 && request.callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            request.callback.onValue(2);
                        }
                    });
                } else {
                    synchronized (queueLock) {
                        // Queued at the tail with a fresh timestamp, so checkTimeouts measures its
                        // 15 s from now.
                        request.timeout = System.currentTimeMillis();
                        waitingPackets.add(request);
                    }
                }
            } else if (request != null && request.callback != null) {
                handler.post(new Runnable() {
                    public void run() {
                        request.callback.onValue(0);
                    }
                });
            }
            return;
        }

        if (response.payload == null) {
            return;
        }
        
        Logger.debug("=======BluetoothConnectDevice", "Receive: ****************************");
        // The checksum covers only the payload, seeded with 0; a mismatch is answered with a
        // rejecting ack (bit 10 set) that carries the same key and no command data.
        if (checksum != Checksum.compute(0, response.payload, response.payload.length)) {
            enqueueCommand(requestKey, false, -1, -1, null);
            return;
        }

        // The payload layout matches encodePacket: command at bits 0-7, section key at 16-23, a
        // 9-bit section length at 31-39 and the fields from bit 40.
        final int commandId = BitBuffer.readUint8(response.payload, 0);
        final int reservedByte = BitBuffer.readUint4(response.payload, 8);

        int offset = 16;
        // Only the first section is decoded; a payload of 2 bytes or fewer has no section and gets
        // no ack.
        if (offset < response.payload.length * 8) {
            final int sectionHeader = BitBuffer.readUint8(response.payload, offset);
            final int sectionLength = BitBuffer.readUint9(response.payload, offset + 15);
            final Map<String, Object> params = new HashMap<String, Object>();
            Logger.debug("=======BluetoothConnectDevice", "Receive: command:" + commandId + "  key:" + sectionHeader);
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("isSuc", true);
            decodeCommand(commandId, sectionHeader, response.payload, offset + 24, params, results);
            Logger.debug("=======BluetoothConnectDevice", "Receive: con:" + new JSONObject(params).toString());
            // The ack repeats the command and key and carries the decoded params, so sendCommands
            // can act on this frame once the ack is written.
            enqueueCommand(requestKey, true, commandId, sectionHeader, params);
        }

        // Calls itself to drain further queued frames; the early returns above leave those frames
        // for the worker's next pass.
        handleReceivedFrame();
    }

    /**
     * Writes each queued ack frame in chunks of up to 20 bytes until the queue is empty; frames
     * from enqueueCommand are 8 bytes and go out in one write. A failed chunk is retried up to 3
     * times, 10 ms apart. If the link is down the frame goes back to the head, and after the third
     * retry fails it is dropped.
     */
    public final void sendCommands() throws InterruptedException {
        while (true) {
            final Packet header;
            synchronized (queueLock) {
                if (commands.isEmpty()) return;
                header = commands.remove(0);
            }
            if (header == null) {
                break;
            }

            if (header.data == null) {
                continue;
            }

            StringBuilder hexString = new StringBuilder();
            for (byte b : header.data) {
                hexString.append(String.format("%02X", b));
            }
            Logger.debug("=======BluetoothConnectDevice", hexString.toString());

            int offset = 0;
            int retries = 0;
            while (header.data != null) {
                // offset only moves on success, so a retry writes the same chunk again.
                final byte[] packet = new byte[Math.min(header.data.length - offset, 20)];
                System.arraycopy(header.data, offset, packet, 0, packet.length);

                if (writePacket(packet) != 0) {
                    if (retries < 3) {
                        if (!connected) {
                            synchronized (queueLock) {
                                commands.add(0, header);
                            }
                            return;
                        }
                        Thread.sleep(10);
                        retries++;
                    } else {
                        return;
                    }
                    continue;
                }

                retries = 0;
                offset += packet.length;
                if (offset == header.data.length) {
                    // A fully written positive ack for command 11, key 4 with id 8 hands that
                    // frame's content to the listener once, then closes the link.
                    if (header.finished && header.command == 11 && header.key == 4 && listener != null && ((int)header.params.get("id"))==8) {
                        listener.onData((byte[]) header.params.get("content"));
                        listener=null;
                        closeGatt();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sends one request per call, priority queue first, and only while nothing in sentPackets is
     * waiting for a reply. A config request switches a notification or reads a characteristic and
     * waits for the status; any other request is encoded and written in chunks.
     */
    public final void sendPackets() throws InterruptedException {
        final Request2 request;
        synchronized (queueLock) {
            if (!sentPackets.isEmpty()) {
                return;
            }
            if (waitingPackets.isEmpty() && priorityPackets.isEmpty()) {
                return;
            }
            if (!priorityPackets.isEmpty())
                request = priorityPackets.remove(0);
            else
                request = waitingPackets.remove(0);
        }
        if (request == null) {
            return;
        }

        int retries = 0;
        // A config request gets up to four attempts while connected, and a status of 0 finishes it
        // without entering sentPackets. A failure with the link down returns at once, and a fourth
        // failure while connected closes the link.
        while (request.isConfig) {
            if (request.characteristic == null) {
                break;
            }

            // Notifications are switched only on the status and config characteristics; any other
            // characteristic is read instead.
            if (request.characteristic != statusCharacteristic && request.characteristic != configCharacteristic) {
                bleCallback.readCharacteristic(request.characteristic);
            } else {
                bleCallback.setNotification(request.characteristic, request.enable);
            }

            synchronized (queueLock) {
                currentPacket = request;
            }
            // The call above is made before ackLock is taken, so retryRunnable issues a
            // notification change again each second until a status ends the wait.
            handler.postDelayed(retryRunnable, 1000);

            synchronized (ackLock) {
                ackLock.wait(); 
            }
            handler.removeCallbacks(retryRunnable);
            synchronized (queueLock) {
                currentPacket = null;
            }

            if (lastWriteResult == 0) {
                return;
            }

            retries++;
            // Example: four failing statuses give retries 1, 2, 3 and 4; the fourth fails the test
            // below and closes the link.
            if (retries <= 3 && bleCallback.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                continue;
            }
            if (bleCallback.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                closeGatt();
            }
            return;
        }

        // Encoding happens once, so a requeued request resends the same bytes with the same key
        // and keeps its retry count.
        if (request.payload == null) {
            encodePacket(request);
            request.retries = 0;
        }

        StringBuilder hexString = new StringBuilder();
        for (byte b : request.payload) {
            hexString.append(String.format("%02X", b));
        }
        if (request.command != null) {
            Logger.debug("=======BluetoothConnectDevice", "StructToByte: " + request.command.command + " key: " + request.command.key + "\n" + hexString);
        } else {
            Logger.debug("=======BluetoothConnectDevice", hexString.toString());
        }
        // Chunks are at most 20 bytes, so a 45-byte packet goes out as 20, 20 and 5 bytes, each
        // waiting for its own status.
        int offset = 0;
        int retryCount = 0;
        while (request.payload != null) {
            final byte[] chunk = new byte[Math.min(request.payload.length - offset, 20)];
            System.arraycopy(request.payload, offset, chunk, 0, chunk.length);
            if (writePacket(chunk) != 0) {
                if (retryCount < 3) {
                    // A dropped link puts the request back at the head of waitingPackets to
                    // restart from its first chunk. After 3 failed retries while connected, it
                    // fails with code 2.
                    if (!connected) {
                        synchronized (queueLock) {
                            waitingPackets.add(0, request);
                        }
                        break;
                    }
                    Thread.sleep(10);
                    retryCount++;
                } else {
                    // Failing with code 2 drops the request, since it is now in no queue.
                    if (request.callback != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                request.callback.onValue(2);
                            }
                        });
                    }
                    break;
                }
                continue;
            }

            // A chunk that succeeds resets the retry count, so the 3-retry limit applies to each
            // chunk.
            retryCount = 0;
            offset += chunk.length;
            if (offset == request.payload.length) {
                // The timeout clock restarts when the last chunk is written.
                // noResponse requests end here; the others wait in sentPackets for a reply or for
                // checkTimeouts.
                request.timeout = System.currentTimeMillis();
                if (!request.noResponse) {
                    synchronized (queueLock) {
                        sentPackets.put(request.key, request);
                        queueLock.notifyAll();
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds an 8-byte header-only frame: sync byte 0xAB, bit 10 set when success is false, bit 11
     * always set, length and checksum left 0, and the key at bits 48-63. commandCode, subCommand
     * and params are kept only for sendCommands to check after the write.
     */
    public final void enqueueCommand(int requestKey, boolean success, int commandCode, int subCommand, Map<String, Object> params) {
        final byte[] header = new byte[8];
        int bitOffset = 0;
        
        // The +2 and +16 steps skip bits 8-9 and the length field at bits 16-31, which stay 0 in
        // the new array.
        bitOffset = BitBuffer.writeUint8(header, bitOffset, 0xAB) + 2;
        bitOffset = BitBuffer.writeBit(header, bitOffset, !success);
        bitOffset = BitBuffer.writeBit(header, bitOffset, true);
        bitOffset = BitBuffer.writeUint4(header, bitOffset, 0) + 16;
        bitOffset = BitBuffer.writeUint16(header, bitOffset, 0);

        BitBuffer.writeUint16(header, bitOffset, requestKey);

        final Packet packet;
        packet = new Packet();
        packet.finished = success;
        packet.data = header;
        packet.complete = true;
        packet.time = System.currentTimeMillis();
        packet.length = 0;
        packet.command = commandCode;
        packet.key = subCommand;
        packet.params = params;

        synchronized (queueLock) {
            commands.add(packet);
            queueLock.notifyAll();
        }
    }

    /**
     * Encodes a request once into a header and payload; a non-null payload means it is already
     * encoded and is reused as it is.
     */
    public final void encodePacket(Request2 request) {
        if (request.payload != null) {
            return;
        }

        final byte[] header = new byte[8];
        final byte[] payload = new byte[504];
        int offset = 0;
        
        offset = BitBuffer.writeUint8(header, offset, 0xAB) + 2;
        offset = BitBuffer.writeBit(header, offset, false);
        offset = BitBuffer.writeBit(header, offset, false);
        
        // 长度字段位置，之后写入 16 位长度
        int responseLengthPos = BitBuffer.writeUint4(header, offset, 0);

        // Offsets go from 0 to 8 for the sync byte, +2 to 10, two flag bits to 12 and 4 bits to 16
        // for the length field, so the checksum sits at 32 and the key at 48, which is where
        // handleReceivedFrame reads them.
        int checksumPos = responseLengthPos + 16;
        offset = BitBuffer.writeUint16(header, checksumPos, 0);

        BitBuffer.writeUint16(header, offset, request.key);

        // The payload starts with the command byte, 4 zero bits and 4 skipped bits, so the section
        // starts at bit 16.
        offset = BitBuffer.writeUint8(payload, 0, request.command.command);
        offset = BitBuffer.writeUint4(payload, offset, 0) + 4;

        offset = encodeStruct(request.command, payload, offset);

        // Example: a section ending at bit 60 gives ceil(60/8) = 8 payload bytes and a 16-byte
        // packet.
        final int payloadSize = (int) Math.ceil((float) offset / 8);
        BitBuffer.writeUint16(header, responseLengthPos, payloadSize);
        
        // The checksum is computed after the payload is complete and covers only the payloadSize
        // bytes that are sent.
        BitBuffer.writeUint16(header, checksumPos, Checksum.compute(0, payload, payloadSize));

        request.payload = new byte[payloadSize + header.length];
        System.arraycopy(header, 0, request.payload, 0, header.length);
        System.arraycopy(payload, 0, request.payload, header.length, payloadSize);
    }

    /**
     * Writes one section: the key byte at offset, 7 skipped bits, a 9-bit byte length, then the
     * params laid out by the table entry for this command and key, returning the bit offset after
     * the last field. Example: from bit 16 the key takes 16-23, the length 31-39 and the fields
     * start at 40; 20 bits of fields end at 60 and record ceil(20/8) = 3.
     */
    public final int encodeStruct(Command command, byte[] output, int offset) {
        int lengthPos = BitBuffer.writeUint8(output, offset, command.key) + 7;
        int headerEnd = lengthPos + 9;
        
        final ArrayList struct = ProtocolSpec.commandTable.get(command.command).get(command.key);
        int bitOffset = encodeParams(command.params, struct, output, headerEnd);
        BitBuffer.writeUint9(output, lengthPos, (int) Math.ceil((float) (bitOffset - headerEnd) / 8));
        return bitOffset;
    }

    /**
     * The worker runs this on every pass. Each expiry of the 15 s clock raises retries, and the
     * fourth expiry removes the request and gives its callback code 1. Ack frames are dropped
     * without notice after 8 s.
     */
    public final void checkTimeouts() {
        synchronized (queueLock) {
            // Check if there are any pending packets
            if (sentPackets.isEmpty() && waitingPackets.isEmpty() && commands.isEmpty()) {
                return;
            }

            // Check sent packets for timeout
            Iterator<Map.Entry<Integer, Request2>> sentIterator = sentPackets.entrySet().iterator();
            long currentTime = System.currentTimeMillis();
            while (sentIterator.hasNext()) {
                final Map.Entry<Integer, Request2> entry = sentIterator.next();
                if (currentTime - entry.getValue().timeout > 15000) {
                    entry.getValue().retries++;
                    if (entry.getValue().retries > 3) {
                        if (entry.getValue().callback != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    entry.getValue().callback.onValue(1);
                                }
                            });
                        }
                    } else {
                        entry.getValue().timeout = System.currentTimeMillis();
                        // An unanswered request is queued again at the head of waitingPackets with
                        // its original bytes and key.
                        waitingPackets.add(0, entry.getValue());
                    }
                    sentIterator.remove();
                }
            }

            // Check waiting packets for timeout
            Iterator<Request2> requestIterator = waitingPackets.iterator();
            while (requestIterator.hasNext()) {
                final Request2 request = requestIterator.next();
                // Waiting requests age too: starting from retries 0, a request that cannot be sent
                // fails at about 60 s, its fourth expiry.
                if (currentTime - request.timeout > 15000) {
                    request.retries++;
                    if (request.retries > 3) {
                        if (request.callback != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    request.callback.onValue(1);
                                }
                            });
                        }
                        requestIterator.remove();
                    } else {
                        request.timeout = System.currentTimeMillis();
                    }
                }
            }

            // Check commands for timeout
            Iterator<Packet> packetIterator = commands.iterator();
            while (packetIterator.hasNext()) {
                if (currentTime - packetIterator.next().time >= 8000) {
                    packetIterator.remove();
                }
            }
        }
    }

    /**
     * 连接状态变化：获取服务与特征，启动工作线程（发包 + 解析 + 超时重发）。
     */
    @Override
    public boolean canRetry(boolean isConnected) {
        // When the link drops, only the pending connection record is cleared here; the queues and
        // reassembly state stay until the next connect or teardown.
        if (!isConnected) {
            connectCallback = null;
            return true;
        }

        primaryService = bleCallback.getService(UUID.fromString(BleUuids.primaryServiceUuid));
        secondaryService = bleCallback.getService(UUID.fromString(BleUuids.secondaryServiceUuid));

        // If either service is missing, the device disconnects and returns false without starting
        // the worker.
        if (primaryService == null || secondaryService == null) {
            bleCallback.disconnect();
            connectCallback = null;
            return false;
        }

        configCharacteristic = primaryService.getCharacteristic(UUID.fromString(BleUuids.configCharacteristicUuid));
        commandCharacteristic = primaryService.getCharacteristic(UUID.fromString(BleUuids.commandCharacteristicUuid));
        statusCharacteristic = secondaryService.getCharacteristic(UUID.fromString(BleUuids.statusCharacteristicUuid));

        // Reassembly starts from scratch, so bytes left from an earlier link cannot join new
        // frames.
        connected = true;
        payloadBuffer = null;
        frameBuffer = null;
        payloadOffset = 0;
        frameOffset = 0;

        // Each pass drains received frames and checks timeouts, sleeps on queueLock while every
        // queue is empty, and polls once a second while disconnected. Otherwise it sends acks
        // before requests and pauses 10 ms. An interrupt from onInit ends the loop.
        workerThread = new Thread() {
            public void run() {
                while (true) {
                    handleReceivedFrame();
                    checkTimeouts();

                    synchronized (queueLock) {
                        if (receivedFrames.isEmpty() && waitingPackets.isEmpty() && sentPackets.isEmpty() && commands.isEmpty() && priorityPackets.isEmpty()) {
                            Logger.debug("=======BluetoothConnectDevice", "run: wait");
                            try {
                                queueLock.wait();
                            } catch (InterruptedException e) {
                                interrupt();
                                e.printStackTrace();
                                break;
                            }
                            Logger.debug("=======BluetoothConnectDevice", "run: wait out");
                            continue;
                        }
                    }

                    if (!connected) {
                        synchronized (queueLock) {
                            try {
                                queueLock.wait(1000);
                            } catch (InterruptedException e) {
                                interrupt();
                                e.printStackTrace();
                                break;
                            }
                        }
                        continue;
                    }

                    try {
                        sendCommands();
                        sendPackets();
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        interrupt();
                        break;
                    }
                }
            }
        };
        workerThread.start();
        // The notification config goes into priorityPackets, so it is sent before the request
        // queued next even though both are queued together.
        enqueueConfigPacket(true);

        // The first request asks for id 8; a later command 11, key 4 frame with id 8 delivers
        // content to the listener through sendCommands.
        Command request = new Command();
        request.command = 11;
        request.key = 3;
        request.params = new HashMap<String, Object>() {{
            put("id", 8);
        }};
        sendRequest(request, new OnValueListener() {
            public void onValue(int val) {
                // Any non-zero code (timeout or failure) closes a live link and hands the listener
                // null; the listener is not cleared here.
                if (val != 0) {
                    if (connected) {
                        closeGatt();
                    }
                    if (listener != null) {
                        byte[] result2=null;
                        listener.onData(result2);
                    }
                }
            }
        });

        synchronized (queueLock) {
            queueLock.notifyAll();
        }

        return true;
    }

    /**
     * 连接到指定 BLE 设备（通过扫描得到的 ScanResult）。
     */
    public void connectDevice(ScanResult scanResult) {
        // Nothing is done while the updater is busy or when the scan result has no device.
        if (BluetoothUpdater.getInstance().isBusy()) return;

        if (scanResult == null || scanResult.device == null) {
            return;
        }

        connectCallback = scanResult;
        bleCallback.connect(scanResult.device);
    }

    /**
     * 断开 GATT 连接。
     */
    public void closeGatt() {
        // Only disconnects; the queues and the connected flag are left as they are.
        bleCallback.disconnect();
    }

    @Override
    public void onInit() {
        // Tears the device down: it stops the worker, fails pending requests with code 2 through
        // clearPending, destroys the callback and leaves instances. The interrupt comes first, so
        // a worker blocked in a wait leaves its loop.
        try {
            Thread t = workerThread;
            if (t != null) {
                t.interrupt();
                workerThread = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            workerThread = null;
        } finally {
            workerThread = null;
        }
        connected = false;
        connectCallback = null;
        clearPending();
        bleCallback.destroy();
        instances.remove(this);
    }

    @Override
    public void onAdapterChanged(boolean enabled) {
        // On enable the callback is set up again and any writer still waiting for a status is
        // released; on disable the device is torn down fully.
        if (enabled) {
            bleCallback.init();
            synchronized (ackLock) {
                ackLock.notifyAll();
            }
        } else {
            this.onInit();
            bleCallback.close();
        }
    }

    /**
     * Puts a notification change on configCharacteristic at the head of priorityPackets, so it
     * goes out before every other queued request.
     */
    public void enqueueConfigPacket(boolean enable) {
        synchronized (queueLock) {
            final Request2 packet = new Request2();
            packet.isConfig = true;
            packet.enable = enable;
            packet.characteristic = configCharacteristic;
            priorityPackets.add(0, packet);
            queueLock.notifyAll();
        }
    }

    @Override
    public void onStatus(int status) {
        // The status is stored before ackLock is taken, so the waiter reads it as soon as it is
        // woken.
        Logger.debug("=======BluetoothConnectDevice", "OnWrite: " + status);
        lastWriteResult = status;
        synchronized (ackLock) {
            ackLock.notifyAll();
        }
    }

    @Override
    public void initGatt() {
        // Called from the constructor; it resets key numbering, reassembly and connection state
        // and creates the main-looper handler.
        super.initGatt();
        requestCounter = 0;
        frameBuffer = null;
        payloadBuffer = null;
        connected = false;
        connectCallback = null;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queues a request for the worker and returns true. While the updater is busy it returns
     * false, queues nothing and never calls the callback. The timestamp starts the 15 s clock that
     * checkTimeouts applies while the request waits.
     */
    public boolean sendRequest(Command request, OnValueListener callback) {
        if (BluetoothUpdater.getInstance().isBusy()) return false;
        Logger.debug("=======BluetoothConnectDevice","Request: "+"=======================command:"+request.command+"\tkey:"+request.key);
        synchronized (queueLock) {
            final Request2 packet = new Request2(request, requestCounter++, callback);
            packet.timeout = System.currentTimeMillis();
            packet.retries = 0;
            waitingPackets.add(packet);
            queueLock.notifyAll();
        }
        return true;
    }

    @Override
    public void onCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Only notifications from the primary service feed the frame reassembler.
        if (characteristic.getService() == primaryService) {
            onDataReceived(characteristic.getValue());
        }
    }

    /**
     * Rebuilds frames from notification chunks in three states: filling a payload, filling a
     * header, or scanning for the 0xAB sync byte, dropping the bytes before it. Bytes left over
     * after a finished part are passed through again, so one chunk can close one frame and start
     * the next.
     */
    public void onDataReceived(byte[] data) {
        if (payloadBuffer != null) {
            final int toCopy = Math.min(payloadBuffer.length - payloadOffset, data.length);
            System.arraycopy(data, 0, payloadBuffer, payloadOffset, toCopy);
            payloadOffset += toCopy;

            if (payloadOffset == payloadBuffer.length) {
                synchronized (queueLock) {
                    final Buffers response = new Buffers();
                    response.header = frameBuffer;
                    response.payload = payloadBuffer;
                    receivedFrames.add(response);
                    payloadBuffer = null;
                    payloadOffset = 0;
                    frameBuffer = null;
                    frameOffset = 0;
                    queueLock.notifyAll();
                }
            }

            if (toCopy >= data.length) {
                return;
            }

            final byte[] remaining = new byte[data.length - toCopy];
            System.arraycopy(data, toCopy, remaining, 0, remaining.length);
            data = remaining;
        }

        if (frameBuffer != null) {
            final int toCopy = Math.min(frameBuffer.length - frameOffset, data.length);
            System.arraycopy(data, 0, frameBuffer, frameOffset, toCopy);
            frameOffset += toCopy;

            if (frameOffset == frameBuffer.length) {
                // Bit 11 marks a header-only frame, queued at once with a null payload; otherwise
                // bits 16-31 give the payload length.
                if (BitBuffer.readBit(frameBuffer, 11)) {
                    synchronized (queueLock) {
                        final Buffers response = new Buffers();
                        response.header = frameBuffer;
                        response.payload = payloadBuffer;
                        receivedFrames.add(response);
                        payloadBuffer = null;
                        payloadOffset = 0;
                        frameBuffer = null;
                        frameOffset = 0;
                        queueLock.notifyAll();
                    }
                } else {
                    final int payloadSize = BitBuffer.readUint16(frameBuffer, 16);
                    // A length above the 504-byte encoder limit drops the header and the rest of
                    // this chunk; scanning starts again with the next chunk.
                    if (payloadSize > 504) {
                        payloadBuffer = null;
                        payloadOffset = 0;
                        frameBuffer = null;
                        frameOffset = 0;
                        return;
                    }
                    payloadBuffer = new byte[payloadSize];
                    payloadOffset = 0;
                }
            }

            if (toCopy >= data.length) {
                return;
            }

            final byte[] remaining = new byte[data.length - toCopy];
            System.arraycopy(data, toCopy, remaining, 0, remaining.length);
            onDataReceived(remaining);
            return;
        }

        // Example: a 20-byte chunk with 3 stray bytes and then a header announcing 30 bytes puts
        // the header in bytes 3-10 and passes the 9 bytes after it on as payload; later chunks
        // fill the other 21.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == BitBuffer.toByte(0xAB)) {
                frameBuffer = new byte[8];
                final int toCopy = Math.min(data.length - i, 8);
                System.arraycopy(data, i, frameBuffer, 0, toCopy);
                // frameOffset is 0 here, so it becomes the number of header bytes present; a
                // header split across chunks is finished in the frameBuffer branch.
                frameOffset += toCopy;

                if (frameOffset == frameBuffer.length) {
                    if (BitBuffer.readBit(frameBuffer, 11)) {
                        synchronized (queueLock) {
                            final Buffers response = new Buffers();
                            response.header = frameBuffer;
                            response.payload = payloadBuffer;
                            receivedFrames.add(response);
                            payloadBuffer = null;
                            payloadOffset = 0;
                            frameBuffer = null;
                            frameOffset = 0;
                            queueLock.notifyAll();
                        }
                    } else {
                        final int payloadSize = BitBuffer.readUint16(frameBuffer, 16);
                        if (payloadSize > 504) {
                            payloadBuffer = null;
                            payloadOffset = 0;
                            frameBuffer = null;
                            frameOffset = 0;
                            return;
                        }
                        payloadBuffer = new byte[payloadSize];
                        payloadOffset = 0;
                    }
                }

                if (i + toCopy >= data.length) {
                    return;
                }

                // 剩余数据从帧头之后开始
                final byte[] remaining = new byte[data.length - i - toCopy];
                System.arraycopy(data, i + toCopy, remaining, 0, remaining.length);
                onDataReceived(remaining);
                return;
            }
        }
    }
}
