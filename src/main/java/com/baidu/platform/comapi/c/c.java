package com.baidu.platform.comapi.c;

/**
 * Listener of the radar controller a: d hands it the end of each request that the engine posts.
 * error is 0 when the request succeeded.
 */
public interface c
{
  /** The position and comments given to a.a(keyWord, pt, strInfo) were uploaded. */
  void a(int error);

  /** A nearby search of a.a(keyWord, pt, radius, ...) ended; result is the string a.c() returns. */
  void a(String result, int error);

  /** The user's info was cleared by a.a(id). */
  void b(int error);
}
