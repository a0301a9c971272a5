/*
 * Shows a menu of nearby-store categories. Each of five tiles opens StoreInfoActivity with a
 * "type" extra holding that category's label, and the back handler closes the screen.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnorio.hanetong.R;

public class AmbitusStoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambitusstore);

        // The tiles differ only in the label string put under "type", and the receiving screen
        // gets that exact text. The application context only names the target component, while the
        // activity itself starts it.
        findViewById(R.id.ambitusstore_layout_food).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreInfoActivity.class);
                intent.putExtra("type", "美食");
                startActivity(intent);
            }
        });

        findViewById(R.id.ambitusstore_layout_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreInfoActivity.class);
                intent.putExtra("type", "购物");
                startActivity(intent);
            }
        });

        findViewById(R.id.ambitusstore_layout_lifefun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreInfoActivity.class);
                intent.putExtra("type", "生活娱乐");
                startActivity(intent);
            }
        });

        findViewById(R.id.ambitusstore_layout_serve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreInfoActivity.class);
                intent.putExtra("type", "服务");
                startActivity(intent);
            }
        });

        findViewById(R.id.ambitusstore_layout_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreInfoActivity.class);
                intent.putExtra("type", "其他");
                startActivity(intent);
            }
        });
    }

    /**
     * Closes the screen for any view that calls it, without checking the view id the way the back
     * handlers on the other screens do.
     */
    public void ambitusstore_finish(View view) {
        finish();
    }
}
