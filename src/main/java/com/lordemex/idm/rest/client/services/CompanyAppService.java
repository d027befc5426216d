/*
 * Declares the application calls of a client. Each call is keyed by a company identifier and,
 * except the listing call, by an application identifier, and every method can throw
 * FluigIdentityException, so callers handle one checked exception across the whole set.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.PendingOperationsDTO;

import java.util.List;

public interface CompanyAppService {
  String getIDPMetadata(String companyId, String appId) throws FluigIdentityException;

  /**
   * includeDisabled is a primitive boolean, so every caller must choose it explicitly and there is
   * no null default.
   */
  List<ApplicationDTO> getAllApplications(String companyId, boolean includeDisabled)
      throws FluigIdentityException;

  ApplicationDTO getApplication(String companyId, String appId)
      throws FluigIdentityException;

  ApplicationDTO updateApplication(String companyId, String appId,
      ApplicationDTO app) throws FluigIdentityException;

  List<PendingOperationsDTO> getPendingOperationsForApplication(
      String companyId, String appId) throws FluigIdentityException;

  /**
   * Takes the record identifiers as a list of strings and answers with only a boolean, so a caller
   * that needs the remaining pending operations must call getPendingOperationsForApplication
   * again.
   */
  boolean clearPendingOperationsForApplication(String companyId,
      String appId, List<String> recordIds) throws FluigIdentityException;

  List<String> getPendingUsersForApplication(String companyId, String appId) throws FluigIdentityException;
}
