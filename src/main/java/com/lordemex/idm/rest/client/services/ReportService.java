/*
 * Declares report queries of a client that return ReportResponse and can throw
 * FluigIdentityException. Most take the company identifier followed by page, pageSize and a
 * ReportFilter. The two NTFS activity queries add a group or user id before paging, getActivities
 * adds a ReportTypeEnum, and getReportTypes and getEventTypes take no arguments at all.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.dto.report.ReportFilter;
import com.lordemex.idm.common.dto.report.ReportResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ReportTypeEnum;

public interface ReportService {
  /**
   * page and pageSize are boxed Integer values, so null is a legal argument at the type level,
   * unlike the primitive paging ints used elsewhere.
   */
  public ReportResponse applicationsByUsers(String companyId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse applicationsByGroups(String companyId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse usersByGroups(String companyId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  /**
   * The group id sits between companyId and page, so argument order differs from the other report
   * methods and is easy to swap with page by mistake.
   */
  public ReportResponse ntfsGroupActivities(String companyId, String groupId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  /**
   * The user id sits between companyId and page here too; like groupId above, it is a String, so
   * it cannot be confused with page at compile time.
   */
  public ReportResponse ntfsUserActivities(String companyId, String userId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;
  
  public ReportResponse applicationLaunchActivities(
      String companyId, Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse userLoginActivities(String companyId,
      Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse groupApplicationActivities(String companyId,
      Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse applicationUserActivities(String companyId,
      Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse groupUserActivities(String companyId, Integer page,
      Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse userEntitlementsActivities(String companyId,
      Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  public ReportResponse groupEntitlementsActivities(String companyId,
      Integer page, Integer pageSize, ReportFilter filter) throws FluigIdentityException;

  /**
   * The ReportTypeEnum argument selects the report, whereas the other activity methods encode the
   * report kind in their names.
   */
  public ReportResponse getActivities(String companyId, Integer page,
      Integer pageSize, ReportFilter filter, ReportTypeEnum reportType) throws FluigIdentityException;

  /**
   * Takes no company identifier, so the call itself carries no company scope.
   */
  public ReportResponse getReportTypes() throws FluigIdentityException;

  public ReportResponse getEventTypes() throws FluigIdentityException;
}
