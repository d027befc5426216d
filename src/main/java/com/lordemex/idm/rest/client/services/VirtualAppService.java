/*
 * Declares one call that takes a company id, user email, alias and MAC ID string and returns a
 * VirtualAppRegisterDTO, throwing FluigIdentityException on failure.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.VirtualAppRegisterDTO;

public interface VirtualAppService {
  VirtualAppRegisterDTO registerVirtualAppliance(String companyId,
      String userEmail, String virtualApplianceAlias, String virtualApplianceMacID)
          throws FluigIdentityException;

}
