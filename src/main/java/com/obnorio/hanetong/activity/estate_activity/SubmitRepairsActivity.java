/*
 * Reuses the picture-publishing page as a repair request form: it retitles the page, shows a type
 * spinner and loads the repair types on a background thread. TypeAsyncTask stores the reply in
 * types and signals typeHandler. typeHandler fills typeIds and typeNames side by side and binds
 * the names to the spinner. ready refuses to submit until types exist, and send passes the ID at
 * the spinner's selected position to the repair upload.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交报修：报修类型、描述和最多3张图片，页面与提交流程同 PublishPictureActivity。提交后回到报修页。
 */
public class SubmitRepairsActivity extends PublishPictureActivity {
    Spinner spinner;
    /** 报修类型的ID与名称 */
    List<String> typeIds = new ArrayList<String>();
    /**
     * Kept index-aligned with typeIds, so a spinner position maps to the ID at the same index.
     */
    List<String> typeNames = new ArrayList<String>();
    /**
     * Raw type-list reply, written on the background thread and read by typeHandler.
     */
    String types = "";

    Handler typeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(types);
                JSONObject jsoncode = jsonObject.getJSONObject("code");
                // On any Code other than "1", the server's Message is shown and the spinner stays
                // empty, so ready keeps returning false.
                if (jsoncode.getString("Code").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        typeIds.add(jsonArray.getJSONObject(i).getString("TypeID"));
                        typeNames.add(jsonArray.getJSONObject(i).getString("TypeName"));
                    }
                    // The spinner lists names only; IDs are recovered by position in send.
                    spinner.setAdapter(new ArrayAdapter<String>(SubmitRepairsActivity.this, R.layout.spinner_text, R.id.spinner_textview, typeNames));
                } else {
                    Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.publishpicture_title)).setText("报修");
        ((EditText) findViewById(R.id.publishpicture_content)).setHint("请描述需要维修的问题");
        spinner = (Spinner) findViewById(R.id.publishpicture_type);
        spinner.setVisibility(View.VISIBLE);
        // Types load while the user fills in the form.
        new TypeAsyncTask().execute();
    }

    @Override
    protected boolean ready() {
        // An empty typeIds means the types never loaded or none came back. This check also keeps
        // the index lookup in send from running on an empty list.
        if (typeIds.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请选择报修类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The type check runs first, then the parent's empty-text check.
        return super.ready();
    }

    @Override
    protected String send(String PhoneNo, String text) {
        // Example: with names [A, B] and B selected, position 1 selects typeIds.get(1).
        return AccessInterface.AddRepair(PhoneNo, typeIds.get(spinner.getSelectedItemPosition()), text, list);
    }

    @Override
    protected void back() {
        // Only finishes, returning to the page that opened this one instead of starting the forum
        // page.
        finish();
    }

    class TypeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            types = AccessInterface.GetRepairTypeInfo(sharedPreferences.getString("PhoneNo", ""));
            // Sent only after types is set, so typeHandler reads the finished reply.
            typeHandler.sendEmptyMessage(0);
            return null;
        }
    }
}
