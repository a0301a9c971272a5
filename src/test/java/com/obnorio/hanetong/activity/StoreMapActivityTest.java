/*
 * Builds three CarShopInfo objects through their own JSON parser and hands them to
 * StoreMapActivity as the "info" extra, with type "some". It then measures, lays out and draws the
 * map view onto a 480x800 bitmap canvas. Robolectric's ShadowCanvas records each drawText call.
 * The test expects the three shop aliases, in list order, to be the only text drawn.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CarShopInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map of the car-wash shops, as CarServeActivity's map button opens it. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapActivityTest {

    /**
     * Fills the bean through parserJSON rather than setters, so its fields come from the keys that
     * parser reads. Only the id, alias and coordinates differ between shops, and the coordinates
     * are passed as strings.
     */
    private static CarShopInfo shop(String id, String alias, String lng, String lat) throws Exception {
        CarShopInfo info = new CarShopInfo();
        info.parserJSON(new JSONObject().put("ShopID", id).put("Alias", alias).put("Address", "路" + id)
                .put("ImagePath", "").put("TotalPoints", "5").put("Distance", "1.2").put("Longitude", lng).put("Latitude", lat));
        return info;
    }

    @Test
    public void someMarksEveryShopWithItsName() throws Exception {
        // The shops are copied into an ArrayList, the type in which the "info" extra is sent.
        ArrayList<CarShopInfo> cars = new ArrayList<CarShopInfo>(Arrays.asList(
                shop("1", "洁亮洗车", "121.544", "31.221"), shop("2", "车之家", "121.457", "31.178"),
                shop("3", "快洗店", "121.500", "31.200")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMapActivity.class);
        intent.putExtra("type", "some");
        intent.putExtra("info", cars);
        StoreMapActivity activity = Robolectric.buildActivity(StoreMapActivity.class, intent).setup().get();

        View map = activity.findViewById(R.id.storemap_mapview);
        // Gives the view an exact size equal to the bitmap's, so layout and drawing use the same
        // 480 by 800 area as the canvas.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<String>();
        // Collects the text of every recorded drawText event in draw order. Any other text drawn
        // makes the list longer and fails the comparison.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) labels.add(drawn.getDrawnTextEvent(i).text);
        assertEquals(Arrays.asList("洁亮洗车", "车之家", "快洗店"), labels);
    }
}
