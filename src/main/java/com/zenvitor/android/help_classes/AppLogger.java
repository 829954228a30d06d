/*
 * Sends application logging to a log4j file logger and, for errors, also to Crashlytics and the
 * analytics tracker. One shared instance is set up through setupLogger. That call configures the
 * file output, creates the logger and registers the instance as the common LogWriter. The static
 * helpers forward to that instance. setupLogger has to run before any logging call, because the
 * logger field stays null until configureLogger assigns it.
 */
package com.zenvitor.android.help_classes;

import com.crashlytics.android.Crashlytics;
import com.zenvitor.android.common.log.ILogWriter;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.chat.service.ChatLogWriter;

import de.mindpipe.android.logging.log4j.LogConfigurator;

public class AppLogger implements ILogWriter, ChatLogWriter {

	private org.apache.log4j.Logger logger;

	public final static AppLogger instance = new AppLogger();
	
	private void configureLogger(String fileName) {
		LogConfigurator logConf = new LogConfigurator();
		logConf.setFileName(fileName);
		logConf.setRootLevel(org.apache.log4j.Level.DEBUG);
		// Everything is logged from DEBUG up, except org.apache packages, which are limited to
		// ERROR so library noise stays out of the file.
		logConf.setLevel("org.apache", org.apache.log4j.Level.ERROR);
		logConf.configure();
		logger = org.apache.log4j.Logger.getLogger("HPSocial");
		// Registering this instance sends code that logs through the common LogWriter to the same
		// file, crash and analytics outputs.
		LogWriter.setWriter(this);
	}
	
	@Override
	public void logError(Throwable ex) {
		this.error("", ex);
	}	
	
	/**
	 * Each error is written to three places: the local log, Crashlytics and the analytics tracker.
	 */
	@Override
	public void error(String str, Throwable ex) {
		logger.error(str, ex);
		Crashlytics.logException(ex);
		AnalyticsTracker.logException(str, ex);
	}

	@Override
	public void info(String str) {
		logger.info(str);
	}

	@Override
	public void debug(String str) {
		logger.debug(str);
	}
	
	public static void logUntaggedError(Throwable ex){		
		instance.logError(ex);
	}
	
	public static void logException(Throwable ex){
		logUntaggedError(ex);
	}
	
	public static void logError(String tag, Throwable ex){
		instance.error(tag, ex);
	}
	
	public static void logInfo(String str){
		instance.writeLog(str, null);
	}
	
	/**
	 * The throwable is recorded locally at info level with an empty message, and it is not
	 * reported to crash or analytics tracking.
	 */
	public static void logInfo(Throwable ex){
		instance.writeLog("", ex);
	}
	
	// Writes to the local log only, without crash or analytics reporting
	private void writeLog(String str, Throwable t){
		logger.info(str, t);
	}
	
	public static void logDebug(String str){
		instance.info(str);
	}
	
	public static void setupLogger(String fileName){
		instance.configureLogger(fileName);
	}
}
