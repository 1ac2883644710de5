/*
 * Replacement for the unpublished com.re.common library, which no registry serves: one open JDBC
 * connection with one prepared statement.
 */
package com.re.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ODBCAccess {
	private final Connection connection;

	private PreparedStatement statement = null;

	public ODBCAccess(String aConnection, String aUser, String aPassword) throws SQLException
	{
		connection = DriverManager.getConnection(aConnection, aUser, aPassword);
	}

	public void CreatePrepareStatement(String aQuery) throws SQLException
	{
		statement = connection.prepareStatement(aQuery);
	}

	/**
	 * Binds the Long, String or int value at its 1-based index.
	 */
	public void SetField(int aIndex, Object aValue) throws SQLException
	{
		statement.setObject(aIndex, aValue);
	}

	public ResultSet Select() throws SQLException
	{
		return statement.executeQuery();
	}

	public int InsertUpdate() throws SQLException
	{
		return statement.executeUpdate();
	}

	/**
	 * Closes the statement, its results and the connection; throws nothing, as callers run it in
	 * finally blocks.
	 */
	public void Disconnect()
	{
		try
		{
			connection.close();
		}
		catch (SQLException aE)
		{
			// already closed or lost: nothing left to release
		}
	}
}
