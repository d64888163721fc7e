/*
 * Shows up to six battle buff icons in a row and refreshes them about once a second from the
 * BonusResolver and PlayerProfile services. The constructor creates six image slots that all start
 * with the same drawable. refreshIcons fills slots from the left, one per active bonus in a fixed
 * order, taking each icon name from battle buff info ids 1 to 6, and hides the unused slots.
 */
package app.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.artifact.BonusResolver;
import app.assets.PlayerProfile;
import app.data.table.RegionTable.RegionInfo;
import app.ui.grid.GridGroup;
import di.ServiceLocator;

public class BuffIconRow extends GridGroup {
	float elapsed;

	public BuffIconRow() {
		super(1, 6, true);
		setSpacing(6, 0);
		ServiceLocator sl = ServiceLocator.getDefault();
		FontAssets fontAssets = sl.getInstance(FontAssets.class);
		Drawable d = fontAssets.getSkin().getDrawable("ic_battle_buff_bomb_rate");
		for (int i = 0; i < 6; i++) {
			addActor(new Image(d, Scaling.fit));
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Frame deltas accumulate, and once they pass one second the counter resets to 0, dropping
		// the overshoot, and the icons refresh. The first refresh therefore comes only after a
		// full second; until then the six constructor images show.
		elapsed += delta;
		if (elapsed > 1) {
			elapsed = 0;
			refreshIcons();
		}
	}

	public void refreshIcons() {
		BonusResolver bonus = ServiceLocator.getDefault().getInstance(BonusResolver.class);
		PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);

		ServiceLocator sl = ServiceLocator.getDefault();
		FontAssets fontAssets = sl.getInstance(FontAssets.class);
		Skin skin = fontAssets.getSkin();
		Array<Actor> children = getChildren();
		int index = 0;
		// There are six checks and six slots, so index never goes past 5. For example, with only
		// farmBonus and moneyBonus active, slot 0 gets info 3's icon, slot 1 gets info 5's icon,
		// and slots 2 to 5 are hidden.
		if (bonus.heroDmgBonus > 0) {
			RegionInfo info = profile.battleBuffs.getInfo(1);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		if (bonus.heroAttackBonus > 0) {
			RegionInfo info = profile.battleBuffs.getInfo(2);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		if (bonus.farmBonus > 0) {
			RegionInfo info = profile.battleBuffs.getInfo(3);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		if (bonus.monsterHpDecrease > 0) {
			RegionInfo info = profile.battleBuffs.getInfo(4);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		if (bonus.moneyBonus > 0) {
			RegionInfo info = profile.battleBuffs.getInfo(5);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		if (bonus.skipFight) {
			RegionInfo info = profile.battleBuffs.getInfo(6);
			Image img = (Image) children.get(index);
			img.setVisible(true);
			img.setDrawable(skin.getDrawable(info.icon));
			index++;
		}
		for (; index < children.size; index++) {
			Actor child = children.get(index);
			child.setVisible(false);
		}
		// Visibility and drawables have changed, so this group and its ancestors are asked to lay
		// out again.
		invalidateHierarchy();
	}
}
