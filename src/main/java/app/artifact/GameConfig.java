/*
 * Holds client settings that a server reply can override. The constructor sets local defaults, and
 * read overlays only the keys present in the JSON, passing each field's current value as the
 * fallback, so a partial reply leaves every other setting as it was.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class GameConfig  implements Json.Serializable{
	public boolean showPhoneVersion;
	public boolean invitePay;
	public boolean qrCodePay;
	public boolean todayShareReward;
	
	public boolean showQRCodeBattle;

	public int travelCount;
	public int maxOfflineTime;
	public int maxOfflineBattle;

	/** 是否显示账号密码登录   */
	public boolean showCodeLogin;
	
	/**  是否开启跨平台  */
	public boolean crossPlatform;

	/** 是否开启兑换验证  */
	public boolean exchangeVarify;
	
	/** 宝石之灵加成是否开启  */
	public boolean gemSpiritBonus;
	
	public String qq;
	
	public int maxUnlimitWave;

	/** True once this config has been read from the server's reply. */
	public boolean online;

	/** Whether the share reward is offered at all (PlayerData.canShareToday). */
	public boolean shareRewardEnabled;
	/** Daily uses counted in stat 1 before PlayerData.checkDailyReset blocks. */
	public int dailyLimit;
	/** Game-time seconds after the last sync before PlayerData.needsSync asks for another. */
	public int syncInterval;
	
	public GameConfig(){
		showPhoneVersion = false;
		// Defaults to off when app.assets.GameConfig reports low performance; that is a different
		// class from this one despite the shared simple name.
		showCodeLogin = !app.assets.GameConfig.lowPerformance;
		crossPlatform = true;
		invitePay = false;
		qrCodePay = false;
		showQRCodeBattle = true;
		
		travelCount = 4;
		// The product 3600*3 gives 10800; read replaces it only when the reply carries
		// maxOfflineTime.
		maxOfflineTime = 3600*3;
		maxOfflineBattle = 100;
		todayShareReward = false;
		
		exchangeVarify = true;
		gemSpiritBonus = true;
		
		qq = "QQ群:123456789";
		
		maxUnlimitWave = 7000;

		shareRewardEnabled = true;
		dailyLimit = 10;
		syncInterval = 600;
	}

	/**
	 * Each key's fallback is whatever the field holds now, so calling read twice with different
	 * replies layers the second over the first.
	 */
	public void read(Json json, JsonValue data) {
		showPhoneVersion = data.getBoolean("showPhoneVersion", showPhoneVersion);
		showCodeLogin = data.getBoolean("showCodeLogin", showCodeLogin);
		qrCodePay = data.getBoolean("qrCodePay", qrCodePay);
		invitePay = data.getBoolean("invitePay", invitePay);
		crossPlatform = data.getBoolean("crossPlatform", crossPlatform);
		showQRCodeBattle = data.getBoolean("showQRCodeBattle", showQRCodeBattle);
		todayShareReward = data.getBoolean("todayShareReward", todayShareReward);
		exchangeVarify = data.getBoolean("exchangeVarify", exchangeVarify);
		gemSpiritBonus = data.getBoolean("gemSpiritBonus", gemSpiritBonus);

		maxOfflineTime = data.getInt("maxOfflineTime", maxOfflineTime);
		maxOfflineBattle = data.getInt("maxOfflineBattle", maxOfflineBattle);
		travelCount = data.getInt("travelCount", travelCount);
		qq = data.getString("qq", qq);
		maxUnlimitWave = data.getInt("maxUnlimitWave", maxUnlimitWave);
		// Unlike the other keys, the fallback here is true rather than the current value, so any
		// reply parsed by read sets online unless it explicitly sends false.
		online = data.getBoolean("online", true);
		shareRewardEnabled = data.getBoolean("shareRewardEnabled", shareRewardEnabled);
		dailyLimit = data.getInt("dailyLimit", dailyLimit);
		syncInterval = data.getInt("syncInterval", syncInterval);
	}

	public void write(Json json) {
	}

}
