/*
 * Receives the result of the server connection made when an endless run starts. If configs for the
 * chosen level are already loaded, it starts the run at once. If not, it posts a config request
 * whose reply goes to ConfigLoadListener, which loads the configs and does the same start step. It
 * keeps the dialog, level and profile that ConfigLoadListener reads back.
 */
package app.reincarnation;

import app.artifact.ActivityRecord;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.network.ServerInstructions;
import di.ServiceLocator;
import game.skill.ChallengeConfigs;
import game.skill.GameUtil;
import game.skill.ServerClient;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

class StartListener implements ServerClient.ConnectCallback {
	final int level;
	final PlayerProfile profile;
	final EndlessModeDialog dialog;

	StartListener(EndlessModeDialog dialog, int level, PlayerProfile profile) {
		this.dialog = dialog;
		this.level = level;
		this.profile = profile;
	}

	@Override
	public void onSuccess(ActivityRecord record) {
		ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
		if (configs.hasConfig(level)) {
			// Starting needs remaining endless time, and that time is trimmed only when the run
			// actually starts.
			if (profile.playerData.getEndlessModelTime() > 0) {
				profile.playerData.trimEndlessTime();
				MessageEvent msg = MessageEvent.create(48);
				msg.arg1 = level;
				dialog.game.getApp().getGameScreen().eventBus.dispatch(msg);
				dialog.hide();
			} else {
				dialog.game.getApp().getNotifier().show(GameUtil.getText("tip_disallow_endless_mode"));
			}
		} else {
			// Configs are requested in blocks of 500 levels: levels 1 to 500 give layer 0, and 501
			// to 1000 give layer 1.
			int layer = Math.max(0, level - 1) / 500;
			Net.HttpRequest request = GameUtil.createHttpRequest(GameUtil.getServerUrl("issuedConfig"));
			Json json = new Json(JsonWriter.OutputType.json);
			StringWriter writer = new StringWriter();
			json.setWriter(writer);
			json.writeObjectStart();
			json.writeValue("userName", GameUtil.getUserName(), String.class);
			json.writeValue("type", 1, Integer.TYPE);
			json.writeValue("layer", layer, Integer.TYPE);
			json.writeObjectEnd();
			// The JSON body (userName, type 1, layer) is encrypted with the device id before it is
			// sent.
			request.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
			ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new ConfigLoadListener(this, configs), false);
		}
	}

	@Override
	public void onFailure(ActivityRecord record) {
	}
}
