/*
 * Receives push-service callbacks, forwards message text or command status strings to the handler
 * returned by DemoApplication.getHandler(), and keeps login and record state in the "mypref"
 * shared preferences. A non-notified message and an arrived notification both run the same device
 * check: an id built from the IMEI, SIM serial and Android ID is compared with the message's
 * device_token extra. An empty token stores the record counters, and a different token stores a
 * logout flag. Command results register the stored username as the push account and mirror the
 * account name into preferences. getSimpleDate formats the current time.
 */
package com.example.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DemoMessageReceiver extends PushMessageReceiver {

    /**
     * Set by the pass-through and notification-arrived callbacks, which set the topic when the
     * message has one and otherwise the alias.
     */
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;


    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Log.v("com.pelronex.main", "onReceiveMessage is called. " + message.toString());
        
        // Message.obtain takes a Message from the platform's pool rather than allocating a new
        // one.
        Message msg = Message.obtain();

        // Both branches forward the content, but only a message that was not shown as a
        // notification also runs the device-token check below.
        if(message.isNotified()){
            msg.obj = message.getContent();
            
        	DemoApplication.getHandler().sendMessage(msg);
        } else {
            msg.obj = message.getContent();
            
        	DemoApplication.getHandler().sendMessage(msg);
        	
            Map<String, String> map = message.getExtra();
            
            TelephonyManager tm = (TelephonyManager) DemoApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null id into the text "null", so the hash below can
            // still be computed when an id is missing.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();        
            androidId = "" + Settings.Secure.getString(DemoApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);        

            // The most significant half is the Android ID hash widened to a long. The least
            // significant half places the IMEI hash in the upper 32 bits and ORs in the serial
            // hash. For example, hashes 1 and 2 give 0x0000000100000002. The same inputs always
            // give the same UUID, so it can be compared with a token stored earlier.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            
            String uniqueId = deviceUuid.toString();   
            
            String device_token = map.get("device_token");
            String login_date = map.get("login_date");
            String num_record_to_read = map.get("num_record_to_read");
            String record_type = map.get("record_type");
            
            // A missing or empty token means the message carries no login check. Only the record
            // counters are stored, and missing values are written as "" so that values from an
            // earlier message are overwritten.
            if(device_token==null 
            		|| device_token.equals("")){
                SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                
                if(num_record_to_read!=null && !num_record_to_read.equals("")){
                    editor.putString("num_record_to_read", num_record_to_read);
                } else {
                    editor.putString("num_record_to_read", "");
                }
                
                if(record_type!=null && !record_type.equals("")){
                    editor.putString("record_type", record_type);
                } else {
                    editor.putString("record_type", "");
                }
                               
                // commit writes synchronously, so the values are on disk before the callback
                // returns.
                editor.commit();
            } else if(!uniqueId.equals(device_token)) {
                // logged in on another device
                SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Another device id in the token marks this device for logout and keeps the
                // message's login_date, which is null if the extra is absent.
                editor.putString("logout", "true");
                editor.putString("login_date", login_date);
                editor.commit();

            }
            

        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v("com.pelronex.main", "onReceivePassThroughMessage is called. " + message.toString());
        // Pass-through messages are only recorded in fields and are not forwarded to the handler.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    	
        Log.v("com.pelronex.main", "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        
        // The message is prepared here but sent at the end, after the preference commit. Whatever
        // the handler triggers can therefore already read the new logout or record values.
        Message msg = Message.obtain();
        msg.obj = message.getContent();
        
        Map<String, String> map = message.getExtra();
        
        TelephonyManager tm = (TelephonyManager) DemoApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();        
        androidId = "" + Settings.Secure.getString(DemoApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);        

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        
        String uniqueId = deviceUuid.toString();   
        
        String device_token = map.get("device_token");
        String login_date = map.get("login_date");
        String num_record_to_read = map.get("num_record_to_read");
        String record_type = map.get("record_type");
        
        if(device_token==null 
        		|| device_token.equals("")){
            SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            
            if(num_record_to_read!=null && !num_record_to_read.equals("")){
                editor.putString("num_record_to_read", num_record_to_read);
            } else {
                editor.putString("num_record_to_read", "");
            }
            
            if(record_type!=null && !record_type.equals("")){
                editor.putString("record_type", record_type);
            } else {
                editor.putString("record_type", "");
            }
                           
            editor.commit();
        } else if(!uniqueId.equals(device_token)) {
            // logged in on another device
            SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("logout", "true");
            editor.putString("login_date", login_date);
            editor.commit();

        }
        
        DemoApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v("com.pelronex.main", "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list yields null for the absent arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = "";
        
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Defaults to "" when no user name has been saved. That empty value decides whether
		// registration also sets the account.
		String username = sharedPref.getString("username", "");
		
        if ("register".equals(command)) {
            // A result code of 0 means the command succeeded, and the same test is used for every
            // command below.
            if (message.getResultCode() == 0L) {
                Message msg = new Message();
                msg.obj = "注册成功";
                DemoApplication.getHandler().sendMessage(msg);
    			
        		// The account is only set when a username exists. Its result arrives later through
        		// this same callback as "set-account".
        		if(!username.equals("")){
        			
	        		MiPushClient.setUserAccount(context, username, null);
	        		
        		}
                
            } else {
                Message msg = new Message();
                msg.obj = "注册失败";
                DemoApplication.getHandler().sendMessage(msg);
            }
        } else if ("set-alias".equals(command)) {
            message.getResultCode();
        } else if ("unset-alias".equals(command)) {
            // no action
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
    			SharedPreferences.Editor editor = sharedPref.edit();
    			// On success the stored account becomes the current username, matching what was
    			// registered with the push service.
    			editor.putString("account", username);
    			editor.commit();
        		
        		
                Message msg = new Message();
                msg.obj = "修改userAccount成功";
                DemoApplication.getHandler().sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.obj = "修改userAccount失败";
                DemoApplication.getHandler().sendMessage(msg);
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                Message msg = new Message();
                msg.obj = "撤销userAccount成功";
                DemoApplication.getHandler().sendMessage(msg);

    			SharedPreferences.Editor editor = sharedPref.edit();
    			editor.putString("account", "");
    			editor.commit();
        		
            }else {
    			// When unsetting fails, the account is written back as the username, so
    			// preferences still show the account as bound.
    			SharedPreferences.Editor editor = sharedPref.edit();
    			editor.putString("account", username);
    			editor.commit();
    			
                Message msg = new Message();
                msg.obj = "撤销userAccount失败";
                DemoApplication.getHandler().sendMessage(msg);
            }
        } else if ("subscribe-topic".equals(command)) {
            message.getResultCode();
        } else if ("unsubscibe-topic".equals(command)) {
            message.getResultCode();
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                Message msg = Message.obtain();
                // what=1 marks an accept-time result, while the text messages keep the default
                // what of 0. arg1 is 0 when the two arguments are equal and 1 otherwise.
                msg.what=1;
                msg.arg1 = cmdArg1.equals(cmdArg2) ? 0 : 1;
                DemoApplication.getHandler().sendMessage(msg);
            }

        } else {
            // Only unrecognised commands fill log, with the service's reason text.
            log = message.getReason();
        }
        
        // Every call ends by sending log. For all recognised commands this is the empty string, so
        // the handler receives an extra message after any status message.
        Message msg = Message.obtain();
        msg.obj = log;
        DemoApplication.getHandler().sendMessage(msg);
    }

    /**
     * Holds the Context given at construction. It reads each message's obj as a String, and all
     * text messages sent above carry String objects.
     */
    public static class DemoHandler extends Handler {
        private Context context;
        public DemoHandler(Context context){
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
        }

    }

   
    @SuppressLint("SimpleDateFormat")
	public static String getSimpleDate(){

        // hh is a 12-hour clock with no AM/PM marker, so 14:05:09 on 7 March formats as "03-07
        // 02:05:09". There is no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");


        String date = format.format(new Date());
        return date;
    }
}
