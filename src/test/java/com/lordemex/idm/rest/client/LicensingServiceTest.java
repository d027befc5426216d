/*
 * Checks that licensing summaries stored for a company can be read back over a date range, both
 * with millisecond bounds and with Date bounds, and that empty input is refused. Three summaries
 * on consecutive days carry 10, 11 and 12 active users, so each range check reduces to a list of
 * those counts.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.LicensingReportSummaryDTO;
import com.lordemex.idm.rest.client.services.LicensingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 16: licensing report summaries. */
class LicensingServiceTest extends StubTestBase {

	/**
	 * 24 * 3600 * 1000 is 86,400,000 ms; the final L makes the result a long, so multiples such as
	 * 20000 * DAY do not overflow int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** A UTC midnight. */
	private static final long FIRST_DAY = 20000 * DAY;

	@Test
	void storesSummariesAndAnswersThoseInsideTheRange() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		LicensingService licensing = client.getLicensingService();
		List<LicensingReportSummaryDTO> summaries = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			LicensingReportSummaryDTO summary = new LicensingReportSummaryDTO();
			summary.setCompanyId(companyId);
			summary.setReportDate(new Date(FIRST_DAY + i * DAY));
			summary.setActiveUsers(10 + i);
			summaries.add(summary);
		}
		assertTrue(licensing.updateLicensingReportSummaries(summaries));

		// Both bounds are inclusive: FIRST_DAY to FIRST_DAY + DAY returns the first two days, with
		// 10 and 11 users.
		assertEquals(Arrays.asList(10, 11), activeUsers(licensing.getLicensingReportSummaryMs(companyId, FIRST_DAY,
				FIRST_DAY + DAY)));
		// The dates are cut to their midnights: the second and the third day.
		assertEquals(Arrays.asList(11, 12), activeUsers(licensing.getLicensingReportSummary(companyId,
				new Date(FIRST_DAY + DAY + DAY / 2), new Date(FIRST_DAY + 2 * DAY + DAY / 2))));
	}

	@Test
	void missingDatesOrSummariesAreRefusedBeforeSending() throws Exception {
		LicensingService licensing = newClient().getLicensingService();
		// A null start bound and an empty summary list are each expected to fail with 400.
		assertFails(400, () -> licensing.getLicensingReportSummaryMs("company", null, FIRST_DAY));
		assertFails(400, () -> licensing.updateLicensingReportSummaries(new ArrayList<>()));
	}

	/**
	 * Reduces summaries to their active-user counts in the order the server returned them.
	 */
	private static List<Integer> activeUsers(List<LicensingReportSummaryDTO> summaries) {
		return summaries.stream().map(LicensingReportSummaryDTO::getActiveUsers).collect(Collectors.toList());
	}
}
