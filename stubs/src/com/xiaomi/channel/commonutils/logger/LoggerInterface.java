// Stand-in for MiPush's LoggerInterface: the log sink an app hands to MiPush.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
