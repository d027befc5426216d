/*
 * Declares token and session calls, each able to throw FluigIdentityException.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.dto.UserAuthTokenDto;
import com.lordemex.idm.common.exception.FluigIdentityException;

public interface UserAuthTokenService {
  /**
   * refresh takes a company id and hostname alongside the refresh token, whereas authenticate is
   * keyed by appId and takes no company id.
   */
  public UserAuthTokenDto refresh(String companyId, String refreshToken, String hostname) throws FluigIdentityException;
  public UserAuthTokenDto authenticate(String appId, String username, String password) throws FluigIdentityException;
  public String generateIdentitySession(String companyId, String login,
      String appId) throws FluigIdentityException;

}
