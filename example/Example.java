/*
 * Runs one session against the identity server: it writes a new 2048-bit RSA private key to a
 * temporary file, builds a client from that file, creates a company, adds two users and prints the
 * first page of that company's users. Control runs straight through main. The user calls and the
 * listing need the companyId that createCompany returns, so the company must be created first.
 */
import com.lordemex.idm.common.model.BaseDTO;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.common.model.UserLiteDTO;
import com.lordemex.idm.rest.client.FluigIdentityRestClient;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;

/**
 * Signs in with a new RSA key written as a PKCS#8 file, creates a company and two users, and
 * lists them. The argument is the server's base URL (default: the library's own).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// With no argument baseUrl stays null and is handed to the credentials unchanged.
		String baseUrl = args.length > 0 ? args[0] : null;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		Path keyFile = Files.createTempFile("example-client", ".pk8");
		// For an RSA private key, getEncoded gives its PKCS#8 DER bytes, and they are written raw;
		// the public key is not kept.
		Files.write(keyFile, generator.generateKeyPair().getPrivate().getEncoded());

		FluigIdentityRestClient client = new FluigIdentityRestClient(
				new FluigIdentityCredentials("example-client", keyFile.toString(), baseUrl));

		CompanyDTO company = new CompanyDTO();
		company.setName("Example Inc.");
		company.setSubDomain("example");
		// The returned DTO replaces the local one, since the local one never had a companyId set.
		company = client.getCompanyService().createCompany(company);
		System.out.println("Company: " + company.getCompanyId() + " " + company.getName());

		for (String name : new String[] {"Ann", "Bob"}) {
			UserCompanyAccountDTO user = new UserCompanyAccountDTO();
			user.setFirstName(name);
			user.setEmail(name.toLowerCase() + "@example.com");
			user.setPassword("secret");
			// The reply replaces the request object, so the printed id is the one the server
			// assigned.
			user = client.getCompanyUserService().createUser(company.getCompanyId(), user, false);
			System.out.println("Created user: " + user.getId() + " " + user.getEmail());
		}
		for (BaseDTO item : client.getCompanyUserService()
				.getAllUsers(company.getCompanyId(), 0, 10, null, null).getItems()) {
			// Items are typed BaseDTO, so each is cast to reach the name and email; an item of
			// another type would throw ClassCastException.
			UserLiteDTO user = (UserLiteDTO) item;
			System.out.println("Listed user: " + user.getId() + " " + user.getFirstName() + " " + user.getEmail());
		}
	}
}
