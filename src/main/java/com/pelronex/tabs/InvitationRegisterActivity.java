/*
 * Shows the invitation-registration entry screen for the logged-in person, whose id comes from the
 * "mypref" shared preferences. On creation it loads that Person from the local database and shows
 * the message view when the status is "Pending". It then wires two taps: the panel opens
 * TopPromoterActivity, and the button routes according to the person's status. When the network is
 * online, a plain Thread runs SyncUserTask with the stored username and password. Both back paths
 * leave for MainActivity on tab "4".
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Person;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 邀请注册首页
 *
 */
public class InvitationRegisterActivity extends BaseActivity {

	private Button own_commercial;
	private TextView msg;
	/**
	 * Logged-in person id read from preferences, or "" when none is stored; Long.parseLong throws
	 * NumberFormatException on that empty value wherever it is used below.
	 */
	private String person_id;
	private LinearLayout linearLayout1;
	
	/**
	 * Starts MainActivity with CURRENT_TAB "4" and then finishes, so this screen does not stay
	 * under it on the back stack.
	 */
	@Override
	public void onBackPressed(){
		
		Intent intent = new Intent(InvitationRegisterActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * View-taking form of the back navigation, with the same target and tab.
	 */
	public void onBackPressed(View view) {
		
		Intent intent = new Intent(InvitationRegisterActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_register);
		
		ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
		
        SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		person_id = sharedPref.getString("person_id", "");
		
        msg = (TextView) findViewById(R.id.msg);
        
        // The database is opened only for this lookup and closed before any view logic runs.
        DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		Person person = db.findPersonById(Long.parseLong(person_id));
		db.close();
		
		// A missing person row only raises a toast; listener setup and the sync still run.
		if(person==null){
			
			Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
			
		}else{
			
			// Only "Pending" changes msg, making it visible; other statuses keep its layout
			// visibility.
			if(person.getPerson_status().equals("Pending")){

				msg.setVisibility(View.VISIBLE);
				
			}
			
		}
		
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(InvitationRegisterActivity.this, TopPromoterActivity.class);
				startActivity(intent);
				
				finish();
				
			}
			
		});
		
		own_commercial = (Button) findViewById(R.id.own_commercial);
		own_commercial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The person is read again on every tap, so routing follows the database row as it
				// is at tap time, not the copy loaded in onCreate.
				DatabaseImp db = new DatabaseImp(getApplicationContext());
				db.open();
				Person person = db.findPersonById(Long.parseLong(person_id));
				db.close();
				
				if(person==null){
					
					Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
					
				}else{
					
					// "Auth" opens OwnCommericalActivity; "Unauth" and any status not listed open
					// PersonCommercialRegisterOneActivity; "Pending" stays here with a toast. A
					// null status throws at this equals call.
					if(person.getPerson_status().equals("Auth")){
				
						Intent intent = new Intent(InvitationRegisterActivity.this, OwnCommericalActivity.class);
						startActivity(intent);
						
						finish();
						
					}else if(person.getPerson_status().equals("Unauth")){
						
						Intent intent = new Intent(InvitationRegisterActivity.this, PersonCommercialRegisterOneActivity.class);
						startActivity(intent);
						
						finish();
						
					}else if(person.getPerson_status().equals("Pending")){
						
						Toast.makeText(getApplicationContext(),
								"信息正在审核中", Toast.LENGTH_SHORT).show();
						
					}else{
						
						Intent intent = new Intent(InvitationRegisterActivity.this, PersonCommercialRegisterOneActivity.class);
						startActivity(intent);
						
						finish();
						
					}
					
				}
				
			}
			
		});
		
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		
		// Runs only when online. The task gets this activity and a label naming it, and runs off
		// the UI thread so onCreate does not wait; errors raised while building or starting it are
		// logged under the tag "HomeActivity".
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			try {

				SyncUserTask task = new SyncUserTask(
						InvitationRegisterActivity.this, username, password,
						"InvitationRegisterActivity");
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
		}
		
	}

}
