/*
 * Replacement for the unpublished com.re.common library, which no registry serves: the single
 * LoggerI, logging through log5j.
 */
package com.re.common.logger;

import com.spinn3r.log5j.Logger;

public class Log5jImp implements LoggerI {
	private static final Log5jImp cInstance = new Log5jImp();

	private final Logger logger = Logger.getLogger(Log5jImp.class);

	public static Log5jImp getInstance()
	{
		return cInstance;
	}

	public void debug(String aFormat, Object... aArgs)
	{
		logger.debug(aFormat, aArgs);
	}

	/**
	 * Logs the message at ERROR with the exception's stack trace.
	 */
	public void exception(Exception aException, String aMessage)
	{
		logger.error(aMessage, aException);
	}
}
