/*
 * Inflates the keypad layout, shows the amount, and collects up to six digits in password, showing
 * a dot in one box per digit. The press that completes six digits calls onSurePay once. Further
 * digits are ignored until one is deleted, and the buffer is never cleared here.
 */
package com.pelronex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.pelronex.R;

/**
 * The pay-passcode keypad (content of a DialogWidget): the sixth digit typed hands on the
 * six digits to onSurePay; 取消 calls onCancelPay.
 */
public class PayPasswordView implements View.OnClickListener {
	/**
	 * A key's index in this array is the digit it types, so the order must stay 0 to 9.
	 */
	private static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
	private static final int[] BOXES = { R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4,
			R.id.pay_box5, R.id.pay_box6 };
	private View mView;
	private OnPayListener listener;
	private StringBuilder password = new StringBuilder();

	public interface OnPayListener {
		void onCancelPay();

		void onSurePay(String password);
	}

	private PayPasswordView(String monney, Context context, OnPayListener listener) {
		this.listener = listener;
		// Inflated without a parent, because the view is handed to a DialogWidget by getView.
		mView = LayoutInflater.from(context).inflate(R.layout.item_paypassword, null);
		((TextView) mView.findViewById(R.id.pay_content)).setText("付款金额：¥" + monney);
		for (int id : KEYS) {
			mView.findViewById(id).setOnClickListener(this);
		}
		mView.findViewById(R.id.pay_keyboard_del).setOnClickListener(this);
		mView.findViewById(R.id.pay_cancel).setOnClickListener(this);
	}

	public static PayPasswordView getInstance(String monney, Context context, OnPayListener listener) {
		return new PayPasswordView(monney, context, listener);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pay_cancel) {
			listener.onCancelPay();
			return;
		}
		// True only on the press that brings the count to six, so a delete or an ignored press
		// never calls onSurePay.
		boolean complete = false;
		if (id == R.id.pay_keyboard_del) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
		} else if (password.length() < BOXES.length) {
			for (int digit = 0; digit < KEYS.length; digit++) {
				if (KEYS[digit] == id) {
					password.append(digit);
				}
			}
			complete = password.length() == BOXES.length;
		}
		// The boxes are redrawn from the buffer on every press, including deletes.
		for (int i = 0; i < BOXES.length; i++) {
			((TextView) mView.findViewById(BOXES[i])).setText(i < password.length() ? "●" : "");
		}
		if (complete) {
			listener.onSurePay(password.toString());
		}
	}
}
