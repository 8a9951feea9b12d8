package com.pelronex.tabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.main.MainActivity;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;


/** Invitations, purchases and red packets made through the app's own client, for the invitation jobs' tests. */
abstract class InvitationSupport extends JobTestSupport {
	static final String RICE = "1", WINE = "2"; // RICE is a VIP seed: anyone may invite to it

	static JSONObject answer() throws Exception {
		// Parses whatever body the last RestClient call left, so call it right after the request
		// it checks.
		return new JSONObject(RestClient.feed);
	}

	/** pays one of the seed by balance (500 yuan credited first), as PaySeedActivity's passcode dialog does */
	static void buy(String phone, String seedId) throws Exception {
		backend.credit(phone, 500);
		boughtByBalance(phone, seedId, "");
	}

	/** a new inviter whose invitee bought the rice: a red packet of 8.00 */
	static String inviterWithRedPacket() throws Exception {
		String inviter = newUser("小红"), invitee = newUser("小明");
		invite(inviter, RICE, invitee);
		buy(invitee, RICE);
		return inviter;
	}

	static <T extends Activity> T settingsItem(MainActivity main, int item, Class<T> screen) {
		SettingActivity setting = start(SettingActivity.class, tab(main, "tab个人"));
		click(setting, item);
		return follow(setting, screen);
	}

	/** the row's view, scrolled into sight */
	static View row(ListView list, int i) {
		// i counts data rows; the header views come before them.
		int position = list.getHeaderViewsCount() + i;
		// Footers are left out, so a loading footer is not taken for the row.
		waitFor("row " + i, () -> list.getCount() - list.getFooterViewsCount() > position);
		// Scrolls the row into sight. The child index below is relative to the first visible
		// position.
		list.setSelection(position);
		waitFor("row " + i + " in sight", () -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
				&& list.getLastVisiblePosition() >= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String rowText(Activity screen, int row, int id) {
		return ((TextView) row((ListView) screen.findViewById(R.id.xListView), row).findViewById(id)).getText().toString();
	}

	/** invites the number on the screen and takes the OK of 您已成功邀请好友 */
	static void submitInvitation(InvationPhoneNum number) {
		click(number, R.id.submit);
		// Polls until the dialog carries this message, since the invitation answers on another
		// thread.
		waitFor("invited", () -> shadowOf(dialog()).getMessage().equals("您已成功邀请好友"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** clicks a button of the share popup that is showing */
	static void share(int button) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no share popup", popup != null && popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Waits for the close, so the next step cannot find this popup still showing.
		waitFor("popup closed", () -> !popup.isShowing());
	}

	static long userId() {
		// 0 when nobody has logged in.
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getLong("userid", 0);
	}
}
