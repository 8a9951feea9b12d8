/*
 * Fills each list row through SimpleAdapter's normal binding, then reads the account id bound into
 * the second child of the row's "rootLL1" group. It looks that account up in the database and uses
 * it to set the bank logo and the status label. The layout must provide groups tagged "rootLL1" to
 * "rootLL3", with children at these fixed positions.
 */
package com.pelronex.layout;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccount;

import java.util.List;
import java.util.Map;

public class SimpleWithdrawAccountAdapter extends SimpleAdapter{
	private Context con;
	public SimpleWithdrawAccountAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		con=context;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call binds the row data first, so the id text is already filled in before it is
        // read.
        View v = super.getView(position, convertView, parent);
        ViewGroup vg1=(ViewGroup) v.findViewWithTag("rootLL1");
        TextView hidden_id = (TextView) vg1.getChildAt(1);
        String s_id=hidden_id.getText().toString();
        // Long.parseLong throws NumberFormatException if the bound text is not a whole number,
        // such as an empty string.
        long account_id=Long.parseLong(s_id);
        Log.e("getView", "Account id: "+account_id);
        // A database connection is opened and closed on every getView call, once per row drawn.
        DatabaseImp db=new DatabaseImp(v.getContext());
    	db.open();
    	WithdrawAccount account=db.get_widthdraw_account_with_id(account_id);
    	db.close();
        ViewGroup vg2=(ViewGroup) v.findViewWithTag("rootLL2");
        ImageView bank_logo = (ImageView) vg2.getChildAt(0);
        // Bank codes are compared case-sensitively, so "ABC" falls through to the own_card logo.
        if(account.getBank().equals("abc")){
        	bank_logo.setImageResource(R.drawable.abc);
        }else if(account.getBank().equals("boc")){
        	bank_logo.setImageResource(R.drawable.boc);
        }else if(account.getBank().equals("icbc")){
        	bank_logo.setImageResource(R.drawable.icbc);
        }else if(account.getBank().equals("ccb")){
        	bank_logo.setImageResource(R.drawable.ccb);
        }else if(account.getBank().equals("cmb")){
        	bank_logo.setImageResource(R.drawable.cmb);
        }else{
        	bank_logo.setImageResource(R.drawable.own_card);
        }
        ViewGroup vg3=(ViewGroup) v.findViewWithTag("rootLL3");
        TextView status = (TextView) vg3.getChildAt(0);
        // The label is hidden only for the exact status "Valid" and shown for any other value.
        if(account.getStatus().equals("Valid")){
        	status.setVisibility(View.GONE);
        }else{
        	status.setVisibility(View.VISIBLE);
        }
        return v;  
    }
}
