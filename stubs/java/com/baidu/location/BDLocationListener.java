/*
 * Stand-in for the Baidu Location SDK's BDLocationListener (served by no registry here): called on
 * the main thread with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
