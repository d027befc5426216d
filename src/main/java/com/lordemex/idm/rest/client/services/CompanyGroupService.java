/*
 * Declares group management calls of a client, each scoped by a company identifier and each able
 * to throw FluigIdentityException. Groups travel as GroupDTO, membership calls address users by
 * email and groups by id, and application assignment takes an appId.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.util.ReturnMessageEnum;

import java.util.List;

public interface CompanyGroupService {
  public List<GroupDTO> getGroups(String companyId)
      throws FluigIdentityException;

  public GroupDTO createGroup(String companyId, GroupDTO group)
      throws FluigIdentityException;

  public GroupDTO getGroup(String companyId, String groupId)
      throws FluigIdentityException;

  /**
   * Unlike getGroup and deleteGroup, this call carries no separate group id argument, so whatever
   * identifies the group has to travel inside the GroupDTO.
   */
  public GroupDTO updateGroup(String companyId, GroupDTO group) throws FluigIdentityException;

  public boolean deleteGroup(String companyId, String groupId)
      throws FluigIdentityException;

  /**
   * The single-user membership calls answer with a ReturnMessageEnum, while the batch
   * addUsersToGroup answers with only a boolean, so a batch call gives no per-user outcome.
   */
  public ReturnMessageEnum addUserToGroup(String companyId, String groupId,
      String userEmail) throws FluigIdentityException;

  public boolean addUsersToGroup(String companyId, String groupId,
      List<String> userEmails) throws FluigIdentityException;

  public ReturnMessageEnum removeUserFromGroup(String companyId, String groupId,
      String userEmail) throws FluigIdentityException;

  public boolean addAppToGroup(String companyId, String groupId, String appId)
      throws FluigIdentityException;
}
