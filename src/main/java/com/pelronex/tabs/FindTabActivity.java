/*
 * Shows one classification's seeds in a grid, built from a comma-separated "seed_ids" extra. On
 * each resume it looks up every id in the local database: a seed missing locally triggers a
 * GetSeedByIdV2Task on a new thread when online and is left out of this pass, and a seed that is
 * present is shown only when it has an unexpired bonus stage. Tapping a cell starts a
 * GetSeedByIdV3Task with the seed id and the "find_tab" extra. onPause clears the row list so the
 * next resume rebuilds it without duplicates.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationV2Adapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetSeedByIdV2Task;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *   To this activity, a list of seed_ids are passed as parameter. We use this seed_ids to get the associated seed with seed id as column id from the seed table.
 * Then use Simple Adapter to populate gridView1.
 *  
 **/

public class FindTabActivity extends BaseTabtabActivity{
	private GridView gridView1;
	/**
	 * Rows for the adapter, keyed by the names in the adapter's from array; emptied in onPause.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
	private String seed_ids;
	private String find_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.find_gridview);
	    
	    ActionBar actionBar = getActionBar();
		if (actionBar != null){
			actionBar.hide();
		}
		
	    gridView1 =  (GridView)findViewById(R.id.gridView1);
	    
	    Intent intent = getIntent();
	    // Required: onResume splits this string on commas, and each part must parse as a long.
	    seed_ids = intent.getStringExtra("seed_ids");
	    find_tab = intent.getStringExtra("find_tab");
	    Log.i("======",seed_ids);
	}   
	
    @Override
	protected void onResume() 
	{
		super.onResume();
		
		// we use this seed_ids to get hold of the associated seeds from seed table, and then populate the grid view
		String [] seed_arr = seed_ids.split(",");

		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		for(String id: seed_arr){
			Seed seed =  db.get_seed_with_id(Long.parseLong(id));
            // A null seed or one without an id is not stored locally; when offline nothing is
            // requested and the id is simply skipped.
            if (seed == null || seed.getId()==null){  // seed is null, then we ask backend
            	if (new Networking(getApplicationContext()).isNetworkOnline()){
        			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
        	      	String username = sharedPref.getString("username", "");
        	      	String password = sharedPref.getString("password", "");
        			try{
        			   GetSeedByIdV2Task task = new GetSeedByIdV2Task(FindTabActivity.this,username,password, id);
        			   new Thread(task).start();
        			} catch (Exception e1) {  Log.e("SeedIdsPurchaseTask", e1.toString());  }
        		}				
			}else{
	        	Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
	        	// A seed with no stage, a stage without an id, or a stage whose expired flag is
	        	// the string "true" is left out of the grid.
	        	if(stage ==null || stage.getId()==null || stage.getExpired().equals("true")){
	        		continue;
	        	}
	        	
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("seed_name", seed.getName());
				map.put("seed_desc", seed.getDescription());
				map.put("seed_id", Long.toString(seed.getId()));
				// A zero price is shown as a fixed text label instead of the number.
				if(seed.getPrice()==0){
					map.put("seed_price", "价格面议");
				}else{
					map.put("seed_price", seed.getPrice() + "");			
				}
				 DecimalFormat df1 = new DecimalFormat("#0.00");
		    	 // The shown amount is the stage amount less its percentage, amount × (1 −
		    	 // percentage / 100) with two decimals; for example amount 50 and percentage 20
		    	 // give 50 × 0.8 = "40.00".
		    	 String amount =  df1.format(Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(),100.00))));
	 		     map.put("seed_hongbao", amount);
				list.add(map);
			}
		}
		// The database is closed only after the loop, so every lookup shares one open connection.
		db.close();
	
		SimpleInvitationV2Adapter adapter=new SimpleInvitationV2Adapter(getApplicationContext(), 
				list, R.layout.custom_invitation_view_v2,
		new String[] {"seed_name","seed_desc","seed_id","seed_price","seed_hongbao"},  
		new int[] {R.id.seed_name,R.id.seed_desc,R.id.seed_id, R.id.seed_price, R.id.seed_hongbao });
		gridView1.setAdapter(adapter);
		
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				HashMap<String,String> map=  new HashMap<String, String>();
				// This grid has no header, so the position indexes the adapter directly, unlike
				// the favorites list.
				map=(HashMap<String, String>) gridView1.getItemAtPosition(position);
				final String seed_id = map.get("seed_id");
				if (new Networking(getApplicationContext()).isNetworkOnline()){	
					SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
			      	String username = sharedPref.getString("username", "");
			      	String password = sharedPref.getString("password", "");
					try {
						// The detail task gets this activity's name and find_tab along with the
						// seed id; the remaining string arguments are empty.
						GetSeedByIdV3Task task = new GetSeedByIdV3Task(FindTabActivity.this,username,password,
								seed_id,"FindTabActivity",
								"",find_tab,"","","","",
								"","","","","","");
						new Thread(task).start();
					} catch (Exception e1) { Log.e("VIPSeedActivity", e1.toString());	}
						
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
		}});
	}
    
    
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing here pairs with the rebuild in onResume; without it each return to this tab
		// would append the same seeds again.
		list.clear();
		// Sets the bottom push animations for the transition away from this screen.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
}
