/*
 * Replacement for the unpublished com.re.common library, which no registry serves: hands out
 * connections to the configured data source. Tenant -1 is the config data source; here every
 * tenant's data lives in that same database.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class TenantAccessManager {
	public static final int READ_CONNECTION = 0;

	public static final int WRITE_CONNECTION = 1;

	private static final TenantAccessManager cInstance = new TenantAccessManager();

	private String location;

	private String primaryConnection;

	private String secondaryConnection;

	private String user;

	private String password;

	public static TenantAccessManager getInstance()
	{
		return cInstance;
	}

	public void setLocation(String aLocation)
	{
		location = aLocation;
	}

	public void setConfigDataSourceInformation(String aPrimaryConnection, String aSecondaryConnection, String aUser,
			String aPassword)
	{
		primaryConnection = aPrimaryConnection;
		secondaryConnection = aSecondaryConnection;
		user = aUser;
		password = aPassword;
	}

	/**
	 * Checks once that the config data source can be reached and logs the outcome.
	 */
	public void start()
	{
		ODBCAccess lvODBC = getODBCAccess(-1l, READ_CONNECTION);
		if (lvODBC != null)
		{
			lvODBC.Disconnect();
		}
		Log5jImp.getInstance().debug("TenantAccessManager::start location [%s] data source %s", location,
				lvODBC != null ? "reached" : "NOT reached");
	}

	/**
	 * Opens a new connection on each call, which the caller disconnects: writes on the primary
	 * connection, reads on the secondary. Returns null, after logging why, when none can be opened.
	 */
	public ODBCAccess getODBCAccess(Long aTenantId, int aConnectionType)
	{
		LoggerI logger = Log5jImp.getInstance();
		try
		{
			return new ODBCAccess(aConnectionType == WRITE_CONNECTION ? primaryConnection : secondaryConnection, user,
					password);
		}
		catch (Exception aE)
		{
			logger.exception(aE, "EXCEPTION:: TenantAccessManager::getODBCAccess no connection for tenant " + aTenantId);
			return null;
		}
	}
}
