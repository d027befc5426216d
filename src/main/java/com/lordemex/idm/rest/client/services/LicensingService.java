/*
 * Declares licensing report calls of a client, each able to throw FluigIdentityException.
 */
package com.lordemex.idm.rest.client.services;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.LicensingReportSummaryDTO;

import java.util.Date;
import java.util.List;

public interface LicensingService {
  /**
   * This query takes its bounds as boxed Long values named in milliseconds, while
   * getLicensingReportSummary takes Date bounds.
   */
  public List<LicensingReportSummaryDTO> getLicensingReportSummaryMs(
      String companyId, Long startRangeMillis, Long endRangeMillis)
      throws FluigIdentityException;

  public List<LicensingReportSummaryDTO> getLicensingReportSummary(
      String companyId, Date startDate, Date endDate)
      throws FluigIdentityException;

  /**
   * Unlike the two queries, this call takes no company identifier, only the list of summaries.
   */
  public boolean updateLicensingReportSummaries(
      List<LicensingReportSummaryDTO> licensingReport) throws FluigIdentityException;
}
