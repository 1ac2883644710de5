/*
 * Integration tests for the data merger against a real database. Each test starts from emptied
 * tables and seeds tenants and socialitems through the SQL helpers. It then runs either the whole
 * service or a single VolumeReports pass, and checks the volumeReports rows and tenant watermarks
 * by querying the same database.
 */
package com.syratec.scc.datamerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.re.common.TenantAccessManager;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

/**
 * Both jobs against the database that sql/schema.sql set up, run from target/ as the program is.
 */
public class DataMergerJobsTest {
	/**
	 * Shared by every test: connect() and the TenantAccessManager setup both take their database
	 * settings from it.
	 */
	static final StartupProperties cProperties = new StartupProperties("../config/config.properties");

	/**
	 * Measured in seconds, like the starttime values; every item's start is an offset back from
	 * it.
	 */
	long now = System.currentTimeMillis() / 1000;

	@Before
	public void clearTables() throws Exception
	{
		// Profile 10, which every item references, supplies the groupId 5 expected in each copied
		// row.
		sql("DELETE FROM tenants", "DELETE FROM profiles", "DELETE FROM socialitems", "DELETE FROM socialitemstags",
				"DELETE FROM volumeReports", "INSERT INTO profiles VALUES (10, 5)");
	}

	@Test
	public void startedServiceCopiesItemsOnItsFirstPass() throws Exception
	{
		sql("INSERT INTO tenants VALUES (1, 0, 0)", item("a", 1, now - 3600, 1, "0.8", "0.2"));
		StringWriter lvLog = new StringWriter();
		// Captures Main's log output so the test can check, after the interrupt, that the service
		// logged its stop.
		org.apache.log4j.Logger.getLogger(Main.class).addAppender(new WriterAppender(new SimpleLayout(), lvLog));
		Thread lvMain = new Thread(() -> Main.main(new String[0]));
		lvMain.start();
		try
		{
			// Polls once a second, at most 40 times, until the first row appears.
			for (int i = 0; i < 40 && count("SELECT COUNT(*) FROM volumeReports") == 0; i++)
			{
				Thread.sleep(1000);
			}
			assertEquals(1, count("SELECT COUNT(*) FROM volumeReports WHERE interactionId = 'a'"));
		}
		finally
		{
			// The interrupt should end the service; join waits up to 10 s, and assertFalse then
			// checks that it really stopped.
			lvMain.interrupt();
			lvMain.join(10000);
		}
		assertFalse(lvMain.isAlive());
		assertTrue(lvLog.toString().contains("DataMerger stops"));
	}

	@Test
	public void passCopiesOnlyLiveOldItemsWithBucketsAndMovesWatermark() throws Exception
	{
		// The expected rows leave out big (mediatype 2001), new (only 60 s old) and the items of
		// tenants 2 and 3.
		sql("INSERT INTO tenants VALUES (1, 0, 0), (2, 0, 99), (3, -1, 0)",
				item("a", 1, now - 7200, 1, "0.8", "0.2"),
				item("b", 1, now - 5000, 1, "0.5", "0.9"),
				item("c", 1, now - 4000, 1, "-0.3", "NULL"),
				item("d", 1, now - 3600, 2000, "NULL", "-0.5"),
				item("e", 1, now - 3500, 1, "-1.5", "0"),
				item("big", 1, now - 3000, 2001, "1", "1"),
				item("new", 1, now - 60, 1, "1", "1"),
				item("deleted", 2, now - 7200, 1, "1", "1"),
				item("stopped", 3, now - 7200, 1, "1", "1"),
				"UPDATE socialitems SET manualSentiment = 1, manualSpam = 0, manualIssue = 7 WHERE id = 'a'");
		// The pass gets its connections from this singleton, so the data source must be set before
		// updateTenantsData.
		TenantAccessManager.getInstance().setConfigDataSourceInformation(cProperties.getPrimary_connection(),
				cProperties.getSecondary_connection(), cProperties.getPrimary_user(), cProperties.getPrimary_password());

		new VolumeReports().updateTenantsData();

		// Expected sentiment buckets are 0.8→1, 0.5→0, -0.3→-1, -1.5 or NULL→-2, and spam buckets
		// are 0.9→1, 0.2 or 0→0, -0.5 or NULL→-1. Unset manual values read -2 and -1, and
		// clusterId is a's manualIssue 7, otherwise autoIssue 3.
		assertEquals("a 1 1 1 0 0 7 5 1|b 1 -2 0 -1 1 3 5 1|c 1 -2 -1 -1 -1 3 5 1|d 1 -2 -2 -1 -1 3 5 2000|"
				+ "e 1 -2 -2 -1 0 3 5 1|", rows());
		assertEquals(1, count("SELECT COUNT(*) FROM volumeReports WHERE startTime = " + (now - 7200)));
		// The watermark becomes the newest copied start, e's now-3500, not big's or new's later
		// start.
		assertEquals(now - 3500, count("SELECT volumeReportsLastTimeUpdatedFromMain FROM tenants WHERE id = 1"));
		assertEquals(0, count("SELECT volumeReportsLastTimeUpdatedFromMain FROM tenants WHERE id = 2"));
		assertEquals(-1, count("SELECT volumeReportsLastTimeUpdatedFromMain FROM tenants WHERE id = 3"));

		// e, at the watermark, is read again with the newer f; the watermark still moves on.
		sql(item("f", 1, now - 2500, 1, "0", "0"));
		new VolumeReports().updateTenantsData();
		// Five rows plus f: rereading e added no second row.
		assertEquals(6, count("SELECT COUNT(*) FROM volumeReports"));
		assertEquals(now - 2500, count("SELECT volumeReportsLastTimeUpdatedFromMain FROM tenants WHERE id = 1"));
	}

	/**
	 * Sentiment and spam go in as SQL text, so "NULL" stores a null.
	 */
	String item(String aId, long aTenantId, long aStart, int aMediaType, String aSentiment, String aSpam)
	{
		return String.format("INSERT INTO socialitems (id, tenantId, starttime, profileId, mediatype, sentimentScore, "
				+ "spamScore, autoIssue) VALUES ('%s', %d, %d, 10, %d, %s, %s, 3)", aId, aTenantId, aStart, aMediaType,
				aSentiment, aSpam);
	}

	/**
	 * Each row becomes nine space-separated columns closed by "|", sorted by interactionId.
	 */
	String rows() throws Exception
	{
		StringBuilder lvRows = new StringBuilder();
		try (Connection lvConnection = connect())
		{
			ResultSet rs = lvConnection.createStatement().executeQuery("SELECT interactionId, tenantId, manualSentiment, "
					+ "sentimentScore, manualSPAM, SPAMScore, clusterId, groupId, mediatype FROM volumeReports "
					+ "ORDER BY interactionId");
			while (rs.next())
			{
				for (int i = 1; i <= 9; i++)
				{
					lvRows.append(rs.getString(i)).append(i < 9 ? " " : "|");
				}
			}
		}
		return lvRows.toString();
	}

	/**
	 * Returns the first column of the first row, so it also reads single watermark values.
	 */
	long count(String aQuery) throws Exception
	{
		try (Connection lvConnection = connect())
		{
			ResultSet rs = lvConnection.createStatement().executeQuery(aQuery);
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Runs the statements in order on one connection; a failure skips the rest.
	 */
	void sql(String... aStatements) throws Exception
	{
		try (Connection lvConnection = connect(); Statement lvStatement = lvConnection.createStatement())
		{
			for (String lvSql : aStatements)
			{
				lvStatement.executeUpdate(lvSql);
			}
		}
	}

	Connection connect() throws Exception
	{
		return DriverManager.getConnection(cProperties.getPrimary_connection(), cProperties.getPrimary_user(),
				cProperties.getPrimary_password());
	}
}
