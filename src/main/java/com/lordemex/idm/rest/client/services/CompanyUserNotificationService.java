/*
 * Declares notification calls of a client. Reading takes company, user and application
 * identifiers, while adding takes only company and application plus the Notification itself, and
 * both can throw FluigIdentityException.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.Notification;

import java.util.List;

public interface CompanyUserNotificationService {

  List<Notification> getNotifications(String companyId, String userId, String appId)
      throws FluigIdentityException;

  boolean addNotification(String companyId, String appId, Notification notification)
      throws FluigIdentityException;

}
