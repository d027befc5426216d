/*
 * Declares directory management calls of a client, all scoped by a company identifier and all able
 * to throw FluigIdentityException. Directory records travel as ADDetailDTO and are addressed by a
 * string id. The group, organizational unit and user calls take that same id as id or directoryId.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.ADDetailDTO;
import com.lordemex.idm.common.model.ADUserDTO;
import com.lordemex.idm.common.model.GroupDTO;

import java.util.List;

public interface CompanyDirectoryService {
  public List<ADDetailDTO> getActiveDirectories(String companyId)
      throws FluigIdentityException;

  public ADDetailDTO createActiveDirectory(String companyId,
      ADDetailDTO directory) throws FluigIdentityException;

  public ADDetailDTO getActiveDirectory(String companyId, String id)
      throws FluigIdentityException;

  public ADDetailDTO updateActiveDirectory(String companyId, String id,
      ADDetailDTO directory) throws FluigIdentityException;

  public boolean deleteActiveDirectory(String companyId, String id)
      throws FluigIdentityException;

  public List<GroupDTO> getADGroups(String companyId, String id)
      throws FluigIdentityException;

  public List<String> getADOrganizationalUnits(String companyId,
      String directoryId) throws FluigIdentityException;

  public ADUserDTO provisionADUser(String companyId, String directoryId,
      ADUserDTO user) throws FluigIdentityException;

  /**
   * Removal is addressed by an AD user id string, whereas provisioning takes a whole ADUserDTO and
   * lookup takes an email address.
   */
  public boolean deProvisionADUser(String companyId, String directoryId,
      String adUserId) throws FluigIdentityException;

  public ADUserDTO getADUserByEmail(String companyId, String directoryId,
      String userEmail) throws FluigIdentityException;
}
