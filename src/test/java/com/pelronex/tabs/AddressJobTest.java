/*
 * Exercises the address book from three entry points: the settings tab's own_address row,
 * PaySeedActivity when the user has no address, and the edit button of ChooseAddressActivity.
 * Every route ends in AddressList. addresses() and synced() wait until the list's sync has
 * replaced the screen's first adapter, so rows are read only after the backend's copy arrives.
 * fill() completes a ResetAddressActivity form by picking the first city in CheckCityActivity and
 * returning through the Intent that screen starts. Results are checked on screen through row() and
 * in the local database through saved(), which reads by the userid stored in mypref.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.JobTestSupport;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Contact;

import org.junit.Test;

import java.util.ArrayList;

/** addresses from the settings tab, from paying for a seed and from choosing one. */
public class AddressJobTest extends JobTestSupport {

	/** the AddressList the screen opens, once its sync with the backend has shown the list */
	static AddressList addresses(Activity from) {
		return synced(follow(from, AddressList.class));
	}

	/** the list once the SyncContactListTask that its onResume starts has put an adapter of its own on it */
	static AddressList synced(AddressList list) {
		ListView view = (ListView) list.findViewById(android.R.id.list);
		// The screen's own adapter field is the starting point; a different adapter on the
		// ListView is taken as the sign that the sync finished. If it is never swapped, waitFor
		// fails after 15 seconds.
		waitFor("the synced addresses", () -> view.getAdapter() != list.adapter);
		return list;
	}

	static String row(Activity screen, int position, int id) {
		ListView view = (ListView) screen.findViewById(android.R.id.list);
		// Rows exist only once the ListView has laid out more children than the position asked
		// for; position 1, for example, needs at least two children.
		waitFor("address row " + position, () -> view.getChildCount() > position);
		return ((TextView) view.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** the user's addresses in the local database */
	static ArrayList<Contact> saved() {
		// Each call opens and closes its own DatabaseImp, so each check sees the database as it is
		// at that moment. A missing userid is read as 0.
		DatabaseImp db = new DatabaseImp(app());
		db.open();
		ArrayList<Contact> list = db.get_contact_list(SetJobTest.prefs().getLong("userid", 0));
		db.close();
		return list;
	}

	/** PaySeedActivity as SeedActivityV2's 立即购买 opens it for seed 2 */
	static PaySeedActivity buyNow() {
		// The extras are the ones SeedActivityV2 passes: seed id 2 and the screens it came from.
		// Going back from the pay screen later returns to SeedActivityV2 with that seed id.
		return start(PaySeedActivity.class, new Intent(app(), PaySeedActivity.class).putExtra("SEED_ID", "2")
				.putExtra("ACTIVITY_FROM", "FindActivity").putExtra("pay_activity_from", "SeedActivityV2"));
	}

	private static AddressList settingAddresses() throws Exception {
		// A new user on each call, so the list starts with no addresses.
		SettingActivity setting = start(SettingActivity.class, tab(logIn(newUser("小明"), PASSWORD), "tab个人"));
		click(setting, R.id.own_address);
		return addresses(setting);
	}

	/** picks 北京 in CheckCityActivity and fills in the rest of the form */
	private static ResetAddressActivity fill(ResetAddressActivity form, String name, String mobile) {
		CheckCityActivity city = SetJobTest.open(form, R.id.diqu, CheckCityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.listView);
		// The first city row. The address row checked later shows that city's name followed by the
		// typed street.
		cities.performItemClick(null, 0, 0);
		// CheckCityActivity hands the choice back by starting a new ResetAddressActivity, so the
		// form filled in from here on is that new screen, not the one passed in.
		form = follow(city, ResetAddressActivity.class);
		type(form, R.id.address, "建国路1号");
		type(form, R.id.name, name);
		type(form, R.id.mobile, mobile);
		return form;
	}

	private static void popup(AddressList list, int row, int button) {
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, row, 0);
		// Tapping a row opens menuWindow. As these tests use it, first edits, second sets the
		// default and third deletes.
		list.menuWindow.getContentView().findViewById(button).performClick();
	}

	@Test
	public void addEditSetDefaultAndDeleteFromTheSettingsTab() throws Exception {
		AddressList list = settingAddresses();
		ResetAddressActivity form = fill(SetJobTest.open(list, R.id.relativeLayout1, ResetAddressActivity.class), "张三", "13812345678");
		click(form, R.id.submit);
		// The toast shows the backend answered; only after that is the new address also in the
		// local database.
		waitForToast("添加成功");
		assertEquals("张三", saved().get(0).getName());
		list = addresses(form);
		assertEquals("张三", row(list, 0, R.id.name));
		// The row joins city and street with no space between them.
		assertEquals("北京建国路1号", row(list, 0, R.id.address));
		// another screen over the list, and back
		new Instrumentation().callActivityOnPause(list);
		new Instrumentation().callActivityOnResume(list);
		// the sync that onResume starts ends before the edit below goes to the backend
		synced(list);
		// The extra sync must not duplicate the single address.
		assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getCount());

		popup(list, 0, R.id.first);
		form = follow(list, ResetAddressActivity.class);
		// The edit form opens with the saved values filled in.
		assertEquals("13812345678", text(form, R.id.mobile));
		type(form, R.id.name, "李四");
		click(form, R.id.submit);
		waitForToast("修改成功");
		assertEquals("李四", saved().get(0).getName());
		list = addresses(form);
		assertEquals("李四", row(list, 0, R.id.name));

		popup(list, 0, R.id.third);
		AlertDialog confirm = dialog();
		assertEquals("您确定要删除该地址吗？", shadowOf(confirm).getMessage());
		// The negative button cancels, so the address must still be in the database.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, saved().size());
		popup(list, 0, R.id.third);
		// Presses the positive button of the latest dialog, here the second delete prompt.
		SetJobTest.confirm();
		waitForToast("删除成功");
		assertEquals(0, saved().size());
		list = addresses(list);
		assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void anAddressAddedWhilePayingShowsInChooseAddress() throws Exception {
		logIn(newUser("小明"), PASSWORD);
		PaySeedActivity pay = buyNow();
		click(pay, R.id.submit);
		// With no saved address, submitting must ask for one first; confirming opens AddressList
		// from the pay screen.
		assertEquals("您先设置收货地址才能购买商品", shadowOf(dialog()).getMessage());
		SetJobTest.confirm();
		AddressList list = addresses(pay);
		ResetAddressActivity form = fill(SetJobTest.open(list, R.id.relativeLayout1, ResetAddressActivity.class), "王五", "13912345678");
		click(form, R.id.submit);
		list = addresses(form);
		list.onBackPressed();
		// Back from the list starts a new PaySeedActivity, which shows the only address as the
		// chosen one.
		pay = follow(list, PaySeedActivity.class);
		assertEquals("王五", text(pay, R.id.name));

		ChooseAddressActivity choose = SetJobTest.open(pay, R.id.relativeLayout1, ChooseAddressActivity.class);
		assertEquals("王五", row(choose, 0, R.id.name));
		click(choose, R.id.edit);
		list = addresses(choose);
		form = fill(SetJobTest.open(list, R.id.relativeLayout1, ResetAddressActivity.class), "赵六", "13712345678");
		click(form, R.id.submit);
		list = addresses(form);
		// The new address takes row 0 and pushes 王五 down to row 1.
		assertEquals("王五", row(list, 1, R.id.name));
		popup(list, 1, R.id.second);
		waitForToast("设置成功");
		// The test takes index 1 of the database list as 王五's id. Setting the default must point
		// the contact_id of the person named by person_id at that address.
		Long wang = saved().get(1).getId();
		DatabaseImp db = new DatabaseImp(app());
		db.open();
		assertEquals(wang, db.findPersonById(Long.valueOf(SetJobTest.prefs().getString("person_id", ""))).getContact_id());
		db.close();
		list.onBackPressed();
		choose = follow(list, ChooseAddressActivity.class);
		// Choosing again from the pay flow lists both addresses.
		assertEquals(2, ((ListView) choose.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void theFormSaysWhatIsMissingAndSendsNothing() throws Exception {
		AddressList list = settingAddresses();
		ResetAddressActivity form = SetJobTest.open(list, R.id.relativeLayout1, ResetAddressActivity.class);
		click(form, R.id.submit);
		// An empty form is refused on the city first, before any text field is checked.
		assertEquals("请选择城市", text(form, R.id.address_error));
		form = fill(form, "", "");
		// Each case fills one more field, so the message names the first empty or wrong one. The
		// last mobile has ten digits, which triggers the format message.
		String[][] cases = { { "", "", "", "请输入地址的详细信息" }, { "建国路1号", "", "", "请输入姓名" },
				{ "建国路1号", "张三", "", "请输入手机号码" }, { "建国路1号", "张三", "1381234567", "请输入正确的手机号码" } };
		for (String[] c : cases) {
			type(form, R.id.address, c[0]);
			type(form, R.id.name, c[1]);
			type(form, R.id.mobile, c[2]);
			click(form, R.id.submit);
			assertEquals(c[3], text(form, R.id.address_error));
		}
		// No screen was started and nothing was saved locally.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(0, saved().size());
	}
}
