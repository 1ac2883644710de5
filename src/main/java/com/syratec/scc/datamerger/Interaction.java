/*
 * Holds one interaction row as the volume-report loader builds it: ids, manual and bucketed
 * sentiment and spam values, a closed value that the loader fills from wasresponded, start and end
 * times, three timing counts, profile, group, cluster, media type and publication time. All values
 * are set once in the constructor and read through getters. There are no setters, though the
 * package-private fields can still be assigned from within the same package.
 */
package com.syratec.scc.datamerger;

public class Interaction {

	Long tenantId;
	String interactionId;
	int manualSentiment;
	/**
	 * The shown loader passes 1, 0 or -1 from its bucketing of the raw score, or -2 when the raw
	 * score fits no bucket.
	 */
	int sentimentScore;
	int manualSPAM;
	/**
	 * The shown loader passes 1 or 0, or -1 when the raw spam score is negative.
	 */
	int SPAMScore;
	int closed;
	/**
	 * A boxed Long that the loader compares with > after auto-unboxing; it is filled from
	 * rs.getLong, which never yields null.
	 */
	Long starttime;
	Long endtime;
	int queuetime;
	int responseTime;
	int handleTime;
	Long profileId;
	int groupId;
	int clusterId;
	int mediaType;
	Long datePublished;

	/**
	 * Arguments are positional. The only callers shown pass 0 for queuetime, responseTime and
	 * handleTime.
	 */
	public Interaction(Long tenantId, String interactionId, int manualSentiment, int sentimentScore,
			int manualSPAM, int SPAMScore, int closed, Long starttime, Long endtime, int queuetime, int responseTime,
			int handleTime, Long profileId, int groupId, int clusterId,int mediaType,Long datePublished )  {
		this.tenantId = tenantId;
		this.interactionId = interactionId;
		this.manualSentiment = manualSentiment;
		this.sentimentScore = sentimentScore;
		this.manualSPAM = manualSPAM;
		this.SPAMScore = SPAMScore;
		this.closed = closed;
		this.starttime = starttime;
		this.endtime = endtime;
		this.queuetime = queuetime;
		this.responseTime = responseTime;
		this.handleTime = handleTime;
		this.profileId = profileId;
		this.groupId = groupId;
		this.clusterId = clusterId;
		this.mediaType = mediaType;
		this.datePublished=datePublished;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public String getInteractionId() {
		return interactionId;
	}

	public int getManualSentiment() {
		return manualSentiment;
	}

	public int getSentimentScore() {
		return sentimentScore;
	}

	public int getManualSPAM() {
		return manualSPAM;
	}

	public int getSPAMScore() {
		return SPAMScore;
	}

	public int getClosed() {
		return closed;
	}

	public Long getStarttime() {
		return starttime;
	}

	public Long getEndtime() {
		return endtime;
	}

	public int getQueuetime() {
		return queuetime;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public int getHandleTime() {
		return handleTime;
	}

	public Long getProfileId() {
		return profileId;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getClusterId() {
		return clusterId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public Long getDatePublished() {
		return datePublished;
	}



}
