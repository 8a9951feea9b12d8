/*
 * Checks DatabaseImp on Robolectric's SQLite by writing models and reading them back. It covers
 * seeds with their bonus stage, contacts per user, orders with their items, and message records.
 * Each test opens a DatabaseImp before it runs and closes it after. Models are built from JSON or
 * constructors, so read-back values can be compared with the written ones.
 */
package com.pelronex.db;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Contact;
import com.pelronex.models.Item;
import com.pelronex.models.OrderD;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** DatabaseImp on Robolectric's SQLite: what the jobs write and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseImpTest {
	private DatabaseImp db;

	@Before
	public void open() {
		// open returns the DatabaseImp itself, so the field holds the opened database.
		db = new DatabaseImp(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void seedKeepsItsStageAndSupport() throws Exception {
		// org.json accepts unquoted keys and single quotes, which keeps the JSON short.
		Seed seed = Seed.convertFromJSONSeed(new JSONObject("{id:7,name:'枣',type:'',description:'d',online:'true',"
				+ "link_for_sale:'',contact:'13800000000',address:'北京',price:12.5,pay_bonus:'false',img_string:'7',"
				+ "seed_status:'Normal',slogan:'s'}"));
		Bonus_Stage stage = Bonus_Stage.convertFromJSONStage(new JSONObject("{id:'3',recursive:'false',amount:'10',"
				+ "percentage:'20',amount_rate:'5',expire_date:4102444800000,seed_id:'7',expired:'false'}"));
		// The stage's seed_id '7' ties it to this seed, so get_stage_with_seedid(7L) finds it
		// below.
		db.create_seed_supported(seed);
		db.create_stage(stage);

		Seed back = db.get_seed_with_id(7L);
		assertEquals("枣", back.getName());
		assertEquals(12.5, back.getPrice(), 0);
		assertEquals("枣", db.get_seedname_with_id(7L));
		Bonus_Stage stageBack = db.get_stage_with_seedid(7L);
		// The string id '3' comes back as the Long 3, and expire_date comes back as the same
		// milliseconds.
		assertEquals(Long.valueOf(3), stageBack.getId());
		assertEquals("false", stageBack.getExpired());
		assertEquals(4102444800000L, stageBack.getExpire_date().getTime());
	}

	@Test
	public void contactsAreListedPerUser() throws Exception {
		// get_contact_list groups by the second constructor value, 5 and 6: listing for 5 returns
		// only 张三's contact.
		db.create_contact(new Contact(1L, 5L, "张三", "北京", "长安街1号", "13800000001"));
		db.create_contact(new Contact(2L, 6L, "李四", "上海", "南京路2号", "13800000002"));

		ArrayList<Contact> mine = db.get_contact_list(5L);
		assertEquals(1, mine.size());
		assertEquals("长安街1号", mine.get(0).getAddress());
		assertEquals("上海", db.get_contact_with_id(2L).getCity());
		// After removal the lookup gives null, not an empty Contact.
		db.removeContact(2L);
		assertNull(db.get_contact_with_id(2L));
	}

	@Test
	public void orderKeepsItsItems() throws Exception {
		db.create_order(new OrderD(11L, 0L, "To_be_paid", "", "", 25.0, 1L));
		db.create_item(new Item(21L, 11L, 7L, 2, "", "To_be_paid"));
		db.create_item(new Item(22L, 11L, 8L, 1, "快点", "To_be_paid"));
		// Item 23 belongs to order 12, so order 11 lists only items 21 and 22.
		db.create_item(new Item(23L, 12L, 8L, 1, "", "Processed"));

		assertEquals(25.0, db.get_order_with_id(11L).getOrder_amount(), 0);
		ArrayList<Item> items = db.get_item_with_order_id(11L);
		assertEquals(2, items.size());
		assertEquals("快点", db.get_item_with_id(22L).getNote());
	}

	@Test
	public void messagesKeepTheNewestRecordPerCounterpartAndTheirStatus() throws Exception {
		String me = "13800000001";
		// Three records for me. Records 1 and 3 share the counterpart 13800000002, and record 2 is
		// a withdrawal to myself.
		db.save_record_list(Arrays.asList(
				new Record(1L, "Send_invitation", me, "13800000002", 0.0, 7L, new Date(1000), "Pending"),
				new Record(2L, "Withdraw_request", me, me, 5.0, 3L, new Date(2000), "Withdraw"),
				new Record(3L, "Send_invitation", "13800000002", me, 0.0, 8L, new Date(3000), "Pending")), me);

		ArrayList<Record> kept = db.get_records();
		// Only the newest record per counterpart is kept. Record 3 (time 3000) beats record 1
		// (time 1000), so two remain and 13800000002's record has seed 8.
		assertEquals(2, kept.size());
		assertEquals(Long.valueOf(8), db.record_exist_by_account("13800000002").getSeed_id());
		// A record that was not kept reads back as an object with a null id, not as null.
		assertNull(db.get_record_with_id(1L).getId());

		db.sync_records(new ArrayList<Record>(Arrays.asList(
				new Record(2L, "Withdraw_request", me, me, 5.0, 3L, new Date(2000), "Withdraw_approve"),
				new Record(4L, "Seed_bonus", "13800000002", me, 2.0, 7L, new Date(4000), "Replied"))));
		assertEquals("Withdraw_approve", db.get_record_with_id(2L).getStatus());
		// Record 2 is updated in place, and record 4 is added although its counterpart already has
		// record 3, so the count rises to 3. Syncing does not cut records to one per counterpart,
		// as saving the list does.
		assertEquals(3, db.get_records().size());
	}
}
