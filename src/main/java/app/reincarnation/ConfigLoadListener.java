/*
 * Handles the server reply with challenge configs that StartListener requests when the chosen
 * level has none loaded. It loads the challengeConfigModels array, then does the same start step
 * as StartListener: with endless time left it trims the time, dispatches a type-48 MessageEvent
 * carrying the level and hides the dialog, otherwise it shows a notice.
 */
package app.reincarnation;

import app.battle.MessageEvent;
import app.support.HttpListener;
import game.skill.ChallengeConfigs;
import game.skill.GameUtil;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

class ConfigLoadListener extends HttpListener {
	final ChallengeConfigs configs;
	final StartListener startListener;

	ConfigLoadListener(StartListener startListener, ChallengeConfigs configs) {
		this.startListener = startListener;
		this.configs = configs;
	}

	@Override
	public void onSuccess(Net.HttpResponse request, JsonValue result) {
		JsonValue configArray = result.get("challengeConfigModels");
		// A reply without the array does nothing at all: no configs are loaded, no run starts and
		// no message appears.
		if (configArray != null) {
			configs.loadConfigs(configArray);
			if (startListener.profile.playerData.getEndlessModelTime() > 0) {
				startListener.profile.playerData.trimEndlessTime();
				MessageEvent msg = MessageEvent.create(48);
				msg.arg1 = startListener.level;
				startListener.dialog.game.getApp().getGameScreen().eventBus.dispatch(msg);
				startListener.dialog.hide();
			} else {
				startListener.dialog.game.getApp().getNotifier().show(GameUtil.getText("tip_disallow_endless_mode"));
			}
		}
	}
}
