/*
 * Hands every message it receives to a.b, and drops it while a.b is null.
 */
package com.baidu.platform.comapi.c;

import android.os.Handler;
import android.os.Message;

class b extends Handler
{
  final a a_32;

  b(a controller)
  {
    this.a_32 = controller;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if (a.b != null)
      a.b.a(msg);
  }
}
