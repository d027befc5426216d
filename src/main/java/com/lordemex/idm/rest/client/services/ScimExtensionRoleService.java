package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.Group;

/**
 * Roles are exchanged as Group objects. The role id is named groupId in some methods and roleId in
 * others, but it always fills the String slot right after companyId.
 */
public interface ScimExtensionRoleService {
  /**
   * Get a Group by its Id
   *
   * @param companyId  identification of the company to which the resource will belong to
   * @param groupId the group id
   * @return the group, storage resource
   */
  Group getRolesById(String companyId, String groupId) throws FluigIdentityException;

  /**
   * Remove a group
   *
   * @param companyId  identification of the company to which the resource will belong to
   * @param groupId the group id
   * @return the group, storage resource
   */
  Group deleteRoleById(String companyId, String groupId) throws FluigIdentityException;

  /**
   * Get the list of all the roles of the organization
   *
   * @param companyId  the identifier of the organization
   * @param startIndex the start index of the paging
   * @param count      the number of the resources to be listed in the page
   * @param filter     filter terms
   * @param sortBy     the properties to sort the results
   * @param order      the asc or desc order
   * @return the list of all the roles of the organization
   */
  ListResponse getCompanyRoles(String companyId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all the roles of the organization
   *
   * @param companyId identification of the company to which the groups will belong to
   * @return the list of deleted groups
   */
  ListResponse deleteCompanyRoles(String companyId) throws FluigIdentityException;

  /**
   * Create one or more roles in the organization
   *
   * @param companyId the identifier of the organization
   * @param roles the list of roles
   * @return the list of created roles
   */
  Group[] postScimCompanyRoles(String companyId, Group[] roles) throws FluigIdentityException;

  /**
   * Update one or more roles in the organization
   *
   * @param companyId the identifier of the organization
   * @param roles the list of roles
   * @return the list of updated roles
   */
  Group[] putScimCompanyRoles(String companyId, Group[] roles) throws FluigIdentityException;

  /**
   * Get resources assigned to a given role
   *
   * @param companyId the identifier of the organization
   * @param roleId the group id
   * @param startIndex the start index of the paging
   * @param count the number of the resources to be listed in the page
   * @param filter the filter terms
   * @param sortBy the property to sort the results
   * @param order results will be listed in 'asc' or 'desc' order
   * @return the list of resources assigned to a given role
   */
  ListResponse getResourcesFromRole(String companyId, String roleId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all resources from the role
   *
   * @return the Group
   */
  Group removeResourcesFromRole(String companyId, String roleId) throws FluigIdentityException;

  /**
   * Assign resources to a role
   *
   * @param companyId the identifier of the organization
   * @param roleId \"Role id\"
   * @param resourceIds array with the resource ids
   * @return the Group
   */
  Group assignResourcesToRole(String companyId, String roleId, String[] resourceIds) throws FluigIdentityException;

  /**
   * List acls/resources denied for a role
   *
   * @param companyId the identifier of the organization
   * @param roleId \"Role id\"
   * @param startIndex the start index of the paging
   * @param count the number of the resources to be listed in the page
   * @param filter the filter terms
   * @param sortBy the property to sort the results
   * @param order results will be listed in 'asc' or 'desc' order
   * @return the list of ACLs denied for the roleId
   */
  ListResponse getDeniedAclsFromRole(String companyId, String roleId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all acls/resources from role denied acls
   *
   * @return the Group
   */
  Group removeDeniedAclsFromRole(String companyId, String roleId) throws FluigIdentityException;

  /**
   * Assign acls/resources to role denied acls
   *
   * @param companyId  the identifier of the organization
   * @param roleId     \"Role id\"
   * @param deniedAcls array with the acl/resources ids
   * @return the Group
   */
  Group assignDeniedAclsToRole(String companyId, String roleId, String[] deniedAcls) throws FluigIdentityException;

  /**
   * Update all acls/resources to role denied acls
   *
   * @param companyId  the identifier of the organization
   * @param roleId     \"Role id\"
   * @param deniedAcls array with the acl/resources ids
   * @return the Group
   */
  Group updateDeniedAclsToRole(String companyId, String roleId, String[] deniedAcls) throws FluigIdentityException;

  /**
   * Search for Roles in Company
   *
   * @param companyId the identifier of the organization
   * @param startIndex the start index of the search
   * @param count the number of the resources to be returned in the search
   * @param filter the filter to be applied to the search
   * @param sortBy the property to sort the results
   * @param order how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimRoles(String companyId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;
}
