package com.baidu.platform.comapi.c;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the radar controller and its listeners, and hands each message that the engine posts under
 * key 30000 (through b) to the listeners: arg1 says which request ended (30001 upload, 30002 search,
 * whose result string the controller reads under the same key, 30003 clear), arg2 is the error.
 */
class d
{
  private a controller;
  private final List<c> listeners = new ArrayList<c>();

  void a(a controller)
  {
    this.controller = controller;
  }

  void a(c listener)
  {
    if (listener != null && !listeners.contains(listener))
      listeners.add(listener);
  }

  /** Drops the listeners (a.b()). */
  void a()
  {
    listeners.clear();
  }

  /** Drops the listeners and the controller when a is torn down (a.d()). */
  void b()
  {
    listeners.clear();
    controller = null;
  }

  void a(Message msg)
  {
    if (msg.what != 30000)
      return;
    List<c> list = new ArrayList<c>(listeners);
    switch (msg.arg1)
    {
    case 30001:
      for (c listener : list)
        listener.a(msg.arg2);
      break;
    case 30002:
      String result = controller != null ? controller.c() : null;
      for (c listener : list)
        listener.a(result, msg.arg2);
      break;
    case 30003:
      for (c listener : list)
        listener.b(msg.arg2);
      break;
    }
  }
}
