/*
 * Checks the configuration lookup that a client built from just the base URL, with no signed-in
 * credentials, can make with an application token. The first test relies on the server issuing
 * tokens of the form mail-token-<companyId> for the Mail application. It then checks the typed
 * entries of the returned map: the company certificate must verify with its own public key and
 * share its RSA modulus with the returned private key, so the two form a key pair.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.rest.client.services.ConfigurationService;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Job 13: application configuration by application token, through the base-URL client. */
class ConfigurationServiceTest extends StubTestBase {

	@Test
	void answersTheApplicationWithItsCompanysKeyAndCertificate() throws Exception {
		String companyId = newCompany(newClient()).getCompanyId();
		ConfigurationService configurations = new FluigIdentityRestClient(baseUrl).getConfigurationService();
		Map<String, Object> configuration = configurations.getApplicationConfigurations("mail-token-" + companyId);

		assertEquals("Mail", ((ApplicationDTO) configuration.get("application")).getName());
		assertEquals(companyId, ((CompanyDTO) configuration.get("company")).getCompanyId());
		assertNotNull(configuration.get("application_metadata"));
		X509Certificate certificate = (X509Certificate) configuration.get("company_certificate");
		// verify throws on a signature that does not check out, so the certificate must be
		// self-signed for this line to pass.
		certificate.verify(certificate.getPublicKey());
		assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus(),
				((RSAPrivateKey) configuration.get("oauth_private_key")).getModulus());
	}

	@Test
	void missingTokenIsRefusedBeforeSendingAndAnUnknownOneGivesTheServersError() {
		ConfigurationService configurations = new FluigIdentityRestClient(baseUrl).getConfigurationService();
		// A null token is refused with 400. An unknown token gives 404, and the error names
		// applicationToken as the responsible field.
		assertFails(400, () -> configurations.getApplicationConfigurations(null));
		assertEquals("applicationToken",
				assertFails(404, () -> configurations.getApplicationConfigurations("no-such-token")).getResponsibleField());
	}
}
