/*
 * Routes incoming replies by command type to the singleton handler registered for that type; init
 * must run before dispatch.
 */
package app.command2;

import app.bluetooth.CallbackRouter;

import java.util.HashMap;
import java.util.Map;

public abstract class CommandDispatcher {

     public static Map<Integer, CallbackRouter> handlers = new HashMap<>();

    public static void  init(){
        // Each key matches the type that the handler's getInstance constructs it with, e.g. 0x0b
        // for InfoCommand.
        handlers.put(0x02, TimeCommand.getInstance());
        handlers.put(0x01, PingCommand.getInstance());
        handlers.put(0x03, BindCommand.getInstance());
        handlers.put(0x05, ModeCommand.getInstance());
        handlers.put(0x0b, InfoCommand.getInstance());
    }
    public static void dispatch(int type,int code,Map<String,Object> params){
        try{
            // An unregistered type makes get return null; that NullPointerException, like one
            // thrown inside a handler, is caught and printed, and the message is dropped.
            handlers.get(type).dispatch(code,params);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
