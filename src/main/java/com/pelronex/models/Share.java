/*
 * Holds a seed_name and a user_nickname as public strings, settable through either constructor or
 * the setters. Unlike the other models it has no JSON converter or toString.
 */
package com.pelronex.models;

public class Share {

		public String seed_name;
		public String user_nickname;
		public Share(){}
		public Share(String seed_name, String user_nickname) {
			this.seed_name = seed_name;
			this.user_nickname = user_nickname;
		}
		public String getSeed_name() {
			return seed_name;
		}
		public void setSeed_name(String seed_name) {
			this.seed_name = seed_name;
		}
		public String getUser_nickname() {
			return user_nickname;
		}
		public void setUser_nickname(String user_nickname) {
			this.user_nickname = user_nickname;
		}

}
