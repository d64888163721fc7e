/*
 * Shows a feedback dialog with a multi-line text area, a contact field, an input-mode checkbox and
 * a send button, and posts the entered text to the server. submitFeedback builds a JSON body,
 * encrypts it with the device id and sends it through ServerInstructions. On a code 0 reply, type
 * 0 just closes the dialog with a success tip, and any other type goes to handleMessageType.
 * handleMessageType either shows a reward popup or passes the reply to one of several handlers
 * that change the shared PlayerProfile and then refresh the app. When the profile's inputType is 1
 * or the game runs in low-performance mode, taps on the fields open the platform's native
 * text-input dialog, and the typed text comes back through the two listener fields.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.artifact.PlayerData;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.ArtifactTable3.ArtifactEntry;
import app.data.table.ForgeConfigs.ForgeConfig;
import app.data.table.StoreConfigs.StoreItem;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.util.StringUtils;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextArea;
import ui.touch.TouchTextButton;
import ui.touch.TouchTextField;

/**
 * All widget fields are assigned in buildUi during construction, so the listeners and handlers
 * below rely on the constructor having finished.
 */
public class FeedbackDialog extends BaseConfirmDialog {
	/**
	 * Its trimmed text is sent as "content"; a few exact texts are handled locally instead of
	 * being sent.
	 */
	TextArea feedbackArea;
	TextField contactField;
	/**
	 * Also takes keyboard focus before the native feedback input opens, and is the payload of the
	 * event posted by both input listeners.
	 */
	TouchTextButton sendButton;
	/**
	 * Checked means profile.inputType 2 and unchecked means 1, in both the click listener and
	 * refreshModeButton.
	 */
	Button modeSwitchButton;
	/**
	 * Receives the native text-input result for the feedback area and replaces the area's whole
	 * text with it. In both input and canceled, event 1033 is posted with sendButton, but only
	 * when lowPerformance is set.
	 */
	Input.TextInputListener feedbackInputListener = new Input.TextInputListener() {
		@Override
		public void input(String text) {
			feedbackArea.setText(text);
			if (GameConfig.lowPerformance) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}

		@Override
		public void canceled() {
			if (GameConfig.lowPerformance) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}
	};

	/**
	 * Same flow as feedbackInputListener, but it writes to the contact field.
	 */
	Input.TextInputListener contactInputListener = new Input.TextInputListener() {
		@Override
		public void input(String text) {
			contactField.setText(text);
			if (GameConfig.lowPerformance) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}

		@Override
		public void canceled() {
			if (GameConfig.lowPerformance) {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, sendButton);
			}
		}
	};
	/**
	 * Supplies the skin, opens the follow-up dialogs and gives access to the app overlay and
	 * refresh.
	 */
	PopupManager gameScreen;

	/**
	 * The skin is read from gameScreen before the field is set; buildUi then builds every widget.
	 */
	public FeedbackDialog(final PopupManager gameScreen) {
		super(gameScreen.getSkin());
		this.gameScreen = gameScreen;
		buildUi();
	}

	// Applies a command sent back by the server, selected by its "identify" value.
	private void handleCommand(JsonValue cmd) {
		// A missing identify yields null, which no constant.equals check matches; only the prefix
		// branch at the end tests for null explicitly.
		String identify = cmd.getString("identify");
		if ("rename".equals(identify)) {
			gameScreen.showHeroNameDialog();
		} else if ("golden_fragment".equals(identify)) {
			// quantity defaults to 0, so a missing or non-positive amount grants nothing and shows
			// no tip.
			int num = cmd.getInt("quantity", 0);
			if (num > 0) {
				ServiceLocator.get().getInstance(PlayerProfile.class).playerData.addFragment(num);
				ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtil.format("tip_golden_dragon_fragment", num));
			}
		} else if ("courage_box".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			// The dialog is offered only when the player has no wand yet and result 14 is
			// complete.
			if (!profile.playerData.isCourageWand()) {
				if (profile.playerData.isResultComplete(14)) {
					gameScreen.showCourageWandDialog();
				}
			}
		} else if ("show_transfer".equals(identify)) {
			gameScreen.showTransferDialog();
		} else if ("courage_wand".equals(identify)) {
			PlayerData playerData = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
			// Grants the wand outright and sets the countdown to -1, the same value the
			// add_couragecd branch treats as not started.
			playerData.courageWand = true;
			playerData.courageCountdown = -1;
			ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		} else if ("add_couragecd".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			if (!profile.playerData.isCourageWand()) {
				// A running countdown is extended by 43200, e.g. 100 becomes 43300. From -1 (with
				// result 14 complete) it becomes 43199. A countdown of 0 or any other negative
				// value is left unchanged.
				if (profile.playerData.courageCountdown > 0) {
					profile.playerData.courageCountdown += 43200f;
				} else if (profile.playerData.courageCountdown == -1) {
					if (profile.playerData.isResultComplete(14)) {
						profile.playerData.courageCountdown += 43200f;
					}
				}
			}
		} else if ("clearLockVerify".equals(identify)) {
			ServiceLocator.get().getInstance(EventBus.class).post(10057, null);
		} else if ("dragon_silver".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			StoreItem si = profile.stores.findById(12);
			// The purchase dialog is created lazily and reused on later commands. Both the store
			// item and the pet use id 12; the server command grants the egg as if it was bought.
			if (gameScreen.eggPurchaseDialog == null) {
				gameScreen.eggPurchaseDialog = new EggPurchaseDialog(gameScreen);
			}
			gameScreen.eggPurchaseDialog.setProduct(profile.pets.getPet(12));
			gameScreen.eggPurchaseDialog.completePurchase(si);
		} else if ("add_gem".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			// Here quantity carries the gem prefab id. JsonValue.getInt without a default throws
			// if the field is missing.
			int prefabId = cmd.getInt("quantity");
			ArtifactEntry artifact = profile.gemNames.getEntry(prefabId);
			if (artifact != null) {
				profile.playerData.gemModel.createGem(prefabId, 0);
				GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.getText(artifact.name)));
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
			}
		} else if ("add_gem_extra".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			int prefabId = cmd.getInt("quantity");
			ForgeConfig artifact = profile.gemAttributes.getById(prefabId);
			// Always creates prefab 8 and uses entry 8's name for the tip, with the id from
			// quantity as the forge config. Only the config lookup decides whether anything is
			// granted.
			ArtifactEntry gem = profile.gemNames.getEntry(8);
			if (artifact != null) {
				profile.playerData.gemModel.createGem(8, prefabId);
				GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.getText(gem.name)));
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
			}
		} else if ("add_badge".equals(identify)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			// quantity is the badge id; unknown ids are ignored without a tip.
			int badgeId = cmd.getInt("quantity");
			PetSkillTable.SkillEntry badge = profile.badges.getEntry(badgeId);
			if (badge != null) {
				profile.playerData.addBadge(badgeId);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("decision8.mp3");
				GameUtil.showTip(GameUtil.format("tip_get_artifact", "[#ffcb21]" + GameUtil.getText(badge.name) + "[]"));
			}
		} else if ("unlockSwordman".equals(identify)) {
			// Starts mission (24, 1, 0), sets bit flag 16384, then posts the same event 1007 the
			// other grant branches use.
			ServiceLocator.get().getInstance(PlayerProfile.class).playerData.startMission(24, 1, 0);
			BitFlags.addFlag(16384);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		} else if (identify != null && identify.startsWith("add_custom_gem")) {
			// The text after the 14-character prefix is a comma list, e.g. "add_custom_gem3,7,12"
			// gives {3, 7, 12}. An empty suffix splits to a single "" and makes parseInt throw,
			// which this method does not catch.
			String[] ids = identify.substring(14).split(",");
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			int prefabId = cmd.getInt("quantity");
			ArtifactEntry artifact = profile.gemNames.getEntry(prefabId);
			if (artifact != null) {
				int[] datas = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					datas[i] = Integer.parseInt(ids[i]);
				}
				profile.playerData.gemModel.createGemFromItems(prefabId, datas);
				GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.getText(artifact.name)));
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
			}
		}
	}

	/**
	 * Handles reply type 5: it looks up the store item whose identify matches, logs it and opens
	 * it. A blank or unknown id does nothing.
	 */
	private void showServerInfo(JsonValue result) {
		String id = result.getString("identify");
		if (StringUtils.isBlank(id)) {
			return;
		}
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		StoreItem si = profile.stores.findByIdentify(id);
		if (si != null) {
			ServiceLocator.get().getInstance(ServerClient.class).logEvent("server", si.value.toString(), si.identify);
			GameUtil.openStoreItem(si);
		}
	}

	/**
	 * Handles reply type 8. For example, "prestige12" gives substring(8) = "12", and prestigeCount
	 * becomes 12. A non-numeric suffix is caught and printed, leaving the count unchanged.
	 */
	private void handlePrestige(JsonValue cmd) {
		String identify = cmd.getString("identify");
		if (identify != null && identify.startsWith("prestige")) {
			String digits = identify.substring(8);
			try {
				int count = Integer.parseInt(digits);
				gameScreen.getApp().getOverlay().showMessage("setPresgige : " + count);
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				profile.playerData.prestigeCount = count;
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Types 2, 3, 4, 103 and 105 are shown as a result popup; the others are handled here directly.
	private void handleMessageType(final JsonValue result) {
		// A missing type reads as 0. onSuccess handles type 0 itself, so that type never arrives
		// here.
		final int flag = result.getInt("type", 0);
		if (flag != 2 && flag != 3 && flag != 4 && flag != 103 && flag != 105) {
			if (flag == 5) {
				showServerInfo(result);
			} else if (flag == 6) {
				handleUserData(result);
			} else if (flag == 8) {
				handlePrestige(result);
			} else if (flag == 9) {
				handleClearChapter(result);
			} else if (flag == 11) {
				handleCommand(result);
			}
			gameScreen.getApp().refresh();
			hide();
			clearInputs();
		} else {
			// Read without defaults, so a popup reply missing quantity throws before anything is
			// shown.
			final int quantity = result.getInt("quantity");
			final String msg = result.getString("content");
			// Runs on a later frame even though this method is already called from a posted
			// runnable.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					hide();
					clearInputs();
					gameScreen.showRewardInfoDialog(flag, quantity, msg, "");
				}
			});
		}
	}

	/**
	 * Handles reply type 6 by passing the userData string to the restore dialog; a blank string is
	 * ignored.
	 */
	private void handleUserData(JsonValue result) {
		String userData = result.getString("userData");
		if (!StringUtils.isBlank(userData)) {
			gameScreen.showRestoreSaveDialog3(userData);
		}
	}

	/**
	 * Called after each handled reply, so reopening the dialog starts empty.
	 */
	private void clearInputs() {
		feedbackArea.setText("");
		contactField.setText("");
	}

	/**
	 * Lays out the feedback area (520x250), the contact field (520x55), the version/announcement
	 * row and the send button in table cells. The mode checkbox group is added as a free actor
	 * instead.
	 */
	private void buildUi() {
		FontAssets fontAsset = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();

		TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
		fieldStyle.background = skin.getDrawable("frame_bg1");
		// getDrawable returns the skin's shared instance, so these paddings apply everywhere
		// frame_bg1 is drawn, unlike the newDrawable copy made below.
		fieldStyle.background.setBottomHeight(10);
		fieldStyle.background.setLeftWidth(15);
		fieldStyle.background.setTopHeight(15);
		fieldStyle.background.setRightWidth(15);
		fieldStyle.font = fontAsset.getMainFont();
		fieldStyle.fontColor = Color.WHITE;

		// The cursor is drawn from the black texture, 3 pixels wide and at least 45 high.
		Texture whiteTexture = fontAsset.getBlackTexture();
		TextureRegion region = new TextureRegion(whiteTexture);
		fieldStyle.cursor = new TextureRegionDrawable(region);
		fieldStyle.cursor.setMinHeight(45);
		fieldStyle.cursor.setMinWidth(3);

		// newDrawable makes a copy, so normalize does not alter the skin's own btn_lv_up.
		Drawable btnDr = skin.newDrawable("btn_lv_up");

		UiUtils.normalize(btnDr);
		BitmapFont font = fontAsset.getMainFont();

		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(btnDr, null, null, font);

		feedbackArea = new TouchTextArea("", fieldStyle);

		feedbackArea.setMessageText(GameUtil.getText("tip_input_feedback_content"));
		feedbackArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				// In these cases the tap opens the native input dialog, prefilled with the current
				// text, and keyboard focus moves from the area to the send button first. The
				// result arrives in feedbackInputListener.
				if (profile.inputType == 1 || GameConfig.lowPerformance) {
					String text = feedbackArea.getText();
					if (text == null || text.trim().length() == 0) {
						text = feedbackArea.getMessageText();
					}
					feedbackArea.getStage().setKeyboardFocus(sendButton);
					Gdx.input.getTextInput(feedbackInputListener, GameUtil.getText("text_input"), feedbackArea.getText(), "");
				}
			}

		});
		table.add(feedbackArea).size(520, 250).center();
		table.row();
		contactField = new TouchTextField("", fieldStyle);
		table.add(contactField).size(520, 55).padTop(10);
		contactField.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				if (profile.inputType == 1 || GameConfig.lowPerformance) {
					String text = contactField.getText();
					if (text == null || text.trim().length() == 0) {
						text = contactField.getMessageText();
					}
					// Unlike the feedback area, the native contact dialog starts blank, and its
					// result replaces the field's text.
					Gdx.input.getTextInput(contactInputListener, GameUtil.getText("text_input"), "", "");
				}
			}

		});

		// The contact hint text is set only when richPresence is on.
		if (GameConfig.richPresence) {
			contactField.setMessageText(GameUtil.getText("tip_input_feedback_contact"));
		}
		table.row();

		Table versionTable = new Table();

		// Offline mode shows only the right-aligned version. Otherwise an announcement label takes
		// the left of the row and the version sits after it.
		if (GameConfig.offlineMode) {

			Label versionLabel = new Label(GameUtil.format("tip_version_is", GameConfig.versionName), fontAsset.getLabelStyle());
			versionTable.add(versionLabel).padRight(20f).expandX().right();

			versionLabel.setFontScale(0.6f);
			versionLabel.setColor(Color.valueOf("7f671e"));
		} else {
			String annoucementStr = GameUtil.getText("text_qqqun");
			// If the localized group text mentions "QQ", the world's qq group text is shown in its
			// place.
			if (annoucementStr.contains("QQ")) {
				annoucementStr = GameState.world.qq;
			}
			Label annoucementLabel = new Label(annoucementStr, fontAsset.getLabelStyle());
			versionTable.add(annoucementLabel).expandX().left().padLeft(26f);

			annoucementLabel.setFontScale(0.8f);
			annoucementLabel.setColor(Color.valueOf("7f671e"));

			Label versionLabel = new Label(GameUtil.format("tip_version_is", GameConfig.versionName), fontAsset.getLabelStyle());
			versionTable.add(versionLabel).padRight(20f);
			versionLabel.setFontScale(0.6f);
			versionLabel.setColor(Color.valueOf("7f671e"));
		}

		table.add(versionTable).expandX().fillX().padTop(10);
		table.row();

		HorizontalGroup horzGroup = new HorizontalGroup();
		horzGroup.space(5);

		Button.ButtonStyle btnStyle = new Button.ButtonStyle();
		btnStyle.up = skin.getDrawable("checkbox2_uncheck");
		btnStyle.checked = skin.getDrawable("checkbox2_checked");
		modeSwitchButton = new Button(btnStyle);
		horzGroup.addActor(modeSwitchButton);
		Label modeLabel = new Label(GameUtil.getText("text_switch_input_mode"), fontAsset.getLabelStyle());
		horzGroup.addActor(modeLabel);
		modeLabel.setColor(Color.valueOf("7f671e"));
		modeLabel.setFontScale(0.8f);

		horzGroup.pack();

		// Attached to the whole group, so taps on the label reach it too. It writes the button's
		// current checked state into the profile.
		horzGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				profile.inputType = modeSwitchButton.isChecked() ? 2 : 1;
			}
		});
		// Placed by absolute position in the table's corner, outside the cell layout.
		horzGroup.setPosition(10, 5);
		table.addActor(horzGroup);

		sendButton = new TouchTextButton(GameUtil.getText("text_send"), buttonStyle);
		table.add(sendButton).center().padTop(15).size(130, 60);

		sendButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				submitFeedback();
			}

		});
		setContent(table, 80, 20, 10, 20);

		resetButtons();
		setMinSize(600f, 530f);
		setMessage(GameUtil.getText("text_feedback"));
	}

	/**
	 * Blank text is rejected with a red tip. The trimmed texts "#52037", "#52038" and "restore"
	 * open the restore-save dialog, print the profile JSON, or start a purchase restore, and are
	 * never sent.
	 */
	protected void submitFeedback() {
		String text = feedbackArea.getText();
		if (StringUtils.isBlank(text)) {
			gameScreen.getApp().getOverlay().showMessage(GameUtil.getText("tip_feedback_is_empty"), Color.RED);
			return;
		}
		text = text.trim();
		if ("#52037".equals(text)) {
			gameScreen.showRestoreSaveDialog();
			return;
		} else if ("#52038".equals(text)) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			System.out.println(profile.toJson());
			return;
		} else if ("restore".equals(text)) {
			try {
				gameScreen.getApp().getPlatform().getPurchaseManager().purchaseRestore();
			} catch (Exception e) {
				e.printStackTrace();

			}
			return;
		}
		String contact = contactField.getText();

		Net.HttpRequest httpRequest = GameUtil.createRequest(GameUtil.getUrl("feedback"));
		// Time-out in milliseconds, so a request fails after 10 seconds.
		httpRequest.setTimeOut(10000);
		Json json = new Json(JsonWriter.OutputType.json);

		StringWriter writer = new StringWriter();
		json.setWriter(writer);
		json.writeObjectStart();
		json.writeValue("uuid", GameUtil.getUuid(), String.class);
		json.writeValue("content", text, String.class);
		json.writeValue("userName", gameScreen.getApp().getProfile().playerData.heroName, String.class);
		// A blank contact is sent as an empty string instead of whitespace.
		json.writeValue("contact", StringUtils.isBlank(contact) ? "" : contact, String.class);
		json.writeObjectEnd();

		// The request body is the encrypted string keyed by the device id, not the plain JSON.
		httpRequest.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));

		ServiceLocator.get().getInstance(ServerInstructions.class).post(httpRequest, new RequestCallback() {
			@Override
			public void onInstructionsApplied(Net.HttpResponse httpResponse) {

			}

			@Override
			public void cancelled() {

			}

			@Override
			public void failed(Throwable t) {
				// no connection: the network tip, as the other server dialogs show it
				GameUtil.showNetworkError(t.getMessage());
			}

			@Override
			public void onSuccess(Net.HttpResponse httpResponse, JsonValue result) {
				// getInt without a default throws if the reply lacks "code". UI changes below go
				// through postRunnable so they run on the render thread.
				int code = result.getInt("code");

				final String msg = result.getString("message");
				if (code == 0)
				{
					// Type 0 means plain success: the dialog closes and a yellow tip is shown. Any
					// other type goes to handleMessageType.
					int flag = result.getInt("type", 0);
					if (flag == 0) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								hide();
								clearInputs();
								gameScreen.getApp().getOverlay().showMessage(GameUtil.getText("tip_feedback_success"), Color.YELLOW);
							}
						});
					} else {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								handleMessageType(result);
							}
						});
					}
				} else {
					// A non-zero code shows the server's message in red; the dialog stays open
					// with its text kept.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							gameScreen.getApp().getOverlay().showMessage(GameUtil.format("tip_feedback_fail", msg), Color.RED);
						}
					});
				}
			}

			@Override
			public void onConnectionError(Net.HttpResponse httpResponse) {
				// Uses event 1031 with the time-out text, the same event the golden fragment
				// branch uses for its tip.
				ServiceLocator.get().getInstance(EventBus.class).post(1031, GameUtil.getText("text_http_timeout"));

			}

			@Override
			public void onData(Net.HttpResponse httpResponse, JsonValue result) {
				// The reply that came with the server's instructions (only code 0 gets here) is the
				// feedback's reply all the same.
				onSuccess(httpResponse, result);
				ServiceLocator.get().getInstance(EventBus.class).post(10067, null);
			}
		}, true);
	}

	/**
	 * Syncs the checkbox from the profile: checked exactly when inputType is 2.
	 */
	public void refreshModeButton() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		modeSwitchButton.setChecked(profile.inputType == 2);
	}

	/**
	 * Handles reply type 9. For example, "clearChapter30" parses to 30; the overlay shows 30, then
	 * the count is capped at 23 and stages 1 to 4 of chapters 1 to 23 are each started with 5. A
	 * count of 0 or less changes no missions but still posts event 1007.
	 */
	private void handleClearChapter(JsonValue cmd) {
		String identify = cmd.getString("identify");
		if (identify != null && identify.startsWith("clearChapter")) {
			String digits = identify.substring(12);
			try {
				int count = Integer.parseInt(digits);
				gameScreen.getApp().getOverlay().showMessage("clearChapter : " + count);
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				count = Math.min(23, count);
				for (int chapter = 1; chapter <= count; chapter++) {
					profile.playerData.startMission(chapter, 1, 5);
					profile.playerData.startMission(chapter, 2, 5);
					profile.playerData.startMission(chapter, 3, 5);
					profile.playerData.startMission(chapter, 4, 5);
				}
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onToggle(boolean keyboardMode) {

	}

}
