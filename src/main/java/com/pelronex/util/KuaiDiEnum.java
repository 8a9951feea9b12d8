/*
 * Maps courier codes to display names.
 */
package com.pelronex.util;

/**
 * Courier ("kuaidi") company codes of kuaidi100 and their names.
 */
public enum KuaiDiEnum {
	SHUNFENG("shunfeng", "顺丰速运"),
	EMS("ems", "EMS"),
	YUANTONG("yuantong", "圆通速递"),
	ZHONGTONG("zhongtong", "中通快递"),
	SHENTONG("shentong", "申通快递"),
	YUNDA("yunda", "韵达快递"),
	HUITONG("huitongkuaidi", "百世汇通"),
	TIANTIAN("tiantian", "天天快递"),
	ZHAIJISONG("zhaijisong", "宅急送");

	private final String code;
	private final String name;

	KuaiDiEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * An unknown or null code matches no constant and comes back unchanged, so callers show the
	 * raw code.
	 */
	public static String getName(String code) {
		for (KuaiDiEnum e : values()) {
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return code;
	}
}
