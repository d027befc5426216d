/*
 * Declares one permission-change call that takes a user account and an NtfsPermissionDto and
 * returns a boolean.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.dto.NtfsPermissionDto;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.exception.SmartSyncException;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface NtfsService {
  /**
   * Besides FluigIdentityException and SmartSyncException, it declares InterruptedException,
   * ExecutionException and TimeoutException from java.util.concurrent, so callers must handle
   * interruption and timeouts, usually restoring the thread's interrupt flag on
   * InterruptedException.
   */
  public boolean changePermission(UserCompanyAccountDTO userDTO, NtfsPermissionDto dto) throws InterruptedException, ExecutionException, TimeoutException, FluigIdentityException, SmartSyncException;
}
