package com.lordemex.idm.common.entity;

/**
 * The SCIM server's configuration.
 */
public class ServiceProviderConfig {

}
