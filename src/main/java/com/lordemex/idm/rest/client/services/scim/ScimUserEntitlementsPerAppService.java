package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;

import java.util.List;
import java.util.Map;

/**
 * Entitlement operations for one user in one application. addEntitlements and removeEntitlements
 * take three lists: resourceTypeIds, applicationPrincipalRoleIds and resourceIds. The docs
 * describe only resourceIds, and the returned map of String to Boolean must be checked entry by
 * entry. markEntitlementsAsAccessed takes a list of entitlement IDs and one frequency for all of
 * them, documented as 50, 75 or 100. getEntitlements takes the same paging, filter and sort
 * arguments as the other list calls.
 */
public interface ScimUserEntitlementsPerAppService {

    /**
     * Adds many entitlements to a user at once.
     *
     * @param tenantId
     *          The tenant ID (email).
     *
     * @param applicationId
     *          The application ID.
     *
     * @param userId
     *              The user ID.
     *
     * @param resourceIds
     *          The resource IDs to be added.
     *
     * @return A map containing the ResourceId as a key an true or false as a value.
     */
    Map<String, Boolean> addEntitlements(String tenantId, String applicationId, String userId, List<String> resourceTypeIds, List<String> applicationPrincipalRoleIds, List<String> resourceIds) throws FluigIdentityException;

    /**
     * Removes many entitlements from a user at once.
     *
     * @param tenantId
     *          The tenant ID (email).
     *
     * @param applicationId
     *          The application ID.
     *
     * @param userId
     *              The user ID.
     *
     * @param resourceIds
     *          The resource IDs to be removed.
     *
     * @return A map containing the ResourceId as a key an true or false as a value.
     */
    Map<String, Boolean> removeEntitlements(String tenantId, String applicationId, String userId, List<String> resourceTypeIds, List<String> applicationPrincipalRoleIds, List<String> resourceIds) throws FluigIdentityException;

    /**
     * Returns all entitlements associated with an user.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param applicationId
     *              The application Id.
     *
     * @param userId
     *              The user ID.
     *
     * @param resourceTypes
     *              The resource types which are related to the resource
     *
     * @param startIndex
     *              Defines the pagination. Where to start.
     * @param count
     *              Defines how many items should be returned.
     * @param filter
     *              Defines the filter expression.
     * @param sortBy
     *      The sortBy represents the field that the results will be ordered. If no sort by is set the value will be id.
     *
     * @return A list of entitlements.
     */
    ListResponse getEntitlements(String tenantId, String applicationId, String userId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

    /**
     * Updates the user entitlement to mark it as accessed.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param applicationId
     *              The application Id.
     *
     * @param userId
     *              The user ID.
     *
     * @param usrEntitlementId
     *              The entitlement ID.
     *
     * @param userEntitlementFrequency
     *              50 - manifest
     *              75 - pre-selected
     *              100 - usage
     */
    boolean markEntitlementsAsAccessed(String tenantId, String applicationId, String userId, List<String> usrEntitlementId, int userEntitlementFrequency) throws FluigIdentityException;

}
