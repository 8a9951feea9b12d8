/*
 * Binds each list row through SimpleAdapter, then wires two buttons in that row: one copies the
 * row's commercial text to the clipboard, and the other opens a SelectPicPopupWindow whose click
 * sends the same text to WeChat as a text message. The WeChat API handle is created and registered
 * again on each getView call and kept in a shared field, which the send listener reads at click
 * time. The share path casts the context to Activity and looks up R.id.commercial in it.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class SimpleCommercialAdapter extends SimpleAdapter {
	/**
	 * Shared by all rows and overwritten on each bind, so a send uses the handle from the most
	 * recent getView.
	 */
	private IWXAPI api;
	/**
	 * The inner listener dismisses whichever window this field holds when it fires.
	 */
	SelectPicPopupWindow menuWindow;
	Context con;

	public SimpleCommercialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must carry tags rootLL1 (TextView as first child) and rootLL2 (two
		// Buttons), or the casts and lookups below fail.
		View v = super.getView(position, convertView, parent);

		//初始化微信的东西
		api = WXAPIFactory.createWXAPI(con, "YOUR_WECHAT_APP_ID", false);
    	api.registerApp("YOUR_WECHAT_APP_ID");

		// get commercial text
		final TextView commercial = (TextView) ((ViewGroup) v
				.findViewWithTag("rootLL1")).getChildAt(0);

		// Child order matters: index 0 is the copy button and index 1 is the share button.
		Button btn_share_QQ = (Button) ((ViewGroup) v.findViewWithTag("rootLL2"))
				.getChildAt(0); // 复制
		Button btn_share_to_friend = (Button) ((ViewGroup) v
				.findViewWithTag("rootLL2")).getChildAt(1); // 邀请 分享到微信
		
		//复制文本
		btn_share_QQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//复制文本到粘贴板。
				ClipboardManager cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
				// The text is read at click time, so a recycled row copies whatever it currently
				// shows.
				String c = commercial.getText().toString();
				cm.setText(c);
				Toast.makeText(con, "复制成功", Toast.LENGTH_SHORT).show();
				
				
			}
		});
		
		//分享到微信
		btn_share_to_friend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				//弹出PopupWindow
				menuWindow = new SelectPicPopupWindow((Activity)con, new OnClickListener() {
					public void onClick(View v) {
						menuWindow.dismiss();
						
						//特别生意分享
						WXTextObject textObj = new WXTextObject();
						// The text and the description wrap the same commercial text in the invite
						// sentence.
						textObj.text = "我邀请你用这个邀请码注册成为优享联客的商户，因为我特别看好你的生意！［"+commercial.getText().toString()+"］ ";

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = "我邀请你用这个邀请码注册成为优享联客的商户，因为我特别看好你的生意！ ［"+commercial.getText().toString()+"］";

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// With a clock value of 12345, this yields "text12345".
						req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求（必须）
						req.message = msg;
						
						api.sendReq(req);		
						
					}
				});
				//在屏幕底部显示PopupWindow
				menuWindow.showAtLocation((View) ((Activity)con).findViewById(R.id.commercial),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		return v;
	}
	
	//生成微信请求的唯一标识
	private String buildTransaction(final String type) {
		// A null type yields the millisecond digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	
	}
