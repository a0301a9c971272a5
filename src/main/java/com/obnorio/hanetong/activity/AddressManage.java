/*
 * Shows the user's address list in one of two modes chosen by the "flag" string extra, and lets
 * the user switch that list into an edit view. With flag 1 a plain address list is shown; with
 * flag 0 a gift-address list is shown, and it receives the "GiftNo" extra as a fragment argument.
 * The title-bar button swaps the fragment in R.id.addressmanage_llayout between the list and
 * AddressListUpdataFragment, and the counter num records which one is showing. Two text links
 * clear the picker fields in ParameterConfig and then open the add-address or add-service screens.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.fragment.AddressListFragment;
import com.obnorio.hanetong.fragment.AddressListGiftFragment;
import com.obnorio.hanetong.fragment.AddressListUpdataFragment;
import com.obnorio.hanetong.model.ParameterConfig;

public class AddressManage extends FragmentActivity {
    FragmentManager fManager;
    TextView titleTv,addserve,addaddress;
    public ImageButton updataButton;
    AddressListUpdataFragment updataFragment;
    AddressListFragment listFragment;
    /**
     * This is 0 while the list fragment is in the container and the button shows the edit icon,
     * and 1 while the edit fragment is in and the button shows the OK icon; each tap moves it one
     * step.
     */
    int num = 0;
    int flag = 0;
    String GiftNo = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressmanage);
        Intent intent = getIntent();
        String string = intent.getStringExtra("flag");
        // Integer.parseInt throws NumberFormatException if the extra is missing or not a number. A
        // value other than 0 or 1 leaves the container empty and gives the edit button no
        // listener.
        flag = Integer.parseInt(string);
        GiftNo = intent.getStringExtra("GiftNo");
        init();
    }

    private void init() {

        titleTv = (TextView)findViewById(R.id.addressmanage_title);
        updataButton = (ImageButton)findViewById(R.id.addressmange_change);
        updataButton.setBackgroundResource(R.drawable.a_editor_button);

        updataFragment = new AddressListUpdataFragment();
        listFragment = new AddressListFragment();
        if(flag == 1){
                titleTv.setText("收货地址管理");
                fManager = this.getSupportFragmentManager();
                FragmentTransaction ft = fManager.beginTransaction();
                // This local shadows the field of the same name, so the click listener below reads
                // FlagNoData from this instance.
                AddressListFragment listFragment = new AddressListFragment();
                ft.add(R.id.addressmanage_llayout,listFragment);
                ft.commit();

            updataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling happens only while the list fragment reports FlagNoData as true;
                    // otherwise the tap does nothing and num stays unchanged.
                    if (true == listFragment.FlagNoData){
                        if (num == 0){
                            num ++;
                            updataButton.setBackgroundResource(R.drawable.a_ok_button);
                            FragmentTransaction ft = fManager.beginTransaction();
                            // replace() removes whatever fragment is in the container, so a fresh
                            // instance is built on each tap.
                            ft.replace(R.id.addressmanage_llayout,new AddressListUpdataFragment());
                            ft.commit();
                        }
                        else if (num == 1){
                            num --;
                            updataButton.setBackgroundResource(R.drawable.a_editor_button);
                            FragmentTransaction ft = fManager.beginTransaction();
                            ft.replace(R.id.addressmanage_llayout,new AddressListFragment());
                            ft.commit();
                        }
                    }
                }
            });
        }
        else if (flag == 0){
            titleTv.setText("设置配送地址");
            fManager = this.getSupportFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            AddressListGiftFragment listfragment = new AddressListGiftFragment();
            Bundle bundle = new Bundle();
            bundle.putString("GiftNo", GiftNo);
            listfragment.setArguments(bundle);
            ft.add(R.id.addressmanage_llayout, listfragment);
            ft.commit();

            updataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (num == 0){
                        num ++;
                        updataButton.setBackgroundResource(R.drawable.a_ok_button);
                        FragmentTransaction ft = fManager.beginTransaction();
                        ft.replace(R.id.addressmanage_llayout,new AddressListUpdataFragment());
                        ft.commit();
                    }
                    else if (num == 1){
                        num --;
                        updataButton.setBackgroundResource(R.drawable.a_editor_button);
                        FragmentTransaction ft = fManager.beginTransaction();
                        // The gift list is rebuilt with the same GiftNo argument each time it
                        // comes back, because a new instance starts with no arguments of its own.
                        AddressListGiftFragment listfragment = new AddressListGiftFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("GiftNo", GiftNo);
                        listfragment.setArguments(bundle);
                        ft.replace(R.id.addressmanage_llayout,listfragment);
                        ft.commit();
                    }
                }
            });
        }
        addaddress = (TextView)findViewById(R.id.address_addaddress);
        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These shared fields carry picker results between screens, and an empty string
                // counts as nothing picked. Clearing them before the screen starts drops any value
                // left over from an earlier pick.
                ParameterConfig.VillageName = "";
                ParameterConfig.ServiceName = "";
                ParameterConfig.ServiceAddress = "";
                startActivity(new Intent(AddressManage.this, AddAddressActivity.class));
            }
        });

        addserve = (TextView)findViewById(R.id.address_addserve);
        addserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParameterConfig.VillageName = "";
                ParameterConfig.ServiceName = "";
                ParameterConfig.ServiceAddress = "";
                startActivity(new Intent(AddressManage.this, AddServeActivity.class));

            }
        });
    }

    /**
     * Takes the clicked view; only the view with id adressmanage_finish closes the screen, and any
     * other view passed here is ignored.
     */
    public void addressmanage_finish(View view){
        switch (view.getId()){
            case R.id.adressmanage_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
