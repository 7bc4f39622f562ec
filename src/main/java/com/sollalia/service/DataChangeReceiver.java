/*
 * Listens for package added and replaced broadcasts. When one names this app's own package, it
 * deletes tmp.apk from the app's files directory and then unregisters itself, so it acts on only
 * one matching broadcast.
 */
package com.sollalia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

/**
 * 升级安装的结果：新包装好后删除下载的 tmp.apk
 */
public class DataChangeReceiver extends BroadcastReceiver {

	public static void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		// Registering and unregistering both use the application context, so the receiver outlives
		// the component that called this method.
		context.getApplicationContext().registerReceiver(new DataChangeReceiver(), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a package: URI, the scheme-specific part is the package name. Broadcasts about other
		// packages are ignored and the receiver stays registered.
		if (intent.getData() != null && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			new File(context.getFilesDir(), "tmp.apk").delete();
			context.getApplicationContext().unregisterReceiver(this);
		}
	}
}
