/*
 * Holds one reward row as plain fields, set through setters and read through getters with no
 * checks or derived values. RewardsActivity sets the id, points, description and the two date
 * strings from tbl_Rewards, and RewardsAdapter reads the description, points and dates. The reward
 * id, reason, redeemed and expired fields are not set by either of those two classes. Dates are
 * kept as the text read from the table, without parsing.
 */
package com.mivizo.drchef;

public class RewardsSearch {
	private int Rec_ID;
	private int Reward_Points;
	private String Reason_Desc;
	/**
	 * Kept exactly as stored in the table, and shown as-is by the adapter.
	 */
	private String Rewarded_DateTime;
	private String Expiry_DateTime;
	
	private String  Redeemed_DateTime;
	private boolean isExpired;
	private boolean isRedeemed;

	public int getRec_ID() {
		return Rec_ID;
	}

	public void setRec_ID(int rec_ID) {
		this.Rec_ID = rec_ID;
	}

	public int getReward_ID() {
		return Reward_ID;
	}

	public void setReward_ID(int reward_id) {
		this.Reward_ID = reward_id;
	}

	int getReward_Points() {
		return Reward_Points;
	}

	void setReward_Points(int reward_Points) {
		this.Reward_Points = reward_Points;
	}

	String getRewarded_DateTime() {
		return Rewarded_DateTime;
	}

	void setRewarded_DateTime(String rewarded_DateTime) {
		this.Rewarded_DateTime = rewarded_DateTime;
	}

	String getExpiry_DateTime() {
		return Expiry_DateTime;
	}

	void setExpiry_DateTime(String expiry_DateTime) {
		this.Expiry_DateTime = expiry_DateTime;
	}

	/**
	 * Holds the description in whichever language the caller chose when filling the item.
	 */
	String getReason_Desc() {
		return Reason_Desc;
	}

	void setReason_Desc(String reason_Desc) {
		this.Reason_Desc = reason_Desc;
	}
	
	private int Reward_ID;
	private String Reward_Reason;
	
	String getReward_Reason() {
		return Reward_Reason;
	}

	void setReward_Reason(String reward_Reason) {
		this.Reward_Reason = reward_Reason;
	}

	public boolean getisExpired() {
		return this.isExpired;
	}

	public void setisExpired(boolean ExpiryStatus) {
		this.isExpired = ExpiryStatus;
	}
	
	public boolean getisRedeemed() {
		return this.isRedeemed;
	}

	public void setisRedeemed(boolean RedeemedStatus) {
		this.isRedeemed = RedeemedStatus;
	}
	
	public String getRedeemed_DateTime() {
		return Redeemed_DateTime;
	}

	public void setRedeemed_DateTime(String Redeemed_DateTime) {
		this.Redeemed_DateTime = Redeemed_DateTime;
	}
}
