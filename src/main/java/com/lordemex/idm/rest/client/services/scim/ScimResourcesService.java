package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.model.ServerStatusDTO;
import com.lordemex.idm.common.model.SyncProgressDTO;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;

import java.util.List;
import java.util.Map;

/**
 * Operations on the resources of one application within one tenant. Every method except
 * checkRemoteServerStatus takes tenantId and applicationId first, in that order. startIndex and
 * count are plain ints, and this interface sets no bounds on them.
 */
public interface ScimResourcesService {

    /**
     * Returns all resources associated with an application.
     *
     * @param tenantId
     *              The tenant ID (email).
     * @param applicationId
     *              The external paas application Id.
     * @param resourceTypes
     *              The resource types which are related to the resource
     * @param startIndex
     *              Defines the pagination. Where to start.
     * @param count
     *              Defines how many items should be returned.
     * @param filter
     *              Defines the filter expression.
     * @param sortBy
     *              Defines the sort expression.
     *
     * @return A list of resources.
     */
    ListResponse getApplicationResources(String tenantId, String applicationId, List<ScimResourceTypeEnum> resourceTypes, int startIndex, int count, String filter, String sortBy) throws FluigIdentityException;

    /**
     * Creates an instance of a resource.
     *
     * @param tenantId
     *          The tenant ID (email).
     *
     * @param applicationId
     *          The application ID.
     *
     * @param resource
     *          The object to be persisted.
     *
     * @return The resource object persisted.
     */
    Resource createApplicationResource(String tenantId, String applicationId, Resource resource) throws FluigIdentityException;


    /**
     * Updates an existing resource.
     *
     * @param tenantId
     *          The tenant identification.
     *
     * @param applicationId
     *              The external paas application Id.
     *
     * @param resourceId
     *          The identification of the resource that will be updated.
     *
     * @param resource
     *          New resource data.
     *
     * @return The object updated.
     */
    Resource updateApplicationResource(String tenantId, String applicationId, String resourceId, Resource resource)
            throws FluigIdentityException;

    /**
     * Delete the resource that match the ID supplied.
     *
     * @param tenantId
     *              The tenant identification.
     *
     * @param applicationId
     *              The external paas application Id.
     *
     * @param resourceId
     *          The identification of the resource to be deleted.
     *
     * @return true if it was removed and false otherwise.
     */
    boolean deleteApplicationResource(String tenantId, String applicationId, String resourceId) throws FluigIdentityException;

    /**
     * Returns the application resource that matches the id supplied.
     *
     * @param tenantId
     *          The tenant identification.
     *
     * @param applicationId
     *              The external paas application Id.
     *
     * @param resourceId
     *          The identification of the resource.
     *
     * @return A Resource object.
     */
    Resource getApplicationResource(String tenantId, String applicationId, String resourceId) throws FluigIdentityException;


    /**
     * Sync progress information.
     *
     * @param tenantId
     *          The tenant identification.
     *
     * @param applicationId
     *          The external paas application Id.
     *
     * @return Application Sync Progress information.
     */
    SyncProgressDTO getApplicationSyncProgress(String tenantId, String applicationId) throws FluigIdentityException;

    /**
     * Creates many instances of resource at once.
     *
     * @param tenantId
     *          The tenant ID (email).
     *
     * @param applicationId
     *          The application ID.
     *
     * @param resources
     *          The objects to be persisted.
     *
     * @return The resource objects persisted.
     */
    List<Resource> createApplicationResourcesInBulk(String tenantId, String applicationId, List<Resource> resources) throws FluigIdentityException;

    /**
     * Links resources to users in one call. resourceType is a single value, while resourceTypes,
     * resourceIds and userIds are lists. The result is a map of String to Boolean rather than a
     * single flag, so callers should check each entry.
     */
    Map<String, Boolean> linkApplicationResources(String tenantId, String applicationId, String resourceType, List<String> resourceTypes, List<String> resourceIds, List<String> userIds) throws FluigIdentityException;

    /**
     * Counterpart of linkApplicationResources, taking the same parameters in the same order. It
     * likewise returns a map of String to Boolean, one entry per key.
     */
    Map<String, Boolean> unlinkApplicationResources(String tenantId, String applicationId, String resourceType, List<String> resourceTypes, List<String> resourceIds, List<String> userIds) throws FluigIdentityException;

    /**
     * Takes no tenant or application and reports the remote server's status as a ServerStatusDTO.
     */
    ServerStatusDTO checkRemoteServerStatus() throws FluigIdentityException;
}
