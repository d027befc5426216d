/*
 * Declares a single lookup that returns a company's application configurations as a
 * String-to-Object map, throwing FluigIdentityException on failure.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;

import java.util.Map;

public interface ConfigurationService {
    Map<String, Object> getApplicationConfigurations(String companyId) throws FluigIdentityException;
}
