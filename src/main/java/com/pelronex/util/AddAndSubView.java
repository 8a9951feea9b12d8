package com.pelronex.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "- n +" quantity picker of the pay screen, laid out in XML.
 */
public class AddAndSubView extends AddSubViewForCart {

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		editText.setText(String.valueOf(num));
	}
}
