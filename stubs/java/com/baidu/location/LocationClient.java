/*
 * Stand-in for the Baidu Location SDK's LocationClient (location is a device: served by no registry
 * here). start() hands on to the framework: the newest last-known fix of the LocationManager's
 * providers (GPS only for Device_Sensors, network only for Battery_Saving) and, when the option
 * asks for it, the Geocoder's address of it. The listeners get the fix on the main thread; with no
 * fix they get nothing. The coordinates stay the device's own (no conversion to coorType).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            final LocationClientOption current = option;
            new Thread(() -> {
                final BDLocation location = locate(current);
                mainHandler.post(() -> {
                    if (!started) {
                        return;
                    }
                    if (location != null) {
                        for (BDLocationListener listener : listeners) {
                            listener.onReceiveLocation(location);
                        }
                    }
                    if (current.scanSpan >= 1000) {
                        mainHandler.postDelayed(request, current.scanSpan);
                    }
                });
            }, "LocationClient").start();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            request.run();
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(request);
    }

    private BDLocation locate(LocationClientOption option) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers;
        if (option.locationMode == LocationClientOption.LocationMode.Device_Sensors) {
            providers = Collections.singletonList(LocationManager.GPS_PROVIDER);
        } else if (option.locationMode == LocationClientOption.LocationMode.Battery_Saving) {
            providers = Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        } else {
            providers = manager.getAllProviders();
        }
        Location best = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: no fix from it
            }
        }
        if (best == null) {
            return null;
        }
        String address = null;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    List<String> lines = new ArrayList<String>();
                    for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                        lines.add(found.get(0).getAddressLine(i));
                    }
                    address = lines.isEmpty() ? null : String.join(" ", lines);
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address service: the fix goes without its address
            }
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), address);
    }
}
