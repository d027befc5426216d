/*
 * Checks that notifications added for a user are stored per application and read back filtered by
 * application id, and that a missing or unknown application is refused. The notification helper
 * builds the DTO from just an application id and a message, the only two fields these tests set.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.Notification;
import com.lordemex.idm.rest.client.services.CompanyUserNotificationService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 11: notifications. */
class NotificationServiceTest extends StubTestBase {

	@Test
	void addsNotificationsAndListsThemPerApplication() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserNotificationService notifications = client.getNotificationService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		// The two notifications go to different applications, so reading erp returns only the
		// first message.
		assertTrue(notifications.addNotification(companyId, bobId, notification("erp", "Invoice approved")));
		assertTrue(notifications.addNotification(companyId, bobId, notification("mail", "Mailbox full")));
		assertEquals(Arrays.asList("Invoice approved"), notifications.getNotifications(companyId, bobId, "erp")
				.stream().map(Notification::getMessage).collect(Collectors.toList()));
	}

	@Test
	void theApplicationIsNeededAndMustExist() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserNotificationService notifications = client.getNotificationService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		// A null application id fails with 400, an unknown one with 404.
		assertFails(400, () -> notifications.addNotification(companyId, bobId, notification(null, "Hi")));
		assertFails(404, () -> notifications.addNotification(companyId, bobId, notification("no-such-app", "Hi")));
	}

	private static Notification notification(String appId, String message) {
		Notification notification = new Notification();
		notification.setApplicationId(appId);
		notification.setMessage(message);
		return notification;
	}
}
