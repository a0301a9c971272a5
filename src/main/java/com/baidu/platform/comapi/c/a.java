/*
 * Lazily builds one shared controller that passes requests to the radar object in nativeRadar as
 * Bundles of named fields. The first a() call builds the instance, registers handler with the
 * engine under key 30000 and then runs f() to create the radar object. The handler forwards
 * incoming messages to the static field b. d() undoes these steps and clears the instance. Each
 * request method checks its arguments first and returns false without calling nativeRadar when
 * they fail.
 */
package com.baidu.platform.comapi.c;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.model.LatLng;

public class a {
	/**
	 * Static so handler class b can reach it; once d() nulls it, incoming messages are dropped.
	 */
	static d b = null;
    private static Handler handler = null;
    private static a instance = null;
    private com.baidu.platform.comjni.map.radar.a nativeRadar = null;

    private a() {
      b = new d();
      handler = new b(this);
      // Registers the handler with the engine under key 30000; d() unregisters it with the same key,
      // so the two must stay in step.
      com.baidu.platform.comjni.engine.a.a(30000, handler);
      b.a(this);
    }

	/**
	 * Double-checked creation under the class lock, with f() run inside it; f()'s result is not
	 * checked, so the instance is stored even if nativeRadar stays null.
	 */
	public static a a() {

		if (instance == null) {
			synchronized (a.class) {
				if (instance == null) {
					instance = new a();
					instance.f();
				}
			}
		}
		return instance;
	}
	/**
	 * Creates the radar object only once; a zero result from its a() counts as failure, so the
	 * field is cleared and false returned.
	 */
	private boolean f() {
		if (nativeRadar == null) {
			nativeRadar = new com.baidu.platform.comjni.map.radar.a();
			if (nativeRadar.a() == 0L) {
				nativeRadar = null;
				return false;
			}
		}
		return true;
	}

    public void a(c listener){
      b.a(listener);
    }
    
    /**
     * A null or empty id returns false without touching nativeRadar.
     */
    public boolean a(String id){
      boolean isSuccess = false;
      if(id != null && !id.equals("")){
        Bundle bundle = new Bundle();
        bundle.putString("user_id", id);
        isSuccess = nativeRadar.b(bundle);
      }
      return isSuccess;
    }

    /**
     * Needs a non-empty keyWord, a non-null pt and radius above zero, so radius 0 returns false at
     * once. Longitude goes in locx and latitude in locy; page, count, sort and time values pass
     * unchecked.
     */
    public boolean a(String keyWord, LatLng pt, int radius, int pageidx, int pagecapacity, int sortby, int sortrule, String time) {
      boolean isSuccess = false;
      if (keyWord != null && !keyWord.equals("") && pt != null && radius > 0) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", keyWord);
        bundle.putDouble("locx", pt.longitude);
        bundle.putDouble("locy", pt.latitude);
        bundle.putInt("radius", radius);
        bundle.putInt("pagenum", pageidx);
        bundle.putInt("count", pagecapacity);
        bundle.putInt("sortby", sortby);
        bundle.putInt("sortrule", sortrule);
        bundle.putString("time_interval", time);
        isSuccess = nativeRadar.c(bundle);
      }
      return isSuccess;
    }

	/**
	 * strInfo is not checked and is stored as given under comments.
	 */
	public boolean a(String keyWord, LatLng pt, String strInfo) {
      boolean isSuccess = false;
      if (keyWord != null && !keyWord.equals("") && pt != null) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", keyWord);
        bundle.putDouble("locx", pt.longitude);
        bundle.putDouble("locy", pt.latitude);
        bundle.putString("comments", strInfo);
        isSuccess = nativeRadar.a(bundle);
      }
      return isSuccess;
	}

    public void b(){
      b.a();
    }
    /**
     * Reads the string stored under key 30002; depends on f() having set nativeRadar.
     */
    public String c(){
       return nativeRadar.a(30002);
    }

    /**
     * Unregisters the handler and releases the native object. Clearing instance lets the next a()
     * build a fresh instance; b is cleared only when nativeRadar was still set.
     */
    public void d() {
      if(instance != null){
        com.baidu.platform.comjni.engine.a.b(30000, handler);
        if (instance.nativeRadar != null) {
          instance.nativeRadar.b();
          instance.nativeRadar = null;
          b.b();
          b = null;
        }	
		instance = null;
      }	
    }
}
