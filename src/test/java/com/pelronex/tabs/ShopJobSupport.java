package com.pelronex.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.main.MainActivity;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/** Shoppers for the cart, payment and order jobs: set up through the app's own client, then logged in. */
public abstract class ShopJobSupport extends JobTestSupport {
	/** the passcode the keypad's "1" types six times */
	protected static final String PASSCODE = "111111";
	protected String phone, contactId;

	/** a new user with this balance, addresses (张三's, then 李四's, the default), the passcode if asked, these seeds in the cart */
	protected MainActivity shopper(double balance, int addresses, boolean passcode, long... cart) throws Exception {
		phone = newUser("买家");
		String url = backend.url();
		if (balance > 0) {
			backend.credit(phone, balance);
		}
		for (int i = 0; i < addresses; i++) {
			// For i = 0 this adds 张三, 13912345670, 朝阳路1号; every later address is 李四. The phone is
			// built as "1391234567" + i, so it stays 11 digits only while i < 10.
			RestClient.connect_add_contatc(url + "add_contact_v2", phone, PASSWORD, i == 0 ? "张三" : "李四", "1391234567" + i,
					"北京市", "朝阳路" + (i + 1) + "号");
			// Only the last address's id is kept, so order() ships to the most recently added
			// contact.
			contactId = new JSONObject(RestClient.feed).getString("contact_id");
		}
		if (passcode) {
			// update_passcode needs an SMS code, so one is requested with the "Pay" purpose first.
			RestClient.connect_query_verification_code(url + "query_verification_code", phone, PASSWORD, "Pay");
			RestClient.connect_passcode(url + "update_passcode", phone, PASSWORD, PASSCODE, backend.smsCode(phone));
		}
		for (long seed : cart) {
			RestClient.connect_add_to_cart(url + "add_to_cart", phone, PASSWORD, String.valueOf(seed), "1");
		}
		return logIn(phone, PASSWORD);
	}

	/** an unpaid order of this seed made through the app's client (to the latest address); its id */
	protected String order(long seedId, int number) throws Exception {
		RestClient.connect_create_order(backend.url() + "create_order", phone, PASSWORD,
				"[{\"note\":\"\",\"number\":" + number + ",\"seed_id\":" + seedId + "}]", contactId);
		return new JSONObject(RestClient.feed).getJSONObject("order").getString("id");
	}

	/** the orders screen of 个人's entry (全部 own_order, 未支付 need_pay, ...) at the tab it opens */
	protected static OrderActivity orders(MainActivity main, int entry) {
		SettingActivity me = start(SettingActivity.class, tab(main, "tab个人"));
		click(me, entry);
		return orders(follow(me, OrderMainActivity.class));
	}

	/** the tab OrderMainActivity opens at */
	protected static OrderActivity orders(OrderMainActivity tabs) {
		// Starts the activity behind whichever tab OrderMainActivity selected.
		return start(OrderActivity.class, tab(tabs, tabs.getTabHost().getCurrentTabTag()));
	}

	/** an order's detail, from its row in the list */
	protected static OrderDetailActivity detail(OrderActivity orders, String orderId) {
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.xListView);
		tap(row(list, position(list, "order_id", orderId)).findViewWithTag("rootLL1"));
		return follow(orders, OrderDetailActivity.class);
	}

	/** the position of the row whose key holds this value, once the list shows it */
	protected static int position(AdapterView<?> list, String key, String value) {
		// An array lets the lambda record the index it found.
		int[] found = {-1};
		waitFor("a row " + value, () -> {
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// The value is compared with equals against the map's entry, so a row matches only
				// if the map stores an equal String. Items that are not Maps are skipped.
				if (adapter.getItem(i) instanceof Map && value.equals(((Map<?, ?>) adapter.getItem(i)).get(key))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** the laid-out row view at this position */
	protected static View row(AdapterView<?> list, int position) {
		// getChildAt counts from the first visible row, so only rows laid out on screen can be
		// returned. For example, position 5 with first visible 3 is child 2.
		waitFor("row " + position + " laid out", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** the seed's page, opened by the task every seed list runs (the lists themselves are another job's) */
	protected SeedActivityV2 seedPage(MainActivity main, long seedId) {
		// The task runs on its own thread, as the seed lists run it. The empty strings fill the
		// task's remaining arguments.
		new Thread(new GetSeedByIdV3Task(main, phone, PASSWORD, String.valueOf(seedId), "HomeV2Activity", "", "", "", "",
				"", "", "", "", "", "", "", "")).start();
		SeedActivityV2 seed = follow(main, SeedActivityV2.class);
		settle();
		return seed;
	}

	/** types six times the key on the passcode keypad now shown */
	protected static void typePasscode(int key) {
		int[] keys = new int[6];
		Arrays.fill(keys, key);
		typeOnKeypad(keys);
	}

	protected static void tap(View view) {
		view.performClick();
		// Idling the main looper runs whatever the click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
