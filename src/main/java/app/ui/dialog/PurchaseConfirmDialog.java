/*
 * Asks the player to confirm buying a coin pack. It shows a title with the amount, an icon, a
 * "don't ask again" checkbox and a confirm button. The constructor builds the widgets empty.
 * setItem fills them from the player's state: the amount and icon depend on whether the player is
 * in the foreign land, and the red hint appears only in the normal branch. Clicking confirm buys
 * the stored item with that same foreign-land flag and then hides the dialog. The checkbox writes
 * its state straight into the player's data, and setItem reads it back each time the dialog is
 * filled.
 */
package app.ui.dialog;

import app.assets.GameConfig2;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.GameState;
import app.data.table.StoreConfigs.StoreItem;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchTextButton;

/**
 * 确认购买弹框.
 */
public class PurchaseConfirmDialog extends BaseConfirmDialog {
	Label titleLabel;
	Button confirmButton;
	Button noPromptCheckBox;
	Image itemImage;
	StoreItem item;
	Label hintLabel;
	
	/**
	 * Reads item when clicked, so setItem must have run first. The current foreign-land flag is
	 * passed along so the purchase matches what setItem displayed.
	 */
	ClickListener confirmListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			GameUtil.purchase(PurchaseConfirmDialog.this.item, profile.playerData.foreignLand);
			hide();
		}
	};
	
	/**
	 * The popup manager is used only for its skin; this dialog does not keep a reference to it.
	 */
	public PurchaseConfirmDialog(PopupManager screen) {
		super(screen.getSkin());
		buildUi();
	}
	
	private void buildUi() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();
        table.defaults().space(10);
        // Empty until setItem writes the formatted purchase amount into it.
        this.titleLabel = new Label("", fontAssets.getLabelStyle());
        this.titleLabel.setColor(GameConfig2.darkTextColor);
        table.add(titleLabel).expandX().fillX();
        table.row();
        // The fixed 150 cell keeps every item icon the same size, whatever its source image.
        table.add(this.itemImage = new Image()).size(150).center();
        table.row();
        
        HorizontalGroup noPromptboxed = new HorizontalGroup();
        noPromptboxed.space(5);
        // A plain Button with separate up and checked drawables works as a checkbox. It toggles on
        // click and isChecked() reports the current state.
        Button.ButtonStyle checkBox = new Button.ButtonStyle();
        checkBox.up = Assets.getDrawable("checkbox2_uncheck");
        checkBox.checked = Assets.getDrawable("checkbox2_checked");
        this.noPromptCheckBox = new TouchButton(checkBox);
        noPromptboxed.addActor(noPromptCheckBox);
        Label checkBoxLabel = new Label(GameUtil.getText("text_no_prompt"), fontAssets.getLabelStyle());
        noPromptboxed.addActor(checkBoxLabel);
        checkBoxLabel.setColor(Color.valueOf("7f671e"));
        checkBoxLabel.setFontScale(0.8F);
        noPromptboxed.pack();
        // The listener sits on the whole group, so the click bubbles up to it after the checkbox
        // has handled its own toggle. The preference saved is whatever state the checkbox has at
        // that moment.
        noPromptboxed.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            	profile.playerData.noPrompt = PurchaseConfirmDialog.this.noPromptCheckBox.isChecked();
            }
        });
        table.add(noPromptboxed).center();
        table.row();
        
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable upDrawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.scaleDrawable(upDrawable);
        style.up = upDrawable;
        style.font = fontAssets.getMainFont();
        this.confirmButton = new TouchTextButton(GameUtil.getText("text_confirm"), style);
        table.add(this.confirmButton)
        	.size(180, 55)
        	.center()
        	.pad(20, 0, 0, 0);
        table.row();
        this.confirmButton.addListener(this.confirmListener);
        // This text is only a starting value; setItem overwrites it on every call, sometimes with
        // an empty string.
        this.hintLabel = new Label(GameUtil.getText("tip_no_gem_forge2"), fontAssets.getLabelStyle());
        table.add(this.hintLabel).center();
        this.hintLabel.setFontScale(0.65F);
        this.hintLabel.setColor(Color.RED);
        
        setContent(table, 100, 80, 15, 80);
        // Called after setContent so the inherited dialog buttons are set up around the finished
        // content.
        resetButtons();
	}
	
	/**
	 * Fills the dialog from the store item and the player's state. Foreign-land players see a
	 * silver-coin title built from calcDungeonReward, the mall_money2 icon and no hint. Everyone
	 * else sees a coin title built from calcCoinAmount and the mall_money icon. Both amounts pass
	 * through formatNumberShort before going into the text template.
	 */
	public void setItem(StoreItem storeItem) {
		this.item = storeItem;
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		if (profile.playerData.foreignLand) {
			long reward = GameUtil.calcDungeonReward();
			this.titleLabel.setText(GameUtil.formatText("tip_purchase_silver_coin", 
					new Object[] {GameUtil.formatNumberShort(reward)}));
			this.itemImage.setDrawable(Assets.getDrawable("mall_money2"));
			this.hintLabel.setText("");
		} else {
			long coin = GameUtil.calcCoinAmount();
			this.titleLabel.setText(GameUtil.formatText("tip_purchase_coin2", 
					new Object[] {GameUtil.formatNumberShort(coin)}));
			this.itemImage.setDrawable(Assets.getDrawable("mall_money"));
			// The red hint appears only for the other currency and only when no gem is forging.
			if (profile.playerData.gemModel.isForgingEmpty()) {
				this.hintLabel.setText(GameUtil.getText("tip_no_gem_forge2"));
			} else {
				this.hintLabel.setText("");
			}
		}
		// Restores the checkbox from the saved preference so it matches what the player chose last
		// time.
		this.noPromptCheckBox.setChecked(profile.playerData.noPrompt);
	}
	
	@Override
	protected void runPendingAction() {
		// The confirm button is stored first, so the inherited pending action runs only after
		// GameState.stageActor points at it.
		GameState.stageActor = this.confirmButton;
		super.runPendingAction();
	}
	
}
