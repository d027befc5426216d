package identityserver;

/**
 * STAND-IN for the identity server: the new SCIM extension's paths under /rest/v2/scim/v2/extensions/.
 */
class ScimNewPaths {

	static void register(IdentityServerStub stub) {
	}
}
