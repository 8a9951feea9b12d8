package com.pelronex.util;

/** Told when a SwitchButton is switched on or off. */
public interface OnSwitchListener {
	public void onSwitched(boolean isSwitchOn);
}
