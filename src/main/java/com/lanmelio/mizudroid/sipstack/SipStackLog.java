// The JAIN-SIP stack logger (named by gov.nist.javax.sip.STACK_LOGGER): errors to stderr, everything with -Dsip.trace=true; no log4j, no Android classes.
package com.lanmelio.mizudroid.sipstack;

import gov.nist.core.StackLogger;

import java.util.Properties;

/**
 * Routes JAIN-SIP stack log calls to System.err through one synchronized print, tagged with the
 * stack name and a level word. Fatal errors and errors print while enabled; every other level
 * prints only when the sip.trace system property was true at class load. The isLoggingEnabled
 * methods tell the stack whether to build messages at all.
 */
public final class SipStackLog implements StackLogger
{
	// The stack creates this class by name, outside the app's class loader in tests: it can reach no app object
	private static final boolean trace=Boolean.getBoolean("sip.trace");
	/**
	 * Cleared by disableLogging; gates the error methods and both isLoggingEnabled checks, while
	 * trace-level output ignores it.
	 */
	private boolean enabled=true;
	/**
	 * Replaced by javax.sip.STACK_NAME in setStackProperties; "sipstack" until then.
	 */
	private String name="sipstack";
	private int lineCount=0;

	public SipStackLog()
	{
	}

	/**
	 * Synchronized so lines from several stack threads don't interleave and lineCount rises once
	 * per call.
	 */
	private synchronized void print(String level, String msg, Throwable e)
	{
		lineCount++;
		System.err.println("EVENT, "+name+" "+level+" "+msg);
		if (e!=null) e.printStackTrace();
	}

	public void logStackTrace()
	{
		// The new Exception exists only to carry and print the caller's current stack.
		if (trace) print("TRACE", "stack trace", new Exception("stack trace"));
	}

	public void logStackTrace(int traceLevel)
	{
		logStackTrace();
	}

	public int getLineCount()
	{
		return lineCount;
	}

	public void logException(Throwable e)
	{
		if (trace) print("EXCEPTION", String.valueOf(e), e);
	}

	public void logDebug(String msg)
	{
		if (trace) print("DEBUG", msg, null);
	}

	public void logDebug(String msg, Exception e)
	{
		if (trace) print("DEBUG", msg, e);
	}

	public void logTrace(String msg)
	{
		if (trace) print("TRACE", msg, null);
	}

	public void logFatalError(String msg)
	{
		if (enabled) print("FATAL", msg, null);
	}

	public void logError(String msg)
	{
		if (enabled) print("ERROR", msg, null);
	}

	// An InterruptedException is the engine stopping the stack's event thread: traced only
	public void logError(String msg, Exception e)
	{
		if (enabled && (trace || !(e instanceof InterruptedException))) print("ERROR", msg, e);
	}

	public boolean isLoggingEnabled()
	{
		return enabled && trace;
	}

	public boolean isLoggingEnabled(int logLevel)
	{
		if (!enabled) return false;
		if (trace) return true;
		// Without trace only levels up to the interface's TRACE_ERROR pass, matching what the
		// error methods print.
		return logLevel<=TRACE_ERROR;
	}

	public void logWarning(String msg)
	{
		if (trace) print("WARNING", msg, null);
	}

	public void logInfo(String msg)
	{
		if (trace) print("INFO", msg, null);
	}

	public void disableLogging()
	{
		enabled=false;
	}

	public void enableLogging()
	{
		enabled=true;
	}

	public void setBuildTimeStamp(String buildTimeStamp)
	{
		if (trace) print("INFO", "build "+buildTimeStamp, null);
	}

	public void setStackProperties(Properties p)
	{
		String n=p.getProperty("javax.sip.STACK_NAME");
		if (n!=null) name=n;
	}

	public String getLoggerName()
	{
		return name;
	}
}
