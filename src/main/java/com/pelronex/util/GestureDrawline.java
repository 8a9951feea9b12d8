package com.pelronex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.pelronex.R;

/**
 * Follows the finger over the gesture pad and draws the line. The code is the touched nodes'
 * numbers in order, 1 to 9 row by row (e.g. "1235"); a node the line passes over counts as touched.
 */
public class GestureDrawline extends View {
	private static final int LINE_COLOR = Color.rgb(245, 142, 33);
	private ViewGroup nodes;
	private int blockWidth;
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private StringBuilder passWordSb = new StringBuilder();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = new Handler();
	private float movX = -1, movY; // the finger while drawing
	private boolean isDrawEnable = true;

	public interface GestureCallBack {
		/** the code drawn, when not verifying */
		public void onGestureCodeInput(String inputCode);

		public void checkedSuccess();

		public void checkedFail();
	}

	GestureDrawline(Context context, ViewGroup nodes, int blockWidth, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.nodes = nodes;
		this.blockWidth = blockWidth;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStrokeWidth(10);
		paint.setColor(LINE_COLOR);
	}

	/** the gap between a node image and the edge of its cell */
	static int margin(int blockWidth) {
		return blockWidth / 6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			movX = event.getX();
			movY = event.getY();
			int node = nodeAt(movX, movY);
			if (node > 0 && passWordSb.indexOf(String.valueOf(node)) < 0) {
				if (passWordSb.length() > 0) {
					int between = between(passWordSb.charAt(passWordSb.length() - 1) - '0', node);
					if (between > 0 && passWordSb.indexOf(String.valueOf(between)) < 0) {
						select(between);
					}
				}
				select(node);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			movX = -1;
			invalidate();
			if (!isVerify) {
				callBack.onGestureCodeInput(passWordSb.toString());
			} else if (passWordSb.toString().equals(passWord)) {
				callBack.checkedSuccess();
			} else {
				callBack.checkedFail();
			}
			break;
		}
		return true;
	}

	/** the node (1-9) whose image is under (x, y), or 0 */
	private int nodeAt(float x, float y) {
		int col = (int) (x / blockWidth);
		int row = (int) (y / blockWidth);
		float dx = x - col * blockWidth;
		float dy = y - row * blockWidth;
		int m = margin(blockWidth);
		if (x < 0 || y < 0 || col > 2 || row > 2 || dx < m || dx > blockWidth - m || dy < m || dy > blockWidth - m) {
			return 0;
		}
		return row * 3 + col + 1;
	}

	/** the node halfway between nodes a and b (as 5 between 1 and 9), or 0 */
	private static int between(int a, int b) {
		int rows = (a - 1) / 3 + (b - 1) / 3;
		int cols = (a - 1) % 3 + (b - 1) % 3;
		return rows % 2 == 0 && cols % 2 == 0 ? rows / 2 * 3 + cols / 2 + 1 : 0;
	}

	private void select(int node) {
		passWordSb.append(node);
		nodes.getChildAt(node - 1).setBackgroundResource(R.drawable.gesture_node_pressed);
	}

	private float centerX(int i) {
		return ((passWordSb.charAt(i) - '1') % 3 + 0.5f) * blockWidth;
	}

	private float centerY(int i) {
		return ((passWordSb.charAt(i) - '1') / 3 + 0.5f) * blockWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = passWordSb.length();
		for (int i = 1; i < n; i++) {
			canvas.drawLine(centerX(i - 1), centerY(i - 1), centerX(i), centerY(i), paint);
		}
		if (n > 0 && movX >= 0) {
			canvas.drawLine(centerX(n - 1), centerY(n - 1), movX, movY, paint);
		}
	}

	/** Clears the drawn code after delayTime ms; meanwhile (if any) the line shows as wrong and drawing waits. */
	public void clearDrawlineState(long delayTime) {
		if (delayTime > 0) {
			isDrawEnable = false;
			paint.setColor(Color.RED);
			for (int i = 0; i < passWordSb.length(); i++) {
				nodes.getChildAt(passWordSb.charAt(i) - '1').setBackgroundResource(R.drawable.gesture_node_wrong);
			}
			invalidate();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				passWordSb = new StringBuilder();
				for (int i = 0; i < nodes.getChildCount(); i++) {
					nodes.getChildAt(i).setBackgroundResource(R.drawable.gesture_node_normal);
				}
				paint.setColor(LINE_COLOR);
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}
}
