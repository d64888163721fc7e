/*
 * Handles the server reply to a hero name save: status 0 hands the returned user code and the
 * submitted name to the dialog on the render thread, while -1, -2 and -3 each show a notifier
 * message and any other status is ignored.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import app.network.RequestCallback;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

class NameSaveCallback implements RequestCallback {

    final HeroNameDialog dialog;
    final String name;

    NameSaveCallback(HeroNameDialog alertDialog, String name) {
        this.dialog = alertDialog;
        this.name = name;
    }

    @Override
    public void onSuccess(Net.HttpResponse response, JsonValue value) {
        // A reply without a status field defaults to -1 and so reports the name as too long.
        int status = value.getInt("status", -1);
        if (status == 0) {
            final String userCode = value.getString("userCode");
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    dialog.showSafeCodeAndName(userCode, name);
                }
            });

        } else if (status == -1) {
            dialog.host.getApp().getNotifier().showMessage(GameUtil.getText("tip_hero_name_too_long"));
        } else if (status == -2) {
            dialog.host.getApp().getNotifier().showMessage(GameUtil.getText("tip_hero_name_duplicate"));
        } else if (status == -3) {
            dialog.host.getApp().getNotifier().showMessage(GameUtil.getText("tip_game_data_invalidate"));
        }
    }

    @Override
    public void onData(Net.HttpResponse response, JsonValue value) {
        // Data replies are handled exactly like success replies.
        onSuccess(response, value);
    }

    @Override
    public void failed(Throwable t) {
        dialog.host.getApp().getNotifier().showMessage(GameUtil.format("tip_network_exception", new Object[]{t.getMessage()}));
    }

    @Override
    public void onConnectionError(Net.HttpResponse response) {
        // Connection errors go to the event bus as event 1031 with the timeout text rather than to
        // the notifier.
        ServiceLocator.injector().getInstance(EventBus.class).post(1031, GameUtil.getText("text_http_timeout"));
    }

    @Override
    public void cancelled() {

    }

    @Override
    public void onInstructionsApplied(Net.HttpResponse response) {

    }
}
