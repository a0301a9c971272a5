/*
 * Stand-in for the Baidu Map SDK's native engine bridge com.baidu.platform.comjni.engine.a (served
 * by no registry here): keeps the Handlers registered per message key and posts the messages of
 * the SDK's services (here the radar stand-in) to them.
 */
package com.baidu.platform.comjni.engine;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {

    private static final Map<Integer, List<Handler>> HANDLERS = new HashMap<Integer, List<Handler>>();

    /** Registers the handler for the messages of msgKey. */
    public static synchronized void a(int msgKey, Handler handler) {
        List<Handler> list = HANDLERS.get(msgKey);
        if (list == null) {
            list = new ArrayList<Handler>();
            HANDLERS.put(msgKey, list);
        }
        if (handler != null && !list.contains(handler)) {
            list.add(handler);
        }
    }

    /** Unregisters the handler from msgKey. */
    public static synchronized void b(int msgKey, Handler handler) {
        List<Handler> list = HANDLERS.get(msgKey);
        if (list != null) {
            list.remove(handler);
        }
    }

    /** Posts a message (what = msgKey, arg1, arg2) to each handler registered for msgKey. */
    public static synchronized void post(int msgKey, int arg1, int arg2) {
        List<Handler> list = HANDLERS.get(msgKey);
        if (list != null) {
            for (Handler handler : list) {
                Message.obtain(handler, msgKey, arg1, arg2).sendToTarget();
            }
        }
    }
}
