/*
 * Copies interaction rows from each tenant's socialitems table into volumeReports and tracks
 * progress per tenant with a starttime watermark kept in the tenants table. updateTenantsData
 * reads tenant ids and watermarks into mapOfTenants. For each tenant it then loads a batch into
 * mapOfInteractions, advancing that tenant's entry in mapOfTenants as it goes, inserts the batch
 * row by row, and writes the new watermark back only if every insert succeeded. The two maps are
 * instance state reused from tenant to tenant, so for any one tenant the load must run before its
 * inserts and before the watermark write. Each database step opens its own connection and
 * disconnects it in a finally block.
 */
package com.syratec.scc.datamerger;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VolumeReports {

	/**
	 * Keyed by interaction id. Because the LEFT JOIN on socialitemstags can return one row per
	 * tag, several rows for one item collapse here into the last one read.
	 */
	Map<String, Interaction> mapOfInteractions = null;
	/**
	 * Maps tenant id to a watermark compared against seconds since the epoch. loadTenants refills
	 * it, and each tenant's load overwrites that tenant's entry with the advanced value.
	 */
	Map<Long, Long> mapOfTenants = null;

	public VolumeReports() {

		// ConcurrentHashMap rejects null keys and values, so a null interaction id makes put throw
		// and fails that tenant's whole load.
		mapOfInteractions = new ConcurrentHashMap<String, Interaction>();
		mapOfTenants = new ConcurrentHashMap<Long, Long>();
	}

	/**
	 * Per tenant, the load step reads the rows and works out the new watermark. The inserts
	 * happen after that, from the map, and the watermark is stored only once every row is in.
	 */
	public void updateTenantsData() {
		loadTenants();

		// The load step writes into this same map during the loop. ConcurrentHashMap allows that
		// without a ConcurrentModificationException, and put here only replaces keys that already
		// exist.
		for (Map.Entry<Long, Long> entry : mapOfTenants.entrySet()) {
			// The load clears the map again, but only after it gets a connection. This clear keeps
			// the previous tenant's rows out of the inserts when the load returns early.
			mapOfInteractions.clear();
			
			// On false, rows put before a mid-read failure are still inserted, but the flag stays
			// false and the watermark is not written.
			boolean lvAllInserted = loadInteractionsForVolumeCount(entry.getKey(), entry.getValue());

			for (Interaction currentIn : mapOfInteractions.values()) {

				// &= evaluates its right side every time, so each row is attempted even after an
				// earlier failure, and any single failure keeps the flag false.
				lvAllInserted &= insertInteractionsForVolumeCount(currentIn);
			}

			if (lvAllInserted) {
				// Reads the watermark back from the map because the load replaced it;
				// entry.getValue() may still hold the value from loadTenants.
				updateInteractionsForVolumeCount(entry.getKey(), mapOfTenants.get(entry.getKey()));
			}

		}
	}

	/**
	 * Fills mapOfTenants with every tenant row that is not deleted and whose watermark is zero or
	 * more. Negative watermarks are skipped, and a NULL one fails the >= test. On a failure before
	 * the clear the map keeps its earlier contents; on a failure mid-read it stays partly filled.
	 */
	private void loadTenants() {
		LoggerI logger = Log5jImp.getInstance();
		logger.debug("VolumeReports::loadTenants");
		try {
			try {
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException ex) {
				logger.exception(ex, "VolumeReports::loadTenants - EXCEPTION drive name");
				return;
			}

			final ODBCAccess lvODBC = TenantAccessManager.getInstance().getODBCAccess(-1l, TenantAccessManager.READ_CONNECTION);

			if (lvODBC == null) {
				return;

			}

			try {
				String lvQuery = "SELECT id, volumeReportsLastTimeUpdatedFromMain FROM tenants "
						+ "WHERE volumeReportsLastTimeUpdatedFromMain >= 0 "
						+ "AND deletionTime = 0";

				lvODBC.CreatePrepareStatement(lvQuery);

				ResultSet rs = lvODBC.Select();
				// Cleared only once the select has returned.
				mapOfTenants.clear();

				while (rs.next()) {
					// rs.getLong gives 0 for SQL NULL, but the WHERE clause already excludes NULL
					// watermarks.
					mapOfTenants.put(rs.getLong("id"), rs.getLong("volumeReportsLastTimeUpdatedFromMain"));
				}

			} catch (Exception e) {
				logger.exception(e, "EXCEPTION:: VolumeReports::loadTenants DB");

			} finally {
				lvODBC.Disconnect();
			}
		} catch (Exception e) {
			logger.exception(e, "EXCEPTION:: VolumeReports::loadTenants");
			return;
		}
	}

	/**
	 * Reads rows with starttime in [watermark, now − 1800 s), at most 1000, oldest first. It
	 * puts the newest kept starttime in mapOfTenants as the new watermark. Returns true once the
	 * query ran. Returns false if there is no connection or on an error.
	 */
	private boolean loadInteractionsForVolumeCount(Long tenantId, Long lastTimeVolumCountLoaded) {
		LoggerI logger = Log5jImp.getInstance();

		logger.debug("loadInteractionsForVolumeCount::tenantId[%s]  Load all Interactions after [%s]",
				tenantId.toString(),
				lastTimeVolumCountLoaded.toString());
		try {
			try {
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException ex) {
				logger.exception(ex, "loadInteractionsForVolumeCount:: - EXCEPTION drive name");
				return false;
			}

			final ODBCAccess lvODBC = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);

			if (lvODBC == null) {
				return false;
			}
			// Starts at the stored watermark, so a pass that keeps no rows writes the same value
			// back.
			Long lvLastUpdateTime = lastTimeVolumCountLoaded;

			try {
				
				// With 2500 eligible rows, this pass keeps the first 1000 joined rows by
				// starttime, and later passes read on from the new watermark.
				String lvQuery = "SELECT "
						+ "socialitems.id,"
						+ "socialitems.starttime,"
						+ "socialitems.tenantId,"
						+ "socialitems.resDate,"
						+ "socialitems.assignedTime,"
						+ "socialitems.profileId,"
						+ "socialitems.mediatype,"
						+ "socialitems.workedById,"
						+ "socialitems.wasresponded, "
						+ "socialitems.datePublished, "
						+ "if( manualSentiment is not null, manualSentiment, -2)  as manualSentiment, "
						+ "if( sentimentScore is not null , sentimentScore,  -2)   as sentimentScore, "
						+ "if( manualIssue is not Null, manualIssue, autoIssue) as clusterId, "
						+ "if( manualSpam is not null, manualSpam, -1) as manualSpam, "
						+ "if( spamScore is not null, spamScore, -1) as spamScore, "
						+ "profiles.groupId "
						+ "FROM socialitems "
						+ "INNER join profiles ON profiles.id = socialitems.profileId "
						
						+ "LEFT join socialitemstags ON socialitemstags.socialitemId = socialitems.id "
						
						+ "WHERE socialitems.tenantId = ? AND starttime >= ? "
						+ " AND starttime < ? "
						+ " ORDER by starttime "
						+ " LIMIT 1000";
				
				logger.debug("loadInteractionsForVolumeCount:: QUERY[%s] ", lvQuery);

				// Seconds since the epoch, in the same units that the starttime bounds are
				// compared in.
				Long lvNow = System.currentTimeMillis() / 1000;
				
				lvODBC.CreatePrepareStatement(lvQuery);
				lvODBC.SetField(1, tenantId);
				lvODBC.SetField(2, lastTimeVolumCountLoaded);
				// At now = 1,000,000 the upper bound is 998,200, so rows from the last half hour
				// are left for a later pass.
				lvODBC.SetField(3, Long.valueOf(lvNow - (60*30))); // before 30 min
				ResultSet rs = lvODBC.Select();
				Interaction currentInt = null;

				int INTsentimentScore = -2;
				int INTspamScore = -1;

				mapOfInteractions.clear();

			
				while (rs.next()) {

					// Reset for each row, so a score that fits no bucket gets -2 or -1 instead of
					// the previous row's value.
					INTsentimentScore = -2;
					INTspamScore = -1;

					// The query already turns NULL into -2. Examples: 0.7 gives 1, 0.5 and 0 give
					// 0, -0.3 gives -1, and -2 stays -2 because it fails every test.
					Float lvSentimentScore = rs.getFloat("sentimentScore");

					if ( lvSentimentScore > 0.5)
					{
						INTsentimentScore = 1;
					}
					else if (lvSentimentScore >= 0) {
						INTsentimentScore = 0;
					}
					else if (lvSentimentScore < 0 && lvSentimentScore >= -1) {
						INTsentimentScore = -1;
					}
					
					// The query turns NULL into -1. Examples: 0.8 gives 1, 0.2 gives 0, and -1
					// keeps the default -1.
					Float lvSpamScore = rs.getFloat("spamScore");
					
					if(lvSpamScore > 0.5)
					{
						INTspamScore = 1;
					}
					else if( lvSpamScore >= 0)
					{
						INTspamScore = 0;
					}
					
					
				
					currentInt = null;

					try {

						// An exception while reading any column leaves currentInt null, and the
						// row is dropped below without logging.
						currentInt = new Interaction(
								rs.getLong("tenantId"), 
								rs.getString("id"),
								rs.getInt("manualSentiment"), 
								INTsentimentScore, 
								rs.getInt("manualSpam"), 
								INTspamScore,
								rs.getInt("wasresponded"),
								rs.getLong("starttime"),
								rs.getLong("resDate"), 
								0,
								0,
								0,
								rs.getLong("profileId"), 
								rs.getInt("groupId"), 
								rs.getInt("clusterId"),
								rs.getInt("mediatype"),
								rs.getLong("datePublished")
								); //??? queTime and responseTime
					} catch (Exception e) {

					}
					if (currentInt == null) {
						continue;
					}
					
					if(currentInt.getMediaType() > 2000) // ignore media types above 2000
					{
						continue;
					}

					mapOfInteractions.put(currentInt.getInteractionId(), currentInt);

					// The watermark is the newest kept starttime. With a watermark of 100 and rows
					// at 120 and 150 it becomes 150. Because the query uses >=, rows at exactly
					// 150 are read again next pass, and their insert leaves the counted row as it is.
					if (currentInt.getStarttime() >  lvLastUpdateTime)
					{
						lvLastUpdateTime = currentInt.getStarttime();
					}
				}
				
				
				
				// The caller stores the watermark once it has inserted the rows.
				mapOfTenants.put(tenantId, lvLastUpdateTime);
				// Also returned when no rows came back; the caller then writes the unchanged
				// watermark.
				return true;

			} catch (Exception e) {
				// After this catch and the finally, control falls through to the final return
				// false.
				logger.exception(e, "EXCEPTION:: loadInteractionsForVolumeCount DB");

			} finally {
				lvODBC.Disconnect();
			}
		} catch (Exception e) {
			logger.exception(e, "EXCEPTION:: loadInteractionsForVolumeCount");
			return false;
		}

		return false;
	}
	
	/**
	 * Same steps as loadInteractionsForVolumeCount, but it reads socialitemsOLD_FULL_DATA and has
	 * no upper starttime bound, so rows from the last 30 minutes are read too. It clears and fills
	 * the same two maps and advances the watermark the same way.
	 */
	private boolean loadInteractionsForVolumeCountOLDDATA(Long tenantId, Long lastTimeVolumCountLoaded) {
		LoggerI logger = Log5jImp.getInstance();

		logger.debug("loadInteractionsForVolumeCount::tenantId[%s]  Load all Interactions after [%s]",
				tenantId.toString(),
				lastTimeVolumCountLoaded.toString());
		try {
			try {
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException ex) {
				logger.exception(ex, "loadInteractionsForVolumeCount:: - EXCEPTION drive name");
				return false;
			}

			final ODBCAccess lvODBC = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);

			if (lvODBC == null) {
				return false;
			}
			Long lvLastUpdateTime = lastTimeVolumCountLoaded;

			try {
				
				String lvQuery = "SELECT "
						+ "socialitemsOLD_FULL_DATA.id,"
						+ "socialitemsOLD_FULL_DATA.starttime,"
						+ "socialitemsOLD_FULL_DATA.tenantId,"
						+ "socialitemsOLD_FULL_DATA.resDate,"
						+ "socialitemsOLD_FULL_DATA.assignedTime,"
						+ "socialitemsOLD_FULL_DATA.profileId,"
						+ "socialitemsOLD_FULL_DATA.mediatype,"
						+ "socialitemsOLD_FULL_DATA.workedById,"
						+ "socialitemsOLD_FULL_DATA.wasresponded, "
						+ "socialitemsOLD_FULL_DATA.datePublished, " 
						+ "if( manualSentiment is not null, manualSentiment, -2)  as manualSentiment, "
						+ "if( sentimentScore is not null , sentimentScore,  -2)   as sentimentScore, "
						+ "if( manualIssue is not Null, manualIssue, autoIssue) as clusterId, "
						+ "if( manualSpam is not null, manualSpam, -1) as manualSpam, "
						+ "if( spamScore is not null, spamScore, -1) as spamScore, "
						+ "profiles.groupId "
						+ "FROM socialitemsOLD_FULL_DATA "
						+ "INNER join profiles ON profiles.id = socialitemsOLD_FULL_DATA.profileId "
						
						+ "LEFT join socialitemstags ON socialitemstags.socialitemId = socialitemsOLD_FULL_DATA.id "
						
						+ "WHERE socialitemsOLD_FULL_DATA.tenantId = ? AND starttime >= ?  "
						+ " ORDER by starttime "
						+ " LIMIT 1000";
				
				logger.debug("loadInteractionsForVolumeCount:: QUERY[%s] ", lvQuery);

				lvODBC.CreatePrepareStatement(lvQuery);
				lvODBC.SetField(1, tenantId);
				lvODBC.SetField(2, lastTimeVolumCountLoaded);
				ResultSet rs = lvODBC.Select();
				Interaction currentInt = null;

				int INTsentimentScore = -2;
				int INTspamScore = -1;

				mapOfInteractions.clear();

			
				while (rs.next()) {

					INTsentimentScore = -2;
					INTspamScore = -1;

					Float lvSentimentScore = rs.getFloat("sentimentScore");

					if ( lvSentimentScore > 0.5)
					{
						INTsentimentScore = 1;
					}
					else if (lvSentimentScore >= 0) {
						INTsentimentScore = 0;
					}
					else if (lvSentimentScore < 0 && lvSentimentScore >= -1) {
						INTsentimentScore = -1;
					}
					
					Float lvSpamScore = rs.getFloat("spamScore");
					
					if(lvSpamScore > 0.5)
					{
						INTspamScore = 1;
					}
					else if( lvSpamScore >= 0)
					{
						INTspamScore = 0;
					}
					
					
				
					currentInt = null;

					try {

						currentInt = new Interaction(
								rs.getLong("tenantId"), 
								rs.getString("id"),
								rs.getInt("manualSentiment"), 
								INTsentimentScore, 
								rs.getInt("manualSpam"), 
								INTspamScore,
								rs.getInt("wasresponded"),
								rs.getLong("starttime"),
								rs.getLong("resDate"), 
								0,
								0,
								0,
								rs.getLong("profileId"), 
								rs.getInt("groupId"), 
								rs.getInt("clusterId"),
								rs.getInt("mediatype"),
								rs.getLong("datePublished")
												); //??? queTime and responseTime
					} catch (Exception e) {

					}
					if (currentInt == null) {
						continue;
					}
					
					if(currentInt.getMediaType() > 2000) // ignore media types above 2000
					{
						continue;
					}

					mapOfInteractions.put(currentInt.getInteractionId(), currentInt);

					// Same rule as the main load: the watermark becomes the newest kept starttime.
					if (currentInt.getStarttime() >  lvLastUpdateTime)
					{
						lvLastUpdateTime = currentInt.getStarttime();
					}
				}
				
				
				
				mapOfTenants.put(tenantId, lvLastUpdateTime);
				return true;

			} catch (Exception e) {
				logger.exception(e, "EXCEPTION:: loadInteractionsForVolumeCount DB");

			} finally {
				lvODBC.Disconnect();
			}
		} catch (Exception e) {
			logger.exception(e, "EXCEPTION:: loadInteractionsForVolumeCount");
			return false;
		}

		return false;
	}

	/**
	 * Writes the watermark into the tenants row for tenantId through a write connection for that
	 * tenant. It returns true once InsertUpdate returns, and false with no connection or on an
	 * exception. The caller ignores the result, so a failed write only means the next pass rereads
	 * from the old watermark.
	 */
	private boolean updateInteractionsForVolumeCount( Long tenantId, Long lastTimeVolumCountLoaded) {
		LoggerI logger = Log5jImp.getInstance();

		logger.debug("updateInteractionsForVolumeCount::  new time [%s]",
				lastTimeVolumCountLoaded.toString());
		try {
			try {
				Class.forName("com.mysql.jdbc.Driver");
			} catch (ClassNotFoundException ex) {
				logger.exception(ex, "updateInteractionsForVolumeCount:: - EXCEPTION drive name");
				return false;
			}

			final ODBCAccess lvODBC = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);

			if (lvODBC == null) {
				return false;
			}

			try {
				String lvQuery = "UPDATE tenants SET volumeReportsLastTimeUpdatedFromMain = ? WHERE id = ? ";

				lvODBC.CreatePrepareStatement(lvQuery);
				lvODBC.SetField(1, lastTimeVolumCountLoaded);
				lvODBC.SetField(2, tenantId);
				lvODBC.InsertUpdate();
				return true;

			} catch (Exception e) {
				logger.exception(e, "EXCEPTION:: updateInteractionsForVolumeCount update DB");

			} finally {
				lvODBC.Disconnect();
			}
		} catch (Exception e) {
			logger.exception(e, "EXCEPTION:: updateInteractionsForVolumeCount");
			return false;
		}

		return false;
	}

	/**
	 * Inserts one row into volumeReports over its own write connection, opened and disconnected
	 * per row. closed, endtime and the three timing fields are not written. A row already counted
	 * stays as it is. The caller stores the watermark only if every insert returns true.
	 */
	private boolean insertInteractionsForVolumeCount( Interaction currentInt) {
		LoggerI logger = Log5jImp.getInstance();

		try {

			// The tenant comes from the row's own tenantId column. The load's WHERE clause makes
			// it equal to the tenant being processed.
			final ODBCAccess lvODBC = TenantAccessManager.getInstance().getODBCAccess(currentInt.getTenantId(), TenantAccessManager.WRITE_CONNECTION);

			if (lvODBC == null) {
				return false;
			}

			try {
				// The no-op duplicate-key update lets a repeated row return normally instead of
				// throwing, so it still counts as inserted for the caller's flag.
				String lvQuery = "INSERT INTO volumeReports"
						+ "(interactionId,"
						+ "tenantId,"
						+ "manualSentiment,"
						+ "sentimentScore,"
						+ "manualSPAM,"
						+ "SPAMScore,"
						+ "startTime,"
						+ "profileId,"
						+ "groupId,"
						+ "clusterId,"
						+ "mediatype,"
						+ "datePublished ) "
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?) "
						+ " ON DUPLICATE KEY UPDATE interactionId = interactionId";

				lvODBC.CreatePrepareStatement(lvQuery);

				// Parameter positions 1 to 12 follow the column list in order; adding a column
				// means renumbering these.
				lvODBC.SetField(1, currentInt.getInteractionId());
				lvODBC.SetField(2, currentInt.getTenantId());
				lvODBC.SetField(3, currentInt.getManualSentiment());
				lvODBC.SetField(4, currentInt.getSentimentScore());
				lvODBC.SetField(5, currentInt.getManualSPAM());
				lvODBC.SetField(6, currentInt.getSPAMScore());
				lvODBC.SetField(7, currentInt.getStarttime());
				lvODBC.SetField(8, currentInt.getProfileId());
				lvODBC.SetField(9, currentInt.getGroupId());
				lvODBC.SetField(10, currentInt.getClusterId());
				lvODBC.SetField(11, currentInt.getMediaType());
				lvODBC.SetField(12, currentInt.getDatePublished());
				lvODBC.InsertUpdate();
				return true;

			} catch (Exception e) {
				logger.exception(e, "EXCEPTION:: insertInteractionsForVolumeCount update DB");

			} finally {
				lvODBC.Disconnect();
			}
		} catch (Exception e) {
			logger.exception(e, "EXCEPTION:: insertInteractionsForVolumeCount");
			return false;
		}

		// Reached only after the inner catch has logged a failure.
		return false;
	}

}
