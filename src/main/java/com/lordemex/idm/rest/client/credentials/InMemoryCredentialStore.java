/*
 * Process-wide map from client id to the credentials object last registered for it; refreshToken
 * checks it to choose its grant path and then writes itself back.
 */
package com.lordemex.idm.rest.client.credentials;

import java.util.concurrent.ConcurrentHashMap;

public class InMemoryCredentialStore {
	
	private static ConcurrentHashMap<String, FluigIdentityCredentials> credentialsMap =  new ConcurrentHashMap<>();
	
	public static synchronized void updateCredentialsMap(FluigIdentityCredentials credentials){
		credentialsMap.put(credentials.getClientId(), credentials);
	}

	public static FluigIdentityCredentials getCredentails(String clientId){
		return credentialsMap.get(clientId);
	}
}
