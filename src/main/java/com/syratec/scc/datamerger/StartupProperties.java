/*
 * Reads connection and location settings from a Java properties file into one process-wide
 * instance. getInstance(String) builds the instance on its first call and ignores the path on
 * later calls, while getInstance() returns whatever was built, or null. A key missing from the
 * file leaves its field null, and an IOException is logged, leaving every field null. The
 * constructor is public, so new StartupProperties(path) makes an instance that the singleton never
 * sees. Every field except location has a setter.
 */
package com.syratec.scc.datamerger;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StartupProperties
{

	private String primary_connection;

	private String primary_user;

	private String primary_password;

	private String secondary_connection;

	private String secondary_user;

	private String secondary_password;

	private String location;

	private static StartupProperties cInstance= null; 

	/**
	 * return the singleton instance, or null if it was not created yet
	 */
	public static StartupProperties getInstance() {    
		return cInstance;    
	}

	public static StartupProperties getInstance(String aPathName) {
		if(cInstance == null)
		{
			// Cached even when loading failed, so later calls return the same instance with null
			// fields.
			cInstance = new StartupProperties(aPathName); 
		}
		return cInstance;    
	}
	
	
	public StartupProperties(String aPathName) {
		LoggerI logger = Log5jImp.getInstance();
		try {
			logger.debug("StartupProperties:: Loading file [%s]", aPathName);
			Properties lvProperties = new Properties();
			// try-with-resources closes the stream whether load succeeds or throws.
			try (FileInputStream lvStream = new FileInputStream(aPathName)) {
				lvProperties.load(lvStream);
			}
			// getProperty returns null for an absent key; no defaults are applied.
			this.primary_connection = lvProperties.getProperty("primary_connection");
			this.primary_user       = lvProperties.getProperty("primary_user");
			this.primary_password   = lvProperties.getProperty("primary_password");
			this.secondary_connection = lvProperties.getProperty("secondary_connection");
			this.secondary_user   = lvProperties.getProperty("secondary_user");
			this.secondary_password   = lvProperties.getProperty("secondary_password");
			this.location = lvProperties.getProperty("location");
			// Connections, users and location are logged; the two passwords are not.
			logger.debug("StartupProperties:: primary_connection   [%s]", this.primary_connection);
			logger.debug("StartupProperties:: primary_user \t    [%s]", this.primary_user);
			logger.debug("StartupProperties:: secondary_connection [%s]", this.secondary_connection);
			logger.debug("StartupProperties:: secondary_user \t    [%s]", this.secondary_user);
			logger.debug("StartupProperties:: location  [%s]", this.location);
		} catch (IOException e) {
			// A missing or unreadable file is logged and not rethrown, so the constructor still
			// returns normally.
			logger.exception(e, "EXCEPTION: StartupProperties ");
		}
	}

	public final String getPrimary_connection()
	{
		return primary_connection;
	}

	public final void setPrimary_connection(String aPrimary_connection)
	{
		primary_connection = aPrimary_connection;
	}

	public final String getPrimary_user()
	{
		return primary_user;
	}

	public final void setPrimary_user(String aPrimary_user)
	{
		primary_user = aPrimary_user;
	}

	public final String getPrimary_password()
	{
		return primary_password;
	}

	public final void setPrimary_password(String aPrimary_password)
	{
		primary_password = aPrimary_password;
	}

	public final String getSecondary_connection()
	{
		return secondary_connection;
	}

	public final void setSecondary_connection(String aSecondary_connection)
	{
		secondary_connection = aSecondary_connection;
	}

	public final String getSecondary_user()
	{
		return secondary_user;
	}

	public final void setSecondary_user(String aSecondary_user)
	{
		secondary_user = aSecondary_user;
	}

	/**
	 * @return the secondary_password
	 */
	public final String getSecondary_password()
	{
		return secondary_password;
	}

	/**
	 * @param aSecondary_password
	 *           the secondary_password to set
	 */
	public final void setSecondary_password(String aSecondary_password)
	{
		secondary_password = aSecondary_password;
	}


	/**
	 * Set only by the constructor; unlike the other fields it has no setter.
	 */
	public String getLocation(){
		return this.location;
	}
	
}
