// Stand-in for the Umeng update SDK (com.umeng.update), a hosted app-update service that can't be
// had here.
package com.umeng.update;

/**
 * What an update check found: the offered version and its change log.
 */
public class UpdateResponse {
	public String version;
	public String updateLog;
}
