package com.lordemex.idm.common.entity;

/**
 * The schemas the SCIM server serves.
 */
public class Schema {

}
