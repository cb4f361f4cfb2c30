// Stand-in for the Umeng update SDK (com.umeng.update), a hosted app-update service that can't be
// had here.
package com.umeng.update;

/**
 * Follows the download of an update package.
 */
public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
