package com.pelronex.layout;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * custom_buy_view has the row shape of custom_invitation_view_v2 (image and seed id in rootLL1),
 * plus the inviter: the seed's image is loaded the same way.
 */
public class SimpleBuyAdapter extends SimpleInvitationV2Adapter {

	/**
	 * Binding and image loading come entirely from SimpleInvitationV2Adapter.
	 */
	public SimpleBuyAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
