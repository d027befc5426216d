package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;

import java.util.List;

/**
 * Entitlement queries for one user across the tenant, with no application ID. In getEntitlements,
 * resourceTypes is a list of enum values, while excludedResourceTypes is a list of plain strings.
 * playlist and favorite are also passed as strings and are not described in the docs.
 * getMostAccessedEntitlements takes only a count, with no start index, filter or sort.
 */
public interface ScimUserEntitlementsService {

    /**
     * Returns all entitlements associated with an user.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param userId
     *              The user ID.
     *
     * @param resourceTypes
     *              The resource types which are related to the resource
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
    ListResponse getEntitlements(String tenantId, String userId, List<ScimResourceTypeEnum> resourceTypes, List<String> excludedResourceTypes, int startIndex, int count, String filter, String sortBy, String playlist, String favorite) throws FluigIdentityException;

    /**
     * Returns all entitlements associated with a parent resource.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param userId
     *              The user ID.
     *
     * @param parentResourceId
     *              The id related to parent resource.
     *
     * @param resourceTypes
     *              The resource types which are related to the resource
     * @param startIndex
     *              Defines the pagination. Where to start.
     * @param count
     *              Defines how many items should be returned.
     * @param filter
     *              Defines the filter expression.
     * @param sortBy
     *      The sortBy represents the field that the results will be ordered. If no sort by is set the value will be id.
     *
     * @return A list of entitlements from parent identified by parentId.
     */
    ListResponse getEntitlementsFromParentResource(String tenantId, String userId, String parentResourceId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

    /**
     * Returns the most accessed entitlements associated with an user.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param userId
     *              The user ID.
     *
     * @param count
     *              Defines how many items should be returned.
     *
     * @return A list of the most accessed entitlements.
     */
    ListResponse getMostAccessedEntitlements(String tenantId, String userId, int count) throws FluigIdentityException;
}
