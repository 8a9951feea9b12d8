/*
 * Collects the nickname during a multi-screen sign-up sequence. The username, nickname and code
 * arrive as Intent extras, and the nickname field is pre-filled when a nickname is present. Next
 * validates the typed nickname and passes all three values, plus type "Register", to
 * RegisterPasswordActivity. Previous passes them back to RegisterUsernameActivity without
 * validating. Both buttons first check connectivity and only show a toast when offline. Back, the
 * home item and onBackPressed(View) all open LoginActivity, and every exit path finishes this
 * activity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterNicknameActivity extends BaseActivity {
    public static final String EXTRAS_REGISTER_USERNAME = "REGISTER_USERNAME";
    public static final String EXTRAS_REGISTER_NICKNAME = "REGISTER_NICKNAME";
    /**
     * Username and code are never edited here; they are only carried forward or back so later
     * screens receive them.
     */
    private String username;
    private String nickname;
    private String code;
	ProgressDialog pd;
	private TextView tv_nickname_error;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_nickname);
		ActionBar actionBar = getActionBar();
 		actionBar.hide();
 		Intent intent = getIntent();
        username = intent.getStringExtra(EXTRAS_REGISTER_USERNAME);
        nickname = intent.getStringExtra(EXTRAS_REGISTER_NICKNAME);
        code = intent.getStringExtra("code");
        tv_nickname_error = (TextView) findViewById(R.id.tv_nickname_error);
		final EditText etNickname = (EditText) findViewById(R.id.et_new_nickname);
		// The nickname is null on a first visit, and non-null when RegisterUsernameActivity sends
		// back a value this screen forwarded earlier; the cursor is placed after the restored
		// text.
		if (nickname != null) {
	     	  etNickname.setText(nickname); 
              etNickname.setSelection(nickname.length());
		}
        Button bt_register_nickname = (Button)findViewById(R.id.bt_register_nickname);
	    bt_register_nickname.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
		        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		         
		        Boolean isInternetPresent = cd.isConnectingToInternet();
		        Pattern p = Pattern.compile("[\u4e00-\u9fa5a-zA-Z]{2,10}"); 
		        
		        if (!isInternetPresent)
		        {  
		       	   Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	   // The field overwrites the nickname field, so the value checked and
		        	   // forwarded is what the user typed now, not the incoming extra.
		        	   nickname = etNickname.getText().toString();
		               Matcher m = p.matcher(nickname); 
		               // The empty check runs first so an empty field gets its own message;
		               // otherwise it would reach the pattern check and fail as too short.
		               if (nickname.equals(""))
		               {
		            	   tv_nickname_error.setVisibility(View.VISIBLE);
		            	   tv_nickname_error.setText("请输入昵称");
		               }
		               else if(!m.matches())
		               {
		            	   tv_nickname_error.setVisibility(View.VISIBLE);
		            	   tv_nickname_error.setText("输入昵称为2-10位中文或英文字母"); 
		               }
		               else 
		               {
			               Intent intent = new Intent(RegisterNicknameActivity.this, RegisterPasswordActivity.class);
			               intent.putExtra(EXTRAS_REGISTER_USERNAME, username);
			               intent.putExtra(EXTRAS_REGISTER_NICKNAME, nickname);
			               intent.putExtra("code", code);
			               intent.putExtra("type", "Register");
			               startActivity(intent);
			               // Finishing drops this screen from the back stack, so leaving the
			               // password screen does not land here.
			               finish();
		               }
		        }
		        
			}
		});
		
        Button bt_register_nickname_previous = (Button)findViewById(R.id.bt_register_nickname_previous);
        bt_register_nickname_previous.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
		        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		         
		        Boolean isInternetPresent = cd.isConnectingToInternet();
		        
		        if (!isInternetPresent)
		        {  
		       	   Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		        	    // The current text is sent back unvalidated so this screen can restore it
		        	    // on return.
		        	    nickname = etNickname.getText().toString();
		                Intent intent = new Intent(RegisterNicknameActivity.this, RegisterUsernameActivity.class);
		    			intent.putExtra(EXTRAS_REGISTER_USERNAME, username);
		    		    intent.putExtra(EXTRAS_REGISTER_NICKNAME, nickname);
		    		    intent.putExtra("code", code);
		    	        startActivity(intent);
		    	        finish();
		        }

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home item goes to LoginActivity, not the previous step; other items go to the
		// default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
    		Intent intent = new Intent(this, LoginActivity.class);
    		startActivity(intent);
    		finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}	
	@Override    
    public void onBackPressed() {    
       // Back leaves the whole sequence for LoginActivity instead of returning to the username
       // step.
       Intent intent = new Intent(this, LoginActivity.class);
       startActivity(intent);
       finish();
   }   
    /**
     * Same navigation as onBackPressed(), with a View parameter so it has the shape of a click
     * handler.
     */
    public void onBackPressed(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
