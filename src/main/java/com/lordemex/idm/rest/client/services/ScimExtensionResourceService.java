package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.Resource;

import java.util.Map;

/**
 * Every operation is scoped by companyId. filter, sortBy and order are adjacent Strings, as are
 * scope and filter in the autocomplete call, so passing them in the wrong order still compiles.
 */
public interface ScimExtensionResourceService {

  /**
   * Get a company Resource by Id
   *
   * @return the resource
   */
  Resource getCompanyResourcesById(String companyId, String resourceId) throws FluigIdentityException;

  /**
   * Remove a company Resource
   *
   * @return the resource
   */
  Resource deleteCompanyResourceById(String companyId, String resourceId) throws FluigIdentityException;

  /**
   * Get the list of all the company resource
   *
   * @param companyId the identifier of the organization
   * @param fields    the list of properties to be returned. The fields attribute
   *                  must be a comma-separated list of attribute names.
   * @return the list of all the company resource
   */
  ListResponse getCompanyResources(String companyId, String fields) throws FluigIdentityException;

  /**
   * Remove a list of resources in the organization
   *
   * @param companyId   the identifier of the organization
   * @param resourceIds list of resources Ids for the delete.
   * @return the list of resources
   */
  ListResponse deleteResourcesFromCompany(String companyId, String resourceIds) throws FluigIdentityException;

  /**
   * Create a list of resource within an organization
   *
   * @return the list of resources
   */
  Resource[] postResources(String companyId, String returnedFields, Resource[] resourcesList)  throws FluigIdentityException;

  /**
   * Update a list of resource within an organization
   *
   * @return the list of resources
   */
  Resource[] putResources(String companyId, String returnedFields, Resource[] resourcesList)  throws FluigIdentityException;

  /**
   * Search for Entitlements of Company
   *
   * @return the autocomplete data
   */
  Map getResourcesAutoComplete(String companyId, String scope, int startIndex, int count, String filter, String sortBy, String order)  throws FluigIdentityException;

  /**
   * Search for Resources in Company
   *
   * @param companyId  the identifier of the organization
   * @param scopeType  the scope of the resources
   * @param startIndex the start index of the search
   * @param count      the number of the resources to be returned in the search
   * @param filter     the filter to be applied to the search
   * @param sortBy     the property to sort the results
   * @param order      how the results will be ordered
   * @return the list of the found resources
   */
  ListResponse searchScimEntitlements(String companyId, String scopeType, int startIndex, int count, String filter, String sortBy, String order) throws FluigIdentityException;
}
