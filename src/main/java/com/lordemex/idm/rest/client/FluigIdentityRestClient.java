/*
 * Gathers the API's service objects behind one client: each constructor builds its services once,
 * and the getters hand back those same instances for the client's lifetime. The credentials
 * constructor builds every service, most from the shared credentials object and two from its base
 * URL alone. The base-URL constructor builds only the configuration, virtual app and user auth
 * token services, so every other getter, and getCredentials, returns null on such a client.
 * Callers must therefore pick the constructor that matches the services they will use.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.services.CompanyAppService;
import com.lordemex.idm.rest.client.services.CompanyDirectoryService;
import com.lordemex.idm.rest.client.services.CompanyGroupService;
import com.lordemex.idm.rest.client.services.CompanyService;
import com.lordemex.idm.rest.client.services.CompanyUserNotificationService;
import com.lordemex.idm.rest.client.services.CompanyUserService;
import com.lordemex.idm.rest.client.services.ConfigurationService;
import com.lordemex.idm.rest.client.services.LicensingService;
import com.lordemex.idm.rest.client.services.NtfsService;
import com.lordemex.idm.rest.client.services.ReportService;
import com.lordemex.idm.rest.client.services.ScimCoreService;
import com.lordemex.idm.rest.client.services.ScimExtensionResourceService;
import com.lordemex.idm.rest.client.services.ScimExtensionRoleService;
import com.lordemex.idm.rest.client.services.ScimExtensionUserService;
import com.lordemex.idm.rest.client.services.UserAuthTokenService;
import com.lordemex.idm.rest.client.services.UserService;
import com.lordemex.idm.rest.client.services.VirtualAppService;
import com.lordemex.idm.rest.client.services.impl.CompanyAppServiceImpl;
import com.lordemex.idm.rest.client.services.impl.CompanyDirectoryServiceImpl;
import com.lordemex.idm.rest.client.services.impl.CompanyGroupServiceImpl;
import com.lordemex.idm.rest.client.services.impl.CompanyServiceImpl;
import com.lordemex.idm.rest.client.services.impl.CompanyUserNotificationServiceImpl;
import com.lordemex.idm.rest.client.services.impl.CompanyUserServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ConfigurationServiceImpl;
import com.lordemex.idm.rest.client.services.impl.LicensingServiceImpl;
import com.lordemex.idm.rest.client.services.impl.NtfsServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ReportServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ScimCoreServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ScimExtensionResourceServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ScimExtensionRoleServiceImpl;
import com.lordemex.idm.rest.client.services.impl.ScimExtensionUserServiceImpl;
import com.lordemex.idm.rest.client.services.impl.UserAuthTokenServiceImpl;
import com.lordemex.idm.rest.client.services.impl.UserServiceImpl;
import com.lordemex.idm.rest.client.services.impl.VirtualAppServiceImpl;
import com.lordemex.idm.rest.client.services.scim.ScimResourcesService;
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsPerAppService;
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsService;
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesPerAppService;
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesService;
import com.lordemex.idm.rest.client.services.scim.ScimUsersService;
import com.lordemex.idm.rest.client.services.scim.impl.ScimResourcesServiceImpl;
import com.lordemex.idm.rest.client.services.scim.impl.ScimUserEntitlementsPerAppServiceImpl;
import com.lordemex.idm.rest.client.services.scim.impl.ScimUserEntitlementsServiceImpl;
import com.lordemex.idm.rest.client.services.scim.impl.ScimUserFavoritesPerAppServiceImpl;
import com.lordemex.idm.rest.client.services.scim.impl.ScimUserFavoritesServiceImpl;
import com.lordemex.idm.rest.client.services.scim.impl.ScimUsersServiceImpl;

/**
 * Connection to internal REST API of FluigIdentity
 */
public class FluigIdentityRestClient {

	/**
	 * Kept so callers can read back what the services were built with; null when the base-URL
	 * constructor was used.
	 */
	private FluigIdentityCredentials credentials;

	/**
	 * Service fields are assigned only in the constructors and never replaced, so each getter
	 * returns the same object on every call.
	 */
	private CompanyService companyService;
	private CompanyUserService companyUserService;
	private CompanyGroupService companyGroupService;
	private CompanyAppService companyAppService;
	private UserService userService;

	private ScimExtensionUserService scimExtensionUserService;
	private ScimExtensionResourceService scimExtensionResourceService;
	private ScimExtensionRoleService scimExtensionRoleService;
	private ScimCoreService scimCoreService;
	private ConfigurationService configurationService;
	private CompanyDirectoryService directoryService;
	
	/**
	 * This group of SCIM services, like most fields here, stays null on a client built from a base
	 * URL.
	 */
	private ScimResourcesService scimResourcesService;
    private ScimUserEntitlementsPerAppService scimUserEntitlementsPerAppService;
    private ScimUserFavoritesPerAppService scimUserFavoritesPerAppService;
    private ScimUserEntitlementsService scimUserEntitlementsService;
    private ScimUserFavoritesService scimUserFavoritesService;
    private ScimUsersService scimUsersService;

	/**
	 * One of the three services both constructors set, so it can be used without credentials.
	 */
	private VirtualAppService virtualAppService;
	
	private LicensingService licensingService;
	
	private CompanyUserNotificationService notificationService;
	
	private ReportService reportService;

	private NtfsService ntfsService;
	/**
	 * Set by both constructors, but from the credentials object in one and from a bare base URL in
	 * the other.
	 */
	private UserAuthTokenService userAuthTokenService;
	/**
	 * @param credentials credentials used to secure communication
	 */
	public FluigIdentityRestClient(FluigIdentityCredentials credentials) {
		// Every service below is handed this same object, or only its base URL.
		this.credentials = credentials;
		companyService = new CompanyServiceImpl(this.credentials);
		companyUserService = new CompanyUserServiceImpl(this.credentials);
		companyGroupService = new CompanyGroupServiceImpl(this.credentials);
		companyAppService = new CompanyAppServiceImpl(this.credentials);
		userService = new UserServiceImpl(this.credentials);
		scimExtensionUserService = new ScimExtensionUserServiceImpl(this.credentials);
		scimExtensionResourceService = new ScimExtensionResourceServiceImpl(this.credentials);
        scimExtensionRoleService = new ScimExtensionRoleServiceImpl(this.credentials);
        scimCoreService = new ScimCoreServiceImpl(this.credentials);
        // Only the base URL is passed here, as in the base-URL constructor; if credentials is
        // null, this line throws NullPointerException at the latest, since getBaseUrl is called on
        // it.
        configurationService = new ConfigurationServiceImpl(this.credentials.getBaseUrl());
        directoryService = new CompanyDirectoryServiceImpl(this.credentials);
        scimResourcesService = new ScimResourcesServiceImpl(this.credentials);
        // Each SCIM service gets its own instance; no instance is shared between two fields.
        scimUserEntitlementsPerAppService =
                new ScimUserEntitlementsPerAppServiceImpl(this.credentials);
        scimUserFavoritesPerAppService = new ScimUserFavoritesPerAppServiceImpl(this.credentials);
        scimUserFavoritesService = new ScimUserFavoritesServiceImpl(this.credentials);
        scimUserEntitlementsService = new ScimUserEntitlementsServiceImpl(this.credentials);
        scimUsersService = new ScimUsersServiceImpl(this.credentials);
        // Like the configuration service, built from the base URL only.
        virtualAppService = new VirtualAppServiceImpl(this.credentials.getBaseUrl());
        licensingService = new LicensingServiceImpl(this.credentials);
        notificationService = new CompanyUserNotificationServiceImpl(this.credentials);
        reportService = new ReportServiceImpl(this.credentials);
        ntfsService = new NtfsServiceImpl(this.credentials);
        // Built from the full credentials here, whereas the base-URL constructor builds it from a
        // URL string.
        userAuthTokenService = new UserAuthTokenServiceImpl(this.credentials);
    }

	/**
	 * Builds the three services that need only a base URL; credentials and all other service
	 * fields stay null, so their getters return null.
	 */
	public FluigIdentityRestClient(String baseUrl) {
		// Each of these three receives the same base URL string.
		configurationService = new ConfigurationServiceImpl(baseUrl);
		virtualAppService = new VirtualAppServiceImpl(baseUrl);
		userAuthTokenService = new UserAuthTokenServiceImpl(baseUrl);
	}

	/**
	 * Null for a client made with the base-URL constructor.
	 */
	public FluigIdentityCredentials getCredentials() {
		return credentials;
	}

	/**
	 * Returns the instance built in the constructor; null on a base-URL client, as with every
	 * getter from here to getDirectoryService except getConfigurationService.
	 */
	public CompanyService getCompanyService() {
		return companyService;
	}

	public CompanyUserService getCompanyUserService() {
		return companyUserService;
	}

	public CompanyGroupService getCompanyGroupService() {
		return companyGroupService;
	}

	public CompanyAppService getCompanyAppService() {
		return companyAppService;
	}

	public UserService getUserService() {
		return userService;
	}

	public ScimExtensionUserService getScimExtensionUserService() {
		return scimExtensionUserService;
	}

	public ScimExtensionResourceService getScimExtensionResourceService() {
		return scimExtensionResourceService;
	}

	public ScimExtensionRoleService getScimExtensionRoleService() {
	    return scimExtensionRoleService;
	}

	public ScimCoreService getScimCoreService() {
	    return scimCoreService;
	}

	/**
	 * Non-null from either constructor, and built only from the base URL in both.
	 */
	public ConfigurationService getConfigurationService() {
		return configurationService;
	}

	public CompanyDirectoryService getDirectoryService() {
		return directoryService;
	}

	/**
	 * The six SCIM service getters from here on return null on a base-URL client.
	 */
	public ScimResourcesService getScimResourcesService() {
        return scimResourcesService;
    }
    
    public ScimUserEntitlementsPerAppService getScimUserEntitlementsPerAppService() {
        return scimUserEntitlementsPerAppService;
    }
    
    public ScimUserFavoritesPerAppService getScimUserFavoritesPerAppService() {
        return scimUserFavoritesPerAppService;
    }
    
    public ScimUserEntitlementsService getScimUserEntitlementsService() {
        return scimUserEntitlementsService;
    }
    
    public ScimUserFavoritesService getScimUserFavoritesService() {
        return scimUserFavoritesService;
    }
    
    public ScimUsersService getScimUsersService() {
        return scimUsersService;
    }

	/**
	 * Non-null from either constructor.
	 */
	public VirtualAppService getVirtualAppService() {
		return virtualAppService;
	}

    /**
     * Null on a base-URL client, as are the notification, report and getNtfsService getters after
     * it.
     */
    public LicensingService getLicensingService() {
        return licensingService;
    }
    
    public CompanyUserNotificationService getNotificationService() {
    	return notificationService;
    }

	public ReportService getReportService() {
		return reportService;
	}

	public NtfsService getNtfsService() {
		return ntfsService;
	}

	/**
	 * Non-null from either constructor, though each constructor builds it from different inputs.
	 */
	public UserAuthTokenService getUserAuthTokenService() {
		return userAuthTokenService;
	}

}
