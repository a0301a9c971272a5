/*
 * Stand-in for the Baidu Map SDK's MapView (a map renderer: served by no registry here). A plain
 * view that marks each point added with a dot and its label, scaled to fit the view (north up,
 * longitudes narrowed by the cosine of the middle latitude). No map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<String> labels = new ArrayList<String>();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xe4));
        dot.setColor(Color.RED);
        text.setColor(Color.BLACK);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Marks the point with the label. */
    public void addPoint(LatLng point, String label) {
        points.add(point);
        labels.add(label);
        invalidate();
    }

    public void clear() {
        points.clear();
        labels.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        float pad = 48 * getResources().getDisplayMetrics().density;
        double w = Math.max(1, getWidth() - 2 * pad), h = Math.max(1, getHeight() - 2 * pad);
        double spanX = (maxLng - minLng) * cos, spanY = maxLat - minLat;
        double scale = spanX == 0 && spanY == 0 ? 0 : Math.min(spanX == 0 ? Double.MAX_VALUE : w / spanX, spanY == 0 ? Double.MAX_VALUE : h / spanY);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < points.size(); i++) {
            LatLng p = points.get(i);
            float x = (float) (getWidth() / 2.0 + (p.longitude - (minLng + maxLng) / 2) * cos * scale);
            float y = (float) (getHeight() / 2.0 - (p.latitude - (minLat + maxLat) / 2) * scale);
            canvas.drawCircle(x, y, radius, dot);
            if (labels.get(i) != null) {
                // Right of the dot, or left of it where the label would run off the view.
                float width = text.measureText(labels.get(i));
                float left = x + radius * 1.5f + width > getWidth() ? x - radius * 1.5f - width : x + radius * 1.5f;
                canvas.drawText(labels.get(i), left, y + text.getTextSize() / 3, text);
            }
        }
    }
}
