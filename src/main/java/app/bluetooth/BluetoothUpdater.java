/*
 * Runs a device update over Bluetooth LE: Intel HEX text is parsed into one byte image padded to a
 * multiple of 1024 bytes, then the CommandTable steps run in order, each sending encoded header
 * fields (for the data step, the image in slices) and waiting for a notify reply that is decoded
 * and checked. A worker thread started by initGatt loops over checkTimeout, processPendingWrite
 * and processTask. State is shared under lock (currentTask, pendingWrites, pendingWrite), while
 * writeLock blocks writers until onStatus reports a GATT status. Scanning, connecting and service
 * discovery through canRetry must come before the steps, and listener callbacks run on the main
 * thread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.bluetooth2.Checksum;
import app.bluetooth2.ScanRecord;
import app.params.ProtocolSpec;
import app.params.ProtocolSpec.FieldDef;
import app.util.BitBuffer;
import app.util.Logger;

/**
 * Callbacks from the BLE layer (onScanResult, onStatus, onCharacteristic, canRetry) feed the state
 * that the worker thread reads; getInstance hands out the single shared instance.
 */
public class BluetoothUpdater extends BluetoothBase {

    /**
     * Ordered step list that Transfer.stepIndex indexes into, so an update runs opCodes 9, 1, 2,
     * 8, 3, 4, 5 in that order. Each entry maps opCode, receiveLen (bytes expected in the reply
     * notification), sendCode (fields encoded by sendCode) and receive (fields decoded from the
     * reply); prepareStep copies these into a Command.
     */
    public static class CommandTable extends ArrayList<Map<String, Object>> {

        /**
         * Sends only its opCode and expects a three-byte reply whose state field must be 1 for
         * processTask to go on.
         */
        public static class QueryCommand extends HashMap<String, Object> {
            public QueryCommand(CommandTable owner) {
                put("opCode", 9);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        /**
         * For this opCode, sendCode fills size with the parsed image length and crc with
         * Checksum.compute over the whole image before encoding.
         */
        public static class WriteHeaderCommand extends HashMap<String, Object> {
            public WriteHeaderCommand(CommandTable owner) {
                put("opCode", 1);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("size", 31));
                        add(new ProtocolSpec.FieldDef("crc", 15));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        public static class Opcode2Command extends HashMap<String, Object> {
            public Opcode2Command(CommandTable owner) {
                put("opCode", 2);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        /**
         * For this opCode, sendCode puts the constant 50 into size rather than any value taken
         * from the image.
         */
        public static class SizeCommand extends HashMap<String, Object> {
            public SizeCommand(CommandTable owner) {
                put("opCode", 8);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("size", 15));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        /**
         * Data step with two reply shapes, told apart by length in handleNotify: a five-byte reply
         * decoded by receive (code, size) and a three-byte reply decoded by receive1 (code,
         * opCode, state). sendValue sends the image for this opCode in slices of up to 1000 bytes
         * instead of encoding the data field.
         */
        public static class TransferDataCommand extends HashMap<String, Object> {
            public TransferDataCommand(CommandTable owner) {
                put("opCode", 3);
                put("receiveLen", 5);
                put("receiveLen1", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                    }
                });
                put("sendValue", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("data", 100));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("size", 31));
                    }
                });
                put("receive1", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        /**
         * sendCode waits 500 ms before sending this opCode.
         */
        public static class Opcode4Command extends HashMap<String, Object> {
            public Opcode4Command(CommandTable owner) {
                put("opCode", 4);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        public static class Opcode5Command extends HashMap<String, Object> {
            public Opcode5Command(CommandTable owner) {
                put("opCode", 5);
                put("receiveLen", 3);
                put("sendCode", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                    }
                });
                put("receive", new ArrayList<ProtocolSpec.FieldDef>() {
                    {
                        add(new ProtocolSpec.FieldDef("code", 7));
                        add(new ProtocolSpec.FieldDef("opCode", 7));
                        add(new ProtocolSpec.FieldDef("state", 7));
                    }
                });
            }
        }

        /**
         * The order of these add calls is the order of the update steps; inserting or moving an
         * entry changes which opCode each stepIndex runs.
         */
        public CommandTable(BluetoothUpdater owner) {
            add(new QueryCommand(this));
            add(new WriteHeaderCommand(this));
            add(new Opcode2Command(this));
            add(new SizeCommand(this));
            add(new TransferDataCommand(this));
            add(new Opcode4Command(this));
            add(new Opcode5Command(this));
        }
    }


    /**
     * Found in canRetry; used for the notification setting, for incoming replies and for the
     * acknowledged writes of writeBytes.
     */
    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Written without response (set in canRetry) by writeBytesAsync for payload packets.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattService service;
    /**
     * Bound to the main looper in initGatt, so every listener callback and both timeout runnables
     * run on the main thread.
     */
    public Handler handler;
    /**
     * Scan results, guarded by synchronizing on the list itself; onScanResult keeps one entry per
     * device address.
     */
    public final ArrayList<ScanResult> devices = new ArrayList<ScanResult>();
    /**
     * Guards currentTask, pendingWrites and pendingWrite, and is the monitor the worker thread
     * waits on; notifyAll on it wakes the worker.
     */
    public final Object lock = new Object();
    /**
     * Monitor that writeBytes and processPendingWrite wait on; onStatus, resetQueue and
     * onAdapterChanged wake them.
     */
    public final Object writeLock = new Object();
    public boolean scanning = false;
    public long scanTimeout = 30000;
    public boolean connected;
    public ScanResult currentDevice = null;
    /**
     * Update in progress, or null; set by updateDevice and cleared on completion, failure or
     * reset.
     */
    public Transfer currentTask = null;
    /**
     * Notification-setting requests, taken head first by processPendingWrite; enableNotify inserts
     * at the head.
     */
    public ArrayList<PendingWrite> pendingWrites = new ArrayList<PendingWrite>();
    public ArrayList<Map<String, Object>> commandTable = null;
    /**
     * The request processPendingWrite is waiting on; timeoutTask re-sends it while this is set.
     */
    public PendingWrite pendingWrite = null;
    /**
     * Last GATT status from onStatus, read after a wait on writeLock; sendCode treats anything but
     * 0 as failure and processPendingWrite compares it with BluetoothGatt.GATT_SUCCESS.
     */
    public int writeResult;
    public static BluetoothUpdater instance;
    /**
     * First argument of onComplete: 0 on success, -3 when parsing fails, 0x11 on a size mismatch,
     * otherwise the opCode of the step prepareStep last set up; startScanWithTimeout and connect
     * set -1 and -2 before any step runs.
     */
    public int resultCode;
    /**
     * Second argument of onComplete: the reply state when it is not 1, or 1 on a size mismatch; it
     * is not reset between updates.
     */
    public int stateCode;
    /**
     * Re-issues the notification setting for pendingWrite every second while processPendingWrite
     * waits, with attempts restarting at 0 when a new request appears. The first run comes 1 s
     * after posting; runs 1 to 10 repost, and run 11, about 11 s in, disconnects instead. Once
     * pendingWrite is null it stops rescheduling.
     */
    public Runnable timeoutTask = new Runnable() {
        int attempts = 0;
        PendingWrite lastWrite = null;

        @Override
        public void run() {
            synchronized (lock) {
                if (pendingWrite == null)
                    return;
                if (pendingWrite != lastWrite) {
                    lastWrite = pendingWrite;
                    attempts = 0;
                }
                if (pendingWrite.characteristic != null) {
                    bleCallback.setNotification(pendingWrite.characteristic, pendingWrite.enableNotify);
                }
            }
            if (++attempts <= 10) {
                handler.postDelayed(timeoutTask, 1000);
            } else {
                disconnect();
            }
        }
    };
    /**
     * Posted by writeBytes 10 s ahead and removed once the write returns, so a write that gets no
     * status in that time ends the connection.
     */
    public Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                disconnect();
            }
        }
    };

    /**
     * Drops queued setting requests and the current task, then wakes both the worker thread and
     * any thread blocked in writeBytes or processPendingWrite so they see the reset.
     */
    public final void resetQueue() {
        synchronized (lock) {
            pendingWrites.clear();
            currentTask = null;
            lock.notifyAll();
        }
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }

    /**
     * Writes one packet to notifyCharacteristic and blocks until writeLock is notified, normally
     * by onStatus, then returns that status; -1 means the write could not be started. If woken by
     * resetQueue or onAdapterChanged instead, the previously stored writeResult is returned.
     */
    public final int writeBytes(byte[] data) {
        synchronized (writeLock) {
            boolean ret = bleCallback.writeCharacteristic(notifyCharacteristic, data);
            Logger.debug("=======BluetoothUpdate", "Write Code: " + ret);
            if (!ret) {
                return -1;
            }
            // Armed before the wait, so a missing status ends in a disconnect after 10 s; the
            // callback is removed after the wait in either case.
            handler.postDelayed(disconnectTask, 10000);
            try {
                writeLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacks(disconnectTask);

        return writeResult;
    }

    /**
     * Queues one packet to writeCharacteristic without waiting for a status; returns 0 when the
     * write was accepted and -1 otherwise.
     */
    public final int writeBytesAsync(byte[] data) {
        boolean ret = bleCallback.writeCharacteristic(writeCharacteristic, data);
        if (!ret)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Ends the current task: the listener gets onComplete with resultCode and stateCode, and the
     * link is dropped if connected. The posted runnable reads both codes when it runs, so any
     * writes to them before then are what the listener sees.
     */
    public final void finishTask() {
        if (currentTask != null) {
            // lock is reentrant, so checkTimeout can call this while already holding it.
            synchronized (lock) {
                final ProgressListener listener = currentTask.listener;
                currentTask = null;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(resultCode, stateCode);
                        }
                    });
                }
            }
        }
        if (connected) {
            disconnect();
        }
    }

    /**
     * Creates the single instance on first call; initGatt starts its worker thread, so this call
     * is what brings the update loop up.
     */
    public static BluetoothUpdater getInstance() {
        if (instance == null) {
            instance = new BluetoothUpdater();
            instance.initGatt();
            instances.add(instance);
        }
        return instance;
    }

    /**
     * Turns currentTask.data into currentTask.fileData once per task; later calls return true at
     * once, so processTask can call it on every pass. Returns false on a bad checksum or on a
     * record of type 2 or 3.
     */
    public final boolean parseHexData() {
        String dataStr;
        synchronized (lock) {
            if (currentTask.fileData != null) {
                return true;
            }

            try {
                dataStr = new String(currentTask.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                dataStr = new String(currentTask.data);
            }
        }
        String[] lines;
        // CRLF text is split on the pair, so no carriage return is left at the end of a record;
        // otherwise it splits on plain newlines.
        if (dataStr.contains("\r\n")) {
            lines = dataStr.split("\r\n");
        } else {
            lines = dataStr.split("\n");
        }
        int extAddr = 0;
        int size = 0;
        final ArrayList<Chunk> chunks = new ArrayList<Chunk>();
        for (String line : lines) {
            // Blank lines and any line not starting with ':' are skipped rather than rejected.
            if (line.isEmpty() || line.charAt(0) != ':')
                continue;

            // Intel HEX record: byte count, 16-bit address, record type, data, checksum
            String hex = line.substring(1);
            // Two hex digits per byte; an odd trailing digit is dropped by the integer division.
            byte[] record = new byte[hex.length() / 2];
            for (int i = 0; i < record.length; ++i) {
                record[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
            }
            int offset = 0;

            // BitBuffer positions here are bit offsets, so byte n is read at n * 8.
            int dataLen = BitBuffer.readUint8(record, offset * 8);
            int checksum = 0;
            int i = 0;
            // Sums every byte but the last, which is the stored checksum; the loop leaves i on
            // that last byte.
            for (i = 0; (record.length - 1) > i; ++i) {
                checksum += BitBuffer.readUint8(record, (offset + i) * 8);
            }

            // Two's complement of the sum modulo 256: bytes summing to 0x1F3 give 0xF3, and 256 -
            // 0xF3 = 0x0D must match the stored byte. A sum of 0x200 gives 0 through the outer %
            // 256 rather than 256.
            checksum = ((256 - (checksum % 256)) % 256);
            if (checksum != BitBuffer.readUint8(record, (offset + i) * 8)) {
                Logger.debug("=======BluetoothUpdate", "更新设备错误: 校验和失败");
                return false;
            }

            // Bytes 1 and 2 hold the record address and byte 3 holds the record type; data begins
            // at byte 4.
            int address = BitBuffer.readUint16(record, 8);
            int type = BitBuffer.readUint8(record, 24);
            if (type == 0x00) {
                Chunk item = new Chunk();
                // Type 04 records supply the upper 16 bits and the record address supplies the
                // lower 16. For example, extAddr 0x0001 with address 0x2000 gives offset 0x00012000.
                item.offset = ((extAddr << 16) & 0xFFFF0000) | (address & 0x0000FFFF);
                item.data = new byte[dataLen];
                // Copies dataLen bytes from byte 4, with the length taken from the record's own
                // count byte.
                System.arraycopy(record, 4, item.data, 0, dataLen);
                chunks.add(item);
                // size counts only data bytes, so gaps between addresses are not filled; chunks
                // are later laid end to end.
                size += dataLen;
            } else if (type == 0x01) {
                // End-of-file record: every line after it is ignored.
                break;
            } else if (type == 0x02) {
                Logger.debug("=======BluetoothUpdate", "更新设备错误: 未知类型1");
                return false;
            } else if (type == 0x03) {
                Logger.debug("=======BluetoothUpdate", "更新设备错误: 未知类型2");
                return false;
            } else if (type == 0x04) {
                // Extended linear address record: its two data bytes become the upper 16 bits for
                // the data records that follow. Record types not handled above are ignored.
                extAddr = BitBuffer.readUint16(record, 32);
            }
        }

        // Orders chunks by ascending absolute address, so the image follows address order whatever
        // order the records came in.
        Collections.sort(chunks, new Comparator<Chunk>() {
            @Override
            public int compare(Chunk o1, Chunk o2) {
                if (o1.offset > o2.offset) {
                    return 1;
                }
                return -1;
            }
        });
        // Pads the image to a whole number of 1024-byte blocks with 0xFF. For 2500 data bytes,
        // 2500 % 1024 = 452 and left = 572, so size becomes 3072. The padding chunk is added after
        // sorting, so it ends the image despite its offset of 0.
        if ((size % 1024) != 0) {
            int left = 1024 - (size % 1024);
            size += left;
            Chunk padding = new Chunk();
            padding.offset = 0;
            padding.data = new byte[left];
            Arrays.fill(padding.data, (byte)0xFF);
            chunks.add(padding);
        }
        synchronized (lock){
            // Joins the chunks in sorted order and resets writtenOffset so the data step starts
            // from the beginning of the image.
            currentTask.fileData = new byte[size];
            currentTask.writtenOffset = 0;
            int offset = 0;
            for (Chunk item : chunks) {
                System.arraycopy(item.data, 0, currentTask.fileData, offset, item.data.length);
                offset += item.data.length;
            }
	        return true;
        }

    }

    /**
     * Builds the Command for currentTask.stepIndex from its CommandTable entry. It does nothing
     * while a command is still in progress, or once stepIndex is past the last entry, which
     * processTask reads as a finished update. Callers hold lock.
     */
    public final void prepareStep() {
        if (currentTask.stepIndex >= commandTable.size())
            return;

        if (currentTask.command != null)
            return;

        Command cmd = new Command();
        cmd.readData = null;
        cmd.readData1 = null;
        cmd.receivedCount = 0;
        cmd.receivedCount1 = 0;
        Map<String, Object> config = commandTable.get(currentTask.stepIndex);
        if (config.containsKey("opCode")) {
            cmd.opCode = (Integer) config.get("opCode");
        }
        if (config.containsKey("receiveLen")) {
            cmd.receiveLen = (Integer) config.get("receiveLen");
        }
        if (config.containsKey("receiveLen1")) {
            cmd.receiveLen1 = (Integer) config.get("receiveLen1");
        }
        // A missing sendCode or sendValue list marks that phase as already done, so the step goes
        // straight to its next phase.
        if (config.containsKey("sendCode")) {
            // The lists are the table's own; processTask ends a step by nulling the Command's
            // receive fields, not the table entries.
            cmd.sendCode = (ArrayList<FieldDef>) config.get("sendCode");
            cmd.sendCodeDone = false;
        } else {
            cmd.sendCode = null;
            cmd.sendCodeDone = true;
        }
        if (config.containsKey("sendValue")) {
            cmd.sendValue = (ArrayList<FieldDef>) config.get("sendValue");
            cmd.sendValueDone = false;
        } else {
            cmd.sendValue = null;
            cmd.sendValueDone = true;
        }
        if (config.containsKey("receive")) {
            cmd.receive = (ArrayList<FieldDef>) config.get("receive");
        } else {
            cmd.receive = null;
        }
        if (config.containsKey("receive1")) {
            cmd.receive1 = (ArrayList<FieldDef>) config.get("receive1");
        } else {
            cmd.receive1 = null;
        }

        currentTask.command = cmd;
        // Each step overwrites resultCode with its opCode, so a failure reported through
        // finishTask names the step that failed.
        resultCode =  cmd.opCode;
    }

    /**
     * Encodes the step's sendCode fields and writes them in 20-byte packets with writeBytes, each
     * waiting for its write status. Returns true at once when already sent, and false when the
     * link is down or a packet still fails after 3 retries.
     */
    public final boolean sendCode() {
        // Encode buffer of 507 bytes; encodeParams returns the number of bits it used.
        byte[] arr = new byte[507];
        Map<String, Object> params = new HashMap<String, Object>();
        ArrayList<FieldDef> fields = null;
        Command cmd = null;

        synchronized (lock) {
            cmd = currentTask.command;
            if (cmd.sendCodeDone) {
                return true;
            }

            params.put("opCode", cmd.opCode);
            // Only opCodes 8 and 1 carry parameter values beyond the opCode.
            if (currentTask.command.opCode == 0x08) {
                params.put("size", 50);
            } else if (currentTask.command.opCode == 0x01) {
                params.put("size", currentTask.fileData.length);
                int nCrc = Checksum.compute(0, currentTask.fileData, currentTask.fileData.length);
                params.put("crc", nCrc);
            }

            // Marked done before writing, so a failed send is not repeated; processTask ends the
            // task on failure instead.
            currentTask.command.sendCodeDone = true;
            fields = currentTask.command.sendCode;
        }

        if (cmd.opCode==0x04) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int valueLenBit = encodeParams(params, fields, arr, 0);
        // Bits are rounded up to whole bytes: 56 bits give 7 bytes and 57 bits give 8.
        int len = (int) Math.ceil((double) valueLenBit / 8);
        int offset = 0;
        String data = "";
        for(int i=0;i<len;i++)
            data += String.format("%02X", arr[i]);
        Logger.debug("=======BluetoothUpdate", "sendCode: " + data);
        int retry = 0;
        while (len > offset) {
            int sentSize = Math.min(len - offset, 20);
            byte[] sentData = new byte[sentSize];
            System.arraycopy(arr, offset, sentData, 0, sentSize);
            // A failed packet is retried without advancing offset, at most 3 times and 10 ms
            // apart; a success resets the retry count for the next packet.
            if (writeBytes(sentData) != 0) {
                if (retry < 3) {
                    if (!connected) {
                        return false;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++retry;
                    continue;
                }
                return false;
            }
            retry = 0;
            offset += sentSize;
        }
        synchronized (lock) {
            // Restarts the 30 s clock that checkTimeout measures while the reply is awaited.
            currentTask.timestamp = System.currentTimeMillis();
            currentTask.retryCount = 0;
        }
        return true;
    }

    /**
     * Sends the step's payload with no-response writes in 20-byte packets, 5 ms apart. For opCode
     * 3 the payload is the next slice of the image, up to 1000 bytes; otherwise the sendValue
     * fields are encoded with no parameter values. Returns true at once if already sent.
     */
    public final boolean sendValue() {
        byte[] arr = null;
        int len = 0;
        int offset = 0;
        int retry = 0;
        synchronized (lock) {
            if (currentTask.command.sendValueDone) {
                return true;
            }

            if (currentTask.command.opCode == 0x03) {
                // The last slice may be short: with a 3072-byte image and writtenOffset 3000, len
                // is 72.
                if ((currentTask.writtenOffset + 1000) > currentTask.fileData.length) {
                    len = currentTask.fileData.length - currentTask.writtenOffset;
                }
                else {
                    len = 1000;
                }
                arr = new byte[len];
                System.arraycopy(currentTask.fileData, currentTask.writtenOffset, arr, 0, len);
            }
            else {
                arr = new byte[507];
                int valueLenBit = encodeParams(new HashMap<String, Object>(), currentTask.command.sendValue, arr, 0);
                len = (int) Math.ceil((double) valueLenBit / 8);
            }

            currentTask.command.sendValueDone = true;
        }


        while (len > offset) {
            int sentSize = Math.min(len - offset, 20);
            byte[] sentData = new byte[sentSize];
            System.arraycopy(arr, offset, sentData, 0,  sentSize);
            if (writeBytesAsync(sentData) != 0) {
                // A rejected packet is retried up to 200 times, 10 ms apart (about 2 s), unless
                // the link drops first.
                if (retry < 200) {
                    if (!connected) {
                        return false;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++retry;
                    continue;
                }
                return false;
            }
            retry = 0;
            offset += sentSize;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (lock) {
            if (currentTask.command.opCode == 0x03) {
                // writtenOffset advances only after the whole slice was queued; processTask
                // compares it with the size in the device's reply.
                currentTask.writtenOffset += len;
            }
            currentTask.timestamp = System.currentTimeMillis();
            currentTask.retryCount = 0;

            final ProgressListener listener = currentTask.listener;
            // Percent of the image queued, capped at 100: 2000 of 3072 bytes gives 200000 / 3072 =
            // 65.
            final int progress = Math.min(100, currentTask.writtenOffset * 100 / currentTask.fileData.length);
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        }
        return true;
    }

    /**
     * One pass of the step machine, run repeatedly by the worker thread: set up the current step,
     * make sure the image is parsed, send its code and payload (each only once), then decode a
     * complete reply if one has arrived. A reply with a state other than 1, or a size that differs
     * from writtenOffset, ends the task; otherwise the step completes and the next one is
     * prepared.
     */
    public final void processTask() {
        HashMap<String, Object> query = null;
        synchronized (lock) {
            if (currentTask == null)
                return;

            prepareStep();
        }
        synchronized (lock) {
            // No command after prepareStep means stepIndex has run past the table, so the update
            // succeeded and is reported with resultCode 0.
            if (currentTask.command == null) {
                Logger.debug("=======BluetoothUpdate", "update over");
                final ProgressListener listener = currentTask.listener;
                resultCode = 0;
                currentTask = null;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(resultCode, stateCode);
                        }
                    });
                }
                disconnect();
                return;
            }
        }
        // Parsing happens on the first pass of each task, before anything is sent, so a bad file
        // fails with -3 without touching the device.
        if (!parseHexData()) {
            Logger.debug("=======BluetoothUpdate", "update fail: ReadHexData");
            resultCode = -3;
            finishTask();
            return;
        }
        if (!sendCode()) {
            Logger.debug("=======BluetoothUpdate", "update fail: SendCode");
            finishTask();
            return;
        }
        if (!sendValue()) {
            Logger.debug("=======BluetoothUpdate", "update fail: SendValue");
            finishTask();
            return;
        }
        synchronized (lock) {
            // A reply is used only when all receiveLen bytes have arrived; the buffer is cleared
            // after decoding so the next reply starts fresh.
            if (currentTask.command.receive != null &&
                    currentTask.command.readData != null &&
                    currentTask.command.receiveLen > 0 && currentTask.command.receiveLen == currentTask.command.receivedCount) {
                query = new HashMap<String, Object>();
                decodeFields(currentTask.command.readData, 0, query, currentTask.command.receive, new HashMap<String, Object>());
                currentTask.command.readData = null;
                currentTask.command.receivedCount = 0;
            } else if (currentTask.command.receive1 != null &&
                    currentTask.command.readData1 != null) {
                // The second reply shape is used only when the first is not complete, with its own
                // length check.
                if (currentTask.command.receiveLen1 > 0 && currentTask.command.receiveLen1 == currentTask.command.receivedCount1) {
                    query = new HashMap<String, Object>();
                    decodeFields(currentTask.command.readData1, 0, query, currentTask.command.receive1, new HashMap<String, Object>());
                    currentTask.command.readData1 = null;
                    currentTask.command.receivedCount1 = 0;
                }
            }
        }
        if (query != null) {
            Logger.debug("=======BluetoothUpdate", new JSONObject(query).toString());
            // Replies without a state field, such as the five-byte data reply, skip this check.
            if (query.containsKey("state") && (Integer) query.get("state") != 1) {
                Logger.debug("=======BluetoothUpdate", String.format(Locale.getDefault(), "update fail state: %d", (Integer) query.get("state")));
                stateCode = (Integer) query.get("state");
                finishTask();
                return;
            }
            int code = -1;
            if (query.containsKey("code")) {
                code = (Integer) query.get("code");
            }
            // A reply with code 0x11 carries the byte count the device holds, and it must equal
            // writtenOffset or the task fails with resultCode 0x11 and stateCode 1. A reply
            // lacking size is compared as -1 and so fails.
            if (code == 0x11) {
                int receivesize = -1;
                if (query.containsKey("size")) {
                    receivesize = (Integer) query.get("size");
                }
                int writesize = -1;
                synchronized (lock) {
                    writesize = currentTask.writtenOffset;
                }
                if (writesize != receivesize) {
                    Logger.debug("=======BluetoothUpdate", String.format(Locale.getDefault(), "update fail writesize: %d\treceivesize: %d", writesize, receivesize));
                    resultCode = 0x11;
                    stateCode =  1;
                    finishTask();
                    return;
                }
            }
            synchronized (lock) {
                // The data step repeats: until the whole image is written, clearing sendValueDone
                // makes the next pass send the following slice and wait for another reply. Every
                // other step, and the data step once finished, ends by clearing its reply lists.
                if (currentTask.command.opCode == 0x03) {
                    if (currentTask.writtenOffset >= currentTask.fileData.length) {
                        currentTask.command.receive = null;
                        currentTask.command.receive1 = null;
                    } else {
                        currentTask.command.sendValueDone = false;
                    }
                } else {
                    currentTask.command.receive = null;
                    currentTask.command.receive1 = null;
                }
            }
        }
        synchronized (lock) {
            // A step is complete once both sends are done and no reply is still expected; the
            // timestamp reset restarts the timeout for the next step.
            if (currentTask.command.sendValueDone && currentTask.command.sendCodeDone && currentTask.command.receive == null && currentTask.command.receive1 == null) {
                currentTask.stepIndex = (currentTask.stepIndex + 1);
                currentTask.command = null;
                currentTask.timestamp = System.currentTimeMillis();
                currentTask.retryCount = 0;
                prepareStep();
            }
        }
    }

    /**
     * Takes the head of pendingWrites, applies its notification setting and publishes it as
     * pendingWrite so timeoutTask re-sends it every second, then waits for onStatus. Success ends
     * the call; a failure is tried again while connected, up to 4 attempts in all, after which the
     * link is dropped. A request with a null characteristic is discarded.
     */
    public final void processPendingWrite() {
        PendingWrite writePrepare = null;
        synchronized (lock) {
            if (!pendingWrites.isEmpty()) {
                writePrepare = pendingWrites.remove(0);
            }
        }
        if (!(writePrepare != null)) {
            return;
        }

        int attempts = 0;
        while (writePrepare.characteristic != null) {
            if (writePrepare.characteristic == notifyCharacteristic) {
                bleCallback.setNotification(writePrepare.characteristic, writePrepare.enableNotify);
            }

            synchronized (lock) {
                pendingWrite = writePrepare;
            }
            handler.postDelayed(timeoutTask, 1000);
            synchronized (writeLock) {
                try {
                    writeLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.removeCallbacks(timeoutTask);
            synchronized (lock) {
                pendingWrite = null;
            }
            if (writeResult == BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            // attempts++ < 3 holds for 0, 1 and 2, giving three retries after the first try.
            if (attempts++ < 3 && bleCallback.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                continue;
            }
            if (bleCallback.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                disconnect();
            }
            return;
        }
    }

    /**
     * Ends the task when more than 30 s have passed since the last send or step change while a
     * command has sent everything and is only waiting for its reply. A task that is still sending,
     * or that has no command, is not timed out here.
     */
    public final void checkTimeout() {
        synchronized (lock) {
            if (currentTask == null)
                return;

            if (System.currentTimeMillis() - currentTask.timestamp > 30000) {
                Command cmd = currentTask.command;
                // do/while(false) is a block that break can leave early.
                do {
                    if (cmd == null)
                        break;

                    if (!(cmd.sendCodeDone && cmd.sendValueDone)) {
                        break;
                    }

                    finishTask();
                } while (false);
            }
        }
    }

    /**
     * Receives the connection outcome. On failure, listeners get onError(2) and the device and
     * task are dropped. Otherwise it looks up the update service and its two characteristics,
     * disconnecting if the service is missing. Success queues the notification setting, marks the
     * link connected, wakes the worker and tells listeners onError(0).
     */
    @Override
    public boolean canRetry(boolean ret) {
        if (!ret) {
            // Listeners are iterated over a copy so callbacks can add or remove listeners.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Object item : new HashMap<>(listeners).values()) {
                        ((LoginListener) item).onError(2);
                    }
                }
            });
            currentDevice = null;
            synchronized (lock) {
                currentTask = null;
            }
            return true;
        }
        service = bleCallback.getService(UUID.fromString(BleUuids.updateServiceUuid));
        if (service == null) {
            bleCallback.disconnect();
            currentDevice = null;
            synchronized (lock) {
                currentTask = null;
            }
            return false;
        }
        notifyCharacteristic = service.getCharacteristic(UUID.fromString(BleUuids.notifyCharacteristicUuid));
        writeCharacteristic = service.getCharacteristic(UUID.fromString(BleUuids.writeCharacteristicUuid));
        // Payload packets from writeBytesAsync go out without a GATT response.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Queued before connected is set, so on the worker's next pass the notification setting
        // runs; the worker always handles pendingWrites before processTask.
        enableNotify(true);
        connected = true;

        Logger.debug("=======BluetoothUpdate", "OnServicesDiscovered: =======================");
        synchronized (lock) {
            lock.notifyAll();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object item : new HashMap<>(listeners).values()) {
                    ((LoginListener) item).onError(0);
                }
            }
        });
        return true;
    }

    public void startScanWithTimeout() {
        startScanWithTimeout(30000);
    }

    /**
     * Ignored while there is a scan, a chosen device or a task. Scans for timeout ms, only for
     * devices advertising the scan service UUID.
     */
    public void startScanWithTimeout(long timeout) {
        if (isBusy()) {
            return;
        }
        scanning = true;
        resultCode = -1;
        scanTimeout = timeout;
        bleCallback.startScan(new UUID[]{UUID.fromString(BleUuids.scanServiceUuid)}, scanTimeout);
    }

    /**
     * Also empties the device list, so a later scan reports every device again through onDevice.
     */
    public void stopScan() {

        scanning = false;
        synchronized (devices) {
            devices.clear();
        }
        bleCallback.stopScan2();
    }

    /**
     * Starts a connection whose outcome arrives in canRetry. A null device, or one without a
     * BluetoothDevice, is reported to listeners as onError(2) and nothing is connected.
     */
    public void connect(ScanResult device) {
        boolean notifyError = false;
        if (device == null || device.device == null) {
            notifyError = true;
        } else {
            resultCode = -2;
            currentDevice = device;
            bleCallback.connect(device.device);
        }
        if (notifyError) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Object item : new HashMap<>(listeners).values()) {
                        ((LoginListener) item).onError(2);
                    }
                }
            });
        }
    }

    public void disconnect() {
        bleCallback.disconnect();
    }

    /**
     * Keeps one entry per device address: a repeat sighting refreshes only rssi and timestamp,
     * leaving the first parsed scan record, while a new device is added and announced to listeners
     * with onDevice.
     */
    @Override
    public void onScanResult(final BluetoothDevice result, int rssi, byte[] scanRecord) {
        ScanRecord record = ScanRecord.parse(scanRecord);
        synchronized (devices) {
            boolean found = false;
            for (ScanResult item : devices) {
                if (item.device.getAddress().equals(result.getAddress())) {
                    item.rssi = rssi;
                    item.timestamp = System.currentTimeMillis();
                    found = true;
                    break;
                }
            }

            if (!found) {
                final ScanResult item = new ScanResult();
                item.device = result;
                item.rssi = rssi;
                item.scanRecord = record;
                item.timestamp = System.currentTimeMillis();

                devices.add(item);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Object listener : new HashMap<>(listeners).values()) {
                            ((LoginListener) listener).onDevice(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onConnect() {

    }

    /**
     * Clears the scanning flag; if a scan was in progress, the queue and task are reset too.
     * Listeners get onDevice(null).
     */
    @Override
    public void onClose() {
        if (scanning) {
            resetQueue();
        }
        scanning = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object item : new HashMap<>(listeners).values()) {
                    ((LoginListener) item).onDevice(null);
                }
            }
        });
    }

    /**
     * Resets connection state, task and queue, and listeners get onTimeout.
     */
    @Override
    public void onInit() {
        connected = false;
        currentDevice = null;
        synchronized (lock) {
            currentTask = null;
        }
        resetQueue();

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object item : new HashMap<>(listeners).values()) {
                    ((LoginListener) item).onTimeout();
                }
            }
        });
    }

    /**
     * Busy means a task, a chosen device or a running scan.
     */
    public boolean isBusy() {
        synchronized (lock) {
            if(currentTask == null && currentDevice == null && !scanning)
                return false;

            return true;
        }
    }

    /**
     * When the adapter turns on, this reinitialises the callback, restarts a running scan with the
     * default 30 s and wakes any blocked writer. When it turns off, it resets everything and
     * closes. Listeners get onResult with the new state either way.
     */
    @Override
    public void onAdapterChanged(final boolean ret) {

        if (ret) {
            bleCallback.init();
            if (scanning) {
                stopScan();
                startScanWithTimeout();
            }
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
        } else {
            onInit();
            bleCallback.close();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object item : new HashMap<>(listeners).values()) {
                    ((LoginListener) item).onResult(ret);
                }
            }
        });
    }

    /**
     * Puts a notification setting at the head of pendingWrites so it runs before older requests,
     * and wakes the worker; it captures notifyCharacteristic as it is at call time.
     */
    public void enableNotify(boolean enabled) {
        synchronized (lock) {
            PendingWrite d = new PendingWrite();
            d.enableNotify = enabled;
            d.characteristic = notifyCharacteristic;
            pendingWrites.add(0, d);
            lock.notifyAll();
        }
    }

    /**
     * Stores the status before notifying, so the woken writer reads the new value.
     */
    @Override
    public void onStatus(int status) {
        writeResult = status;
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }

    /**
     * Sets up the main-thread handler and the command table, then starts the worker thread, which
     * never exits. Each pass checks the timeout, waits if idle, skips work while disconnected,
     * applies queued settings, advances the task and pauses 10 ms.
     */
    @Override
    public void initGatt() {
        super.initGatt();
        connected = false;
        currentDevice = null;
        handler = new Handler(Looper.getMainLooper());
        commandTable = new CommandTable(this);

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    checkTimeout();
                    synchronized (lock) {
                        if (pendingWrites.isEmpty()) {
                            // With no work at all, waits until updateDevice, enableNotify or
                            // resetQueue notifies lock.
                            if (currentTask == null) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if (currentTask.command != null && currentTask.command.sendCodeDone && currentTask.command.sendValueDone &&
                                    (currentTask.command.receive == null || currentTask.command.receiveLen != currentTask.command.receivedCount) &&
                                    (currentTask.command.receive1 == null || currentTask.command.receiveLen1 != currentTask.command.receivedCount1) &&
                                    (currentTask.command.receive != null || currentTask.command.receive1 != null)) {
                                // While a reply is awaited, handleNotify wakes this once the reply
                                // is complete; the 1 s limit lets checkTimeout run.
                                try {
                                    lock.wait(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // While disconnected, the loop polls once a second and does no work, so a task
                    // set by updateDevice waits until canRetry marks the link connected.
                    if (!connected) {
                        synchronized (lock) {
                            try {
                                lock.wait(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }
                    Logger.debug("=======BluetoothUpdate", "run: write mWriteReadDatas:" + pendingWrites.size());
                    processPendingWrite();
                    // A NullPointerException from a pass ends the task through finishTask instead
                    // of stopping the thread.
                    try {
                        processTask();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();

                        finishTask();
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public ScanResult getCurrentDevice()  {
        return currentDevice;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Connects first if no device is chosen, then installs a new task at step 0, replacing any
     * current one, and wakes the worker. data is the Intel HEX text, and listener gets progress
     * and the final result on the main thread.
     */
    public void updateDevice(ScanResult device, byte[] data, ProgressListener listener) {
        Logger.debug("=======BluetoothUpdate", "updateDevice ========================================");
        if (currentDevice == null) {
            connect(device);
        }
        Transfer item = new Transfer();
        item.fileData = null;
        item.data = data;
        item.listener = listener;
        item.timestamp = System.currentTimeMillis();
        item.retryCount = 0;
        item.stepIndex = 0;
        synchronized (lock) {
            currentTask = item;
            lock.notifyAll();
        }
    }

    @Override
    public void onCharacteristic(BluetoothGattCharacteristic chr) {
        // Replies arrive only through the notify characteristic; other characteristics are
        // ignored.
        if (chr == notifyCharacteristic) {
            handleNotify(chr.getValue());
        }
    }

    /**
     * Stores a step reply that arrives as one notification. It is ignored unless a command has
     * finished sending and its reply is not yet complete. The length picks the buffer: equal to
     * receiveLen fills readData, equal to receiveLen1 fills readData1, and anything else is
     * dropped. For the data step a 5-byte packet goes to readData and a 3-byte one to readData1.
     * The worker is woken only once a buffer is full.
     */
    public void handleNotify(byte[] value) {
        String data = "";
        for(int i=0;i<value.length;i++)
            data += String.format("%02X", value[i]);
        Logger.debug("=======BluetoothUpdate", "NotifyCommand: " + data);
        try {
            synchronized (lock) {
                if (currentTask == null)
                    return;

                if (currentTask.command == null) {
                    return;
                }

                if (!currentTask.command.sendValueDone || !currentTask.command.sendCodeDone) {
                    return;
                }

                if (currentTask.command.receiveLen > 0 && currentTask.command.receiveLen <= currentTask.command.receivedCount) {
                    return;
                }
                if (currentTask.command.receiveLen1 > 0 && currentTask.command.receiveLen1 <= currentTask.command.receivedCount1) {
                    return;
                }

                // receiveLen is checked first, so if both lengths were equal only readData would
                // fill.
                if (value.length == currentTask.command.receiveLen) {
                    int left = Math.min(currentTask.command.receiveLen - currentTask.command.receivedCount, value.length);
                    currentTask.command.readData = new byte[left];
                    // receivedCount is 0 here, so left equals the packet length and one packet
                    // completes the reply.
                    currentTask.command.receivedCount += left;
                    System.arraycopy(value, 0, currentTask.command.readData, 0, left);
                } else if (value.length == currentTask.command.receiveLen1) {
                    int left = Math.min(currentTask.command.receiveLen1 - currentTask.command.receivedCount1, value.length);
                    currentTask.command.readData1 = new byte[left];
                    currentTask.command.receivedCount1 += left;
                    System.arraycopy(value, 0, currentTask.command.readData1, 0, left);
                }
                if (!((currentTask.command.receiveLen > 0 && currentTask.command.receiveLen <= currentTask.command.receivedCount) || (currentTask.command.receiveLen1 > 0 && currentTask.command.receiveLen1 <= currentTask.command.receivedCount1))) {
                    Logger.debug("=======BluetoothUpdate", "notifyRead error");
                    return;
                }
                Logger.debug("=======BluetoothUpdate", "notifyRead suc");

                lock.notifyAll();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A data record's bytes with their absolute address, used only to order records before they
     * are joined.
     */
    public static class Chunk {
        public byte[] data;
        public int offset;
    }

    /**
     * Runtime state of one step, built by prepareStep. The two Done flags track the send phases;
     * receiveLen with receivedCount and receiveLen1 with receivedCount1 track the two possible
     * reply shapes, with readData and readData1 holding the bytes. Null receive lists mean no
     * reply is awaited.
     */
    public static class Command {
        public boolean sendCodeDone;
        public boolean sendValueDone;
        public int receiveLen;
        public int receivedCount;
        public int receiveLen1;
        public int receivedCount1;
        public int opCode;
        public byte[] readData;
        public byte[] readData1;
        public ArrayList<FieldDef> sendCode;
        public ArrayList<FieldDef> sendValue;
        public ArrayList<FieldDef> receive;
        public ArrayList<FieldDef> receive1;
    }

    /**
     * Called on the main thread through handler.
     */
    public interface ProgressListener {

        /**
         * resultCode 0 means success; other values are listed at the resultCode field.
         */
        void onComplete(int resultCode, int stateCode);

        /**
         * Percent of the image sent, reported after each data slice.
         */
        void onProgress(int percent);
    }

    public static class Transfer {

        public ProgressListener listener;
        public Command command;
        /**
         * Raw Intel HEX text as given to updateDevice.
         */
        public byte[] data;
        /**
         * Time of the last progress, measured by checkTimeout.
         */
        public long timestamp;
        /**
         * Parsed, padded image; null until parseHexData runs.
         */
        public byte[] fileData;
        /**
         * Bytes of fileData already sent by the data step.
         */
        public int writtenOffset;
        public int retryCount;
        /**
         * Index into commandTable of the current step.
         */
        public int stepIndex;
    }

    /**
     * Notification setting to apply: enableNotify is the value passed to setNotification for
     * characteristic.
     */
    public static class PendingWrite {
        public boolean enableNotify = false;
        public BluetoothGattCharacteristic characteristic = null;
    }
}
