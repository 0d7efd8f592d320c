/*
 * Holds shared Bluetooth state and a bit-level codec for command packets. A static receiver,
 * registered on whatever context setContext installs, passes adapter on/off broadcasts to each
 * BluetoothBase in the static instances list through onAdapterChanged, which subclasses override
 * along with the other empty hooks. Decoding looks up a field list in ProtocolSpec.commandTable by
 * command and key, then walks the fields with a running bit offset, reading each at its width into
 * a name-keyed map and recursing into nested groups. Encoding walks the same field lists to write
 * a typed map back into a byte buffer. Decode failures are recorded by putting false under isSuc
 * in a caller-supplied map rather than by throwing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.params.ProtocolSpec;
import app.bluetooth2.ScanRecord;
import app.util.BitBuffer;
import app.util.Logger;

public class BluetoothBase {
    /**
     * Each object in this list is told about adapter on/off changes by stateReceiver; the class
     * itself never adds or removes entries.
     */
    public static ArrayList<BluetoothBase> instances = new ArrayList<BluetoothBase>();
    /**
     * One context shared by all instances: it holds the registration of stateReceiver and is
     * handed to each BluetoothGattManager made by initGatt. Change it only through setContext so
     * the receiver moves with it.
     */
    public static Context context = null;

    /**
     * Only STATE_OFF and STATE_ON reach the instances; the two transitional states are logged and
     * otherwise ignored.
     */
    public static BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches none of the adapter state constants,
                // so such a broadcast does nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.debug("=======BluetoothBase", "onReceive---------STATE_OFF");
                        // Iterates over a copy so an onAdapterChanged handler can add or remove
                        // instances without a ConcurrentModificationException on the shared list.
                        for(BluetoothBase instance : new ArrayList<BluetoothBase>(instances)) {
                            instance.onAdapterChanged(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.debug("=======BluetoothBase", "onReceive---------STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.debug("=======BluetoothBase", "onReceive---------STATE_ON");
                        for(BluetoothBase instance : new ArrayList<BluetoothBase>(instances)) {
                            instance.onAdapterChanged(true);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.debug("=======BluetoothBase", "onReceive---------STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /**
     * Set by initGatt and null until that runs.
     */
    public BluetoothGattManager bleCallback;
    /**
     * Keyed by a caller-chosen id; one listener may sit under several ids, and removeListener
     * drops all of them at once.
     */
    public Map<String, LoginListener> listeners = new HashMap<String, LoginListener>();

    /**
     * Returning early on the same context avoids unregistering and re-registering the receiver.
     * Passing null unregisters from the old context and leaves the receiver unregistered, so
     * adapter changes stop reaching instances until a new context is set.
     */
    public static void setContext(Context ctx) {
        if (context == ctx) {
            return;
        }
        // The receiver leaves the old context before joining the new one, so the old context stops
        // delivering broadcasts to it.
        if (context != null) {
            context.unregisterReceiver(stateReceiver);
        }
        context = ctx;
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver, filter);
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onInit() {

    }

    /**
     * Called by stateReceiver with true when the adapter reaches STATE_ON and false at STATE_OFF;
     * empty here so subclasses can override it.
     */
    public void onAdapterChanged(boolean enabled) {

    }

    /**
     * A repeated id or listener only logs a warning and the put still happens, so a repeated id
     * replaces the earlier listener and a repeated listener ends up registered under both ids.
     */
    public void addListener(LoginListener listener, String id) {
        if (this.listeners.containsKey(id) || this.listeners.containsValue(listener)) {
            Logger.warn("=======BluetoothBase", "Login Listener repeat:" + id);
        }
        this.listeners.put(id, listener);
    }

    /**
     * Matches by reference, not equals, and removes every entry holding this listener; removal
     * goes through the iterator so the map can change while it is being walked.
     */
    public void removeListener(LoginListener listener) {
        for(Iterator<Map.Entry<String, LoginListener>> it = this.listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, LoginListener> entry = it.next();
            if(entry.getValue() == listener) {
                it.remove();
            }
        }
    }

    /**
     * Passes whatever static context is set at the moment of the call, so setContext should come
     * first; each call replaces the previous manager in bleCallback.
     */
    public void initGatt() {
        this.bleCallback = new BluetoothGattManager(this, context);
    }

    /**
     * Returns true whatever the flag is; subclasses decide otherwise.
     */
    public boolean canRetry(boolean notification) {
        return true;
    }

    public void onScanResult(BluetoothDevice device, int rssi, byte[] data) {

    }

    public void onStatus(int status) {

    }

    public void onConnect() {

    }

    public void onClose() {

    }

    public void onCharacteristic(BluetoothGattCharacteristic characteristic) {

    }

    /**
     * 解析字节包
     *
     * @param commandType 包类型
     * @param key         包序号
     * @param data        原始包数据
     * @param result      包参数
     */
    public int decodeCommand(int commandType, int key, byte[] data, int startOffest, Map<String, Object> result, Map<String, Boolean> rslt) {
        // Offsets here and in the methods below count bits, not bytes, from the start of data. An
        // unknown commandType records isSuc false, but an unknown key returns the start offset
        // with nothing decoded and no failure recorded, so callers have to compare offsets to
        // notice it.
        Map<Integer, ArrayList<ProtocolSpec.FieldDef>> table = ProtocolSpec.commandTable.get(commandType);
        if (table == null) {
            rslt.put("isSuc", false);
            return startOffest;
        }
        ArrayList<ProtocolSpec.FieldDef> fields = table.get(key);
        if (fields == null) {
            return startOffest;
        }
        return decodeFields(data, startOffest, result, fields, rslt);
    }


    /**
     * Decodes the fields in order, passing the bit offset from one to the next, and returns the
     * offset just past the last value read. A failing field leaves the offset unchanged, so the
     * following fields are tried from that same position. A repeated field keeps reading elements
     * until the data runs out, so it takes everything after it.
     */
    public int decodeFields(byte[] data, int startOffest, Map<String, Object> result, ArrayList<ProtocolSpec.FieldDef> fields, Map<String, Boolean> rslt) {
        int offset = startOffest;
        int dataSize = data.length;
        for (int i = 0; i < fields.size(); i++) {
            ProtocolSpec.FieldDef field = fields.get(i);

            // The list is stored under the field name even when no element fits and it stays
            // empty.
            if (field.repeated) {
                ArrayList<Object> values = new ArrayList<Object>();
                // Example: 2 bytes of data (16 bits), start at bit 4, 8-bit element code: one
                // element is read at bit 4, giving 12; at 12 the next element would end at 20,
                // past 16, so decodeToList records isSuc false and returns 12, ending the loop. A
                // leftover shorter than one element therefore also marks the decode as failed.
                while (dataSize * 8 > offset) {
                    int next = decodeToList(data, offset, values, field, rslt);
                    // stop when the remaining bits can't hold another element
                    if (next == offset) {
                        break;
                    }
                    offset = next;
                }
                result.put(field.name, values);
                continue;
            }
            offset = decodeField(data, offset, result, field, rslt);
        }
        return offset;
    }

    /**
     * Reads one value at the bit offset into result under the field name and returns the offset
     * after it. The bits code is not the width itself: codes 0 to 19 read code plus one bits, 24
     * reads 24, 31 reads 32, 40 and 41 read bit arrays of 7 and 8 bits, 50 reads 32 bytes, 100
     * reads every remaining byte and 99999 decodes a nested group. Any other code leaves result
     * and rslt untouched and returns the offset unchanged.
     */
    public int decodeField(byte[] data, int offset, Map<String, Object> result, ProtocolSpec.FieldDef field, Map<String, Boolean> rslt) {
        int nextOffset;
        // Failing this check marks isSuc false and consumes nothing. bitLength gives 0 for code
        // 100, so a tail field passes whenever the offset is still inside the data, and a group is
        // checked against the sum of its children's widths before any child is read.
        if (offset + bitLength(field.bits, field.children) > data.length * 8) {
            rslt.put("isSuc", false);
            return offset;
        }
        switch (field.bits) {
            case 0:
                result.put(field.name, BitBuffer.readBit(data, offset));
                nextOffset = offset + 1;
                break;
            case 1:
                result.put(field.name, BitBuffer.readUint2(data, offset));
                nextOffset = offset + 2;
                break;
            case 2:
                result.put(field.name, BitBuffer.readUint3(data, offset));
                nextOffset = offset + 3;
                break;
            case 3:
                result.put(field.name, BitBuffer.readUint4(data, offset));
                nextOffset = offset + 4;
                break;
            case 4:
                result.put(field.name, BitBuffer.readUint5(data, offset));
                nextOffset = offset + 5;
                break;
            case 5:
                result.put(field.name, BitBuffer.readUint6(data, offset));
                nextOffset = offset + 6;
                break;
            case 6:
                result.put(field.name, BitBuffer.readUint7(data, offset));
                nextOffset = offset + 7;
                break;
            case 7:
                result.put(field.name, BitBuffer.readUint8(data, offset));
                nextOffset = offset + 8;
                break;
            case 8:
                result.put(field.name, BitBuffer.readUint9(data, offset));
                nextOffset = offset + 9;
                break;
            case 9:
                result.put(field.name, BitBuffer.readUint10(data, offset));
                nextOffset = offset + 10;
                break;
            case 10:
                result.put(field.name, BitBuffer.readUint11(data, offset));
                nextOffset = offset + 11;
                break;
            case 11:
                result.put(field.name, BitBuffer.readUint12(data, offset));
                nextOffset = offset + 12;
                break;
            case 12:
                result.put(field.name, BitBuffer.readUint13(data, offset));
                nextOffset = offset + 13;
                break;
            case 13:
                result.put(field.name, BitBuffer.readUint14(data, offset));
                nextOffset = offset + 14;
                break;
            case 14:
                result.put(field.name, BitBuffer.readUint15(data, offset));
                nextOffset = offset + 15;
                break;
            case 15:
                result.put(field.name, BitBuffer.readUint16(data, offset));
                nextOffset = offset + 16;
                break;
            case 16:
                result.put(field.name, BitBuffer.readUint17(data, offset));
                nextOffset = offset + 17;
                break;
            case 17:
                result.put(field.name, BitBuffer.readUint18(data, offset));
                nextOffset = offset + 18;
                break;
            case 18:
                result.put(field.name, BitBuffer.readUint19(data, offset));
                nextOffset = offset + 19;
                break;
            case 19:
                result.put(field.name, BitBuffer.readUint20(data, offset));
                nextOffset = offset + 20;
                break;
            case 24:
                result.put(field.name, BitBuffer.readUint24(data, offset));
                nextOffset = offset + 24;
                break;
            case 31:
                result.put(field.name, BitBuffer.readUint32(data, offset));
                nextOffset = offset + 32;
                break;
            case 40:
                result.put(field.name, BitBuffer.readBitArray(data, offset));
                nextOffset = offset + 7;
                break;
            case 41:
                result.put(field.name, BitBuffer.readBitArray(data, offset, 8));
                nextOffset = offset + 8;
                break;
            case 50:
                result.put(field.name, BitBuffer.readBytes32(data, offset));
                nextOffset = offset + 256;
                break;
            case 100:
                // The byte count starts from the next byte boundary. Example: 10 bytes of data at
                // bit 20 gives ceil(20 / 8.0) = 3, so 7 bytes are read and the offset moves to 20
                // + 56 = 76.
                int length = data.length - (int) Math.ceil(offset / 8.0f);
                result.put(field.name, BitBuffer.readBytes(data, offset, length));
                nextOffset = offset + length * 8;
                break;
            case 99999:
                // Children decode into their own map, stored under the group's name, and share the
                // same rslt, so a failure inside a child marks the whole decode.
                Map<String, Object> childResult = new HashMap<String, Object>();
                nextOffset = decodeFields(data, offset, childResult, field.children, rslt);
                result.put(field.name, childResult);
                break;
            default:
                return offset;
        }
        return nextOffset;
    }

    /**
     * Mirrors decodeField case by case but appends each value to values instead of storing it
     * under a name; decodeFields uses it for repeated fields and reads a returned offset equal to
     * the input as nothing read. An edit to one switch needs the same edit in the other, or single
     * and repeated fields of the same code will decode differently.
     */
    public int decodeToList(byte[] data, int offset, ArrayList<Object> values, ProtocolSpec.FieldDef field, Map<String, Boolean> rslt) {
        int nextOffset;
        if (offset + bitLength(field.bits, field.children) > data.length * 8) {
            rslt.put("isSuc", false);
            return offset;
        }
        switch (field.bits) {
            case 0:
                values.add(BitBuffer.readBit(data, offset));
                nextOffset = offset + 1;
                break;
            case 1:
                values.add(BitBuffer.readUint2(data, offset));
                nextOffset = offset + 2;
                break;
            case 2:
                values.add(BitBuffer.readUint3(data, offset));
                nextOffset = offset + 3;
                break;
            case 3:
                values.add(BitBuffer.readUint4(data, offset));
                nextOffset = offset + 4;
                break;
            case 4:
                values.add(BitBuffer.readUint5(data, offset));
                nextOffset = offset + 5;
                break;
            case 5:
                values.add(BitBuffer.readUint6(data, offset));
                nextOffset = offset + 6;
                break;
            case 6:
                values.add(BitBuffer.readUint7(data, offset));
                nextOffset = offset + 7;
                break;
            case 7:
                values.add(BitBuffer.readUint8(data, offset));
                nextOffset = offset + 8;
                break;
            case 8:
                values.add(BitBuffer.readUint9(data, offset));
                nextOffset = offset + 9;
                break;
            case 9:
                values.add(BitBuffer.readUint10(data, offset));
                nextOffset = offset + 10;
                break;
            case 10:
                values.add(BitBuffer.readUint11(data, offset));
                nextOffset = offset + 11;
                break;
            case 11:
                values.add(BitBuffer.readUint12(data, offset));
                nextOffset = offset + 12;
                break;
            case 12:
                values.add(BitBuffer.readUint13(data, offset));
                nextOffset = offset + 13;
                break;
            case 13:
                values.add(BitBuffer.readUint14(data, offset));
                nextOffset = offset + 14;
                break;
            case 14:
                values.add(BitBuffer.readUint15(data, offset));
                nextOffset = offset + 15;
                break;
            case 15:
                values.add(BitBuffer.readUint16(data, offset));
                nextOffset = offset + 16;
                break;
            case 16:
                values.add(BitBuffer.readUint17(data, offset));
                nextOffset = offset + 17;
                break;
            case 17:
                values.add(BitBuffer.readUint18(data, offset));
                nextOffset = offset + 18;
                break;
            case 18:
                values.add(BitBuffer.readUint19(data, offset));
                nextOffset = offset + 19;
                break;
            case 19:
                values.add(BitBuffer.readUint20(data, offset));
                nextOffset = offset + 20;
                break;
            case 24:
                values.add(BitBuffer.readUint24(data, offset));
                nextOffset = offset + 24;
                break;
            case 31:
                values.add(BitBuffer.readUint32(data, offset));
                nextOffset = offset + 32;
                break;
            case 40:
                values.add(BitBuffer.readBitArray(data, offset));
                nextOffset = offset + 7;
                break;
            case 41:
                values.add(BitBuffer.readBitArray(data, offset, 8));
                nextOffset = offset + 8;
                break;
            case 50:
                values.add(BitBuffer.readBytes32(data, offset));
                nextOffset = offset + 256;
                break;
            case 100:
                // One element takes every remaining byte. When the start is not byte-aligned a few
                // bits remain, so the repeated loop calls again, reads zero bytes at the boundary
                // and appends that result before stopping on the unchanged offset.
                int length = data.length - (int) Math.ceil(offset / 8.0f);
                values.add(BitBuffer.readBytes(data, offset, length));
                nextOffset = offset + length * 8;
                break;
            case 99999:
                Map<String, Object> childResult = new HashMap<String, Object>();
                nextOffset = decodeFields(data, offset, childResult, field.children, rslt);
                values.add(childResult);
                break;
            default:
                return offset;
        }
        return nextOffset;
    }

    /**
     * Turns a JSON object into the typed map that encodeParams expects, choosing the Java type
     * from each field's bits code: Boolean for 0, Integer for the numeric widths, byte[] for 40,
     * 41, 50 and 100, String for 99998 and a nested map for 99999. Missing keys get defaults
     * (false, 0, an empty array, an empty string or an empty object), so every field with a listed
     * code ends up present; codes not listed add nothing.
     */
    public static void parseParams(Map<String, Object> params, ArrayList<ProtocolSpec.FieldDef> fields, JSONObject map) {
        for (ProtocolSpec.FieldDef field : fields) {
            switch (field.bits) {
                case 0:
                    Boolean b = map.optBoolean(field.name, false);
                    params.put(field.name, b);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 24:
                case 31:
                    // optInt also accepts numeric strings and drops fractions; anything it cannot
                    // read becomes 0.
                    Integer i = map.optInt(field.name, 0);
                    params.put(field.name, i);
                    break;
                case 40:
                case 41:
                case 50:
                case 100:
                    JSONArray array = map.optJSONArray(field.name);
                    if (array == null) {
                        array = new JSONArray();
                    }
                    byte[] a = new byte[array.length()];
                    for (int l = 0; l < a.length; l++) {
                        // Each element is narrowed to a byte, keeping its low 8 bits: 300 becomes
                        // 44 and 255 becomes -1. Non-numeric elements become 0.
                        a[l] = (byte) array.optInt(l);
                    }
                    params.put(field.name, a);
                    break;
                case 99998:
                    String s = map.optString(field.name, "");
                    params.put(field.name, s);
                    break;
                case 99999:
                    ArrayList<ProtocolSpec.FieldDef> children = field.children;
                    Map<String, Object> child = new HashMap<String, Object>();
                    // A missing or non-object value becomes an empty object, so each child still
                    // receives its default.
                    JSONObject jsonObj = map.optJSONObject(field.name);
                    if (jsonObj == null) {
                        jsonObj = new JSONObject();
                    }
                    parseParams(child, children, jsonObj);
                    params.put(field.name, child);
                    break;
            }
        }
    }

    /**
     * Writes fields in order from the given bit offset and returns the offset after the last
     * write. Values come from params by field name; a repeated field expects an ArrayList there
     * and writes its elements back to back. Writing stops once the offset reaches the end of the
     * buffer, checked after each element and each field.
     */
    public int encodeParams(Map<String, Object> params, ArrayList<ProtocolSpec.FieldDef> fields, byte[] buffer, int offset) {
        int nextOffset = offset;
        for (ProtocolSpec.FieldDef field : fields) {
            Object value = null;
            if (field.repeated) {
                ArrayList<Object> values = (ArrayList<Object>) params.get(field.name);
                for (Object v : values) {
                    nextOffset = encodeField(v, field, buffer, nextOffset);
                    // This break only leaves the element loop; the check below then ends the field
                    // loop as well.
                    if (nextOffset >= buffer.length * 8) {
                        break;
                    }
                }
            } else {
                value = params.get(field.name);
                nextOffset = encodeField(value, field, buffer, nextOffset);
            }
            if (nextOffset >= buffer.length * 8) {
                break;
            }
        }
        return nextOffset;
    }

    /**
     * Writes one value at the bit offset and returns the offset BitBuffer reports after it. A
     * value that does not fit, or an unknown code, returns the offset unchanged and encodeParams
     * moves on, so a later, shorter field can still be written after one that was dropped. Each
     * value is cast to the type parseParams produces for the same code.
     */
    public int encodeField(Object value, ProtocolSpec.FieldDef field, byte[] buffer, int offset) {
        int nextOffset;
        if (offset + bitLength(field.bits, field.children) > buffer.length * 8) {
            return offset;
        }
        switch (field.bits) {
            case 0:
                nextOffset = BitBuffer.writeBit(buffer, offset, (Boolean) value);
                break;
            case 1:
                nextOffset = BitBuffer.writeUint2(buffer, offset, (Integer) value);
                break;
            case 2:
                nextOffset = BitBuffer.writeUint3(buffer, offset, (Integer) value);
                break;
            case 3:
                nextOffset = BitBuffer.writeUint4(buffer, offset, (Integer) value);
                break;
            case 4:
                nextOffset = BitBuffer.writeUint5(buffer, offset, (Integer) value);
                break;
            case 5:
                nextOffset = BitBuffer.writeUint6(buffer, offset, (Integer) value);
                break;
            case 6:
                nextOffset = BitBuffer.writeUint7(buffer, offset, (Integer) value);
                break;
            case 7:
                nextOffset = BitBuffer.writeUint8(buffer, offset, (Integer) value);
                break;
            case 8:
                nextOffset = BitBuffer.writeUint9(buffer, offset, (Integer) value);
                break;
            case 9:
                nextOffset = BitBuffer.writeUint10(buffer, offset, (Integer) value);
                break;
            case 10:
                nextOffset = BitBuffer.writeUint11(buffer, offset, (Integer) value);
                break;
            case 11:
                nextOffset = BitBuffer.writeUint12(buffer, offset, (Integer) value);
                break;
            case 12:
                nextOffset = BitBuffer.writeUint13(buffer, offset, (Integer) value);
                break;
            case 13:
                nextOffset = BitBuffer.writeUint14(buffer, offset, (Integer) value);
                break;
            case 14:
                nextOffset = BitBuffer.writeUint15(buffer, offset, (Integer) value);
                break;
            case 15:
                nextOffset = BitBuffer.writeUint16(buffer, offset, (Integer) value);
                break;
            case 16:
                nextOffset = BitBuffer.writeUint17(buffer, offset, (Integer) value);
                break;
            case 17:
                nextOffset = BitBuffer.writeUint18(buffer, offset, (Integer) value);
                break;
            case 18:
                nextOffset = BitBuffer.writeUint19(buffer, offset, (Integer) value);
                break;
            case 19:
                nextOffset = BitBuffer.writeUint20(buffer, offset, (Integer) value);
                break;
            case 24:
                nextOffset = BitBuffer.writeUint24(buffer, offset, (Integer) value);
                break;
            case 31:
                nextOffset = BitBuffer.writeUint32(buffer, offset, (Integer) value);
                break;
            case 40:
                nextOffset = BitBuffer.writeBitArray(buffer, offset, (byte[]) value);
                break;
            case 41:
                nextOffset = BitBuffer.writeBitArray(buffer, offset, (byte[]) value, 8);
                break;
            case 50:
                nextOffset = BitBuffer.writeBytes32(buffer, offset, (byte[]) value);
                break;
            case 100:
                // Writes as many bytes as fit from the next byte boundary. Example: a 20-byte
                // buffer at bit 83 leaves 20 - ceil(10.375) = 9 bytes, so only 9 bytes of a
                // 12-byte value are written, while a 5-byte value is written whole.
                int bit = 0;
                if (((byte[]) value).length > buffer.length - Math.ceil(offset / 8.0f)) {
                    bit = (int) (buffer.length - Math.ceil(offset / 8.0f));
                } else {
                    bit = ((byte[]) value).length;
                }
                nextOffset = BitBuffer.writeBytes(buffer, offset, (byte[]) value, bit);
                break;
            case 99999:
                ArrayList<ProtocolSpec.FieldDef> children = field.children;
                // A group expects a Map in value and writes its children through encodeParams, so
                // repeated children and the full-buffer stop apply inside it too.
                nextOffset = encodeParams((Map<String, Object>) value, children, buffer, offset);
                break;
            default:
                return offset;
        }
        return nextOffset;
    }

    /**
     * Gives the fixed width in bits for a bits code, used by the fit checks before each read or
     * write. Codes 0 to 19 map to code plus one, 31 to 32 and 50 to 256; a group sums its children
     * recursively, counting a repeated child as one element. Example: a group of a code-7 and a
     * code-3 child needs 8 + 4 = 12 bits. Code 100, 99998 and any unknown code give 0.
     */
    public int bitLength(int type, ArrayList<ProtocolSpec.FieldDef> children) {
        int bitLength = 0;
        switch (type) {
            case 0:
                bitLength = 1;
                break;
            case 1:
                bitLength = 2;
                break;
            case 2:
                bitLength = 3;
                break;
            case 3:
                bitLength = 4;
                break;
            case 4:
                bitLength = 5;
                break;
            case 5:
                bitLength = 6;
                break;
            case 6:
                bitLength = 7;
                break;
            case 7:
                bitLength = 8;
                break;
            case 8:
                bitLength = 9;
                break;
            case 9:
                bitLength = 10;
                break;
            case 10:
                bitLength = 11;
                break;
            case 11:
                bitLength = 12;
                break;
            case 12:
                bitLength = 13;
                break;
            case 13:
                bitLength = 14;
                break;
            case 14:
                bitLength = 15;
                break;
            case 15:
                bitLength = 16;
                break;
            case 16:
                bitLength = 17;
                break;
            case 17:
                bitLength = 18;
                break;
            case 18:
                bitLength = 19;
                break;
            case 19:
                bitLength = 20;
                break;
            case 24:
                bitLength = 24;
                break;
            case 31:
                bitLength = 32;
                break;
            case 40:
                bitLength = 7;
                break;
            case 41:
                bitLength = 8;
                break;
            case 50:
                bitLength = 256;
                break;
            case 99999:
                for (ProtocolSpec.FieldDef field : children) {
                    bitLength += bitLength(field.bits, field.children);
                }
                break;
        }
        return bitLength;
    }

    /**
     * Plain holder for a header and a payload; neither array is allocated here.
     */
    public static class Buffers {

        public byte[] header;
        public byte[] payload;

        public Buffers() {

        }
    }

    /**
     * Plain state holder; -1 in command and key and null params are the unset defaults.
     */
    public static class Packet {
        public byte[] data = null;
        public long time = 0;
        public int length = 0;
        public boolean complete = false;

        public int command = -1;
        public int key = -1;
        public boolean finished = false;
        public Map<String, Object> params = null;
    }

    /**
     * Callback taking a single int, held by Request2.
     */
    public interface OnValueListener {
        void onValue(int value);
    }

    /**
     * Mutable state for one outgoing request. The flags start false and retries at 0, and the
     * three-argument constructor sets only command, key and callback, leaving payload,
     * characteristic and timeout at their defaults.
     */
    public static class Request2 {

        public OnValueListener callback = null;
        public byte[] payload = null;
        public long timeout = 0;
        public int retries = 0;
        public boolean sent = false;
        public boolean acked = false;
        public boolean cancelled = false;
        public boolean retrying = false;
        public BluetoothGattCharacteristic characteristic = null;
        public BluetoothBase.Command command;
        public int key;

        public Request2() {

        }

        public Request2(BluetoothBase.Command command, int key, OnValueListener callback) {
            this.command = command;
            this.key = key;
            this.callback = callback;
        }
    }

    /**
     * A command number, key and typed parameter map, in the shape the command table and
     * encodeParams use.
     */
    public static class Command {
        public int command;
        public int key;
        public Map<String, Object> params;

        public Command() {

        }

        /**
         * A missing command or key reads as 0. The field list comes from
         * ProtocolSpec.commandTable, and the params object, or an empty one if absent, goes
         * through parseParams so each listed field gets a typed value or its default.
         */
        public Command(JSONObject json) {
            this.command = json.optInt("command", 0);
            this.key = json.optInt("key", 0);
            ArrayList<ProtocolSpec.FieldDef> fields = ProtocolSpec.commandTable.get(this.command).get(this.key);
            this.params = new HashMap<String, Object>();
            JSONObject so = json.optJSONObject("params");
            if (so == null) {
                so = new JSONObject();
            }
            parseParams(this.params, fields, so);

        }
    }

    /**
     * The type handed to LoginListener.onDevice, bundling a device with its parsed record, signal
     * strength and time.
     */
    public static class ScanResult {

        public BluetoothDevice device;
        public ScanRecord scanRecord;
        public long timestamp;
        public int rssi;

        public ScanResult() {

        }
    }

    /**
     * Callback base with empty methods, so a user overrides only the events it needs; instances
     * are kept in listeners through addListener.
     */
    public static class LoginListener {
        public void onStarted() {

        }

        public void onStopped() {

        }

        public void onDevice(ScanResult device) {

        }

        public void onError(int code) {

        }

        public void onTimeout() {

        }

        public void onResult(boolean success) {

        }
    }

    // Entries are laid out as a 3-bit type and a 5-bit length, followed by that many bytes
    public String getHexByType(byte[] serviceData, int type) {
        // A null array gives the empty string, the same result as a type that is not present, so
        // callers cannot tell the two apart.
        if (serviceData == null) {
            return "";
        }
        // Each step reads the header at byte i, at bit 8 * i for the type and 8 * i + 3 for the
        // length, and only the first matching entry is returned. A non-matching entry is skipped
        // as 1 + l bytes, so a length of 3 puts the next header 4 bytes on, and a length of 0
        // still moves one byte, which keeps the loop advancing.
        for (int i = 0; i < serviceData.length; ) {
            int t = BitBuffer.readUint3(serviceData, 8 * i);
            int l = BitBuffer.readUint5(serviceData, 3 + 8 * i);
            if (t == type) {
                String str = "";
                for (int j = 0; j < l; j++) {
                    // A length that runs past the array is cut short, returning only the bytes
                    // that exist.
                    if (i + 1 + j >= serviceData.length) {
                        break;
                    }
                    byte b = serviceData[i + 1 + j];
                    // %02X prints a byte in its unsigned form, so a negative byte still gives two
                    // hex digits and no sign.
                    str = str + String.format("%02X", b);
                }
                return str;
            } else {
                i += (1 + l);
            }
        }
        return "";
    }

    /**
     * Builds a display string from two service-data entries whose type codes come from
     * session.mode and session.count. Both found gives start-end, for example 0A1B and 0C give
     * 0A1B-0C; a missing end gives start alone, and a found end with a missing start gives a
     * string starting with the dash.
     */
    public String formatRange(ScanRecord scanRecord, Session session) {
        if (session == null || scanRecord == null) {
            return "";
        }
        String start = getHexByType(scanRecord.getServiceData(), session.mode);
        String end = getHexByType(scanRecord.getServiceData(), session.count);
        if (!"".equals(end)) {
            return start + "-" + end;
        }
        return start;
    }
}
