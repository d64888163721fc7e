/*
 * Shows a save file found on the server and lets the player restore it onto this device. buildUi
 * lays out a looping hero animation, a grid of hero stats, currency counts and a strip of pet
 * icons, all with placeholder text. setUserData replaces those with values from the server's JSON
 * and keeps the user name, user code and safe code. Clicking the restore button opens a
 * confirmation alert whose action calls requestRestore. That method posts an encrypted
 * confirmUserData request. On status 0 it stores the transfer time and saves and exits with the
 * safe code; any other status shows a toast.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable2.PetInfo;
import app.data.table.SkeletonConfigs.SkeletonConfig;
import app.ui.widgets.EffectActor;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.util.StringUtils;
import app.util.UiUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.io.StringWriter;

import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import di.ServiceLocator;
import di.EventBus;

/**
 * setUserData must run before the restore button is clicked, because requestRestore reads the
 * credentials it stores.
 */
public class RestoreSaveDialog2 extends BaseConfirmDialog {

	PopupManager screen;
    Table dragonsTable;
    Label longzhuLabel;
    Label remainLabel;
    TouchTextButton restoreButton;
    String userName;
    String userCode;
    String safeCode;
	
    {
		// The instance initializer runs before the constructor body, so the listener already
		// exists when buildUi attaches it to restoreButton. The field is declared further down but
		// has no initializer, so this assignment is not overwritten.
		this.restoreClickListener = new ClickListener() {
			@Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the restore button triggers the confirmation; any other actor sharing this
                // listener is ignored.
                Actor actor = event.getListenerActor();
                if (actor == RestoreSaveDialog2.this.restoreButton) {
                    // requestRestore is passed as the alert's action, so the network call only
                    // happens through that alert and never straight from the button click.
                    RestoreSaveDialog2.this.screen.showAlert(
                    		GameUtil.getText("tip_confirm_restore_save_file"), 
                    		new Runnable() {
                        @Override
                        public void run() {
                        	RestoreSaveDialog2.this.requestRestore();
                        }
                    });
                }
            }
        };
	}

	public RestoreSaveDialog2(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    /**
     * Does nothing when safeCode is blank, so no request goes out until setUserData has supplied a
     * non-blank code.
     */
    private void requestRestore() {
        final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        if (!StringUtils.isBlank(this.safeCode)) {
            Net.HttpRequest req = GameUtil.createRequest(
            		GameUtil.getApiUrl("confirmUserData"));
            // The body is a JSON object with uuid, userName and userCode, built by hand with the
            // libGDX Json writer into a StringWriter.
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter writer = new StringWriter();
            json.setWriter(writer);
            json.writeObjectStart();
            json.writeValue("uuid", GameUtil.getDeviceId(), String.class);
            json.writeValue("userName", this.userName, String.class);
            json.writeValue("userCode", this.userCode, String.class);
            json.writeObjectEnd();
            // The JSON text is encrypted with PlayerProfile.getDeviceId() as the second argument
            // to GameUtil.encrypt, while the uuid inside the body comes from
            // GameUtil.getDeviceId().
            req.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
            ServiceLocator.get().getInstance(ServerInstructions.class).post(req, new RequestCallback() {
                @Override
                public void onSuccess(Net.HttpResponse response, JsonValue result) {
                    // Status 0 means success. It stores transferTime in preferences first, then
                    // calls saveAndExit with the safe code. Statuses -1, -2 and -3 each map to
                    // their own text key, and any other value is shown raw, for example "Unknown
                    // status=5".
                    int status = result.getInt("status");
                    if (status == 0) {
                        GamePrefs.setTc(result.getInt("transferTime"));
                        profile.saveAndExit(RestoreSaveDialog2.this.safeCode);
                    } else if (status == -1) {
                    	RestoreSaveDialog2.this.screen.getApp().getToast().show(GameUtil.getText("tip_safe_code_name_error"));
                    } else if (status == -2) {
                    	RestoreSaveDialog2.this.screen.getApp().getToast().show(GameUtil.getText("tip_transfer_data_cheat"));
                    } else if (status == -3) {
                    	RestoreSaveDialog2.this.screen.getApp().getToast().show(GameUtil.getText("tip_safe_code_login_close"));
                    } else {
                    	RestoreSaveDialog2.this.screen.getApp().getToast().show("Unknown status=" + status);
                    }
                }

                @Override
                public void onConnectionError(Net.HttpResponse response) {
                    // A timeout shows up as event 1031 on the event bus carrying the timeout text,
                    // not as a toast from this dialog.
                    ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtil.getText("text_http_timeout"));
                }

                @Override
                public void cancelled() {
                }

                @Override
                public void onInstructionsApplied(Net.HttpResponse response) {
                }

                @Override
                public void onData(Net.HttpResponse response, JsonValue result) {
                     // Data delivered this way goes through the same status handling as onSuccess.
                     onSuccess(response, result);
                }

                @Override
                public void failed(Throwable exp) {
                }
            }, true);
        }
    }

    EffectActor heroActor;
    ClickListener restoreClickListener;
	Label diamondLabel;
	Label prestigeLabel;
	Label reincarnationLabel;
	Label heroNameLabel;
	Label coinLabel;
	Label levelLabel;
    
    /**
     * Builds every widget once. setUserData later changes only the label texts and the pet strip.
     */
    private void buildUi() {
    	FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();
        
        // The hero skeleton is looked up by name in the player's skeleton resources. Its atlas and
        // JSON file are loaded each time a dialog is built.
        SkeletonConfig hero = ServiceLocator.get().getInstance(PlayerProfile.class)
        		.skeletonRes.get("hero_Alvis");
        TextureAtlas atlas = fontAssets.loadAtlas(hero.skeletonAtlas);
        SkeletonData data = new SkeletonJson(atlas)
        		.readSkeletonData(Gdx.files.internal(hero.skeletonFile));
        AnimationStateData skeletonData = new AnimationStateData(data);

        // 0.2 seconds of blending is used when switching between any two animations that have no
        // mix of their own.
        skeletonData.setDefaultMix(0.2F);
        
        Table heroTable = new Table();
        heroTable.pad(10);
        Drawable background = Assets.newDrawable("frame_bg4");
        UiUtils.scaleDrawable(background);
        heroTable.setBackground(background);
        
    	heroActor = new EffectActor(fontAssets.batchPool, 
        		new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
    	// Track 0 loops the idle animation for as long as the actor is shown.
    	heroActor.getScene().setAnimation(0, "idle", true);
    	// 49 and 66 are half of the 98 by 133 cell the actor is given below, rounded down.
    	heroActor.setOffset(49, 66);
    	GameUtil.setFlip(heroActor.getModel(), false, false);
        heroTable.add(heroActor).size(98, 133).pad(20);
        
        // The info grid has four columns: title, value, title, value. Rows that span the full
        // width (the separator line, the currency row and the pet strip) therefore use colspan(4).
        Table infoTable = new Table();
        Label.LabelStyle font = fontAssets.getLabelStyle();
        infoTable.defaults().space(6);
        infoTable.padTop(15);
        Label heroNameTitle = new Label(GameUtil.getText("tip_hero_name"), font);
        infoTable.add(heroNameTitle);
        heroNameTitle.setFontScale(0.8F);
		// Values such as the hero name key, "Lv.10", "5" and "110M" are placeholders that
		// setUserData overwrites.
		infoTable.add(heroNameLabel = new Label(GameUtil.getText("text_hero_name"), font)).
				expandX().left();
		heroNameLabel.setFontScale(0.8F);
		Label levelTitle = new Label(GameUtil.getText("text_hero_level"), font);
		infoTable.add(levelTitle);
		levelTitle.setFontScale(0.8F);
		infoTable.add(levelLabel = new Label("Lv.10", font)).
				expandX().left();
		levelLabel.setFontScale(0.8F);
        
		infoTable.row();
		Label prestigeTitle = new Label(GameUtil.getText("text_stat_prestige"), font);
		infoTable.add(prestigeTitle);
		prestigeTitle.setFontScale(0.8F);
		infoTable.add(prestigeLabel = new Label("5", font)).
				expandX().left();
		prestigeLabel.setFontScale(0.8F);
		Label reincarnationHintLabel = new Label(GameUtil.getText("text_stat_reincarnation"), font);
		infoTable.add(reincarnationHintLabel);
		reincarnationHintLabel.setFontScale(0.8F);
		infoTable.add(reincarnationLabel = new Label("5", font)).
				expandX().left();
		reincarnationLabel.setFontScale(0.8F);
		
		infoTable.row();
        infoTable.add(new Image(Assets.newDrawable("line_white"))).
        		height(1).expandX().fillX().colspan(4).pad(8, 4, 0, 10);
		infoTable.row();
		
		Table currencyTable = new Table();
		currencyTable.defaults().space(5);
		currencyTable.add(new Image(Assets.getDrawable("coin"), Scaling.fit)).size(25);
		currencyTable.add(coinLabel = new Label("110M", font)).expandX().left().padLeft(10);
		coinLabel.setFontScale(0.8F);
		currencyTable.add(new Image(Assets.getDrawable("diamond"), Scaling.fit)).size(25);
		currencyTable.add(diamondLabel = new Label("110M", font)).expandX().left().padLeft(10);
		diamondLabel.setFontScale(0.8F);
		currencyTable.add(new Image(Assets.getDrawable("longzu"), Scaling.fit)).size(25);
		currencyTable.add(longzhuLabel = new Label("110M", font)).expandX().left().padLeft(10);
		longzhuLabel.setFontScale(0.8F);
		infoTable.add(currencyTable).expandX().fillX().height(40).colspan(4);
		
		infoTable.row();
		// Left empty here and rebuilt by setUserData for each save file.
		dragonsTable = new Table();
		infoTable.add(dragonsTable).expandX().fillX().height(50).colspan(4);
		
		heroTable.add(infoTable).expand().fill().pad(10);
        table.add(heroTable).expandX().fillX().height(210);
        
        table.row();
        // Starts with the unformatted template text; setUserData formats it with the remaining
        // count.
        table.add(this.remainLabel = new Label(
        		GameUtil.getText("tip_safe_code_remain"), font)).
				size(580, 60).padTop(10);
		table.row();
		
		reincarnationHintLabel.setAlignment(Align.center);
        remainLabel.setWrap(true);
        remainLabel.setColor(Color.valueOf("59493f"));

        Table buttonTable = new Table();
        buttonTable.defaults().space(10);
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable upDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.scaleDrawable(upDrawable);
        style.up = upDrawable;
        style.font = fontAssets.getMainFont();
        TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle(style);
        Drawable purpleDrawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.scaleDrawable(purpleDrawable);
        style2.up = purpleDrawable;
        restoreButton = new TouchTextButton(GameUtil.getText("tip_restore_immediately"), style);
        restoreButton.addListener(this.restoreClickListener);
        // The button table holds only the restore button; the 20 left padding offsets it inside
        // the centered cell.
        buttonTable.add(restoreButton).size(230, 60).padLeft(20);
        table.add(buttonTable).expandX().center();
        
        setContent(table, 80, 30, 10, 30);
        resetButtons();
        // Keeps the dialog at least 680 by 480 so the 210-high hero panel and the 580-wide remain
        // label fit.
        setMinSize(680, 480);
        setMessage(GameUtil.getText("tip_save_file_title"));
    }

    /**
     * Stores the credentials that requestRestore sends, formats the remaining count and copies
     * values from result's "user" object into the labels. JsonValue.getInt and getLong without a
     * default throw if the key is missing. Only reincarnationCount falls back to 0.
     */
    public void setUserData(String userName, String userCode, JsonValue result, String safeCode, int remaining) {
        this.safeCode = safeCode;
        this.userName = userName;
        this.userCode = userCode;
        result.getInt("versionCode");
        this.remainLabel.setText(GameUtil.formatText("tip_safe_code_remain", new Object[] {Integer.valueOf(remaining)}));
        JsonValue user = result.get("user");
        final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        int diamond = user.getInt("diamond");
        long money = user.getLong("money");
        int longzhu = user.getInt("longzhu");
        int heroLevel = user.getInt("heroLevel");
        int prestigeCount = user.getInt("prestigeCount");
        int reincarnationCount = user.getInt("reincarnationCount", 0);
        reincarnationLabel.setText(String.valueOf(reincarnationCount));
        this.diamondLabel.setText(String.valueOf(diamond));
        // longzhu and money are shortened with formatNumberShort, while diamond, level and the
        // counters are shown as plain numbers.
        this.longzhuLabel.setText(GameUtil.formatNumberShort((long) longzhu));
        this.levelLabel.setText(String.valueOf(heroLevel));
        this.coinLabel.setText(GameUtil.formatNumberShort(money));
        this.prestigeLabel.setText(String.valueOf(prestigeCount));
        this.heroNameLabel.setText(user.getString("heroName"));
        
        // entries come in pairs; the first of each pair is the pet id
        int[] ids = user.get("dragons").asIntArray();
        // clear() removes the icons from an earlier call, and reset() also clears the table's
        // layout settings. That is why defaults and alignment are set again right after.
        this.dragonsTable.clear();
        this.dragonsTable.reset();
        this.dragonsTable.defaults().space(8);
        this.dragonsTable.left();
        // Integer division ignores a trailing odd entry. For [5, 1, 8, 2, 9], size is 2, the pet
        // ids read are 5 and 8, and 9 is skipped.
        int size = ids.length / 2;
        for (int i = 0; i < size; i++) {
            int petId = ids[i * 2];
            PetInfo pet = profile.pets.getPet(petId);
            // Ids that the local pet table does not know are skipped, so the strip can hold fewer
            // icons than there are pairs.
            if (pet != null) {
                // The icon always comes from the pet's first level entry, whatever level the save
                // holds.
                AvatarInfo icon = profile.resources.getAvatar(pet.levels.get(0).resId);
                this.dragonsTable.add(new Image(Assets.getDrawable(icon.avatar), Scaling.fit)).size(40);
            }
        }
        // An empty expanding cell takes up the leftover width, so the icons stay packed at the
        // left.
        this.dragonsTable.add().expandX();
    }
}
