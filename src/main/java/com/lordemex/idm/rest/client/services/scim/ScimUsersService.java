package com.lordemex.idm.rest.client.services.scim;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.util.UserStatusEnum;

import java.util.List;
import java.util.Map;

/**
 * The override flag applies only to single-user provisioning, and the bulk call has none. Bulk
 * results come back as lists keyed by UserStatusEnum rather than in input order.
 */
public interface ScimUsersService {


    /**
     * Inserts the user into the database. If the overwrite is set to true, then if the user with the provided id already exists it updates it.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param applicationId
     *              The application ID.
     *
     * @param user
     *              The user bean object to be persisted.
     * @param override
     *              A boolean to force the user to be persisted despite the user already exists.
     *
     * @return The user object saved plus its ID.
     */
    FluigUser provisionUser(String tenantId, String applicationId, FluigUser user, boolean override) throws FluigIdentityException;

    /**
     * Inserts the user into the database.
     *
     * @param tenantId
     *              The tenant ID (email).
     *
     * @param applicationId
     *              The application ID.
     *
     * @param users
     *              The users bean object to be persisted.
     *
     * @return The users object saved plus its ID.
     */
    Map<UserStatusEnum, List<FluigUser>> provisionUserInBulk(String tenantId, String applicationId, List<FluigUser> users) throws FluigIdentityException;




}
