/*
 * Edits an existing address or service point. The "AddType" extra picks the mode (0 for a service
 * point, any other value for the address form), and the other extras prefill the form. Tapping the
 * info field records the mode in ParameterConfig.ServiceOrDistrict and opens a picker; when the
 * screen comes back, onRestart copies the picked name from ParameterConfig into the form. The
 * commit button validates the fields, then calls AccessInterface.updataAddress with the logged-in
 * phone number from the "LoginInfo" preferences and parses the JSON reply. A positive Code closes
 * the screen; any other result leaves the form open and shows a toast.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddressUpdataActivity extends Activity {
    TextView updatatype,updatatype_info,updatatype_title;
    EditText name,phone,address;
    ImageButton commit;
    String PostPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressupdata);

        // init() must run before the extras are applied, because both branches below call setText
        // on the views it looks up.
        init();
        Intent intent = getIntent();
        /*用于管理修改服务点（0）还是地址（1）*/
        String string = intent.getStringExtra("AddType");
        // It is declared final so the click listeners can capture it. A missing or non-numeric
        // extra makes parseInt throw, and any value other than 0 takes the address branch.
        final int addtype = Integer.parseInt(string);
        final String UAid = intent.getStringExtra("UAid");
        String PostName = intent.getStringExtra("PostName");
        PostPhone = intent.getStringExtra("PostPhone");
        String DistrictName = intent.getStringExtra("DistrictName");
        String Address = intent.getStringExtra("Address");
        String ServiceAdd = intent.getStringExtra("ServiceAdd");


        updatatype_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRestart reads ServiceOrDistrict to decide which picked value to copy back. It
                // is set here before the picker starts: the address type is the mode (1 city,
                // 0 service point).
                ParameterConfig.ServiceOrDistrict = addtype;
                // Mode 1 opens the city picker; every other value, including 0, opens the estate
                // picker.
                if(addtype == 1){
                    startActivity(new Intent(AddressUpdataActivity.this, MycityActivity.class));
                }
                else{
                    startActivity(new Intent(AddressUpdataActivity.this, MyEstate.class));
                }
            }
        });

        // Both branches prefill the same four views. Only the title, the label and the extra that
        // fills the info field differ: ServiceAdd here, DistrictName in the address branch.
        if(addtype == 0){
            updatatype_title.setText("修改服务点");
            updatatype.setText("服务点：");
            name.setText(PostName);
            phone.setText(PostPhone);
            updatatype_info.setText(ServiceAdd);
            address.setText(Address);

            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check runs on each tap, so a connection lost after the screen
                    // opened still gets the no-network toast.
                    if(CheckInternet.IsHaveInternet(AddressUpdataActivity.this)) {
                        if (name.getText().toString().trim().equals("")) {
                            Toast.makeText(getApplicationContext(), "姓名不能为空!", Toast.LENGTH_SHORT).show();
                        } else {
                            Pattern p1 = Pattern
                                    .compile("^((1[0-9]))\\d{9}$");
                            // Only the empty literal is trimmed, so the phone text is matched as
                            // typed. "13800000000" passes, while the same digits with a trailing
                            // space fail, and so does "23800000000".
                            Matcher m1 = p1.matcher(phone.getText() + "" + "".trim());
                            if (!m1.matches()) {
                                Toast.makeText(AddressUpdataActivity.this, R.string.telephone_format, Toast.LENGTH_LONG).show();
                            } else if (phone.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "请输入正确号码!", Toast.LENGTH_SHORT).show();
                            } else if (updatatype_info.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "请选择正确的服务点!", Toast.LENGTH_SHORT).show();
                            } else if (address.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "详细地址不能为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The button is disabled before the request, so further taps
                                // during the call send nothing more.
                                commit.setEnabled(false);
                                try {
                                    SharedPreferences loginInfo = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                                    String PhoneNo = loginInfo.getString("PhoneNo", "");
                                    // The reply is parsed as soon as the call returns, on the UI
                                    // thread. For a service point the picked name goes in the last
                                    // argument and the fifth (district) slot is empty; the address
                                    // branch fills these two slots the other way round.
                                    JSONObject code = new JSONObject(AccessInterface.updataAddress(PhoneNo, UAid + "", name.getText().toString().trim(), phone.getText().toString().trim(), "", address.getText().toString().trim(), updatatype_info.getText().toString() + "")).getJSONObject("code");
                                    // Only a positive Code saved the change; otherwise the form stays.
                                    if (code.getInt("Code") > 0) {
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), code.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"检测到手机未连接网络,请先打开网络",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else {
            updatatype_title.setText("修改地址");
            updatatype.setText("省市：");
            name.setText(PostName);
            phone.setText(PostPhone);
            updatatype_info.setText(DistrictName);
            address.setText(Address);

            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CheckInternet.IsHaveInternet(AddressUpdataActivity.this)) {
                        if (name.getText().toString().trim().equals("")) {
                            Toast.makeText(getApplicationContext(), "姓名不能为空!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The service-point rule: 11 digits starting with 1.
                            Pattern p1 = Pattern.compile("^((1[0-9]))\\d{9}$");
                            Matcher m1 = p1.matcher(phone.getText() + "" + "".trim());
                            if (!m1.matches()) {
                                Toast.makeText(AddressUpdataActivity.this, R.string.telephone_format, Toast.LENGTH_LONG).show();
                            } else if (phone.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "请输入正确的号码!", Toast.LENGTH_SHORT).show();
                            } else if (updatatype_info.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "请选择正确的服务点!", Toast.LENGTH_SHORT).show();
                            } else if (address.getText().toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "详细地址不能为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    SharedPreferences loginInfo = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                                    String PhoneNo = loginInfo.getString("PhoneNo", "");
                                    // Unlike the service branch, the name and address are sent as
                                    // typed, without trimming. The picked district goes in the
                                    // fifth slot and the last slot is left empty.
                                    JSONObject code = new JSONObject(AccessInterface.updataAddress(PhoneNo, UAid + "", name.getText() + "", phone.getText().toString().trim(), updatatype_info.getText() + "", address.getText() + "", "")).getJSONObject("code");
                                    if (code.getInt("Code") > 0) {
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), code.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"检测到手机未连接网络,请先打开网络",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Looks up every view the activity uses; the branches in onCreate and the code in onRestart
     * rely on these fields being set.
     */
    private void init() {
        updatatype_title = (TextView)findViewById(R.id.updataadd_type_title);
        updatatype = (TextView)findViewById(R.id.updataadd_type);
        name = (EditText)findViewById(R.id.updataadd_et_name);
        phone = (EditText)findViewById(R.id.updataadd_et_phone);
        updatatype_info = (TextView)findViewById(R.id.updataadd_tv_info);
        updatatype_info.setTextColor(Color.BLACK);
        address = (EditText)findViewById(R.id.updataadd_et_address);
        commit = (ImageButton)findViewById(R.id.address_ib_updataadd);
    }

    /**
     * Closes the screen only when the tapped view is updataad_finish.
     */
    public void updataAdd_finish(View view){
        switch (view.getId()){
            case R.id.updataad_finish:
                finish();
                break;
        }
    }

    /**
     * Runs whenever the activity comes back from being stopped. It sets DistrictTo to 1 each time.
     * It then copies the picked value into the form according to the mode stored before the picker
     * opened. An empty pick leaves the prefilled text as it was.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ParameterConfig.DistrictTo = 1;
        if(ParameterConfig.ServiceOrDistrict == 1){
            // Mode 1 replaces only the info field, using VillageName.
            if (!ParameterConfig.VillageName.equals("")){
                updatatype_info.setText(ParameterConfig.VillageName);
            }
        }
        else{
            if(ParameterConfig.ServiceOrDistrict == 0){
                // Mode 0 also overwrites the detailed address with ServiceAddress, so anything
                // typed there before the pick is lost.
                if(!ParameterConfig.ServiceName.equals("")){
                    updatatype_info.setText(ParameterConfig.ServiceName);
                    address.setText(ParameterConfig.ServiceAddress);
                }
            }
        }
    }
}
