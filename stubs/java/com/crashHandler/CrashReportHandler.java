/*
 * Stand-in for the crash reporting library, which no registry serves: a default uncaught-exception
 * handler that writes the stack trace into a file in the app's files folder, then hands the
 * exception on to the handler that was there before.
 */
package com.crashHandler;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private final File reportDir;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.reportDir = context.getFilesDir();
		this.previous = previous;
	}

	public static synchronized void attach(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashReportHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(context, current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		File report = new File(reportDir, "crash-" + System.currentTimeMillis() + ".txt");
		try (PrintWriter writer = new PrintWriter(new FileWriter(report))) {
			writer.println("Thread: " + thread.getName());
			throwable.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
