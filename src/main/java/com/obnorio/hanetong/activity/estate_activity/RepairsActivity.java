/*
 * Hosts the repair screens in one container and swaps between two fragments. The activity starts
 * on RepairsFragment. The fixed button shows RepairsFragment, and the fix button shows
 * RepairsFragment2, swapping the two buttons' backgrounds to mark the active tab. The fix_tv text
 * switches back to the RepairsFragment tab and then opens SubmitRepairsActivity on top.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.fragment.RepairsFragment;
import com.obnorio.hanetong.fragment.RepairsFragment2;

/**
 * 报修页主体
 */

public class RepairsActivity extends AppCompatActivity {
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Each switch opens a new transaction, because a FragmentTransaction can be committed only
     * once.
     */
    private FragmentTransaction fragmentTransaction;
    private TextView fix_tv;
    private ImageButton EstateService_finish;
    private ImageButton fix, fixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs);
        getSupportActionBar().hide();

        // The first fragment is committed before init(). This works because the transaction does
        // not use the buttons that init() finds.
        fragmentTransaction = fragmentManager.beginTransaction();//开启碎片事务
        fragmentTransaction.replace(R.id.layout_ll, new RepairsFragment());//切换碎片至RepairsFragment
        fragmentTransaction.commit();//提交修改

        init();
        onclick();
    }

    private void onclick() {
        EstateService_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairsActivity.this.finish();
            }
        });

        fixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixed.setBackgroundResource(R.drawable.res_btn1);
                fix.setBackgroundResource(R.drawable.unres_btn0);
                fragmentTransaction = fragmentManager.beginTransaction();
                // replace() puts a new fragment instance in the container, so the tab starts over
                // instead of restoring its previous state.
                fragmentTransaction.replace(R.id.layout_ll, new RepairsFragment());
                fragmentTransaction.commit();
            }
        });
        fix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixed.setBackgroundResource(R.drawable.res_btn0);
                fix.setBackgroundResource(R.drawable.unres_btn1);

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.layout_ll, new RepairsFragment2());
                fragmentTransaction.commit();

            }
        });

        fix_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the tabs to the RepairsFragment view before opening the submit screen.
                // The user returns to that tab when the submit screen closes.
                fixed.setBackgroundResource(R.drawable.res_btn1);
                fix.setBackgroundResource(R.drawable.unres_btn0);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.layout_ll, new RepairsFragment());
                fragmentTransaction.commit();
                startActivity(new Intent(RepairsActivity.this, SubmitRepairsActivity.class));
            }
        });
    }

    private void init() {
        EstateService_finish = (ImageButton) findViewById(R.id.EstateService_finish);
        fix = (ImageButton) findViewById(R.id.fix);
        fixed = (ImageButton) findViewById(R.id.fixed);
        fix_tv = (TextView) findViewById(R.id.fix_tv);

    }

}
