// Stand-in for the Umeng push SDK's message class (com.umeng.message), a hosted push service that
// can't be had here. Only the fields the app reads.
package com.umeng.message.entity;

import java.util.Map;

/**
 * A pushed message: custom is the payload of a custom message, extra the key/value pairs of a
 * notification.
 */
public class UMessage {
	public String custom;
	public Map<String, String> extra;
}
