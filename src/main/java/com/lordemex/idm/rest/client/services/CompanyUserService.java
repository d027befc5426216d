/*
 * Declares the per-user operations of a client within a company: account lifecycle, custom fields,
 * application assignments and logins, groups, scheduled deactivations, SAML assertions and pending
 * operations. Every method takes the company identifier first and can throw
 * FluigIdentityException. Most calls address users by userId, but getUserByEmail and
 * forgotPassword use email, and user accounts travel as UserCompanyAccountDTO. Applications are
 * addressed by appId, except in the two calls that take appIdentification.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.common.model.CustomFieldDTO;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.model.PendingOperationsDTO;
import com.lordemex.idm.common.model.ScheduledDeactivationDTO;
import com.lordemex.idm.common.model.SearchResults;
import com.lordemex.idm.common.model.UserApplicationLoginDTO;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.common.model.UserLiteDTO;
import com.lordemex.idm.common.util.SortDirectionEnum;
import com.lordemex.idm.common.util.UserOrderByEnum;
import com.lordemex.idm.common.util.UserStatusEnum;

import java.util.List;
import java.util.Map;

public interface CompanyUserService {
  public boolean activateUser(String companyId, String userId)
      throws FluigIdentityException;

  public boolean assignApplicationToUser(String companyId, String userId,
      String appId) throws FluigIdentityException;

  /**
   * inviteIfExists is a primitive boolean, so every caller must decide it explicitly and there is
   * no null default.
   */
  public UserCompanyAccountDTO createUser(String companyId,
      UserCompanyAccountDTO user, boolean inviteIfExists)
      throws FluigIdentityException;

  /**
   * Returns a Map from UserStatusEnum to lists of UserLiteDTO, so callers read batch results by
   * status key rather than by input position.
   */
  Map<UserStatusEnum, List<UserLiteDTO>> createUsersBatch(String companyId,
      List<UserCompanyAccountDTO> user) throws FluigIdentityException;

  CustomFieldDTO createUserCustomField(String companyId, CustomFieldDTO field)
      throws FluigIdentityException;

  public boolean deactivateUser(String companyId, String userId)
      throws FluigIdentityException;

  /**
   * Custom fields are addressed by fieldName rather than by an id, and getAllUserCustomFields
   * returns them as a Map keyed by String.
   */
  public boolean deleteUserCustomField(String companyId, String fieldName)
      throws FluigIdentityException;

  public Map<String, CustomFieldDTO> getAllUserCustomFields(String companyId)
      throws FluigIdentityException;

  /**
   * page and rp are primitive ints and orderBy and direction are enums, so none of them can be
   * null. Results come back wrapped in SearchResults rather than as a plain list.
   */
  public SearchResults getAllUsers(String companyId, int page, int rp,
      UserOrderByEnum orderBy, SortDirectionEnum direction)
      throws FluigIdentityException;

  public ApplicationDTO getApplicationAssignedToUser(String companyId,
      String userId, String appId) throws FluigIdentityException;

  public List<ApplicationDTO> getApplicationsAssignedToUser(String companyId,
      String userId) throws FluigIdentityException;

  public UserApplicationLoginDTO getUserApplicationLogin(String companyId,
      String userId, String appId) throws FluigIdentityException;

  /**
   * Takes the login, password and email as separate String arguments and reports only a boolean,
   * so a caller that wants the stored result must read it back with getUserApplicationLogin.
   */
  public boolean updateUserApplicationLogin(String companyId, String userId,
      String appId, String login, String password, String email)
      throws FluigIdentityException;

  public List<UserApplicationLoginDTO> getUserApplicationLogins(
      String companyId, String userId) throws FluigIdentityException;

  public UserCompanyAccountDTO getUserByEmail(String companyId, String email)
      throws FluigIdentityException;

  public UserCompanyAccountDTO getUserById(String companyId, String userId)
      throws FluigIdentityException;

  public CustomFieldDTO getUserCustomField(String companyId, String fieldName)
      throws FluigIdentityException;

  /**
   * Sets one field value for one user as a String, addressed by fieldName, while the field
   * definitions themselves are handled by the create, get, update and delete custom field calls.
   */
  public boolean updateCustomFieldForUser(String companyId, String userId,
      String fieldName, String value) throws FluigIdentityException;

  /**
   * No separate userId is passed, so the UserCompanyAccountDTO must itself identify the user being
   * updated.
   */
  public UserCompanyAccountDTO updateUser(String companyId,
      UserCompanyAccountDTO user) throws FluigIdentityException;

  public CustomFieldDTO updateUserCustomField(String companyId,
      CustomFieldDTO field) throws FluigIdentityException;

  public List<GroupDTO> getGroupsAssignedToUser(String companyId, String userId)
      throws FluigIdentityException;

  public ScheduledDeactivationDTO addScheduledDeactivation(String companyId,
      String userId, ScheduledDeactivationDTO deactivation)
      throws FluigIdentityException;

  public boolean removeScheduledDeactivation(String companyId, String userId,
      String id) throws FluigIdentityException;

  /**
   * Unlike the remove and get calls, which take a separate id, update takes no id argument, so the
   * ScheduledDeactivationDTO has to carry it.
   */
  public ScheduledDeactivationDTO updateScheduledDeactivation(
      String companyId, String userId, ScheduledDeactivationDTO deactivation)
      throws FluigIdentityException;

  public ScheduledDeactivationDTO getScheduledDeactivation(String companyId,
      String userId, String id) throws FluigIdentityException;

  public List<ScheduledDeactivationDTO> getAllScheduledDeactivations(
      String companyId, String userId) throws FluigIdentityException;

  /**
   * This call and getAssertionForSamlBearerToken take appIdentification where the rest take appId,
   * so callers must pass whichever form each parameter names.
   */
  public List<CompanyDTO> getCompanyContextsOfUserAssignedApp(
      String companyId, String userId, String appIdentification) throws FluigIdentityException;

  /**
   * returnUrl and expiration are both plain Strings, so their format is not enforced by the type,
   * and the assertion itself comes back as a String.
   */
  public String getAssertionForSamlBearerToken(String companyId,
      String userId, String appIdentification, String returnUrl,
      String expiration) throws FluigIdentityException;

  /**
   * The token is a bare String and the answer is only a boolean, so a false result carries no
   * reason.
   */
  boolean validade(String companyId, String userId, String authToken)
      throws FluigIdentityException;

  List<PendingOperationsDTO> getPendingUserOperationsForApplication(
      String companyId, String userId, String appId)
      throws FluigIdentityException;

  /**
   * Parallels the application-level clear call but is narrowed by an additional userId, and it
   * likewise answers with only a boolean.
   */
  boolean clearPendingUserOperationsForApplication(String companyId,
      String userId, String appId, List<String> recordIds)
      throws FluigIdentityException;

  /**
   * Addressed by email rather than userId, and it reports only a boolean.
   */
  public boolean forgotPassword(String companyId, String email)
  throws FluigIdentityException;
}
