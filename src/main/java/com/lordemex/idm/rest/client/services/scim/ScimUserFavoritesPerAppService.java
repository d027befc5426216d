package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;

import java.util.List;
import java.util.Map;

/**
 * Favorites for one user in one application. addFavorites and removeFavorites take only resource
 * IDs, unlike the entitlement calls, which also take type and role lists. Both return a map of
 * String to Boolean, so each entry must be checked. getFavorites uses the same paging, filter and
 * sort arguments as the entitlement queries.
 */
public interface ScimUserFavoritesPerAppService {

    /**
     * Adds many favorites to a user at once.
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
    Map<String, Boolean> addFavorites(String tenantId, String applicationId, String userId, List<String> resourceIds) throws FluigIdentityException;

    /**
     * Removes many favorites from a user at once.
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
    Map<String, Boolean> removeFavorites(String tenantId, String applicationId, String userId, List<String> resourceIds) throws FluigIdentityException;

    /**
     * Returns all favorites associated with an user.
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
     * @return A list of favorites.
     */
    ListResponse getFavorites(String tenantId, String applicationId, String userId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

}
