/*
 * Turns each backend operation into one blocking HTTP request and leaves the reply body in the
 * static field feed for the caller to read afterwards. Every public method only names its
 * parameters and passes them to post, or to get when it takes only a URL. Both end in request,
 * which opens the connection, writes any form body, checks the status and reads the body. Each
 * request resets feed, so the caller reads it after a call returns and before the next call
 * starts. A failure to connect or read is thrown as IOException, while a non-2xx status returns
 * normally.
 */
package com.pelronex.webclient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking client of the backend. Each call sends its arguments form-encoded (POST) to the URL it
 * is given, each under the name of its parameter (a list as one parameter per element), and leaves
 * the response body in feed: null when the server can't be reached or answers an error.
 * Calls without arguments are plain GETs.
 */
public class RestClient {
	/**
	 * Shared by every call in the class: it holds the latest successful response as UTF-8 text, or
	 * null from the moment a request starts until its body has been fully read.
	 */
	public static String feed;

	/**
	 * Builds a form-encoded body from alternating name and value arguments. The count must be
	 * even, since an odd count makes nameValues[i + 1] throw ArrayIndexOutOfBoundsException on the
	 * last name. Names are sent unencoded and values go through URLEncoder as UTF-8: post(u, "a",
	 * "x y", "b", null, "c", "1&2") sends a=x+y&c=1%262, with the null b dropped.
	 */
	private static void post(String url, Object... nameValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// Stepping by two keeps i on a name and i + 1 on its value.
		for (int i = 0; i < nameValues.length; i += 2) {
			// A List value expands to one pair per element, so receiver_account ["1", "2"] becomes
			// receiver_account=1&receiver_account=2, and an empty list adds nothing. Any other
			// value is wrapped as a one-element list so that both cases share the loop below.
			List<?> values = nameValues[i + 1] instanceof List
					? (List<?>) nameValues[i + 1] : java.util.Collections.singletonList(nameValues[i + 1]);
			for (Object value : values) {
				// A null value, including a null list element, is left out entirely rather than
				// sent empty, so the server sees that parameter as absent.
				if (value == null) {
					continue;
				}
				// The separator goes before every pair except the first, so the body has no
				// leading or trailing '&'.
				if (body.length() > 0) {
					body.append('&');
				}
				// toString covers non-String values, though every caller here passes Strings or a
				// list of them, converting int counts with String.valueOf first.
				body.append(nameValues[i]).append('=')
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		}
		// With no pairs, or with all values null, body is the empty string rather than null, so
		// the request still goes out as a POST with an empty body.
		request(url, body.toString());
	}

	/**
	 * A null body is what makes request skip the output stream and keep the connection's default
	 * GET.
	 */
	private static void get(String url) throws IOException {
		request(url, null);
	}

	/**
	 * Carries out the network work for both post and get. It blocks the calling thread for as long
	 * as the timeouts below allow, so it has to run off Android's main thread, where network I/O
	 * is refused.
	 */
	private static void request(String url, String body) throws IOException {
		// Cleared first, so that a thrown IOException or an error status leaves null in feed and
		// never the previous call's response.
		feed = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take up to 10 seconds and each read may wait up to 30. Running out
			// throws SocketTimeoutException, which is an IOException, to the caller.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Only a non-null body turns this into a POST; setDoOutput must come before
			// getOutputStream.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// Declares the same UTF-8 that URLEncoder used in post and that the bytes below
				// are written in.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps only the status class: 200 and 204 give 2 and continue, while
			// 302 gives 3 and 404 gives 4, which both end the call here.
			if (conn.getResponseCode() / 100 != 2) {
				// The status is only logged, so the caller learns of the failure solely from feed
				// being null.
				Log.i("RestClient", url + " answered " + conn.getResponseCode());
				return;
			}
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes intact.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream. A 2xx reply with an empty body leaves bytes empty,
			// and feed then becomes the empty string rather than null.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// feed is assigned only after the full body has been read, so an exception in the
			// middle of reading leaves it null.
			feed = bytes.toString("UTF-8");
		} finally {
			// disconnect runs whether the call completes, stops at an error status or throws.
			conn.disconnect();
		}
	}

	/**
	 * The login field is sent under the name verson as spelled here, whereas connect_register
	 * sends version.
	 */
	public static void connect(String url, String username, String password, String verson, String phone_info) throws IOException {
		post(url, "username", username, "password", password, "verson", verson, "phone_info", phone_info);
	}

	public static void connect_add_bank(String url, String username, String password, String bank_name, String account_no, String account_name) throws IOException {
		post(url, "username", username, "password", password, "bank_name", bank_name, "account_no", account_no, "account_name", account_name);
	}

	/**
	 * connect_update_contatc sends these same fields plus contact_id.
	 */
	public static void connect_add_contatc(String url, String username, String password, String name, String mobile, String city, String address) throws IOException {
		post(url, "username", username, "password", password, "name", name, "mobile", mobile, "city", city, "address", address);
	}

	/**
	 * Identifies the user by user_account alone, with no password field.
	 */
	public static void connect_add_favorite(String url, String user_account, String seed_id) throws IOException {
		post(url, "user_account", user_account, "seed_id", seed_id);
	}

	public static void connect_add_to_cart(String url, String username, String password, String seed_id, String number) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "number", number);
	}

	public static void connect_ali_pay_v2(String url, String username, String password, String order_id, String out_trade_no) throws IOException {
		post(url, "username", username, "password", password, "order_id", order_id, "out_trade_no", out_trade_no);
	}

	/**
	 * num is an int and is sent as its decimal text, so 3 becomes num=3; any null string among the
	 * other fields is dropped.
	 */
	public static void connect_alipay_submit(String url, String username, String password, String seed_id, String type, String out_trade_no, String amount, String noteStr, int num, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "type", type, "out_trade_no", out_trade_no, "amount", amount, "noteStr", noteStr, "num", String.valueOf(num), "contact_id", contact_id);
	}

	public static void connect_borrow_submit(String url, String username, String password, String in_amount, String seed_id, String type, String noteStr, int num, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "in_amount", in_amount, "seed_id", seed_id, "type", type, "noteStr", noteStr, "num", String.valueOf(num), "contact_id", contact_id);
	}

	/**
	 * Sends user_id instead of username and password.
	 */
	public static void connect_check_supporting(String url, String user_id, String seed_id) throws IOException {
		post(url, "user_id", user_id, "seed_id", seed_id);
	}

	public static void connect_create_order(String url, String username, String password, String item_list, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "item_list", item_list, "contact_id", contact_id);
	}

	public static void connect_delete_contact(String url, String username, String password, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "contact_id", contact_id);
	}

	/**
	 * Unlike most methods here, account_id comes before username and password in the argument
	 * list, so callers must pass them in that order.
	 */
	public static void connect_delete_withdraw_account(String url, String account_id, String username, String password) throws IOException {
		post(url, "account_id", account_id, "username", username, "password", password);
	}

	/**
	 * Has no parameters, so it is a GET, and any query has to be part of url already.
	 */
	public static void connect_firmware_version(String url) throws IOException {
		get(url);
	}

	public static void connect_get_contact_by_id(String url, String username, String password, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "contact_id", contact_id);
	}

	public static void connect_get_logistics(String url) throws IOException {
		get(url);
	}

	public static void connect_get_profile_img(String url) throws IOException {
		get(url);
	}

	public static void connect_get_seed_by_id(String url, String username, String password, String seed_id) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id);
	}

	public static void connect_get_seed_ids_pariticipate(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_invitation_record_with_user_list(String url, String username, String password, String record_id, String before_id, String user_id, String other_user_id) throws IOException {
		post(url, "username", username, "password", password, "record_id", record_id, "before_id", before_id, "user_id", user_id, "other_user_id", other_user_id);
	}

	/**
	 * receiver_account is a list, so each account is sent as its own receiver_account pair;
	 * connect_invite_support sends a single value under the same name.
	 */
	public static void connect_invite_account(String url, String username, String password, String seed_id, ArrayList<String> receiver_account) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "receiver_account", receiver_account);
	}

	public static void connect_invite_support(String url, String username, String password, String seed_id, String receiver_account) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "receiver_account", receiver_account);
	}

	public static void connect_nickname(String url, String username, String password, String nickname) throws IOException {
		post(url, "username", username, "password", password, "nickname", nickname);
	}

	public static void connect_passcode(String url, String username, String password, String pay_password, String et_code) throws IOException {
		post(url, "username", username, "password", password, "pay_password", pay_password, "et_code", et_code);
	}

	public static void connect_password(String url, String username, String password, String npassword) throws IOException {
		post(url, "username", username, "password", password, "npassword", npassword);
	}

	/**
	 * Sends the same fields as connect_alipay_submit, except that passcode takes the place of
	 * out_trade_no.
	 */
	public static void connect_pelronex_pay(String url, String username, String password, String seed_id, String type, String passcode, String amount, String noteStr, int num, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "type", type, "passcode", passcode, "amount", amount, "noteStr", noteStr, "num", String.valueOf(num), "contact_id", contact_id);
	}

	public static void connect_pelronex_pay_v2(String url, String username, String password, String order_id, String passcode) throws IOException {
		post(url, "username", username, "password", password, "order_id", order_id, "passcode", passcode);
	}

	public static void connect_person_commercial_code(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_person_save(String url, String username, String password, String person_name, String person_doc_num, String id_doc_str, String doc_str_extra, String person_mobile, String person_address) throws IOException {
		post(url, "username", username, "password", password, "person_name", person_name, "person_doc_num", person_doc_num, "id_doc_str", id_doc_str, "doc_str_extra", doc_str_extra, "person_mobile", person_mobile, "person_address", person_address);
	}

	public static void connect_query_verification_code(String url, String username, String password, String type) throws IOException {
		post(url, "username", username, "password", password, "type", type);
	}

	public static void connect_record(String url, String username, String password, String seed_id, String receiver_account, String record_id) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "receiver_account", receiver_account, "record_id", record_id);
	}

	public static void connect_register(String url, String username, String password, String nickname, String code, String phone_info, String version) throws IOException {
		post(url, "username", username, "password", password, "nickname", nickname, "code", code, "phone_info", phone_info, "version", version);
	}

	/**
	 * seed_ids travels as one string value, so any joining of several ids is left to the caller,
	 * unlike the list taken by connect_invite_account.
	 */
	public static void connect_remove_from_cart(String url, String username, String password, String seed_ids) throws IOException {
		post(url, "username", username, "password", password, "seed_ids", seed_ids);
	}

	public static void connect_remove_order(String url, String username, String password, String order_id) throws IOException {
		post(url, "username", username, "password", password, "order_id", order_id);
	}

	public static void connect_reset_password(String url, String username, String password, String code) throws IOException {
		post(url, "username", username, "password", password, "code", code);
	}

	public static void connect_seed_id_favorite(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_seed_ids_classification(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_seed_ids_purchase(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_seeds_with_id_list(String url, String username, String password, String seed_ids) throws IOException {
		post(url, "username", username, "password", password, "seed_ids", seed_ids);
	}

	public static void connect_send_log(String url, String username, String password, String exception) throws IOException {
		post(url, "username", username, "password", password, "exception", exception);
	}

	public static void connect_send_photo(String url, String username, String password, String profile_img) throws IOException {
		post(url, "username", username, "password", password, "profile_img", profile_img);
	}

	/**
	 * Overloaded: this three-argument form sends only username and type with no password, while
	 * the six-argument form below sends a different set of fields.
	 */
	public static void connect_submit_code(String url, String username, String type) throws IOException {
		post(url, "username", username, "type", type);
	}

	/**
	 * Selected over the form above by its six arguments; it adds credentials, seed_id, role and
	 * code.
	 */
	public static void connect_submit_code(String url, String username, String password, String seed_id, String role, String code) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "role", role, "code", code);
	}

	public static void connect_sync_banner_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_cart_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_contact_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_invitation_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_invitation_record_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_order_list(String url, String username, String password, String type) throws IOException {
		post(url, "username", username, "password", password, "type", type);
	}

	public static void connect_sync_record_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_seed_list(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_top_participants(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_top_promoters(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_user(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_user_balance(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_withdraw_account(String url, String username, String password) throws IOException {
		post(url, "username", username, "password", password);
	}

	public static void connect_transaction_detail_data(String url, String username, String password, String type, String accessary_id) throws IOException {
		post(url, "username", username, "password", password, "type", type, "accessary_id", accessary_id);
	}

	public static void connect_transaction_record_list(String url, String username, String password, String id, String before_id, String type) throws IOException {
		post(url, "username", username, "password", password, "id", id, "before_id", before_id, "type", type);
	}

	public static void connect_update_contatc(String url, String username, String password, String contact_id, String name, String mobile, String city, String address) throws IOException {
		post(url, "username", username, "password", password, "contact_id", contact_id, "name", name, "mobile", mobile, "city", city, "address", address);
	}

	public static void connect_update_num_cart(String url, String username, String password, String seed_id, String number) throws IOException {
		post(url, "username", username, "password", password, "seed_id", seed_id, "number", number);
	}

	/**
	 * Sends no password: the account is named by username and checked by code.
	 */
	public static void connect_verify_account(String url, String username, String type, String code) throws IOException {
		post(url, "username", username, "type", type, "code", code);
	}

	public static void connect_verify_username(String url, String username, String code) throws IOException {
		post(url, "username", username, "code", code);
	}

	/**
	 * Apart from field order, it sends the fields of connect_alipay_submit with ip in place of
	 * out_trade_no.
	 */
	public static void connect_wechat_pay(String url, String username, String password, String type, String seed_id, String ip, String amount, String noteStr, int num, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "type", type, "seed_id", seed_id, "ip", ip, "amount", amount, "noteStr", noteStr, "num", String.valueOf(num), "contact_id", contact_id);
	}

	public static void connect_wechat_pay_v2(String url, String username, String password, String order_id, String ip) throws IOException {
		post(url, "username", username, "password", password, "order_id", order_id, "ip", ip);
	}

	/**
	 * The credentials come third and fourth in the argument list, after withdraw_amount and
	 * account_id.
	 */
	public static void connect_withdraw_amount(String url, String withdraw_amount, String account_id, String username, String password, String code) throws IOException {
		post(url, "withdraw_amount", withdraw_amount, "account_id", account_id, "username", username, "password", password, "code", code);
	}

	/**
	 * Sends the sum as amount, where connect_withdraw_amount names it withdraw_amount.
	 */
	public static void connect_withdraw_check(String url, String amount, String account_id, String username, String password) throws IOException {
		post(url, "amount", amount, "account_id", account_id, "username", username, "password", password);
	}

	/**
	 * pay_id comes before username and password, as withdraw_id does in withdraw_cancel.
	 */
	public static void pay_cancel(String url, String pay_id, String username, String password) throws IOException {
		post(url, "pay_id", pay_id, "username", username, "password", password);
	}

	public static void update_person_contact(String url, String username, String password, String contact_id) throws IOException {
		post(url, "username", username, "password", password, "contact_id", contact_id);
	}

	public static void withdraw_cancel(String url, String withdraw_id, String username, String password) throws IOException {
		post(url, "withdraw_id", withdraw_id, "username", username, "password", password);
	}

	/**
	 * withdraw_amount comes first among the arguments, and any null among the rest, such as name,
	 * is left out of the body.
	 */
	public static void withdraw_submit_alipay(String url, String withdraw_amount, String username, String password, String withdraw_account, String type, String code, String name) throws IOException {
		post(url, "withdraw_amount", withdraw_amount, "username", username, "password", password, "withdraw_account", withdraw_account, "type", type, "code", code, "name", name);
	}
}
