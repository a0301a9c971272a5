/*
 * Tests the delivery-address screens against a Backend started for each test, with 13800000001
 * logged in and ParameterConfig.DistrictTo set to 1. Lists are read by asking each adapter for
 * fresh row views rather than through layout, and pickers are driven by tapping the row that shows
 * a name. Screens that open pickers are paused and stopped while the picker runs and restarted
 * after, so their return path runs; results between pickers are handed over with receiveResult.
 * Checks cover the backend's Address rows, the toasts, and whether a form finishes or stays open.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.activity.estate_activity.MycityinfoActivity;
import com.obnorio.hanetong.model.ParameterConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** My delivery addresses (Mine → 我的地址): add a city address or a service point, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressManageTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        Screens.logIn("13800000001");
        ParameterConfig.DistrictTo = 1;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Casts to TextView, not EditText, so it also fills fields the app normally sets from a
     * picker, as the refused-address test does for the neighbourhood and service-point fields.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** AddressManage as MineFragment opens it, with the list loaded. */
    private static ActivityController<AddressManage> manage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManage.class).putExtra("flag", "1");
        // setup runs create, start and resume, so the list is loaded when this returns.
        return Robolectric.buildActivity(AddressManage.class, intent).setup();
    }

    /** The address texts of the list (or the edit list) shown. */
    private static String shown(Activity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            // getView with no convertView builds each row afresh, so rows off screen are read too;
            // a ';' follows each text, so an empty list gives "" and two rows give "A;B;".
            out.append(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.address_address)).getText()).append(';');
        }
        return out.toString();
    }

    /** Picks the row of a picker's list that shows the name. */
    private static void pick(Activity picker, int list, String name) {
        ListView view = (ListView) picker.findViewById(list);
        for (int i = 0; i < view.getCount(); i++) {
            if (shows(view.getAdapter().getView(i, null, view), name)) {
                // Calls the list's item-click listener with a null view and both position and id
                // set to i.
                view.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    private static boolean shows(View row, String name) {
        if (row.getVisibility() != View.VISIBLE) return false;
        // A TextView matches only on its whole text, so a row showing 上海市 matches 上海市 but not a
        // longer name containing it.
        if (row instanceof TextView) return ((TextView) row).getText().toString().equals(name);
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            if (shows(((ViewGroup) row).getChildAt(i), name)) return true;
        }
        return false;
    }

    @Test
    public void addsACityAddressPickedFromTheProvincesAndCities() throws Exception {
        ActivityController<AddressManage> manage = manage();
        manage.get().findViewById(R.id.address_addaddress).performClick();
        ActivityController<AddAddressActivity> add = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(manage.get()).getNextStartedActivity()).setup();
        type(add.get(), R.id.address_et_name, "小刚");
        type(add.get(), R.id.address_et_phone, "13900000009");
        type(add.get(), R.id.address_et_address, "鼓楼区中山路1号");

        add.get().findViewById(R.id.address_tv_neighborhood).performClick();
        Activity provinces = Screens.follow(add.get());
        // Stopping the add form while the province picker runs lets its restart below show the
        // picked place.
        add.pause().stop();
        pick(provinces, R.id.lv_mycity, "江苏省");
        ShadowActivity.IntentForResult asked = shadowOf(provinces).getNextStartedActivityForResult();
        MycityinfoActivity cities = Robolectric.buildActivity(MycityinfoActivity.class, asked.intent).setup().get();
        pick(cities, R.id.listView_cityinfo, "南京市");
        // The city list's result is handed to the province picker by hand, after which the
        // province picker is expected to finish.
        shadowOf(provinces).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        add.restart().start().resume();
        // Province and city come back joined with no separator.
        assertEquals("江苏省南京市", text(add.get(), R.id.address_tv_neighborhood));

        add.get().findViewById(R.id.address_ib_addaddress).performClick();
        assertTrue(Screens.waitFor(() -> add.get().isFinishing()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> row = backend.row("Address", "PostName", "小刚");
        // Fields are joined by single spaces; the double space comes from an empty ServiceAdd, and
        // AddType 1 marks a city address, as the intent in editCityAddress also uses.
        assertEquals("13900000009 江苏省南京市 鼓楼区中山路1号  1", row.get("PostPhoneNo") + " " + row.get("DistrictName") + " "
                + row.get("Address") + " " + row.get("ServiceAdd") + " " + row.get("AddType"));
        // The full stop and restart cycle is what refreshes the list here; the last test checks
        // that a bare pause and resume keeps it as it was.
        manage.pause().stop().restart().start().resume();
        assertTrue(shown(manage.get(), R.id.addressmanage_listview).contains("江苏省南京市鼓楼区中山路1号;"));
    }

    @Test
    public void editingAServicePointPicksAnotherServicePoint_deletingRemovesAnAddress() throws Exception {
        ActivityController<AddressManage> manage = manage();
        manage.get().findViewById(R.id.addressmange_change).performClick();
        Screens.idle(100);
        // The edit list shows the city address first, then the service point prefixed with the
        // terminal label.
        assertEquals("浙江省杭州市西湖区湖滨路3号;瀚E通智能终端机:阳光花园服务点;", shown(manage.get(), R.id.addressmanage_listview_updata));
        ListView rows = (ListView) manage.get().findViewById(R.id.addressmanage_listview_updata);
        // Row 1 is the service point; its change button opens the editor.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.address_updata_change).performClick();
        ActivityController<AddressUpdataActivity> edit = Robolectric.buildActivity(AddressUpdataActivity.class,
                shadowOf(manage.get()).getNextStartedActivity()).setup();
        assertEquals("阳光花园服务点", text(edit.get(), R.id.updataadd_tv_info));

        edit.get().findViewById(R.id.updataadd_tv_info).performClick();
        Intent picker = shadowOf(edit.get()).getNextStartedActivity();
        edit.pause().stop();
        MyEstate estate = Robolectric.buildActivity(MyEstate.class, picker).setup().get();
        // MyEstate serves here as the service-point picker, as its title shows.
        assertEquals("我的服务点", text(estate, R.id.title_content));
        pick(estate, R.id.xiaoqu_listview, "上海市");
        ShadowActivity.IntentForResult asked = shadowOf(estate).getNextStartedActivityForResult();
        // Picking a city in this mode asks MyServiceChoose for a result.
        assertEquals(MyServiceChoose.class.getName(), asked.intent.getComponent().getClassName());
        MyServiceChoose points = Robolectric.buildActivity(MyServiceChoose.class, asked.intent).setup().get();
        pick(points, R.id.listView1, "滨江苑服务点");
        // No result is handed to the editor, so this checks that on restart it shows the chosen
        // point and fills in its address.
        edit.restart().start().resume();
        assertEquals("滨江苑服务点", text(edit.get(), R.id.updataadd_tv_info));
        assertEquals("滨江路12号南门", text(edit.get(), R.id.updataadd_et_address));

        edit.get().findViewById(R.id.address_ib_updataadd).performClick();
        Map<String, String> row = backend.row("Address", "UAid", "2");
        // An empty DistrictName makes the joined text start with a space; AddType 0 marks a
        // service point.
        assertEquals(" 滨江路12号南门 滨江苑服务点 0", row.get("DistrictName") + " " + row.get("Address") + " "
                + row.get("ServiceAdd") + " " + row.get("AddType"));

        manage.pause().stop().restart().start().resume();
        // rows is the list view fetched before the restart; row 0 is the city address with UAid 1,
        // which the confirm dialog then deletes.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.address_updata_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertNull(backend.row("Address", "UAid", "1"));
        assertEquals("瀚E通智能终端机:滨江苑服务点;", shown(manage.get(), R.id.addressmanage_listview_updata));
    }

    /** The city address UAid 1 of 13800000001, opened for editing as its list row does. */
    private static AddressUpdataActivity editCityAddress() {
        // Carries the same extras an address row passes to the editor, with an empty ServiceAdd
        // and AddType 1 for a city address.
        Intent city = new Intent(RuntimeEnvironment.getApplication(), AddressUpdataActivity.class).putExtra("UAid", "1")
                .putExtra("PostName", "小明").putExtra("PostPhone", "13800000001").putExtra("DistrictName", "浙江省杭州市")
                .putExtra("Address", "西湖区湖滨路3号").putExtra("ServiceAdd", "").putExtra("AddType", "1");
        return Robolectric.buildActivity(AddressUpdataActivity.class, city).setup().get();
    }

    @Test
    public void aCityAddressTakesAnyMobileNumber() {
        AddressUpdataActivity edit = editCityAddress();
        type(edit, R.id.updataadd_et_phone, "17012345678");
        edit.findViewById(R.id.address_ib_updataadd).performClick();
        // The finish is checked without waiting, so the save is expected to complete within the
        // click.
        assertTrue(edit.isFinishing());
        assertEquals("17012345678", backend.row("Address", "UAid", "1").get("PostPhoneNo"));
    }

    @Test
    public void anAddressTheServerRefusesKeepsItsForm() {
        // With 13900000009 logged in, both add forms are expected to get the 请先登录 toast from the
        // server and stay open.
        Screens.logIn("13900000009");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        type(add, R.id.address_et_name, "小刚");
        type(add, R.id.address_et_phone, "13900000009");
        type(add, R.id.address_tv_neighborhood, "江苏省南京市");
        type(add, R.id.address_et_address, "鼓楼区中山路1号");
        add.findViewById(R.id.address_ib_addaddress).performClick();
        assertTrue(Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());

        AddServeActivity serve = Robolectric.buildActivity(AddServeActivity.class).setup().get();
        type(serve, R.id.serve_et_name, "小刚");
        type(serve, R.id.serve_et_phone, "13900000009");
        type(serve, R.id.serve_tv_neighborhood, "滨江苑服务点");
        type(serve, R.id.serve_et_address, "鼓楼区中山路1号");
        // Cleared so the check below sees only this form's toast, which is read at once rather
        // than awaited.
        ShadowToast.reset();
        serve.findViewById(R.id.serve_ib_addserve).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(serve.isFinishing());

        Screens.logIn("13800000001");
        AddressUpdataActivity edit = editCityAddress();
        // Removing the row from the backend's table after the editor opens makes the server report
        // the address as missing.
        backend.rows("Address").remove(backend.row("Address", "UAid", "1"));
        edit.findViewById(R.id.address_ib_updataadd).performClick();
        assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The picker laid out short, its list showing the row at the top; the header it then shows. */
    private static String headerAt(Activity picker, int row) {
        ((ListView) picker.findViewById(R.id.listView1)).setSelection(row);
        View decor = picker.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 150);
        assertEquals(row, ((ListView) picker.findViewById(R.id.listView1)).getFirstVisiblePosition());
        return text(picker, R.id.tvInitial);
    }

    @Test
    public void theServicePointsHeaderShowsTheLetterOfTheRowsShown() {
        Intent shanghai = new Intent(RuntimeEnvironment.getApplication(), MyServiceChoose.class).putExtra("cityNum", "2");
        MyServiceChoose points = Robolectric.buildActivity(MyServiceChoose.class, shanghai).setup().get();
        // In 上海市 (cityNum 2) row 2 sits under B and row 3 under Y, so the header changes between
        // them.
        assertEquals("B", headerAt(points, 2));
        assertEquals("Y", headerAt(points, 3));
    }

    @Test
    public void eachAddressFormRefusesAnIncompleteAddress() throws Exception {
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        type(add, R.id.address_et_name, "小刚");
        type(add, R.id.address_et_phone, "13900000009");
        type(add, R.id.address_et_address, "鼓楼区中山路1号");
        add.findViewById(R.id.address_ib_addaddress).performClick();
        // No neighbourhood picked, so the add form refuses.
        assertEquals("小区不能为空!", ShadowToast.getTextOfLatestToast());

        AddServeActivity serve = Robolectric.buildActivity(AddServeActivity.class).setup().get();
        type(serve, R.id.serve_et_name, "小刚");
        type(serve, R.id.serve_et_phone, "1390000");
        serve.findViewById(R.id.serve_ib_addserve).performClick();
        // A seven-digit phone fails the format check on the service-point form.
        assertEquals(serve.getString(R.string.telephone_format), ShadowToast.getTextOfLatestToast());

        AddressUpdataActivity edit = editCityAddress();
        // A single space counts as an empty detail address.
        type(edit, R.id.updataadd_et_address, " ");
        edit.findViewById(R.id.address_ib_updataadd).performClick();
        assertEquals("详细地址不能为空!", ShadowToast.getTextOfLatestToast());

        // After idling 500 ms there are still two Address rows and the original text, so none of
        // the refused forms reached the backend.
        Screens.idle(500);
        assertEquals(2, backend.rows("Address").size());
        assertEquals("西湖区湖滨路3号", backend.row("Address", "UAid", "1").get("Address"));
    }

    @Test
    public void theListStaysWhenAScreenOnTopOnlyPausesIt() {
        ActivityController<AddressManage> manage = manage();
        String shown = shown(manage.get(), R.id.addressmanage_listview);
        assertTrue(shown.length() > 0);
        // A pause and resume alone, as when a screen on top only partly covers it, must leave the
        // list text unchanged.
        manage.pause().resume();
        assertEquals(shown, shown(manage.get(), R.id.addressmanage_listview));
    }
}
