/*
 * Lets the player choose one of four interface languages, each shown as a LanguageOption row with
 * a flag, a name and a check icon. refreshSelection() works out the current language id and calls
 * selectLanguage() to place the check mark. One shared click listener compares the clicked row's
 * id with the current id. After confirmation through an alert, it saves the new id and, except on
 * iOS, exits and restarts the app. The ids are fixed in buildUi: 1 English, 2 Chinese, 3 Japanese
 * and 4 traditional Chinese.
 */
package app.ui.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.PopupManager;
import app.util.UiUtils;
import game.skill.GameUtil;
import di.ServiceLocator;

public class LanguageDialog extends BaseConfirmDialog {
    LanguageDialog.LanguageOption chineseOption;

    LanguageDialog.LanguageOption traditionalOption;

    LanguageDialog.LanguageOption englishOption;

    LanguageDialog.LanguageOption japaneseOption;

    /**
     * Kept so the click listener can show the confirmation alert and reach the app to restart it.
     */
    PopupManager context;

    public LanguageDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    private void buildUi() {
        Table languageTable = new Table();
        // These defaults make every option row span the full width, with 8 of padding below it.
        languageTable.defaults().padBottom(8).expandX().fillX();

        englishOption = new LanguageDialog.LanguageOption(1,
                skin.getDrawable("flag_usa"), GameUtil.localize("text_lang_english"));
        languageTable.add(englishOption);
        languageTable.row();
        chineseOption = new LanguageDialog.LanguageOption(2,
                skin.getDrawable("flag_chinese"), GameUtil.localize("text_lang_chinese"));
        languageTable.add(chineseOption);
        languageTable.row();
        // Rows appear in the order they are added, so traditional Chinese (id 4) sits above
        // Japanese (id 3); languages are identified by id, never by position.
        traditionalOption = new LanguageDialog.LanguageOption(4,
                skin.getDrawable("flag_chinese"), GameUtil.localize("text_lang_chinese_tradition"));
        languageTable.add(traditionalOption);
        languageTable.row();
        japaneseOption = new LanguageDialog.LanguageOption(3,
                skin.getDrawable("flag_japan"), GameUtil.localize("text_lang_japanese"));
        languageTable.add(japaneseOption);

        languageTable.row();
        // This empty expanding last cell pushes the option rows to the top of the dialog.
        languageTable.add().expand();

        // All four rows share one listener, which tells them apart through the listener actor.
        chineseOption.addListener(optionClickListener);
        traditionalOption.addListener(optionClickListener);
        englishOption.addListener(optionClickListener);
        japaneseOption.addListener(optionClickListener);

        setContent(languageTable, 100, 40, 0, 40);
        resetButtons();
        setMinSize(550, 450);
        setMessage(GameUtil.localize("text_language"));
    }

    /**
     * Exactly one option is checked for ids 1 to 4; any other id, including 0, leaves all four
     * unchecked.
     */
    public void selectLanguage(int locale) {
        englishOption.setChecked(1 == locale);
        chineseOption.setChecked(2 == locale);
        japaneseOption.setChecked(3 == locale);
        traditionalOption.setChecked(4 == locale);
    }

    public void refreshSelection() {
        // The id is resolved in this order: the session's GameState.languageId, then the saved
        // preference, then the device locale; for example, session 0 with preference 3 checks
        // Japanese.
        int languageId = GameState.languageId;
        if (languageId == 0) {
            languageId = GamePrefs.getLanguage();
        }
        selectLanguage(languageId == 0 ? GameUtil.getLocale() : languageId);
    }

    ClickListener optionClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float sx, float sy) {
            // getListenerActor is the actor the listener was added to, which is always a
            // LanguageOption here, even when the click lands on its flag or label.
            final LanguageDialog.LanguageOption option = (LanguageDialog.LanguageOption) event.getListenerActor();
            int currentId = GameState.languageId;
            // This uses the same fallback as refreshSelection but without the locale step, so when
            // both values are 0, every option counts as a change and brings up the alert.
            if (currentId == 0) {
                currentId = GamePrefs.getLanguage();
            }
            // Clicking the language that is already current does nothing, and no alert appears.
            if (option.getId() != currentId) {
                context.showAlert(GameUtil.formatText("tip_switch_language", option.getText()), new Runnable() {
                    @Override
                    public void run() {
                        // The choice is stored before the app exits. On iOS the id is saved and
                        // the dialog hidden, but nothing restarts.
                        GamePrefs.setLanguage(option.getId());
                        hide();
                        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                            // A separate thread waits 500 ms before exiting and restarting; if the
                            // sleep is interrupted, the trace is printed and the exit still goes
                            // ahead.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Gdx.app.exit();
                                    context.getApp().restart();
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    };

    /**
     * This is a Table row, not a Button: its checked state is nothing more than the visibility of
     * checkIcon.
     */
    private class LanguageOption extends Table {
        public int id;

        String text;
        Label label;
        Image checkIcon;

        public LanguageOption(int id, Drawable icon, String text) {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            this.id = id;
            this.text = text;

            Drawable drawable = skin.newDrawable("color_7e6b5a");
            UiUtils.prepare(drawable);

            setBackground(drawable);

            pad(9);

            add(new Image(icon, Scaling.fit)).size(66, 44).padLeft(20);
            label = new Label(text, assets.getLabelStyle());
            add(label).expandX().left().padLeft(30).width(200);
            label.setAlignment(Align.center);

            checkIcon = new Image(skin.getDrawable("icon_right"), Scaling.fit);
            add(checkIcon).size(40).padRight(20);
            checkIcon.setVisible(false);

            UiUtils.prepare(this);

            GameUtil.setupOption(this);
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public void setChecked(boolean checked) {
            checkIcon.setVisible(checked);
        }
    }
}
