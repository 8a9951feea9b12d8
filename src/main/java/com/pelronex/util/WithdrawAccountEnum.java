package com.pelronex.util;

/**
 * Bank codes of the withdrawal accounts (as CheckBankActivity sends them) and their names.
 */
public enum WithdrawAccountEnum {
	BOC("boc", "中国银行"),
	CMB("cmb", "招商银行"),
	CCB("ccb", "中国建设银行"),
	ABC("abc", "中国农业银行"),
	ICBC("icbc", "中国工商银行");

	private final String code;
	private final String name;

	WithdrawAccountEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public static String getName(String code) {
		for (WithdrawAccountEnum e : values()) {
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return "其他银行";
	}
}
