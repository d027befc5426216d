/*
 * Declares three argument-free calls returning Schema, ServiceProviderConfig and ResourceType
 * entities, none scoped by company and each able to throw FluigIdentityException.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.entity.ResourceType;
import com.lordemex.idm.common.entity.Schema;
import com.lordemex.idm.common.entity.ServiceProviderConfig;
import com.lordemex.idm.common.exception.FluigIdentityException;

public interface ScimCoreService {
  public Schema getSchemas() throws FluigIdentityException;
  public ServiceProviderConfig getServiceProviderConfig() throws FluigIdentityException;
  /**
   * Returns a single ResourceType rather than a list or a ListResponse.
   */
  public ResourceType getResourceTypes() throws FluigIdentityException;
}
