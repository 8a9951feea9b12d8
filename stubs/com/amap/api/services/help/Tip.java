// Stand-in for the AMap services SDK's Tip: one place suggested for a typed keyword.
package com.amap.api.services.help;

public class Tip {
	private String name;

	public String getName() {
		return name;
	}
}
