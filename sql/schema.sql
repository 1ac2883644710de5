-- The database, user and tables that DataMerger reads and writes. Runs again without losing rows.
CREATE DATABASE IF NOT EXISTS scc;

CREATE USER IF NOT EXISTS 'datamerger'@'localhost' IDENTIFIED BY 'datamerger';
CREATE USER IF NOT EXISTS 'datamerger'@'127.0.0.1' IDENTIFIED BY 'datamerger';
GRANT SELECT, INSERT, UPDATE, DELETE ON scc.* TO 'datamerger'@'localhost';
GRANT SELECT, INSERT, UPDATE, DELETE ON scc.* TO 'datamerger'@'127.0.0.1';

USE scc;

-- volumeReportsLastTimeUpdatedFromMain is the watermark in epoch seconds; a tenant is live
-- while deletionTime is 0.
CREATE TABLE IF NOT EXISTS tenants (
	id BIGINT NOT NULL PRIMARY KEY,
	volumeReportsLastTimeUpdatedFromMain BIGINT NOT NULL DEFAULT 0,
	deletionTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS profiles (
	id BIGINT NOT NULL PRIMARY KEY,
	groupId INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS socialitems (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	tenantId BIGINT NOT NULL,
	starttime BIGINT NOT NULL,
	resDate BIGINT NOT NULL DEFAULT 0,
	assignedTime BIGINT NOT NULL DEFAULT 0,
	profileId BIGINT NOT NULL,
	mediatype INT NOT NULL DEFAULT 0,
	workedById BIGINT NOT NULL DEFAULT 0,
	wasresponded INT NOT NULL DEFAULT 0,
	datePublished BIGINT NOT NULL DEFAULT 0,
	manualSentiment INT NULL,
	sentimentScore FLOAT NULL,
	manualIssue INT NULL,
	autoIssue INT NULL,
	manualSpam INT NULL,
	spamScore FLOAT NULL,
	KEY tenant_start (tenantId, starttime)
);

CREATE TABLE IF NOT EXISTS socialitemstags (
	socialitemId VARCHAR(64) NOT NULL,
	KEY socialitem (socialitemId)
);

-- interactionId is the key, so an item read again at the watermark is not counted twice.
CREATE TABLE IF NOT EXISTS volumeReports (
	interactionId VARCHAR(64) NOT NULL PRIMARY KEY,
	tenantId BIGINT NOT NULL,
	manualSentiment INT NOT NULL,
	sentimentScore INT NOT NULL,
	manualSPAM INT NOT NULL,
	SPAMScore INT NOT NULL,
	startTime BIGINT NOT NULL,
	profileId BIGINT NOT NULL,
	groupId INT NOT NULL,
	clusterId INT NOT NULL,
	mediatype INT NOT NULL,
	datePublished BIGINT NOT NULL
);
