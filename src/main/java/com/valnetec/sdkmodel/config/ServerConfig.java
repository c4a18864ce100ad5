package com.valnetec.sdkmodel.config;

public class ServerConfig {

	private static ServerType serverType = ServerType.OnLine;

	public static void SetServerType(ServerType type) {
		serverType = type;
	}

	/**
	 * Base URL of the account server; a request goes to this URL plus its method name.
	 */
	public static String getUserServer() {
		return serverType.userServer;
	}
}
