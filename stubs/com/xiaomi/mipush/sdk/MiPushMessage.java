// Stand-in for Xiaomi push's MiPushMessage: a message the push service delivers.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
	private String content;
	private String topic;
	private String alias;
	private boolean notified;
	private Map<String, String> extra;

	public MiPushMessage(String content, String topic, String alias, boolean notified, Map<String, String> extra) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
		this.notified = notified;
		this.extra = extra;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isNotified() {
		return notified;
	}

	public Map<String, String> getExtra() {
		return extra;
	}
}
