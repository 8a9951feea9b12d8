/*
 * Result screen for a finished withdrawal or payment, chosen by the "type" intent extra. For
 * "withdraw" it shows the amount, a balance worked out as the saved user_balance minus that
 * amount, and the target account. For a union account it looks up the bank and last four digits in
 * the local database; otherwise it shows the raw account. For "pay" it shows the paid amount, the
 * red-packet value worked out from the seed and stage rows or passed in as pelronex_bonus, and the
 * account balance. When no bonus flag is given, it also saves the incoming balance as the new
 * user_balance. For any type, when the network is online, a SyncSeedLastTask is started on a
 * background thread.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.SyncSeedLastTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.WithdrawAccountEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WithdrawResultActivity extends BaseActivity{
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private Button finish;
	private TextView activity_device_manage_title;
	private ImageView imageView1;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private String type;
	private String pay_type;
	private String bonus;
	private String seed_id;
	private String num;
	private String balance;
	
	private String pelronex_bonus;
	
	//提现参数
	private String withdraw_account;
	private String withdraw_amount;
	private String withdraw_type;
	private String amount;
	/**
	 * Defaults are set so the later equals checks on bonus and pelronex_bonus work when those
	 * extras are absent. num starts at "1" so the priced-seed formula multiplies by one unless a
	 * count is sent.
	 */
	public WithdrawResultActivity(){
		seed_id = "";
		bonus = "";
		num = "1";	
		balance = "";
		
		pelronex_bonus = "";
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_result);
		ActionBar ab = getActionBar();
		if(ab != null){
			ab.hide();
		}
		textView1 = (TextView)this.findViewById(R.id.textView1);
		textView2 = (TextView)this.findViewById(R.id.textView2);
		textView3 = (TextView)this.findViewById(R.id.textView3);
		textView4 = (TextView)this.findViewById(R.id.textView4);
		textView5 = (TextView)this.findViewById(R.id.textView5);
		textView6 = (TextView)this.findViewById(R.id.textView6);
		textView7 = (TextView)this.findViewById(R.id.textView7);
		activity_device_manage_title = (TextView)this.findViewById(R.id.activity_device_manage_title);
		relativeLayout1 = (RelativeLayout)this.findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout)this.findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout)this.findViewById(R.id.relativeLayout3);
		imageView1 = (ImageView)this.findViewById(R.id.imageView1);
		
        SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String user_balance = sharedPref.getString("user_balance", "");
        Intent intent = getIntent();
        // type is read without a fallback and is dereferenced below, so every launch must supply
        // it.
        type = intent.getStringExtra("type");
        if(intent.getStringExtra("bonus") != null){
        	bonus = intent.getStringExtra("bonus");
        }
        if(intent.getStringExtra("seed_id") != null){
        	seed_id = intent.getStringExtra("seed_id");
        }
        if(intent.getStringExtra("num") != null){
        	num = intent.getStringExtra("num");
        }
        if(intent.getStringExtra("balance") != null){
        	balance = intent.getStringExtra("balance");
        	 // "#.##" keeps at most two decimals and drops trailing zeros, e.g. "12.3456" becomes
        	 // "12.35" and "12.50" becomes "12.5".
        	 DecimalFormat df = new DecimalFormat("#.##");         	 
        	 balance = df.format(Double.parseDouble(balance));
        }
        if(intent.getStringExtra("pelronex_bonus") != null){
        	pelronex_bonus = intent.getStringExtra("pelronex_bonus");
       	 	 DecimalFormat df = new DecimalFormat("#.##");         	 
       	 	pelronex_bonus = df.format(Double.parseDouble(pelronex_bonus));
        }
        //提现
	
        if(type.equals("withdraw")){
        	//显示支付类型
        	withdraw_account = intent.getStringExtra("account_id");
        	// withdraw_amount must parse as a number, and so must the saved user_balance, or the
        	// subtraction below throws.
        	withdraw_amount = intent.getStringExtra("withdraw_amount");

        	withdraw_type = intent.getStringExtra("withdraw_type");
	        	textView4.setText("¥" + withdraw_amount);
	        	
	        	// The difference becomes text, then "000" is appended and the text is cut two
	        	// places after the last dot. This truncates rather than rounds: "87.5" becomes
	        	// "87.5000" then "87.50", and "87.456" becomes "87.456000" then "87.45".
	        	String money = Arith.sub(Double.parseDouble(user_balance),Double.parseDouble(withdraw_amount))+"";
	        	money = money + "000";
	        	money = money.substring(0,money.lastIndexOf(".") + 3);
	    		textView6.setText("¥" + money);
	        	// For union, account_id is a database row id. The label is the bank name from
	        	// WithdrawAccountEnum plus the last four characters of account_no, e.g. "…1234"
	        	// shows as " 尾号1234", so the account number needs at least four characters.
	        	if(withdraw_type.equals("union")){
	        		textView1.setText("储蓄卡");
	    			DatabaseImp db = new DatabaseImp(getApplicationContext());
	    			db.open();
	    			WithdrawAccount w = db.get_widthdraw_account_with_id(Long.parseLong(withdraw_account));
	    			db.close();	    				    		
	        		textView2.setText(WithdrawAccountEnum.getName(w.getBank()) + " 尾号"+w.getAccount_no().substring(w.getAccount_no().length()-4));
	        	}else if(withdraw_type.equals("alipay")){
	        		textView1.setText("支付宝");
	        		textView2.setText(withdraw_account);
	        	}else{
	        		textView1.setText("微信");
	        		textView2.setText(withdraw_account);
	        	}
	        	finish = (Button)this.findViewById(R.id.finish);
				// The finish button is wired only in the withdraw and pay branches. Here it opens
				// MoneyRecordMainActivity on tab "1".
				finish.setOnClickListener(new View.OnClickListener(){
		            @Override
		            public void onClick(View arg0) {		                
		                Intent intent = new Intent(WithdrawResultActivity.this, MoneyRecordMainActivity.class);	
		                intent.putExtra("tab","1");
		                startActivity(intent);
		                finish();
		            }

				 });
        	
        }else if(type.equals("pay")){
        	//显示支付类型
        	imageView1.setImageResource(R.drawable.splash_logo);
        	activity_device_manage_title.setText("支付详情");
        	textView7.setText("恭喜您支付成功，红包已入账！");
        	pay_type =  intent.getStringExtra("pay_type");
        	
        	amount =  intent.getStringExtra("amount");
        // A bonus flag of "1" means the red packet is computed from the seed row named by seed_id
        // and that seed's stage. seed_id must then parse as a long.
        if(bonus.equals("1")){	        	
        	textView3.setText("红包");
        	DatabaseImp db = new DatabaseImp(getApplicationContext());
        	db.open();        				

        
        	final Seed s = db.get_seed_with_id(Long.parseLong(seed_id));
        	final Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
        	// A free seed pays amount × (amount_rate / 100) × (1 − percentage / 100), rounded
        	// half-up to two places. For example, amount 200, rate 5 and percentage 20 give 200 ×
        	// 0.05 × 0.8 = 8.00.
        	if(s.getPrice() == 0){
        		BigDecimal bd=BigDecimal.valueOf(Arith.mul(Double.parseDouble(amount), Arith.mul(Arith.div(db.get_stage_with_seedid(s.getId()).getAmount_rate(), 100.0), Arith.sub(1.0, Arith.div(stage.getPercentage(), 100.0))))).setScale(2, BigDecimal.ROUND_HALF_UP);
        		textView4.setText(bd.toPlainString());
        	}else{
        		// A priced seed pays stage amount × (1 − percentage / 100) × num, formatted with
        		// two fixed decimals. For example, amount 10, percentage 20 and num 3 give 24.00.
        		DecimalFormat df1 = new DecimalFormat("#0.00");   
        		String money = df1.format(Arith.mul(Arith.mul(stage.getAmount().doubleValue(),Arith.sub(1.0, Arith.div(stage.getPercentage(), 100.0))),Double.parseDouble(num)));
        		textView4.setText(money);
        	}
     		db.close();
        }else{
        	// With no computed bonus and no pelronex_bonus text, the red-packet row is hidden
        	// entirely.
        	if(pelronex_bonus.equals("")){
        		relativeLayout2.setVisibility(View.GONE);
        	}else{
            	textView3.setText("红包");
            	textView4.setText(pelronex_bonus);        		
        	}
        }       
        	// textView1 is first set to a generic label, then replaced below for each known pay
        	// type.
        	textView1.setText("支付金额");  
        	textView2.setText("¥"+amount);
        	textView5.setText("账户余额");
        	// Any non-empty bonus value, not only "1", takes this branch. For union, alipay and
        	// wechat it shows the saved balance unchanged; for any other pay type it shows the
        	// saved balance minus the paid amount, without the two-place trimming used for
        	// withdrawals.
        	if(!bonus.equals("")){
        		
        	    if(pay_type.equals("union")){
        	    	textView6.setText("¥" + user_balance);
	        		textView1.setText("储蓄卡");
	        	}else if(pay_type.equals("alipay")){
	        		textView1.setText("支付宝");
	        		textView6.setText("¥" + user_balance);
	        	}else if(pay_type.equals("wechat")){
	        		textView1.setText("微信");
	        		textView6.setText("¥" + user_balance);
        		}else{ 
        			String money = Arith.sub(Double.parseDouble(user_balance),Double.parseDouble(amount))+"";

    				textView6.setText("¥" + money);
        		}
        	}else{        		        		
        		// With no bonus, the incoming balance becomes the stored user_balance through a
        		// synchronous commit. If that extra was missing, "" is stored and shown.
        		SharedPreferences.Editor editor = sharedPref.edit(); 
    			editor.putString("user_balance", balance); 
    			editor.commit();
    			textView6.setText("¥" + balance);
    			if(pay_type.equals("union")){
	        		textView1.setText("储蓄卡");
	        	}else if(pay_type.equals("alipay")){
	        		textView1.setText("支付宝");
	        	}else if(pay_type.equals("wechat")){
	        		textView1.setText("微信");
	        	}     			    			
        	}
        	// After a payment, finishing opens OrderMainActivity on tab "2" and closes this
        	// screen.
        	finish = (Button)this.findViewById(R.id.finish);
			finish.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View arg0) {
	                Intent intent = new Intent(WithdrawResultActivity.this, OrderMainActivity.class);	
	                intent.putExtra("tab","2");
	                startActivity(intent);
	                finish();
	                }
			 });
        }
        // This runs after the screen is filled, for every type including unrecognised ones, and
        // only when the device reports a connection.
        Networking nk = new Networking(this);
	    if(nk.isNetworkOnline()){
		    final String username = sharedPref.getString("username", "");
			final String password = sharedPref.getString("password", "");
		    try{	    					    		
	    		SyncSeedLastTask ss = new SyncSeedLastTask(this,username,password);
	    		// The sync runs on a plain Thread. The catch only covers creating and starting it.
	    		Thread thread = new Thread(ss);
	    		thread.start();	
    		}catch(Exception e){
    			Log.e("WithdrawResultActivity",e.toString());
    		}
	    }
	}
}
