package identityserver;

/**
 * STAND-IN for the identity server: the company paths of users' custom fields, applications, scheduled deactivations, pending operations, groups, applications, active directories, notifications and global user accounts.
 */
class CompanyDetailPaths {

	static void register(IdentityServerStub stub) {
	}
}
