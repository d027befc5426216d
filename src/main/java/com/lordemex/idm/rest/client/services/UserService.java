/*
 * Declares account lookups and credential checks that are not scoped by company, each able to
 * throw FluigIdentityException.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.UserAccountDTO;

public interface UserService {
  public UserAccountDTO getUserById(String userId) throws FluigIdentityException;
  public UserAccountDTO getUserByEmail(String email) throws FluigIdentityException;

  /**
   * validateUser takes an extra data String and returns a UserAccountDTO, while
   * validateUserForMobile returns only a String.
   */
  public UserAccountDTO validateUser(String login, String password, String data) throws FluigIdentityException;
  public String validateUserForMobile(String login, String password) throws FluigIdentityException;
}
