/*
 * Declares company lifecycle calls of a client, which pass companies as CompanyDTO and can each
 * throw FluigIdentityException. Creation, update and listing take no company identifier, so
 * updateCompany must find its target through the CompanyDTO alone.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.CompanyDTO;

import java.util.List;

public interface CompanyService {
  boolean activateCompany(String companyId)
      throws FluigIdentityException;

  CompanyDTO createCompany(CompanyDTO company)
      throws FluigIdentityException;

  boolean deactivateCompany(String companyId)
      throws FluigIdentityException;

  List<CompanyDTO> getAllCompanies() throws FluigIdentityException;

  CompanyDTO getCompany(String companyId)
      throws FluigIdentityException;

  CompanyDTO updateCompany(CompanyDTO company)
      throws FluigIdentityException;
}
