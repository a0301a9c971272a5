/*
 * Lets a user add a house address or edit or delete a saved one by picking district, building,
 * unit and room in that order. Each row opens ChoiceHouseActivity for its level, passing the
 * levels already picked. The picks come back through onActivityResult, which clears the lower
 * levels and, after a building or unit pick, asks the server through MyAsyncTask2 whether the next
 * level has entries. Background tasks store the server's JSON in the shared fields data and result
 * and post message 0 or 1 to handler, which parses it on the main thread. Save adds or changes an
 * address depending on the "type" extra, and delete uses the UIHID extra.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each pick lives both in a TextView and in a String field. The background tasks send the fields,
 * so the fields are copied from the views before a lookup or save starts.
 */
public class AddHouseActivity extends AppCompatActivity {
    ImageButton deleteHouse, saveHouse;
    RelativeLayout districtLayout, buildingLayout, unitLayout, roomLayout;
    TextView districtText, buildingText, unitText, roomText;

    /**
     * result holds the JSON reply to a save or delete, which handler case 1 reads. type is "更新"
     * when editing, and any other value means adding. UIHID names the saved address to change or
     * delete.
     */
    String result = "", type = "", UIHID = "";
    String districtName, building, unit, room;
    /**
     * Set to "1" when the last lookup reported that the level has no entries (code "-2"),
     * otherwise "0". Only the save button reads it, to decide whether a blank unit or room is
     * allowed.
     */
    String noNextLevel = "0";//记录有无下一级
    /**
     * JSON reply to the level lookup run by MyAsyncTask2, which handler case 0 reads.
     */
    String data = "";
    /**
     * Picks which level MyAsyncTask2 queries and which row handler case 0 enables or disables. It
     * must be set before that task starts.
     */
    String nextType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_add_house);

        findViewById(R.id.addhouse_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();

        Intent intent = getIntent();
        // The caller must supply a "type" extra, because equals is called on it directly.
        type = intent.getStringExtra("type");
        if(type.equals("更新")) {
            districtName = intent.getStringExtra("DistrictName");
            building = intent.getStringExtra("Building");
            unit = intent.getStringExtra("Unit");
            room = intent.getStringExtra("Room");

            districtText.setText(intent.getStringExtra("DistrictName"));
            buildingText.setText(intent.getStringExtra("Building"));
            unitText.setText(intent.getStringExtra("Unit"));
            // In edit mode a blank unit or room means the address was saved without one. Running
            // the lookup again lets handler set noNextLevel, so saving again can keep the blank.
            if(intent.getStringExtra("Unit").equals("")) {
                nextType = "选择单元";
                new MyAsyncTask2().execute();
            }
            if(intent.getStringExtra("Room").equals("")) {
                nextType = "选择门牌";
                new MyAsyncTask2().execute();
            }

            roomText.setText(intent.getStringExtra("Room"));
            UIHID = intent.getStringExtra("UIHID");
            // The delete button only shows in edit mode, because deletion needs the UIHID of a
            // saved address.
            deleteHouse.setVisibility(View.VISIBLE);
        }else {
            deleteHouse.setVisibility(View.GONE);
        }

        deleteHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the dialog's positive button. MyAsyncTask1 then
                // reports through the same result field and handler case 1 as a save.
                final AlertDialog.Builder dialog  = new AlertDialog.Builder(AddHouseActivity.this);
                dialog.setTitle("删除地址");
                dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new MyAsyncTask1().execute();
                    }
                });
                dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                dialog.create();
                dialog.show();
            }
        });

        saveHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are read again here, because the fields may still hold values from an
                // earlier step.
                districtName = districtText.getText() + "";
                building = buildingText.getText() + "";
                unit = unitText.getText() + "";
                room = roomText.getText() + "";

                if(districtName.equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择小区", Toast.LENGTH_SHORT).show();
                }else if(building.equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择楼栋", Toast.LENGTH_SHORT).show();
                }else {
                    // A blank unit or room passes only when the last lookup set noNextLevel to
                    // "1", and it is then sent as the literal "(null)". For example, with district
                    // and building picked and a unit lookup that returned "-2", both blank unit
                    // and blank room are sent as "(null)". With noNextLevel "0" the user gets a
                    // toast instead and nothing is sent.
                    if(unit.equals("")) {
                        if(noNextLevel.equals("0")) {
                            Toast.makeText(getApplicationContext(), "请先选择单元", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        unit = "(null)";
                    }
                    if(room.equals("")) {
                        if(noNextLevel.equals("0")) {
                            Toast.makeText(getApplicationContext(), "请先选择门牌", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        room = "(null)";
                    }
                    new MyAsyncTask().execute();
                }
            }
        });
    }

    /**
     * Created on the main thread, so the replies posted by the background tasks are parsed and
     * shown on the UI thread. Message 0 carries a level lookup reply in data, and message 1
     * carries a save or delete reply in result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null reply is ignored and nothing changes on screen.
                    if(data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsoncode = jsonObject.getJSONObject("code");
                            // Code "-3" shows the server's message and leaves noNextLevel as it
                            // was. Code "-2" means the looked-up level has no entries, so its row
                            // is disabled and blanks are allowed when saving. Any other code enables
                            // a unit or room row again and sets noNextLevel back to "0".
                            if(jsoncode.getString("Code").equals("-3")) {
                                Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                            }else {
                                if(nextType.equals("选择楼栋")){
                                    if(jsoncode.getString("Code").equals("-2")){
                                        buildingLayout.setEnabled(false);
                                        noNextLevel = "1";
                                    }else {
                                        noNextLevel = "0";
                                    }
                                }else if(nextType.equals("选择单元")) {
                                    if(jsoncode.getString("Code").equals("-2")){
                                        unitLayout.setEnabled(false);
                                        noNextLevel = "1";
                                    }else {
                                        unitLayout.setEnabled(true);
                                        noNextLevel = "0";
                                    }
                                }else if(nextType.equals("选择门牌")){
                                    if(jsoncode.getString("Code").equals("-2")){
                                        roomLayout.setEnabled(false);
                                        noNextLevel = "1";
                                    }else {
                                        roomLayout.setEnabled(true);
                                        noNextLevel = "0";
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if(result != null){
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            JSONObject jsoncode = jsonObject1.getJSONObject("code");

                            // Code "1" means success. The toast text depends only on type, then
                            // the list screen opens and this one finishes, so Back does not return
                            // to the form. Any other code shows the server's Message.
                            if(jsoncode.getString("Code").equals("1")){
                                if(type.equals("更新"))
                                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();

                                startActivity(new Intent(AddHouseActivity.this, HouseManageActivity.class));
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views and wires the four rows. Each row opens the chooser only when every level
     * above it has text, and it passes those names so the chooser can list their children. Every
     * row uses request code 1, and the result code the chooser returns tells which level was
     * picked.
     */
    private void init() {
        deleteHouse = (ImageButton) findViewById(R.id.addhouse_deletehouse);
        saveHouse = (ImageButton) findViewById(R.id.addhouse_savehouse);

        districtLayout = (RelativeLayout) findViewById(R.id.addhouse_rlayout1);
        buildingLayout = (RelativeLayout) findViewById(R.id.addhouse_rlayout2);
        unitLayout = (RelativeLayout) findViewById(R.id.addhouse_rlayout3);
        roomLayout = (RelativeLayout) findViewById(R.id.addhouse_rlayout4);

        districtText = (TextView) findViewById(R.id.addhouse_tv1);
        buildingText = (TextView) findViewById(R.id.addhouse_tv2);
        unitText = (TextView) findViewById(R.id.addhouse_tv3);
        roomText = (TextView) findViewById(R.id.addhouse_tv4);


        districtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddHouseActivity.this, ChoiceHouseActivity.class);
                intent.putExtra("type", "选择小区");
                startActivityForResult(intent, 1);
            }
        });

        buildingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the district must be picked before the building list can open.
                if(districtText.getText().equals("")){
                    Toast.makeText(getApplicationContext(), "请先选择小区", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(AddHouseActivity.this, ChoiceHouseActivity.class);
                    intent.putExtra("type", "选择楼栋");
                    intent.putExtra("DistrictName", districtText.getText().toString());
                    startActivityForResult(intent, 1);
                }
            }
        });

        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(districtText.getText().equals("")){
                    Toast.makeText(getApplicationContext(), "请先选择小区", Toast.LENGTH_SHORT).show();
                }else if(buildingText.getText().equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择楼栋", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(AddHouseActivity.this, ChoiceHouseActivity.class);
                    intent.putExtra("type", "选择单元");
                    intent.putExtra("DistrictName", districtText.getText().toString());
                    intent.putExtra("Building", buildingText.getText().toString());
                    startActivityForResult(intent, 1);
                }
            }
        });

        // The room row needs all three higher levels. A unit left blank after a "-2" lookup
        // therefore also keeps the room row closed, besides the room row being disabled.
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(districtText.getText().equals("")){
                    Toast.makeText(getApplicationContext(), "请先选择小区", Toast.LENGTH_SHORT).show();
                }else if(buildingText.getText().equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择楼栋", Toast.LENGTH_SHORT).show();
                }else if(unitText.getText().equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择单元", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(AddHouseActivity.this, ChoiceHouseActivity.class);
                    intent.putExtra("type", "选择门牌");
                    intent.putExtra("DistrictName", districtText.getText().toString());
                    intent.putExtra("Building", buildingText.getText().toString());
                    intent.putExtra("Unit", unitText.getText().toString());
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses the result code, not the request code: 1 district, 2 building, 3 unit, 4
        // room. Any other code skips the switch, but the fields below are still refreshed. Each
        // pick clears every level under it. For example, a new building blanks unit and room and
        // starts a unit lookup.
        switch (resultCode){
            case 1:
                String Districtname = data.getExtras().getString("data");
                districtText.setText(Districtname);
                buildingText.setText("");
                unitText.setText("");
                roomText.setText("");
                break;
            case 2:
                String Buildingname = data.getExtras().getString("data");
                buildingText.setText(Buildingname);
                unitText.setText("");
                roomText.setText("");
                // The field is set before the lookup starts, so GetUnit queries the new building
                // and not the previous one.
                building = Buildingname;
                nextType = "选择单元";
                new MyAsyncTask2().execute();
                break;
            case 3:
                String Unitname = data.getExtras().getString("data");
                unitText.setText(Unitname);
                roomText.setText("");
                // Set before the lookup starts, so GetRoom queries the new unit.
                unit = Unitname;
                nextType = "选择门牌";
                new MyAsyncTask2().execute();
                break;
            case 4:
                String Roomname = data.getExtras().getString("data");
                roomText.setText(Roomname);
                break;
        }

        // Copies the shown selection back into the fields after any result, so the next lookup or
        // save uses what is on screen.
        districtName = districtText.getText() + "";
        building = buildingText.getText() + "";
        unit = unitText.getText() + "";
        room = roomText.getText() + " ";
    }

    /**
     * Runs one of three lookups, chosen by nextType, off the main thread, then posts message 0. If
     * nextType matches none of them, data keeps its previous reply.
     */
    class MyAsyncTask2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(nextType.equals("选择楼栋")){
                data = AccessInterface.GetBuilding(districtName);
            }else if(nextType.equals("选择单元")){
                // Uses the districtName and building fields, so they must hold the current picks
                // when the task starts.
                data = AccessInterface.GetUnit(districtName, building);
            }else if(nextType.equals("选择门牌")){
                data = AccessInterface.GetRoom(districtName, building, unit);
            }
            // The message only signals that data has been filled in. Parsing happens in handler on
            // the main thread.
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    /**
     * Saves the address under the phone number kept in the "LoginInfo" preferences, or an empty
     * string if none is stored. Edit mode calls the change service with UIHID, and add mode calls
     * the add service.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences userLogin = getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);

            if(type.equals("更新")){
                result = AccessInterface.ChangeAddressListInfo(userLogin.getString("PhoneNo", ""), UIHID, districtName, building, unit,room);
            }else{
                result = AccessInterface.AddAddressListInfo(userLogin.getString("PhoneNo", ""), districtName, building, unit,room);
            }

            handler.sendEmptyMessage(1);
            return null;
        }
    }

    /**
     * Deletes the address named by UIHID for the stored phone number. Delete is only reachable in
     * edit mode, so a successful reply shows the "修改成功" toast and returns to the list screen.
     */
    class MyAsyncTask1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
           SharedPreferences userLogin = getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
           result = AccessInterface.DelAddressListInfo(userLogin.getString("PhoneNo", ""), UIHID);

            handler.sendEmptyMessage(1);
            return null;
        }
    }
}
