/*
 * Groups what the REST service clients share: one Jersey client and one Gson per loaded class,
 * both static, plus a per-instance base URL and API executor. Subclasses build requests with
 * restClient, send them through apiExecutor and parse replies with gson.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.lordemex.idm.common.util.DTOExclusionStrategy;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;

public abstract class BaseService {

    private final FluigIdentityCredentials credentials;

    protected final APIExecutor apiExecutor;

    protected static final Client restClient = ClientHelper.createClient();

    /**
     * Fields the exclusion strategy rejects are left out, and dates use a pattern that ends in a
     * numeric time-zone offset.
     */
    protected static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new DTOExclusionStrategy())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ")
            .create();

    private final String baseUrl;

    public BaseService(final FluigIdentityCredentials credentials) {
        this.credentials = credentials;
        this.baseUrl = credentials.getBaseUrl();
        this.apiExecutor = new APIExecutor(this.credentials);
    }

    public BaseService(final String baseUrl) {
        this.baseUrl = baseUrl;
        this.apiExecutor = new APIExecutor("", "");
        // With only a base URL given, credentials stay null and the executor is built without a
        // credentials object.
        this.credentials = null;
    }

    protected String getBaseUrl() {
        return baseUrl;
    }
}
