package testsupport;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.StoreConfigs;
import app.ui.dialog.HeroNameDialog;
import app.ui.dialog.MainDialog;
import app.ui.widgets.ButtonRow;
import app.ui.widgets.ShopItemCard;
import app.ui.widgets.SpinningBadge;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import stubs.GameServer;

/** The main menu as a player opens it on home: the avatar, its tabs, the store rows of the shop tab. */
public final class Home {

    private Home() {
    }

    /**
     * A hero without a name is named in the dialog the avatar opens (home's widgets ask for the
     * name first); the stand-in server must be running, it approves the name.
     */
    public static void name(GameApp game) {
        // Only a hero with an empty name is named; otherwise nothing happens and no server is
        // needed.
        if (game.getProfile().playerData.isHeroNameEmpty()) {
            Clicks.click(game.getScreen().getBoard().playerInfo);
            HeroNameDialog names = game.getPopups().heroNameDialog;
            Clicks.find(names, TextField.class, field -> true).setText("Aria");
            // The OK button is excluded even if its text matches, so only another button labelled
            // with the confirm text is tapped.
            Clicks.click(Clicks.find(names, TextButton.class, button -> button != names.getOkButton()
                    && GameUtil.getText("text_confirm").contentEquals(button.getText())));
            // This waits for the server's approval and fails after 10 s if the name stays empty.
            StandIn.await(() -> !game.getProfile().playerData.isHeroNameEmpty());
        }
    }

    /**
     * The device's next reply from the server, which brings the operator's instructions with it:
     * the player sends a feedback from home's feedback button and the reply is handled.
     */
    public static void nextReply(GameApp game) {
        Drawable icon = ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable("ic_feedback");
        // The button is matched by the identity of its up drawable, so its style must use the very
        // drawable the skin hands out.
        Clicks.click(Clicks.find(game.getScreen().getBoard(), Button.class, button -> button.getStyle().up == icon));
        boolean[] answered = {false};
        // The listener is added before the feedback is sent, so the event cannot arrive unheard;
        // the |= keeps the flag true once event 10055 is seen.
        ServiceLocator.get().getInstance(EventBus.class).subscribe((id, payload) -> answered[0] |= id == 10055);
        Clicks.find(game.getPopups().feedbackDialog, TextArea.class, area -> true).setText("Is there news?");
        Clicks.click(Clicks.button(game.getPopups().feedbackDialog, GameUtil.getText("text_send")));
        // This fails after 10 s if that event never comes.
        StandIn.await(() -> answered[0]); // the reply's loading sign ends once it is handled
        GameHarness.runPosted(); // what the instructions posted
    }

    /** Taps the avatar on home, after naming the hero (see {@link #name}). */
    public static MainDialog openMenu(GameApp game) {
        name(game);
        Clicks.click(game.getScreen().getBoard().playerInfo);
        // Half a second of play gives the dialog time to open before it is returned.
        GameHarness.play(game, 0.5f);
        return game.getPopups().pauseDialog;
    }

    /**
     * The avatar's menu of a game started without the server: the stand-in server runs only while
     * it approves the hero's name the avatar asks for first.
     */
    public static MainDialog openMenuNamedOnline(GameApp game) {
        // The clock is fixed at OnlineGame.NOW, so the server's time does not move while the name
        // is approved.
        GameServer names = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            return openMenu(game);
        } finally {
            // The server is stopped even when naming fails, so a later test never meets a running
            // server.
            StandIn.stop(names);
        }
    }

    /**
     * Home's travel entrance to the foreign land, as the player takes it. The swordsman who opens
     * it comes by the operator's reply to a feedback (unlockSwordman): his arrival in battle
     * (SwordmanSkill) is started by nothing in the game.
     */
    public static void travelToTheForeignLand(GameApp game, GameServer server) {
        name(game);
        // The command is queued before the feedback is sent, so the next reply carries it.
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "unlockSwordman", 0);
        nextReply(game);
        // The entrance appears only once the reply has been handled.
        StandIn.await(() -> entrance(game, "entrance_challenge").isVisible());
        Clicks.click(entrance(game, "entrance_challenge"));
        Clicks.click(Clicks.button(game.getPopups().travelTimeDialog, GameUtil.getText("text_start_travel_time")));
        // Play runs until the land is reached, then 8 seconds more.
        GameHarness.playUntil(game, () -> game.getPlayerData().foreignLand);
        GameHarness.play(game, 8);
    }

    /** The entrance badge on home that shows the icon (the travel to the foreign land: entrance_challenge). */
    public static SpinningBadge entrance(GameApp game, String icon) {
        Drawable drawable = ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable(icon);
        // This returns the first badge holding an image of that exact drawable instance.
        return Clicks.find(game.getScreen().getBoard(), SpinningBadge.class,
                badge -> Clicks.find(badge, Image.class, image -> image.getDrawable() == drawable) != null);
    }

    /** Taps the menu's tab of that index. */
    public static void tab(MainDialog menu, int index) {
        // The index counts the children of the first ButtonRow found; an index past the last child
        // throws.
        Clicks.click(Clicks.find(menu, ButtonRow.class, row -> true).getChildren().get(index));
    }

    /** The card of the store item under root (the shop tab). */
    public static ShopItemCard storeCard(Group root, StoreConfigs.StoreItem item) {
        // Items are compared by identity, so the item must be the very instance held in the store
        // table.
        return Clicks.find(root, ShopItemCard.class, card -> card.getItem() == item);
    }

    /** The dialog of the type now shown on the current screen. */
    public static <T extends Actor> T shown(GameApp game, Class<T> type) {
        // This returns the first actor of the type under the stage root.
        return Clicks.find(game.getStage().getRoot(), type, dialog -> true);
    }
}
