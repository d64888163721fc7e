package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.ChapterTable;
import app.data.table.SpriteTable;
import app.reincarnation.HomeView;
import app.util.UiUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.ServiceLocator;
import game.skill.GameUtil;

/**
 * Side panel of the home screen on the elder and challenge tabs: the boss items won in the
 * chapters of the shown tab, with their counts. Its handle slides it in, or away so that only
 * the handle stays on screen.
 */
public class SlidePanel extends Table {
    private final HomeView home;
    private final Table itemList = new Table();
    private final Image handle;
    private boolean expanded;

    public SlidePanel(HomeView home) {
        this.home = home;
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        Drawable bg = skin.newDrawable("dialog_bg");
        UiUtils.prepareDrawable(bg);
        setBackground(bg);

        itemList.top().left();
        itemList.defaults().pad(4);
        // The list gets no right padding, so the handle sits directly against it.
        add(itemList).expand().fill().pad(20, 20, 20, 0);
        // The handle is a fixed 60 wide and top-aligned, so it stays on screen when the panel is
        // moved away.
        add(handle = new Image(skin.getDrawable("btn_close"))).width(60).expandY().top().padTop(20);
        handle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                // The click only asks the home view to move the panel. The expanded flag changes
                // only through setExpanded, which the home view has to call.
                if (expanded) {
                    SlidePanel.this.home.moveNestAway();
                } else {
                    SlidePanel.this.home.slideIn();
                }
            }
        });
    }

    /** Expanded shows the item list; collapsed leaves only the handle. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        itemList.setVisible(expanded);
        // The handle is drawn turned around while the panel is collapsed.
        handle.setRotation(expanded ? 0 : 180);
    }

    /** Lists the boss items of the chapters of the home screen's current tab. */
    public void refresh() {
        // Rows are dropped before rebuilding, so repeated refreshes never duplicate them.
        itemList.clearChildren();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        int type = home.getCurrentTab();
        for (ChapterTable.ChapterInfo chapter : profile.chapters.getById().values()) {
            // Only chapters of the current tab count, and a bossItem of 0 means the chapter has no
            // boss item.
            if (chapter.type != type || chapter.bossItem == 0) {
                continue;
            }
            // An item id without a sprite entry gets no row.
            SpriteTable.SpriteInfo item = profile.items.getById(chapter.bossItem);
            if (item == null) {
                continue;
            }
            // Each row has three cells: a 48-pixel icon, a name that takes the spare width, and a
            // right-aligned count.
            itemList.add(new Image(skin.getDrawable(item.spriteName))).size(48);
            Label name = new Label(GameUtil.getText(item.name), fonts.getLabelStyle());
            name.setFontScale(0.7f);
            itemList.add(name).expandX().left();
            Label count = new Label("x " + profile.playerData.getItemCount(chapter.bossItem), fonts.getLabelStyle());
            count.setFontScale(0.7f);
            itemList.add(count).right();
            itemList.row();
        }
    }
}
