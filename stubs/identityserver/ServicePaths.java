package identityserver;

/**
 * STAND-IN for the identity server: the paths of application configuration, virtual appliances, user auth tokens, licensing, reports and NTFS permissions.
 */
class ServicePaths {

	static void register(IdentityServerStub stub) {
	}
}
