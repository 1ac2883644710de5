/*
 * Replacement for the unpublished log5j library, which no registry serves: only the members that
 * DataMerger calls, handing each message on to log4j.
 */
package com.spinn3r.log5j;

public class Logger {
	private final org.apache.log4j.Logger log4j;

	private Logger(org.apache.log4j.Logger aLog4j)
	{
		log4j = aLog4j;
	}

	public static Logger getLogger(Class<?> aClass)
	{
		return new Logger(org.apache.log4j.Logger.getLogger(aClass));
	}

	/**
	 * Formats the message printf-style, and only when DEBUG is on.
	 */
	public void debug(String aFormat, Object... aArgs)
	{
		if (log4j.isDebugEnabled())
		{
			log4j.debug(String.format(aFormat, aArgs));
		}
	}

	public void error(String aMessage, Throwable aThrowable)
	{
		log4j.error(aMessage, aThrowable);
	}
}
