/*
 * Lists the unused invitation codes from the local database and lets the user request a new one.
 * The codes are read once in onCreate and mapped to single-key "commercial" rows for
 * SimpleCommercialAdapter, and that same snapshot drives a limit of ten in the click handler. When
 * online, a plain Thread runs SyncRegInvitationListTask with the stored credentials, the ListView
 * and the argument 1. Both back paths open OwnCommericalActivity and finish.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.tasks.PersonCommercialCodeTask;
import com.pelronex.tasks.SyncRegInvitationListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 未使用商业页面
 *
 */
public class NotUsedCommercialActivity extends BaseActivity {
	
	private ListView listview_invitation;
	private LinearLayout make_commercial;

	/**
	 * Opens OwnCommericalActivity and finishes this screen, instead of the default back behavior.
	 */
	@Override
	public void onBackPressed(){
		
		Intent intent = new Intent(NotUsedCommercialActivity.this, OwnCommericalActivity.class);
		
		startActivity(intent);
		
		finish();
		
	}
	
	/**
	 * View-taking form of the same back navigation.
	 */
	public void onBackPressed(View view) {
		
		Intent intent = new Intent(NotUsedCommercialActivity.this, OwnCommericalActivity.class);
		
		startActivity(intent);
		
		finish();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_used_commercial);

		ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        
		listview_invitation = (ListView)findViewById(R.id.listview_invitation);
		
		// One snapshot is read here; the click handler checks this list's size and never reads the
		// database again.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		final ArrayList<InvitationRegister> invitationRegisters = db.get_unused_invitation_register_list();
		db.close();
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// Each code becomes a map under "commercial", the only key the adapter binds.
		for (InvitationRegister i : invitationRegisters) {
			
			HashMap<String, String> i_map = new HashMap<String, String>();
			
			i_map.put("commercial", i.getInvitation_code());
			
			list.add(i_map);
			
		}

		SimpleCommercialAdapter adapter = new SimpleCommercialAdapter(this,
				list, R.layout.custom_not_used_commercial, new String[] {
						"commercial" }, new int[] { R.id.commercial });
		listview_invitation.setAdapter(adapter);
		
		make_commercial = (LinearLayout)findViewById(R.id.make_commercial);
		
		// The credentials are read once and captured by both the click handler and the sync task.
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		
		make_commercial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Example: with 10 unused codes a tap only shows the toast; with 9 it starts
				// PersonCommercialCodeTask on a new thread. Unlike the sync below, this path has
				// no network check.
				if(invitationRegisters.size()>=10){
					
					Toast.makeText(getApplicationContext(), "未使用的数量已经到了10个，请使用后再生成", Toast.LENGTH_SHORT).show();
					
				}else{
					
					try {
						
						PersonCommercialCodeTask task = new PersonCommercialCodeTask(NotUsedCommercialActivity.this, username, password);
						Thread t = new Thread(task);
						t.start();
						
					} catch (Exception e) {
						Log.e("NotUsedCommercialActivity", e.toString());
					}
					
				}
				
			}
			
		});

		// The sync runs only when online, off the UI thread; errors raised while building or
		// starting it are logged, and the screen keeps the list already shown.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
		
			try {
				
				SyncRegInvitationListTask task = new SyncRegInvitationListTask(NotUsedCommercialActivity.this, username, password, listview_invitation, 1);
				Thread t = new Thread(task);
				t.start();
				
			} catch (Exception e) {
				Log.e("NotUsedCommercialActivity", e.toString());
			}
		}
		
	}
	
}
