/*
 * Builds firmware-update commands for handler type 12 and sends them through HandRingService:
 * transfer info, transfer state, resource version and a firmware query. Keys come from the
 * CommandCodes.Firmware constants rather than from literals. Each caller's listener receives the
 * reply unchanged.
 */
package app.command;

import app.bluetooth.BluetoothBase.Command;
import app.bluetooth.BluetoothBase.OnValueListener;
import app.bluetooth.CallbackRouter;
import app.bluetooth.HandRingService;
import app.sdk.bluetooth.params.CommandCodes;
import app.util.BitBuffer;

import java.util.HashMap;
import java.util.Map;

public class FirmwareRequests extends CallbackRouter {

    public static FirmwareRequests instance;

    public FirmwareRequests(int type) {
        super(type);
    }

    public static FirmwareRequests getInstance() {
        if (instance == null) {
            instance = new FirmwareRequests(12);
        }
        return instance;
    }

    /**
     * All five integers go into the map unchanged; nothing is checked or computed here.
     */
    public void sendFirmwareInfo(int id, int resId, int size, int crc, int reportSize, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = CommandCodes.Firmware.INFO;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("resId", resId);
        params.put("size", size);
        params.put("crc", crc);
        params.put("reportSize", reportSize);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    public void sendFirmwareState(int id, int state, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = CommandCodes.Firmware.STATE;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("state", state);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * devId is converted with BitBuffer.hexToInt before sending, so it must be text that method
     * accepts. resVersion and resId go in unchanged.
     */
    public void sendResourceVersion(String devId, int resVersion, int resId, OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = CommandCodes.Firmware.RESOURCE_VERSION;
        Map<String, Object> params = new HashMap<>();
        params.put("devId", BitBuffer.hexToInt(devId));
        params.put("resVersion", resVersion);
        params.put("resId", resId);
        cmd.params = params;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

    /**
     * Attaches no parameter map, so params keeps the Command default.
     */
    public void queryFirmware(OnValueListener callback) {
        Command cmd = new Command();
        cmd.command = type;
        cmd.key = CommandCodes.Firmware.QUERY;
        HandRingService.getInstance().sendCommand(cmd, callback);
    }

}
