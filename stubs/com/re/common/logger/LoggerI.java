/*
 * Replacement for the unpublished com.re.common library, which no registry serves: the logger
 * interface that DataMerger logs through.
 */
package com.re.common.logger;

public interface LoggerI {
	void debug(String aFormat, Object... aArgs);

	void exception(Exception aException, String aMessage);
}
