package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;

import java.util.List;

/**
 * Favorites for one user across the tenant, with no application ID; ScimUserFavoritesPerAppService
 * covers a single application. It is read only. The parent-resource variant adds a
 * parentResourceId and otherwise takes the same arguments in the same order.
 */
public interface ScimUserFavoritesService {


    /**
     * Returns all favorites associated with an user.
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
     * @return A list of favorites.
     */
    ListResponse getFavorites(String tenantId, String userId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

    /**
     * Returns all favorites associated with a parent resource.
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
     * @return A list of favorites.
     */
    ListResponse getFavoritesFromParentResource(String tenantId, String userId, String parentResourceId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

}
