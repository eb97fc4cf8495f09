// Stand-in for MiPush's Logger: keeps the logger the app sets.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		// Only stored here, and nothing calls it; MiPush itself writes its logs through it.
		logger = newLogger;
	}
}
