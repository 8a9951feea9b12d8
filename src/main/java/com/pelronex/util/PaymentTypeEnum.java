package com.pelronex.util;

/**
 * Payment type codes (the pay_type the payment screens use) and their names.
 */
public enum PaymentTypeEnum {
	FENHONGPAY("fenhongpay", "余额支付"),
	ALIPAY("alipay", "支付宝支付"),
	WECHAT("wechat", "微信支付"),
	UNION("union", "银联支付");

	private final String code;
	private final String name;

	PaymentTypeEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public static String getName(String code) {
		for (PaymentTypeEnum e : values()) {
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return code;
	}
}
