package com.valnetec.sdkmodel.config;

/**
 * Server set the SDK talks to, with the account server's base URL.
 */
public enum ServerType {
	OnLine("http://user.ucenter.appget.cn:8066/user/");

	final String userServer;

	ServerType(String userServer) {
		this.userServer = userServer;
	}
}
