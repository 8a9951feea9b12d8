/*
 * A quantity picker for cart rows: a minus button, a numeric text field and a plus button sit in
 * three equal-weight cells of a horizontal row. The field's text and the int num are kept in step,
 * with 1 as the floor. Button clicks change num and rewrite the text. Every text change, typed or
 * set by code, goes through the text watcher, which parses the text back into num. The optional
 * OnNumChangeListener is told the new value.
 */
package com.pelronex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.pelronex.R;

public class AddSubViewForCart extends LinearLayout {
	private LinearLayout mainLinearLayout;
	private LinearLayout leftLinearLayout;
	private LinearLayout rightLinearLayout;
	private LinearLayout centerLinearLayout;
	private Button addButton;
	private Button subButton;
	EditText editText;
	/**
	 * The current quantity, starting at 1. The click and text handlers keep it at 1 or more.
	 */
	int num;
	Context context;

	public AddSubViewForCart(Context context) {
		super(context);
		this.context = context;
		// This must be set before control(), because initview() writes it into the field.
		num = 1;
		control();
	}

	public AddSubViewForCart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		num = 1;
		control();
	}

	/**
	 * The views must exist before their params are set or they are nested. Listeners are attached
	 * last, so the initial setText in initview() fires no watcher callback.
	 */
	public void control() {
		initview();
		setViewsLayoutParm();
		insertView();
		setViewListener();
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void initview() {
		mainLinearLayout = new LinearLayout(context);
		leftLinearLayout = new LinearLayout(context);
		rightLinearLayout = new LinearLayout(context);
		centerLinearLayout = new LinearLayout(context);
		addButton = new Button(context);
		subButton = new Button(context);
		editText = new EditText(context);

		addButton.setText("+");  
		subButton.setText("-");  
		// The click handler compares these tags, not the button text, to tell plus from minus.
		addButton.setTag("+");
		subButton.setTag("-");
		addButton.setBackgroundResource(R.drawable.add_sub_button);
		subButton.setBackgroundResource(R.drawable.add_sub_button);
        editText.setBackground(null);
        editText.setTextColor(getResources().getColor(R.color.text_color));
		subButton.setTextColor(getResources().getColor(R.color.text_color));
		addButton.setTextColor(getResources().getColor(R.color.text_color));
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText(String.valueOf(num));
	}

	public void setViewsLayoutParm() {

		// Every view below is given this same instance, so the gravity and width assigned further
		// down apply to all of them.
		LayoutParams viewLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewLayoutParams.weight = 1;

        // Set weight
        leftLinearLayout.setLayoutParams(viewLayoutParams);
		rightLinearLayout.setLayoutParams(viewLayoutParams);
		centerLinearLayout.setLayoutParams(viewLayoutParams);

        // Set Alignment
		editText.setGravity(Gravity.CENTER);
		editText.setLayoutParams(viewLayoutParams);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this sets 15sp.
		editText.setTextSize(2, 15);
		viewLayoutParams.gravity = Gravity.CENTER;

        // Set Alignment
		addButton.setLayoutParams(viewLayoutParams);
		subButton.setLayoutParams(viewLayoutParams);
		addButton.setTextSize(2, 14);
		subButton.setTextSize(2, 14);
		addButton.setGravity(Gravity.CENTER);
		subButton.setGravity(Gravity.CENTER);

        // Set Main Linearlayout format
		viewLayoutParams.width = LayoutParams.FILL_PARENT;
		mainLinearLayout.setLayoutParams(viewLayoutParams);
		mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Index order puts minus on the left, the field in the centre and plus on the right.
	 */
	private void insertView() {
		mainLinearLayout.addView(leftLinearLayout, 0);
		mainLinearLayout.addView(centerLinearLayout, 1);
		mainLinearLayout.addView(rightLinearLayout, 2);
		leftLinearLayout.addView(subButton);
		centerLinearLayout.addView(editText);
		rightLinearLayout.addView(addButton);
		this.addView(mainLinearLayout);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	private int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Called with this view and the new quantity.
	 */
	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	OnNumChangeListener onNumChangeListener;

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	private void setViewListener() {
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());
		editText.addTextChangedListener(new OnTextChangeListener());
	}

	class OnButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// For an empty field the quantity resets to 1. The setText call fires
			// afterTextChanged, which then notifies the listener.
			String numString = editText.getText().toString();
            if(numString == null || numString.equals("")){
                num = 1;
                editText.setText(String.valueOf("1"));
                return;
            }
			// For example, with num at 3 a plus click makes it 4 and the text becomes "4".
			if (v.getTag().equals("+")) {
				num++;
				if (num < 1) {
					num -= 1;
					editText.setText(String.valueOf("1"));
					return;
				} else {
					editText.setText(String.valueOf(num));
					if (onNumChangeListener != null) {
						onNumChangeListener.onNumChange(AddSubViewForCart.this,
								num);
					}
				}
			} else if (v.getTag().equals("-")) {
				// With num at 1, minus gives 0, which is restored to 1. The text is set to "1" and
				// this branch does not notify.
				num--;
				if (num < 1) {
					num += 1;
					editText.setText(String.valueOf("1"));
					return;
				} else {
					editText.setText(String.valueOf(num));
					if (onNumChangeListener != null) {
						onNumChangeListener.onNumChange(AddSubViewForCart.this,
								num);
					}
				}
			}
		}
	}

	class OnTextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field sets num to 1 and notifies, but leaves the text empty.
            String numString = s.toString();
            if (numString == null || numString.equals("")) {
                num = 1;
                if (onNumChangeListener != null) {
                    onNumChangeListener.onNumChange(AddSubViewForCart.this, num);
                }
                return;
            }

            // The number input type limits typing to digits, so the text is parsed as a plain
            // integer.
            int numInt = Integer.parseInt(numString);
            // For "0", setText("1") re-enters this method with "1", and that call updates num and
            // notifies. So this call returns early.
            if (numInt < 1) {
                editText.setText("1");
                return;
            }
            // Moves the cursor to the end after each accepted value, so typing continues after the
            // last digit.
            editText.setSelection(editText.getText().toString().length());
            num = numInt;
            if (onNumChangeListener != null) {
                onNumChangeListener.onNumChange(AddSubViewForCart.this, num);
            }

		}

	}

}
