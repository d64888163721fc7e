/*
 * Shows an animated avatar under a localized title, looping its "idle" animation. On build and on
 * refresh, the avatar comes from the worn dress when playerData.dressId is nonzero, and otherwise
 * from the hero level's default resource. showItem instead previews a given dress without changing
 * what is worn. Each switch looks up the avatar info, takes a cached Skeleton by skeleton name,
 * gives it a fresh AnimationState and updates the skeleton.
 */
package game.fashion.shop;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.ShopTable;
import app.ui.widgets.EffectActor;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;

public class PreviewPanel extends Table {
    EffectActor avatar;
    /**
     * Keyed by skeleton name; getAnimation fills it lazily and nothing clears it, so one Skeleton
     * per name lives as long as the panel.
     */
    ObjectMap<String, Skeleton> animations = new ObjectMap<>();

    public PreviewPanel(FashionPanel panel) {
        build();
    }

    private void build() {
        FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        setBackground(skin.getDrawable("dress_preview_bg"));

        Table titleTable = new Table();
        titleTable.defaults().space(6);
        titleTable.add(new Image(skin.getDrawable("pleft")));
        Label titleLabel = new Label(GameUtil.localize("tip_fashion_preview"), assets.getLabelStyle());
        titleTable.add(titleLabel);
        titleLabel.setFontScale(.8f);
        titleTable.add(new Image(skin.getDrawable("pright")));
        add(titleTable).expandX().center().padTop(20);
        row();

        HeroRepository heroRep = ServiceLocator.getContainer().getInstance(HeroRepository.class);
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        int dressId = data.dressId;
        int avatarId;
        // A dressId of 0 means no dress is worn; a nonzero id is expected to be in the dress
        // table, since its item is dereferenced directly.
        if (dressId != 0) {
            ShopTable.ShopItem shopItem = profile.dresses.getItem(dressId);
            avatarId = shopItem.resId;
        } else {
            avatarId = profile.heroes.getLevel(data.getHeroLevel()).resId;
        }
        AvatarTable.AvatarInfo info = profile.resources.getAvatar(avatarId);
        // The model comes from the per-name cache, while the AnimationState is new on every call.
        // This means animation state is never shared between previews.
        avatar = new EffectActor(assets.batchPool, getAnimation(info.skeleton),
                new AnimationState(heroRep.getSkeleton(info.skeleton)));
        // Track 0, looping.
        avatar.getScene().setAnimation(0, "idle", true);
        avatar.setOffset(49, 66);
        add(avatar).size(120, 133).center().padTop(35);

        row();
        // An empty expanding row pushes the title and avatar to the top.
        add().expandY();

        GameUtil.updateSkeleton(avatar.getModel());
    }

    /**
     * Does not touch player data, so a later refresh or select(null) returns to the worn look.
     */
    public void showItem(ShopTable.ShopItem item) {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        AvatarTable.AvatarInfo info = profile.resources.getAvatar(item.resId);
        AnimationStateData data = ServiceLocator.getContainer().getInstance(HeroRepository.class).getSkeleton(info.skeleton);
        avatar.setModel(getAnimation(info.skeleton));
        avatar.setScene(new AnimationState(data));
        avatar.getScene().setAnimation(0, "idle", true);
        GameUtil.updateSkeleton(avatar.getModel());
    }

    /**
     * Repeats the avatar choice from build against current player data, then swaps model and scene
     * on the same actor so the layout is untouched.
     */
    public void refresh() {
        HeroRepository heroRep = ServiceLocator.getContainer().getInstance(HeroRepository.class);
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        int dressId = data.dressId;
        int avatarId;
        if (dressId != 0) {
            ShopTable.ShopItem shopItem = profile.dresses.getItem(dressId);
            avatarId = shopItem.resId;
        } else {
            avatarId = profile.heroes.getLevel(data.getHeroLevel()).resId;
        }
        AvatarTable.AvatarInfo info = profile.resources.getAvatar(avatarId);
        avatar.setModel(getAnimation(info.skeleton));
        avatar.setScene(new AnimationState(heroRep.getSkeleton(info.skeleton)));
        avatar.getScene().setAnimation(0, "idle", true);
        GameUtil.updateSkeleton(avatar.getModel());
    }

    public void reset() {

    }

    /**
     * Builds the Skeleton from the repository's skeleton data on the first request for a name;
     * later requests for that name return the same instance, so switching back reuses it.
     */
    private Skeleton getAnimation(String skeleton) {
        Skeleton anim = animations.get(skeleton);
        if (anim == null) {
            AnimationStateData data = ServiceLocator.getContainer().getInstance(HeroRepository.class).getSkeleton(skeleton);
            anim = new Skeleton(data.getSkeletonData());
            animations.put(skeleton, anim);
        }
        return anim;
    }
}
