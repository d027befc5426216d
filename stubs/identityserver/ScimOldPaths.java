package identityserver;

/**
 * STAND-IN for the identity server: the old SCIM extension's paths under /rest/v2/scim-old/v2/.
 */
class ScimOldPaths {

	static void register(IdentityServerStub stub) {
	}
}
