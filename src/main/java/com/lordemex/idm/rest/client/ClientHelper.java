package com.lordemex.idm.rest.client;

import com.sun.jersey.api.client.Client;

/**
 * Builds the Jersey client that the credentials and the services send their calls with.
 */
public class ClientHelper {

	public static Client createClient() {
		return Client.create();
	}
}
