/*
 * Shows the signed-in user's saved addresses, read from the local database each time the screen
 * resumes, and starts a background sync with the server when the network is up. Tapping a row
 * stores its id in contact_id and opens a popup with three actions: open the edit screen, run
 * UpdatePersonContactTask, or confirm and run DeleteAddressTask. A set of context strings read
 * from the launching intent is carried through every outgoing intent and task. The target of back
 * navigation depends on address_activity_from.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleAddressAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Contact;
import com.pelronex.tasks.DeleteAddressTask;
import com.pelronex.tasks.SyncContactListTask;
import com.pelronex.tasks.UpdatePersonContactTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every context string below starts as "" and onCreate replaces it only when the matching extra is
 * non-null, so the intents built later never carry null for those keys; address_activity_from is
 * the one exception.
 */
@SuppressLint("ResourceAsColor")
public class AddressList extends BaseActivity {
	/**
	 * Rebuilt on every onResume; secondClick hands whichever instance is current to
	 * UpdatePersonContactTask.
	 */
	SimpleAddressAdapter adapter;
	private ListView listView;
	SelectPicPopupWindow menuWindow;
	private RelativeLayout relativeLayout1;
	/**
	 * Refilled from the database in onResume and used only to build the row maps in list.
	 */
	ArrayList<Contact>
	contact_list=null;
	/**
	 * These strings hold the context this screen was opened with and are forwarded unchanged to
	 * ResetAddressActivity, DeleteAddressTask and the back targets, so a new context value must be
	 * read in onCreate and added to each of those intents and to the task call.
	 */
	private String seed_ids_arr="";
	private String  numbers_arr="";
	private String address_activity_from="";	
	private String code="";	
	private String tab="";
	private String seed_id="";
	private String activity_from="";
	private String type="";
	private String flag="";
	private String favorite_activity_from="";
    private String record_nickname="";	
    private String record_other_user_id="";	
    private String record_user_id="";	
    private String record_id="";	
    private String accessary_id="";	
    private String money_record_activity_from="";	
    private String transaction_detail_activity_from="";	
    private String cart_activity_from="";   
    private String address_from="";
    private String contactIdStr="";
    private String pay_activity_from="";
    private String log="";
    private String role="";
    private String amount="";
    private String noteStr="";
    private String num="";
    private String alipay_change="";
    /**
     * Handed as-is to UpdatePersonContactTask and DeleteAddressTask; no code in this class assigns
     * it.
     */
    ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		listView = (ListView)findViewById(android.R.id.list);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		Intent intent = getIntent();	
		// Assigned without a null check, so it can be null. The back handlers compare it with the
		// literal on the left, so null falls through to the MainActivity branch instead of
		// throwing.
		address_activity_from=intent.getStringExtra("address_activity_from");

		
		// Each extra below follows the same pattern: an absent extra leaves the field at its ""
		// default.
		if(intent.getStringExtra("ACTIVITY_FROM")!=null)
		{
			activity_from=intent.getStringExtra("ACTIVITY_FROM");
		}
		if(intent.getStringExtra("SEED_ID")!=null)
		{
			seed_id=intent.getStringExtra("SEED_ID");
		}
		if(intent.getStringExtra("tab")!=null)
		{
			tab=intent.getStringExtra("tab");
		}
		if(intent.getStringExtra("flag")!=null)
		{
			flag=intent.getStringExtra("flag");
		}
		if(intent.getStringExtra("type")!=null)
		{
			type=intent.getStringExtra("type");
		}
		if(intent.getStringExtra("code")!=null)
		{
			code=intent.getStringExtra("code");
		}
		if(intent.getStringExtra("favorite_activity_from")!=null)
		{
			favorite_activity_from=intent.getStringExtra("favorite_activity_from");
		}
		if(intent.getStringExtra("record_nickname")!=null)
		{
			record_nickname=intent.getStringExtra("record_nickname");
		}
		if(intent.getStringExtra("record_other_user_id")!=null)
		{
			record_other_user_id=intent.getStringExtra("record_other_user_id");
		}
		if(intent.getStringExtra("record_user_id")!=null)
		{
			record_user_id=intent.getStringExtra("record_user_id");
		}
		if(intent.getStringExtra("record_id")!=null)
		{
			record_id=intent.getStringExtra("record_id");
		}
		if(intent.getStringExtra("accessary_id")!=null)
		{
			accessary_id=intent.getStringExtra("accessary_id");
		}
		if(intent.getStringExtra("money_record_activity_from")!=null)
		{
			money_record_activity_from=intent.getStringExtra("money_record_activity_from");
		}
		if(intent.getStringExtra("transaction_detail_activity_from")!=null)
		{
			transaction_detail_activity_from=intent.getStringExtra("transaction_detail_activity_from");
		}
		if(intent.getStringExtra("cart_activity_from")!=null)
		{
			cart_activity_from=intent.getStringExtra("cart_activity_from");
		}
		
		
		
		if(intent.getStringExtra("seed_ids_arr")!=null)
		{
			seed_ids_arr=intent.getStringExtra("seed_ids_arr");
		}
		if(intent.getStringExtra("numbers_arr")!=null)
		{
			numbers_arr=intent.getStringExtra("numbers_arr");
		}
		if(intent.getStringExtra("address_from")!=null)
		{
			address_from=intent.getStringExtra("address_from");
		}
		if(intent.getStringExtra("contactIdStr")!=null)
		{
			contactIdStr=intent.getStringExtra("contactIdStr");
		}
		if(intent.getStringExtra("pay_activity_from")!=null)
		{
			pay_activity_from=intent.getStringExtra("pay_activity_from");
		}
		if(intent.getStringExtra("log")!=null)
		{
			log=intent.getStringExtra("log");
		}
		if(intent.getStringExtra("role")!=null)
		{
			role=intent.getStringExtra("role");
		}
		if(intent.getStringExtra("amount")!=null)
		{
			amount=intent.getStringExtra("amount");
			// Logged only inside the non-null branch, so the log call never receives a null
			// message.
			Log.i("==AddressList===", amount);
		}
		
		if(intent.getStringExtra("noteStr")!=null)
		{
			noteStr=intent.getStringExtra("noteStr");
		}
		
		if(intent.getStringExtra("alipay_change")!=null)
		{
			alipay_change=intent.getStringExtra("alipay_change");
		}
		
		if(intent.getStringExtra("num")!=null)
		{
			num=intent.getStringExtra("num");
		}
		
		
		
		// Opens the edit screen with contact_id as it stands now: "" if no row has been tapped
		// yet, otherwise the id of the last tapped row, because contact_id is a field that nothing
		// resets.
		relativeLayout1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(AddressList.this, ResetAddressActivity.class);
				

	    		intent.putExtra("contact_id", contact_id);
	    		
	    		intent.putExtra("seed_ids_arr",seed_ids_arr);
	    		intent.putExtra("numbers_arr",numbers_arr);
	    		intent.putExtra("SEED_ID", seed_id);
	    		intent.putExtra("ACTIVITY_FROM",activity_from);
	    		intent.putExtra("tab", tab);
	    		intent.putExtra("type",type);
	    		intent.putExtra("flag", flag);
	    		intent.putExtra("code",code);
	    		intent.putExtra("favorite_activity_from", favorite_activity_from);
	    		intent.putExtra("record_nickname",record_nickname);
	    		intent.putExtra("record_other_user_id",record_other_user_id);
	    		intent.putExtra("record_user_id",record_user_id);
	    		intent.putExtra("record_id",record_id);
	    		intent.putExtra("accessary_id",accessary_id);
	    		intent.putExtra("money_record_activity_from",money_record_activity_from);
	    		intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
	    		intent.putExtra("cart_activity_from",cart_activity_from);
	    		intent.putExtra("address_activity_from",address_activity_from);
	    		
	    		intent.putExtra("address_from",address_from);
	    		intent.putExtra("contactIdStr",contactIdStr);
	    		intent.putExtra("pay_activity_from",pay_activity_from);
	    		intent.putExtra("log",log);
	    		intent.putExtra("role",role);
	    		intent.putExtra("amount",amount);
	    		intent.putExtra("noteStr", noteStr);
	    		intent.putExtra("num", num);
	    		intent.putExtra("alipay_change", alipay_change);
				startActivity(intent);				
				// finish() removes this screen, so reaching it again goes through onCreate with
				// whatever extras the next screen passes back.
				finish();
				
			}
		});
	}
	/**
	 * Shared row data: the adapter displays it, onItemClick indexes into it, and it is also handed
	 * to SyncContactListTask and UpdatePersonContactTask.
	 */
	ArrayList<HashMap<String, String>> list = new  ArrayList<HashMap<String, String>>();

	@Override
	protected void onResume() {
		super.onResume();
		// The database is opened and closed on every resume, so addresses changed on other screens
		// show up when the user returns here.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		SharedPreferences sharedPref = this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// A user id that was never stored reads as 0, and that 0 is passed on to get_contact_list.
		Long user_id = sharedPref.getLong("userid", 0L);
		contact_list = db.get_contact_list(user_id);		
		db.close();
		HashMap<String,String> seedMap;
		// Cleared before refilling; without this each resume would append a second copy of every
		// row.
		list.clear();
		for(Contact contact: contact_list){
			
			seedMap = new HashMap<String,String>();
			seedMap.put("id",contact.getId()+"");
			seedMap.put("name",contact.getName());
			// City and street are joined with no separator, so a city "A" and an address "B"
			// display as "AB".
			seedMap.put("address",contact.getCity()+contact.getAddress());
			seedMap.put("mobile",contact.getMobile());
			list.add(seedMap);
		}		
		// The from-keys and to-ids are matched by position ("id" to R.id.id, "name" to R.id.name,
		// and so on), so the two arrays must keep the same order and length.
		adapter = new SimpleAddressAdapter(this, list, R.layout.custom_address_view,
				new String[]{"id","name","address","mobile"},
	            new int[]{R.id.id,R.id.name,R.id.address,R.id.mobile}	 
	    );
	 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// position indexes list directly, which is valid because the adapter was built
				// from this same list in the same order.
				HashMap<String, String> recordMap = list.get(position);
				contact_id=recordMap.get("id");				
						
				// The three handlers are given to the popup, which is anchored at the bottom
				// centre of linearLayout1; each handler dismisses the popup before doing its work.
				menuWindow = new SelectPicPopupWindow(AddressList.this,  firstClick,  secondClick, thirdClick);
						menuWindow.showAtLocation((View) findViewById(R.id.linearLayout1),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		SharedPreferences sharedPref2 = this.getSharedPreferences(
				"mypref", Context.MODE_PRIVATE);
		String username = sharedPref2.getString("username", "");
		String password = sharedPref2.getString("password", "");	
		Networking ni = new Networking(getApplicationContext());
		// The sync runs only when Networking reports the device online; otherwise only a toast is
		// shown and the rows loaded from the database stay on screen.
		if (ni.isNetworkOnline()) {
			try {
                // The task runs on a plain Thread and receives the same listView and list the
                // adapter uses. The catch below covers only building and starting the thread, not
                // exceptions thrown later inside the task's run on that thread.
                SyncContactListTask task = new SyncContactListTask(this,username,password,listView, list);
				Thread t = new Thread(task);				
	            t.start();				
			} catch (Exception e) {
				Log.e("RecordPelronexActivity", e.toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();				
			}
	}
	/**
	 * Holds the tapped row's "id" value, which is the contact id turned into a string; it is read
	 * by the layout click and by all three popup handlers.
	 */
	String contact_id="";

	/**
	 * Builds the same ResetAddressActivity intent as the layout click in onCreate; both lists of
	 * extras must be kept in step.
	 */
	private OnClickListener firstClick = new OnClickListener() {		

		@Override
		public void onClick(View arg0) {				
			menuWindow.dismiss();
		    Intent intent= new Intent(AddressList.this, ResetAddressActivity.class);
    		intent.putExtra("contact_id", contact_id);
    		
    		intent.putExtra("seed_ids_arr",seed_ids_arr);
    		intent.putExtra("numbers_arr",numbers_arr);		
    		intent.putExtra("SEED_ID", seed_id);
    		intent.putExtra("ACTIVITY_FROM",activity_from);
    		intent.putExtra("tab", tab);
    		intent.putExtra("type",type);
    		intent.putExtra("flag", flag);
    		intent.putExtra("code",code);
    		intent.putExtra("favorite_activity_from", favorite_activity_from);
    		intent.putExtra("record_nickname",record_nickname);
    		intent.putExtra("record_other_user_id",record_other_user_id);
    		intent.putExtra("record_user_id",record_user_id);
    		intent.putExtra("record_id",record_id);
    		intent.putExtra("accessary_id",accessary_id);
    		intent.putExtra("money_record_activity_from",money_record_activity_from);
    		intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
    		intent.putExtra("cart_activity_from",cart_activity_from);
    		intent.putExtra("address_activity_from",address_activity_from);
    		
    		intent.putExtra("address_from",address_from);
    		intent.putExtra("contactIdStr",contactIdStr);
    		intent.putExtra("pay_activity_from",pay_activity_from);
    		intent.putExtra("log",log);
    		intent.putExtra("role",role);
    		intent.putExtra("amount",amount);
    		intent.putExtra("noteStr", noteStr);
    		intent.putExtra("num", num);
    		intent.putExtra("alipay_change", alipay_change);
			startActivity(intent);
			finish();
		}

	};
	
	/**
	 * Runs UpdatePersonContactTask for the selected contact, using the username and password kept
	 * in the "mypref" preferences.
	 */
	private OnClickListener secondClick = new OnClickListener() {
		

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			
		    SharedPreferences sharedPref = AddressList.this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		    String username = sharedPref.getString("username", "");
		    String password = sharedPref.getString("password", "");
			
			try {
				// 传递给AsyncTask类
				UpdatePersonContactTask task = new UpdatePersonContactTask(AddressList.this, username,password,Long.parseLong(contact_id),list,adapter,listView,v,pd);
				task.execute();
			} catch (Exception e) {
				Log.e("RegisterActivity", e.toString());
			}
			

		}
	};
	
	/**
	 * Deletion needs a second confirmation: only the positive button starts the task, and the
	 * negative button has a null listener, so it just closes the dialog.
	 */
	private OnClickListener thirdClick = new OnClickListener() {
				

		@Override
		public void onClick(View v) {				
			menuWindow.dismiss();			
			// 准备要添加的是标题
			String delete="删除";
			String delete_confirm="您确定要删除该地址吗？";
			AlertDialog ad =
					new AlertDialog.Builder(AddressList.this,R.style.PDTheme)
					.setTitle(delete)
					.setMessage(delete_confirm)
					.setIcon(R.drawable.ic_dialog_alert)
					.setPositiveButton(								
							R.string.positive,
							new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
												
											    SharedPreferences sharedPref = AddressList.this.getSharedPreferences(
														"mypref", Context.MODE_PRIVATE);
												String username = sharedPref.getString("username", "");
												String password = sharedPref.getString("password", "");
												

												try {
													// 传递给AsyncTask类
													DeleteAddressTask task = new DeleteAddressTask(AddressList.this,username,password,Long.parseLong(contact_id),seed_ids_arr,numbers_arr,seed_id,activity_from,tab,type,flag,code,favorite_activity_from,record_nickname,record_other_user_id,record_user_id,record_id,accessary_id,money_record_activity_from,transaction_detail_activity_from,cart_activity_from,address_activity_from,address_from,contactIdStr,pay_activity_from,log,role,amount,noteStr,num,alipay_change,v,pd);
													task.execute();											
												} catch (Exception e) {
													Log.e("RegisterActivity",
															e.toString());
												}
											
														
										}
									}).setNegativeButton(R.string.negative, null).show();
			// Applied after show(); the dialog then cannot be closed with the back key or by
			// touching outside it, so the user has to pick one of the two buttons.
			ad.setCancelable(false);
			 // The title divider is found by its resource name at runtime and recoloured to the
			 // theme colour; this runs after show(), once the dialog's views exist.
			 int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			    View divider = ad.findViewById(dividerId);
			    divider.setBackgroundColor(getResources().getColor(R.color.theme));
		}

		
	};

	/**
	 * Uses the same routing as onBackPressed() below; the two copies duplicate each other, so a
	 * change to one must also be made in the other.
	 */
	public void onBackPressed(View view) {
		// The WXPAY branch returns to PaySeedActivity with address_from forced to "WXPAY". It does
		// not forward seed_ids_arr, numbers_arr, cart_activity_from or address_activity_from.
		if("WXPAY".equals(address_activity_from)){
			Intent intent=new Intent(this, PaySeedActivity.class);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("SEED_ID", seed_id); 	
			intent.putExtra("pay_activity_from", pay_activity_from); 	
			intent.putExtra("tab", tab); 
			intent.putExtra("flag", flag); 	
			intent.putExtra("type",type);
			intent.putExtra("code",code);
			intent.putExtra("favorite_activity_from", favorite_activity_from);
			intent.putExtra("log",log);
	        intent.putExtra("role",role);
	        intent.putExtra("address_from","WXPAY");
	        intent.putExtra("amount",amount);
	        intent.putExtra("noteStr",noteStr);
	        intent.putExtra("num",num);
	        intent.putExtra("alipay_change", alipay_change);
	        intent.putExtra("record_nickname",record_nickname);
			intent.putExtra("record_other_user_id",record_other_user_id);
			intent.putExtra("record_user_id",record_user_id);
			intent.putExtra("record_id",record_id);
			intent.putExtra("accessary_id",accessary_id);
			intent.putExtra("money_record_activity_from",money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
			intent.putExtra("contactIdStr",contactIdStr);
			
			startActivity(intent);		
			finish();			
		}else if("ChooseAddressActivity".equals(address_activity_from)){
			Intent intent=new Intent(this, ChooseAddressActivity.class);
    		intent.putExtra("seed_ids_arr",seed_ids_arr);
    		intent.putExtra("numbers_arr",numbers_arr);  		
    		intent.putExtra("SEED_ID", seed_id);
    		intent.putExtra("ACTIVITY_FROM",activity_from);
    		intent.putExtra("tab", tab);
    		intent.putExtra("type",type);
    		intent.putExtra("flag", flag);
    		intent.putExtra("code",code);
    		intent.putExtra("favorite_activity_from", favorite_activity_from);
    		intent.putExtra("record_nickname",record_nickname);
    		intent.putExtra("record_other_user_id",record_other_user_id);
    		intent.putExtra("record_user_id",record_user_id);
    		intent.putExtra("record_id",record_id);
    		intent.putExtra("accessary_id",accessary_id);
    		intent.putExtra("money_record_activity_from",money_record_activity_from);
    		intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
    		intent.putExtra("cart_activity_from",cart_activity_from);
    		intent.putExtra("address_from",address_from);
    		intent.putExtra("contactIdStr",contactIdStr);
    		intent.putExtra("pay_activity_from",pay_activity_from);
    		intent.putExtra("log",log);
    		intent.putExtra("role",role);
    		intent.putExtra("amount",amount);
    		intent.putExtra("noteStr", noteStr);
    		intent.putExtra("num", num);
    		intent.putExtra("alipay_change", alipay_change);
			startActivity(intent);		
			finish();				
		}else{
		   // Any other value, including null or "", goes to MainActivity with CURRENT_TAB set to
		   // "4" and no other context.
		   Intent intent=new Intent(this, MainActivity.class);
		   intent.putExtra("CURRENT_TAB", "4"); 
		   startActivity(intent);		
		   finish();				
		}	
		
	}

	/**
	 * super is never called; every branch starts the target screen and then calls finish() itself,
	 * so back navigation never simply returns to the previous activity on the stack.
	 */
	@Override
	public void onBackPressed() {
		if("WXPAY".equals(address_activity_from)){
			Intent intent=new Intent(this, PaySeedActivity.class);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("SEED_ID", seed_id); 	
			intent.putExtra("pay_activity_from", pay_activity_from); 	
			intent.putExtra("tab", tab); 
			intent.putExtra("flag", flag); 	
			intent.putExtra("type",type);
			intent.putExtra("code",code);
			intent.putExtra("favorite_activity_from", favorite_activity_from);
			intent.putExtra("log",log);
	        intent.putExtra("role",role);
	        intent.putExtra("address_from","WXPAY");
	        intent.putExtra("amount",amount);
	        intent.putExtra("noteStr",noteStr);
	        intent.putExtra("num",num);
	        intent.putExtra("alipay_change", alipay_change);
	        intent.putExtra("record_nickname",record_nickname);
			intent.putExtra("record_other_user_id",record_other_user_id);
			intent.putExtra("record_user_id",record_user_id);
			intent.putExtra("record_id",record_id);
			intent.putExtra("accessary_id",accessary_id);
			intent.putExtra("money_record_activity_from",money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
			intent.putExtra("contactIdStr",contactIdStr);
			
			startActivity(intent);		
			finish();			
		}else if("ChooseAddressActivity".equals(address_activity_from)){
			Intent intent=new Intent(this, ChooseAddressActivity.class);
    		intent.putExtra("seed_ids_arr",seed_ids_arr);
    		intent.putExtra("numbers_arr",numbers_arr);   		
    		intent.putExtra("SEED_ID", seed_id);
    		intent.putExtra("ACTIVITY_FROM",activity_from);
    		intent.putExtra("tab", tab);
    		intent.putExtra("type",type);
    		intent.putExtra("flag", flag);
    		intent.putExtra("code",code);
    		intent.putExtra("favorite_activity_from", favorite_activity_from);
    		intent.putExtra("record_nickname",record_nickname);
    		intent.putExtra("record_other_user_id",record_other_user_id);
    		intent.putExtra("record_user_id",record_user_id);
    		intent.putExtra("record_id",record_id);
    		intent.putExtra("accessary_id",accessary_id);
    		intent.putExtra("money_record_activity_from",money_record_activity_from);
    		intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
    		intent.putExtra("cart_activity_from",cart_activity_from);   		
    		intent.putExtra("address_from",address_from);
    		intent.putExtra("contactIdStr",contactIdStr);
    		intent.putExtra("pay_activity_from",pay_activity_from);
    		intent.putExtra("log",log);
    		intent.putExtra("role",role);
    		intent.putExtra("amount",amount);
    		intent.putExtra("noteStr", noteStr);
    		intent.putExtra("num", num);
    		intent.putExtra("alipay_change", alipay_change);
			
			startActivity(intent);		
			finish();				
		}else{
		   Intent intent=new Intent(this, MainActivity.class);
		   intent.putExtra("CURRENT_TAB", "4"); 
		   startActivity(intent);		
		   finish();				
		}	
	}	
	

}
