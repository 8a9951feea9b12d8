/*
 * Collects a person's name, address, ID number and phone, checks them in a fixed order, and passes
 * them as extras to PersonCommercialRegisterTowActivity. On create it loads the stored Person
 * whose id is saved in the "mypref" preferences. That record supplies any earlier feedback to
 * display and a fallback address. Extras on the starting intent prefill the fields. One shared
 * error label shows only the first failing check and is hidden when any field gains focus.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Person;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.IDCardUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonCommercialRegisterOneActivity extends BaseActivity {

	private Button next;
	private EditText nickname, telephone;
	private TextView nickname_error, feedBack;
	private EditText idCard, address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_one);
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
		nickname = (EditText) findViewById(R.id.nickname);
		address = (EditText) findViewById(R.id.address);
		idCard = (EditText) findViewById(R.id.idCard);
		telephone = (EditText) findViewById(R.id.telephone);
		nickname_error = (TextView) findViewById(R.id.nickname_error);
		feedBack = (TextView) findViewById(R.id.feedback);
		// The person id comes from the "mypref" preferences. The database is opened only for this
		// one lookup and is closed right after it.
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		String person_id = sharedPref.getString("person_id", "");
		DatabaseImp dbHelper = new DatabaseImp(PersonCommercialRegisterOneActivity.this);
		dbHelper.open();
		Person person = dbHelper.findPersonById(Long.parseLong(person_id));
		dbHelper.close();
		// A non-empty feedback string is shown above the form with a prefix. An empty one leaves
		// the view in its layout state.
		if(!person.getFeedback().equals("")) {
			feedBack.setVisibility(View.VISIBLE);
			feedBack.setText("您之前填写的信息不符合要求，反馈如下：\n"+person.getFeedback());
		}
		Intent intent = getIntent();
		if (intent.getStringExtra("name") != null) {
			nickname.setText(intent.getStringExtra("name"));
		}
		// Intent extras take priority. For the address only, the stored Person's value is used
		// when no extra is given and the stored value is non-empty.
		if (intent.getStringExtra("address") != null) {
			address.setText(intent.getStringExtra("address"));
		} else if(!person.getAddress().equals("")){
			address.setText(person.getAddress());
		}
		if (intent.getStringExtra("idCard") != null) {
			idCard.setText(intent.getStringExtra("idCard"));
		}
		if (intent.getStringExtra("phone") != null) {
			telephone.setText(intent.getStringExtra("phone"));
		}
		// All four fields share this clear-on-focus behaviour, so a stale message disappears once
		// the user moves into any field to correct it.
		nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickname_error.setVisibility(View.GONE);
				}
			}
		});
		address.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickname_error.setVisibility(View.GONE);
				}
			}
		});
		idCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickname_error.setVisibility(View.GONE);
				}
			}
		});
		telephone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickname_error.setVisibility(View.GONE);
				}
			}
		});
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nickname.getText().toString();
				String addr = address.getText().toString();
				String card = idCard.getText().toString();
				String phone = telephone.getText().toString();
				// The phone must be exactly 11 digits: first 1, second one of 3, 4, 5, 7 or 8. For
				// example 13812345678 matches, 12812345678 fails on the second digit, and
				// 1381234567 fails on length.
				String reg = "^[1][34578][0-9]{9}$"; // 匹配的规则
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern.matcher(phone);
				// The checks stop at the first failure, so only one message shows. Each emptiness
				// check comes before its format check, so an empty ID number gets the fill-in
				// message rather than the invalid-number one.
				if (name.equals("")) {
					nickname_error.setText("请填写姓名");
					nickname_error.setVisibility(View.VISIBLE);
				} else if (addr.equals("")) {
					nickname_error.setText("请填写地址");
					nickname_error.setVisibility(View.VISIBLE);
				} else if (card.equals("")) {
					nickname_error.setText("请填写证件号码");
					nickname_error.setVisibility(View.VISIBLE);
				} else if (!IDCardUtil.IDCardValidate(card)) {
					nickname_error.setText("请输入正确的身份证号码");
					nickname_error.setVisibility(View.VISIBLE);
				} else if (phone.equals("")) {
					nickname_error.setText("请填写手机号码");
					nickname_error.setVisibility(View.VISIBLE);
				} else if (!matcher.matches()) {
					nickname_error.setText("输入手机号格式有误");
					nickname_error.setVisibility(View.VISIBLE);
				} else {
					// The values go out under the same keys that onCreate reads from its own
					// intent. Finishing removes this screen from the back stack.
					Intent intent = new Intent(
							PersonCommercialRegisterOneActivity.this,
							PersonCommercialRegisterTowActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("address", addr);
					intent.putExtra("idCard", card);
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Click handler that takes the clicked View and routes a layout back button through the
	 * override below.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	/**
	 * Back always opens InvitationRegisterActivity and finishes this screen, rather than popping
	 * to whatever screen launched it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PersonCommercialRegisterOneActivity.this,
				InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
