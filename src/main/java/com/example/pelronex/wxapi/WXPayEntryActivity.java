/*
 * Starts a WeChat payment from values passed in its launch intent, then sends the user onward
 * based on the result. onCreate copies the prepay fields and many navigation extras into instance
 * fields, builds a PayReq and sends it; the result comes back later through handleIntent, which
 * calls onResp. On success onResp plays a sound, shows a toast and opens WithdrawResultActivity
 * with the amount data. On failure or cancel it shows a toast and returns either to
 * PaySeedActivity with every saved navigation extra or to ChoosePayWayActivity with the order id
 * and amount. Each of these branches ends with finish.
 */
package com.example.pelronex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.WithdrawResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
	 * first.
	 */
	private IWXAPI api;
	/**
	 * First read from the "in_amount" extra, then replaced by "amount" when that extra is present.
	 * It is sent as "amount" on success, and with a "¥" prefix on failure or cancel.
	 */
	private String in_amount;
	
	String prepayid;
	String noncestr;
	String timestamp;
	String packageValue;
	String sign; 
	/**
	 * Fields with an "" default keep it when their extra is absent. seed_id, type and num have no
	 * default, so they stay null and null is what gets forwarded.
	 */
	String seed_activity_from = "";
	String seed_id;
	String pay_activity_from = "";
	String tab = "";
	String flag = "";
	String type;
	String code = "";
	String favorite_activity_from = "";
	String log = "";
	String role = "";
	String alipay_change = "";
	String num;
	
	String record_nickname = "";
	String record_other_user_id = "";
	String record_user_id = "";
	String record_id = "";
	String accessary_id = "";
	String money_record_activity_from = "";
	String transaction_detail_activity_from = "";
	String activity_from = "";
	String noteStr = "";
	String bonus = "";
	String order_id = "";
	String order_amount = "";
	String balance = "";
	String pelronex_bonus = "";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent in = getIntent();
        in_amount = in.getStringExtra("in_amount");
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Passes the launch intent to the SDK, which calls onReq or onResp on this activity when
        // the intent carries a WeChat message.
        api.handleIntent(getIntent(), this);
        
        prepayid = in.getStringExtra("prepayid");
        noncestr = in.getStringExtra("noncestr");
        timestamp = in.getStringExtra("timestamp");
        packageValue = in.getStringExtra("package");
        sign = in.getStringExtra("sign");
        activity_from = in.getStringExtra("activity_from");
        
        // Each optional extra is copied only when it is non-null, so a missing key keeps the
        // field's default instead of writing null over it.
        if(in.getStringExtra("ACTIVITY_FROM") != null) {
        	seed_activity_from = in.getStringExtra("ACTIVITY_FROM");
        }
         
        if(in.getStringExtra("SEED_ID") != null) {
        	seed_id = in.getStringExtra("SEED_ID");
        }
        
        if(in.getStringExtra("pay_activity_from") != null) {
        	pay_activity_from = in.getStringExtra("pay_activity_from");
        }
        
        if(in.getStringExtra("tab") != null) {
        	tab = in.getStringExtra("tab");
        }
        
        if(in.getStringExtra("flag") != null) {
        	flag = in.getStringExtra("flag");
        }
        
        if(in.getStringExtra("type") != null) {
        	type = in.getStringExtra("type");
        }
        
        if(in.getStringExtra("code") != null) {
        	code = in.getStringExtra("code");
        }
        
        if(in.getStringExtra("favorite_activity_from") != null) {
        	favorite_activity_from = in.getStringExtra("favorite_activity_from");
        }
        
        if(in.getStringExtra("log") != null) {
        	log = in.getStringExtra("log");
        }
        
        if(in.getStringExtra("role") != null) {
        	role = in.getStringExtra("role");
        }
        
        // "amount" takes precedence over "in_amount": with in_amount "10" and amount "12", the
        // field ends up as "12".
        if(in.getStringExtra("amount") != null) {
        	in_amount = in.getStringExtra("amount");
        }
        
		// These three extras also skip empty strings. For alipay_change and noteStr that leaves
		// "", but num stays null.
		if (in.getStringExtra("alipay_change") != null && !in.getStringExtra("alipay_change").equals("")) {
			alipay_change = in.getStringExtra("alipay_change");
		}
		
		if (in.getStringExtra("num") != null && !in.getStringExtra("num").equals("")) {
			num = in.getStringExtra("num");
		}
		
		if(in.getStringExtra("noteStr") != null && !in.getStringExtra("noteStr").equals("")) {
			noteStr = in.getStringExtra("noteStr");
			}
        
        if(in.getStringExtra("record_nickname") != null) {
        	record_nickname = in.getStringExtra("record_nickname");
        }
        if(in.getStringExtra("record_other_user_id") != null) {
        	record_other_user_id = in.getStringExtra("record_other_user_id");
        }
        if(in.getStringExtra("record_user_id") != null) {
        	record_user_id = in.getStringExtra("record_user_id");
        }
        if(in.getStringExtra("record_id") != null) {
        	record_id = in.getStringExtra("record_id");
        }
        if(in.getStringExtra("accessary_id") != null) {
        	accessary_id = in.getStringExtra("accessary_id");
        }
        if(in.getStringExtra("money_record_activity_from") != null) {
        	money_record_activity_from = in.getStringExtra("money_record_activity_from");
        }
        if(in.getStringExtra("transaction_detail_activity_from") != null) {
        	transaction_detail_activity_from = in.getStringExtra("transaction_detail_activity_from");
        }
        
		if(in.getStringExtra("order_id") != null) {
			order_id = in.getStringExtra("order_id");
		}
		
		if(in.getStringExtra("order_amount") != null) {
			order_amount = in.getStringExtra("order_amount");
		}
		
		if(in.getStringExtra("bonus") != null) {
			bonus = in.getStringExtra("bonus");
		}
		
		if(in.getStringExtra("balance") != null) {
			balance = in.getStringExtra("balance");
		}
		if(in.getStringExtra("pelronex_bonus") != null) {
			pelronex_bonus = in.getStringExtra("pelronex_bonus");
		}
	
		// appId and partnerId are fixed here. The other five signing fields come straight from the
		// extras and are null if the matching extra was missing.
		PayReq req = new PayReq();
		req.appId			= "YOUR_WECHAT_APP_ID";
		req.partnerId		= "YOUR_WECHAT_PARTNER_ID";
		req.prepayId		= prepayid;
		req.nonceStr		= noncestr;
		req.timeStamp		= timestamp;
		req.packageValue	= packageValue;
		req.sign			= sign;
		req.extData			= "app data";
		// The outcome of the request is not returned here; it arrives later through onResp.
		api.sendReq(req);
		
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }



	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if(resp.getType() == 5) {
			// Per the toasts, 0 is treated as success, -1 as failure and -2 as user cancel. Any
			// other code for this type does nothing and leaves the activity open.
			if(resp.errCode == 0 ){
	    		
	    		// The player is released in its completion listener, so the sound can finish
	    		// playing even though finish() is called right after.
	    		MediaPlayer media_player = MediaPlayer.create(this, R.raw.pelronex_success);
	    		media_player.start();
	    		media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	    		{
	    			@Override
	    			public void onCompletion(MediaPlayer mp)
	    			{
	    				mp.release();
	    			}	    		
	    		});
	    		
	    		Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
				
				// Only amount-related extras are forwarded on success; the saved navigation extras
				// are used only on failure or cancel.
				Intent intent = new Intent(this,WithdrawResultActivity.class);
				intent.putExtra("pay_type", "wechat");
				intent.putExtra("type", "pay");
				intent.putExtra("num", num);
				intent.putExtra("bonus", bonus);
				intent.putExtra("amount", in_amount);
				intent.putExtra("balance", balance);
				intent.putExtra("pelronex_bonus", pelronex_bonus);
				startActivity(intent);

				finish();
	    		
	    	}else if(resp.errCode == -1){
	    		Toast.makeText(this, "支付失败！", Toast.LENGTH_SHORT).show();
	    		
	    		// The literal is compared against activity_from, so a missing extra (null) yields
	    		// false and falls through to the else branch.
	    		if("PaySeedActivity".equals(activity_from)) {
		    		Intent in = new Intent(this, PaySeedActivity.class);
				    in.putExtra("ACTIVITY_FROM", seed_activity_from);
					in.putExtra("SEED_ID",seed_id);
					in.putExtra("pay_activity_from", pay_activity_from);
					in.putExtra("tab", tab);
					in.putExtra("flag", flag);
					in.putExtra("type", type);
					in.putExtra("code", code);
					in.putExtra("favorite_activity_from", favorite_activity_from);
					in.putExtra("log", log);
					in.putExtra("role", role);
					// The amount gets a "¥" prefix, e.g. in_amount "12.50" becomes "¥12.50". A
					// null in_amount gives "¥null".
					in.putExtra("amount", "¥" + in_amount);
					in.putExtra("noteStr", noteStr);
					in.putExtra("num", num);
					in.putExtra("alipay_change", alipay_change);
					in.putExtra("record_nickname", record_nickname);
					in.putExtra("record_other_user_id", record_other_user_id);
					in.putExtra("record_user_id", record_user_id);
					in.putExtra("record_id", record_id);
					in.putExtra("accessary_id", accessary_id);
					in.putExtra("money_record_activity_from", money_record_activity_from);
					in.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		    		startActivity(in);
		    		
		    		finish();
					
	    		}else {
					
					// Used for any other origin: reopens payment method choice for the same order,
					// passing only order_id and order_amount.
					Intent in = new Intent(this,ChoosePayWayActivity.class);
					in.putExtra("order_id", order_id);
					in.putExtra("order_amount", order_amount);
					startActivity(in);
					
					finish();
	    		}
	    		
	    	}else if(resp.errCode == -2){
	    		Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
	    		
	    		// Same routing as the failure branch; only the toast text differs.
	    		if("PaySeedActivity".equals(activity_from)) {
	    			
		    		Intent in = new Intent(this,PaySeedActivity.class);
				    in.putExtra("ACTIVITY_FROM", seed_activity_from);
					in.putExtra("SEED_ID",seed_id);
					in.putExtra("pay_activity_from", pay_activity_from);
					in.putExtra("tab", tab);
					in.putExtra("flag", flag);
					in.putExtra("type", type);
					in.putExtra("code", code);
					in.putExtra("favorite_activity_from", favorite_activity_from);
					in.putExtra("log", log);
					in.putExtra("role", role);
					in.putExtra("amount", "¥" + in_amount);
					in.putExtra("noteStr", noteStr);
					in.putExtra("num", num);
					in.putExtra("alipay_change", alipay_change);
					in.putExtra("record_nickname", record_nickname);
					in.putExtra("record_other_user_id", record_other_user_id);
					in.putExtra("record_user_id", record_user_id);
					in.putExtra("record_id", record_id);
					in.putExtra("accessary_id", accessary_id);
					in.putExtra("money_record_activity_from", money_record_activity_from);
					in.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
					startActivity(in);

					finish();
					
	    		}else {
					
					Intent in = new Intent(this,ChoosePayWayActivity.class);
					in.putExtra("order_id", order_id);
					in.putExtra("order_amount", order_amount);
					startActivity(in);
					
					finish();
	    		}
	    	}
			
		}
		
	}
}
