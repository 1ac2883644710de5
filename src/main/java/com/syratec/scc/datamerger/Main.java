/*
 * Configures logging, loads startup properties, hands the connection settings to the tenant access
 * manager and starts it. After a 15-second wait it runs a volume-report pass every three minutes
 * without end. Each pass builds a fresh VolumeReports, so no tenant or interaction map carries
 * over from one pass to the next.
 */
package com.syratec.scc.datamerger;

import com.re.common.TenantAccessManager;
import com.spinn3r.log5j.Logger;

import org.apache.log4j.PropertyConfigurator;

public class Main {
	static Logger	logger	= Logger.getLogger(Main.class);

	public static void main(String[] args)
	{

		try
		{
			// Set up the configurator
			PropertyConfigurator.configure("../config/log4j.properties");

			logger.debug("Starting DataMerger Version 8.2.5.04.16");

			// Both config paths are relative to the process working directory. This first
			// getInstance call is the one that reads the file.
			StartupProperties lvProperties = StartupProperties.getInstance("../config/config.properties");

			// Loads the MySQL JDBC driver class by name; a ClassNotFoundException lands in the
			// catch below and ends main.
			Class.forName("com.mysql.jdbc.Driver");

			TenantAccessManager.getInstance().setLocation(lvProperties.getLocation());
			TenantAccessManager.getInstance().setConfigDataSourceInformation(lvProperties.getPrimary_connection(),
					lvProperties.getSecondary_connection(), lvProperties.getPrimary_user(),
					lvProperties.getPrimary_password());

			TenantAccessManager.getInstance().start();

			/*
			 * WAIT a bit
			 * */

			Thread.sleep(15 * 1000);

			while (true)
			{
				VolumeReports volumeReports = new VolumeReports();
				volumeReports.updateTenantsData();

				// 180,000 ms, counted from the end of a pass, so a slow pass pushes every later
				// pass back.
				Thread.sleep((60 * 3) * 1000l);
			}

		}
		catch (Exception aE)
		{
			// Any exception, including an interrupted sleep, is logged, ends the loop and returns from
			// main.
			logger.error("EXCEPTION:: Main - DataMerger stops", aE);
			return;
		}

	}

}
