package com.lordemex.idm.common.entity;

/**
 * The resource types the SCIM server serves.
 */
public class ResourceType {

}
