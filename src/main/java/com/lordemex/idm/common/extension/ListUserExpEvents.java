package com.lordemex.idm.common.extension;

/**
 * A list of user experience events.
 */
public class ListUserExpEvents {

}
