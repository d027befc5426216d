package com.lordemex.idm.common.model;

/**
 * Resources that a pending operation carries.
 */
public class RACResourcesDTO {

}
