package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.util.UserStatusEnum;

import java.util.List;
import java.util.Map;

/**
 * Every method is scoped by companyId. Most then take the user id, named id, as a String in second
 * place.
 */
public interface ScimExtensionUserService {

  /**
   * Get the list of all the users of the organization
   *
   * @param companyId  the identifier of the organization
   * @param startIndex the start index of the paging
   * @param count      the number of the users to be listed in the page
   * @param filters    filters to be applied in the find
   * @param sortBy     the property to sort the data
   * @param order      the result will be in 'asc' or 'desc' order
   * @return the list of all the users of the organization
   */
  ListResponse getScimUsersOfCompany(String companyId, int startIndex, int count, String filters, String sortBy, String order) throws FluigIdentityException;

  /**
   * Create a User in a company
   *
   * @param companyId identification of the company to which the user will belong to
   * @param user      the data for user creation
   * @param sendInvite true if the invitation should be sent after user creation
   * @return the created user
   */
  FluigUser createScimUsersInCompany(String companyId, FluigUser user, boolean sendInvite)  throws FluigIdentityException;

  /**
   * Create a list of Users in the organization
   *
   * @param companyId \"Company ID\"
   * @param users Array with users json
   * @return the list of the created users
   */
  Map<UserStatusEnum, List<FluigUser>> createScimUsersInCompanyBatch(String companyId, List<FluigUser> users)  throws FluigIdentityException;

  /**
   * Remove a User from the organization
   *
   * @param companyId the identifier of the organization
   * @param id        \"SCIM2.0 User Id\"
   * @return the removed user
   */
  FluigUser deleteScimUsersInCompany(String companyId, String id) throws FluigIdentityException;

  /**
   * Update a user from the organization
   *
   * @param companyId the identifier of the organization
   * @param user      the user to be updated
   * @return the updated user
   */
  FluigUser putScimUserOfCompany(String companyId, FluigUser user) throws FluigIdentityException;

  /**
   * Get an user of the company
   *
   * @param companyId  the identifier of the organization
   * @param id         \"SCIM2.0 User Id\"
   * @return the user of the company
   */
  FluigUser getScimUsersById(String companyId, String id) throws FluigIdentityException;

  /**
   * Get the user's favorites
   *
   * @param companyId  the identifier of the organization
   * @param id         \"SCIM2.0  UserId\"
   * @param startIndex the start index of the paging
   * @param count      the number of the favorites to be found in each page
   * @param filter     filters to be applied to the search
   * @param sortBy     the property to sort the search list
   * @param order      the result will be ordered after to 'asc' or 'desc' property
   * @return the user favorites
   */
  ListResponse getScimFavoritesForUser(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all favorites
   *
   * @param companyId identifier of the company
   * @param id        the id of the user
   * @return the user
   */
  FluigUser deleteScimFavoritesFromUser(String companyId, String id) throws FluigIdentityException;

  /**
   * Remove a favorite
   *
   * @param companyId  identifier of the company
   * @param id         the id of the user
   * @param favoriteId the favorite id
   * @return the user
   */
  FluigUser deleteOneScimFavoritesFromUser(String companyId, String id, String favoriteId) throws FluigIdentityException;

  /**
   * Get entitlements of user
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user in the organization
   * @param startIndex the start index of the paging
   * @param count      the number of the entitlements to be found in each page
   * @param filter     the filters to be applied to the search
   * @param sortBy     the property to sort the results
   * @param order      how the results will be ordered
   * @return entitlements of user
   */
  ListResponse getEntitlementsForUser(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all entitlements from the User
   *
   * @param companyId the identifier of the organization
   * @param id        the id of the user
   * @return the user
   */
  FluigUser removeEntitlementsFromUser(String companyId, String id) throws FluigIdentityException;

  /**
   * Get User's menu entitlements per application
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Menu Entitlement Name')
   * @param sortBy              Sort on the given field
   * @param order          Order results by asc (ascending) or desc (descending)
   * @return User's menu entitlements per application
   */
  ListResponse getUserMenuEntitlementsPerApplication(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order)
  throws FluigIdentityException;

  /**
   * Get User's indicator entitlements per application
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Indicator Entitlement Name')
   * @param sortBy              Sort on the given field
   * @param order          Order results by asc (ascending) or desc (descending)
   * @return User's indicator entitlements per application
   */
  ListResponse getUserIndicatorEntitlementsPerApplication(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order)
  throws FluigIdentityException;

  /**
   * Autocomplete: Get User's menu entitlements per application
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Menu Entitlement Name')
   * @param sortBy              Sort on the given field
   * @param order                 Order results by asc (ascending) or desc (descending)
   * @return User's menu entitlements per application
   */
  Map<String, String> getUserMenuEntitlementsPerApplicationAutoComplete(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order)
  throws FluigIdentityException;

  /**
   * Autocomplete: Get User's indicator entitlements per application
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Indicator Entitlement Name')
   * @param sortBy              Sort on the given field
   * @param order          Order results by asc (ascending) or desc (descending)
   * @return User's indicator entitlements per application
   */
  Map<String, String> getUserIndicatorEntitlementsPerApplicationAutoComplete(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order)
  throws FluigIdentityException;

  /**
   * Get User's entitlements which are children of the given resourceId/resourceType.
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param resourceType           Given Resource Type 
   * @param parentId        Given parent ID
   * @param parentType      Given parent type
   * @param scope           Given scope
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Entitlement Type')
   * @param sortBy              Sort on the given field
   * @param order          Order results by asc (ascending) or desc (descending)
   * @return User's entitlements which are children of the given resourceId/resourceType.
   */
  ListResponse getUserEntitlementsWhichAreChildrenOfResourceByType(String companyId, String id, String resourceId, String resourceType, String parentId, String parentType, String scope, int startIndex, int count, String filter, String sortBy, String order)
  throws FluigIdentityException;

  /**
   * Get the user's most recent accessed resource per application
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @param resourceId the id of the application
   * @return the resource
   */
  ListResponse getMostRecentAccessedResourceForUser(String companyId, String id, String resourceId) throws FluigIdentityException;

  /**
   * Get the user's most recent accessed resources
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @return the resource
   */
  ListResponse getUserRecentResources(String companyId, String id) throws FluigIdentityException;

  /**
   * List acls/resources denied for an user
   *
   * @param companyId the identifier of the organization
   * @param id the id of the user
   * @param startIndex the start index of the paging
   * @param count the number of the resources to be listed in the page
   * @param filter the filter terms
   * @param sortBy the property to sort the results
   * @param order results will be listed in 'asc' or 'desc' order
   * @return the user
   */
  ListResponse getDeniedAclsFromUser(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Remove all acls/resources from user denied acls
   *
   * @return the user
   */
  FluigUser removeDeniedAclsFromUser(String companyId, String id) throws FluigIdentityException;

  /**
   * Search for Users in Company
   *
   * @param companyId the identifier of the organization
   * @param startIndex the start index of the search
   * @param count the number of the resources to be returned in the search
   * @param filter the filter to be applied to the search
   * @param sortBy the property to sort the results
   * @param order how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimUsers(String companyId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Search for a User Favorite Resources in Company
   *
   * @param companyId the identifier of the organization
   * @param id         the id of the user
   * @param startIndex the start index of the search
   * @param count the number of the resources to be returned in the search
   * @param filter the filter to be applied to the search
   * @param sortBy the property to sort the results
   * @param order how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimUserFavorites(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Search for a User Entitlements in Company
   *
   * @param companyId the identifier of the organization
   * @param id         the id of the user
   * @param startIndex the start index of the search
   * @param count the number of the resources to be returned in the search
   * @param filter the filter to be applied to the search
   * @param sortBy the property to sort the results
   * @param order how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimUserEntitlements(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Search for a User Roles in Company
   *
   * @param companyId the identifier of the organization
   * @param id         the id of the user
   * @param startIndex the start index of the search
   * @param count the number of the resources to be returned in the search
   * @param filter the filter to be applied to the search
   * @param sortBy the property to sort the results
   * @param order how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimUserRoles(String companyId, String id, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Get User's deniedAcls per application
   *
   * @param companyId \"Company ID\"
   * @param id        Given User ID
   * @param resourceId      Given Application ID
   * @param startIndex           Paging initial value
   * @param count           Paging final value
   * @param filter             Full-text search on field data (eg. fieldContent eq 'Entitlement Name')
   * @param sortBy              Sort on the given field
   * @param order          Order results by asc (ascending) or desc (descending)
   * @return User's deniedAcls per application
   */
  ListResponse getUserDeniedAclsPerApplication(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Autocomplete: Get User's deniedAcls per application
   *
   * @param companyId \"Company ID\"
   * @param id Given User ID
   * @param resourceId Given Application ID
   * @param startIndex Paging initial value
   * @param count Paging final value
   * @param filter Full-text search on field data (eg. fieldContent eq 'Entitlement Name')
   * @param sortBy Sort on the given field
   * @param order Order results by asc (ascending) or desc (descending)
   * @return the autocomplete data
   */
  Map getUserDeniedAclsPerApplicationAutoComplete(String companyId, String id, String resourceId, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;

  /**
   * Assign resources to user
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @param resourceIds resources identifiers
   * @return the updated user
   */
  FluigUser assignResourcesToUser(String companyId, String id, String[] resourceIds) throws FluigIdentityException;

  /**
   * Remove and assign an array of resource to grant access on the applications to the user
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @param items the identifiers of the resources to be assigned and removed to/from the user
   * @return the updated user
   */
  FluigUser updateUserEntitlements(String companyId, String id, String[] items) throws FluigIdentityException;

  /**
   * Add favorites to User
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @param items the identifiers of the resources to be assigned to the user favorites
   * @return the updated user
   */
  FluigUser postScimFavorites(String companyId, String id, String[] items) throws FluigIdentityException;

  /**
   * Update favorites to User
   *
   * @param companyId  the identifier of the organization
   * @param id         the id of the user
   * @param resourceId the identifier of the resource to become main favorite
   * @return the updated user
   */
  FluigUser putScimFavorites(String companyId, String id, String[] resourceId) throws FluigIdentityException;

  /**
   * Add acls/resources to User denied acls
   *
   * @param companyId  the identifier of the organization
   * @param id         \"User id\"
   * @param items  the identifiers of the resources to be assigned to the user denied acl
   * @return the user
   */
  FluigUser assignDeniedAclsToUser(String companyId, String id, String[] items) throws FluigIdentityException;

  /**
   * Update acls/resources to user denied acls
   *
   * @param companyId  the identifier of the organization
   * @param id         \"User id\"
   * @param items a list of the identifiers of the resources to be added and removed to/from the user denied acls
   * @return the user
   */
  FluigUser updateUserDeniedAcls(String companyId, String id, String[] items) throws FluigIdentityException;
}
