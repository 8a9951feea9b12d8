/*
 * Shows a ranking screen for the current user. onCreate binds the views, starts a waiting
 * animation and fills the user's nickname and avatar from the "mypref" preferences. On each
 * onResume, if the device is online, it hands the views, the shared list and the stored username
 * and password to SyncTopParticipantsTask and runs it on a new thread. Both back paths open
 * InvitationActivity_v2 and finish this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tasks.SyncTopParticipantsTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.NoScrollListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TopParticipantsActivity extends BaseActivity {
	private NoScrollListView listView;
	private ScrollView scorll;
	private TextView seed_name,position,total_in;
	private ImageView head_photo,top;
	private MyGifView gif1;
	private RelativeLayout relativeLayout1;
	private LinearLayout  linearLayout2;
	
	/**
	 * One list instance lives for the whole activity and is passed to every sync task started in
	 * onResume, so all of them work on the same object.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		setContentView(R.layout.top_participants);
	    ActionBar actionBar = getActionBar();
		if(actionBar!=null)actionBar.hide();		
		scorll = (ScrollView)findViewById(R.id.scorll);
		listView = (NoScrollListView)findViewById(R.id.listView);
		head_photo = (ImageView)findViewById(R.id.head_photo);
		position = (TextView)findViewById(R.id.position);
		seed_name = (TextView)findViewById(R.id.seed_name);
		total_in = (TextView)findViewById(R.id.total_in);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		gif1 = (MyGifView)findViewById(R.id.gif1);
		linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
		top = (ImageView)findViewById(R.id.top);
		
		// The waiting GIF is set before any data loads; gif1 and its container views are later
		// handed to the sync task.
		gif1.setMovieResource(R.raw.waiting);
		// 加载当前登录用户信息
		SharedPreferences spref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
	    String profile_img = spref.getString("profile_img",""); 
	    String nickname = spref.getString("nickname",""); 
	    seed_name.setText(nickname);
	    if(profile_img!=null&&!profile_img.equals("")&&!profile_img.equals("null")){
	    	InputStream input = null; 
			  byte[] imgByte = null;
			  
	    	try
	    	{
	    	    imgByte = Base64.decode(profile_img,Base64.DEFAULT);
	    	    
	    	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    	    // Decodes at one eighth of the width and height, so an 800 by 800 avatar becomes
	    	    // 100 by 100, about 1/64 of the memory.
	    	    options.inSampleSize = 8;
	    	    input = new ByteArrayInputStream(imgByte);
	    	    // The bitmap is held only softly until get() below; once the image view has it,
	    	    // the view's own reference keeps it alive.
	    	    SoftReference<Bitmap> softRef = new SoftReference<Bitmap>( BitmapFactory .decodeStream(input, null, options) );

	    	    Bitmap bitmap = softRef.get();
	    	    head_photo.setImageBitmap(bitmap);
	    	    
	    	} catch(Exception e)
	    	{
	    	    // Bad Base64 or decode errors are printed, and the view keeps whatever image the
	    	    // layout gave it, not the default drawable.
	    	    e.printStackTrace();
	    	}
	    	finally
	    	{
	    	    // The stream is still null if Base64 decoding failed before it was created.
	    	    if(input != null)
	    	    {
	    	        try {
	    				input.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    	    }
	    	}
	    	}else{
				head_photo.setImageResource(R.drawable.img);
			}   
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        Networking networking = new Networking(getApplicationContext());
        // When offline, no task is started and the list keeps its current contents.
        if(networking.isNetworkOnline()){
		SharedPreferences spref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String username = spref.getString("username", ""); 
	    String password = spref.getString("password", ""); 
        try{
        	SyncTopParticipantsTask stct=new SyncTopParticipantsTask(this,username,password,listView,relativeLayout1,gif1,linearLayout2,list,scorll,position,total_in,top);
        	// A fresh thread is started on every resume, so leaving and returning starts another
        	// task each time.
        	new Thread(stct).start();
		}catch(Exception e){
			Log.e("TopParticipantsActivity",e.toString());
		}}
	}
	
	@Override
    protected void onPause() {
		super.onPause();
	}
	
	@Override
    public void onBackPressed() {
		Intent intent = new Intent(TopParticipantsActivity.this, InvitationActivity_v2.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same navigation as the system back key; the View parameter matches what a layout onClick
	 * attribute requires.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(TopParticipantsActivity.this, InvitationActivity_v2.class);
		startActivity(intent);
		finish();
		}

}
