// Stand-in for the Umeng update SDK (com.umeng.update), a hosted app-update service that can't be
// had here.
package com.umeng.update;

/**
 * Gets the result of an update check. Status 0 means an update is available, 1 no update,
 * 2 no wifi and 3 a timeout.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
