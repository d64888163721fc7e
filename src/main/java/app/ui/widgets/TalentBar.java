/*
 * Shows up to four talent icons for completed progress counters in BattleState, polling every half
 * second. Each visible slot holds its ProgressCounter as its user object, and the click listener
 * reads it back to send a battle message when that level is done. Counter level 113 takes its icon
 * from the current pet's talent skill and shows a frame.
 */
package app.ui.widgets;

import app.artifact.BattleState;
import app.artifact.ProgressCounter;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.PetTable2;
import app.reincarnation.GameHud;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class TalentBar extends HorizontalGroup
{
	/**
	 * Icon with a frame image stacked on top; the frame can be hidden while the icon stays.
	 */
	class TalentSlot extends Stack {
		Image icon, frame;
		
		public TalentSlot() {
			FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
			
			icon = new Image();
			frame = new Image(fontAssets.getSkin().getDrawable("ic_talent_frame"));
			
			add(icon);
			add(frame);
		}
		
		public void setIcon(Drawable d) {
			icon.setDrawable(d);
		}
		
		public void setFrameVisible(boolean visible) {
			frame.setVisible(visible);
		}
	}

	public TalentBar(GameHud controller) 
	{
		buildSlots();
	}

	private void buildSlots() 
	{
		Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
		
		space(15);
				
		// Four slots are fixed, so completed counters past the fourth are not shown.
		for (int i = 0; i < 4; i++) {
			TalentSlot slot = new TalentSlot();
			slot.addListener(itemClickListener);
			addActor(slot);
		}
	}
	
	float elapsed;
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Refreshes about twice a second instead of every frame; elapsed resets to 0, so any time
		// over 0.5 s is dropped.
		elapsed += delta;
		if (elapsed > 0.5f) {
			elapsed = 0;
			refreshSlots();
		}
	}
	
	public void refreshSlots() 
	{
		// hiển thị skill
		Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
		
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);				
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);		
		
		// refresh liệt các kỹ năng talent
		Array<Actor> slots = getChildren();
		int index = 0;

		for (int i = 0; i < battleState.progressList.size; i++) {
			ProgressCounter progress = battleState.progressList.get(i);
			// Slots fill in list order; completed counters take slots from the left and incomplete
			// ones leave no gaps.
			if (progress.isComplete() && index < slots.size) {
				// lấy info của skill
				String iconId;
				
				// 113: icon lấy theo talent skill của pet
				if (progress.level == 113) {
					// For level 113 the icon comes from the talent skill of the pet found by
					// battleState.getCachedId().
					PetTable2.PetInfo pet = profile.pets.getPet(battleState.getCachedId());
					iconId = profile.attackSkills.getInfo(pet.talentSkill).icon;									
				} else {
					iconId = profile.attackSkills.getInfo(progress.level).icon;									
				}
				
				// hiển thị ở vị trí nào đó trong nhóm hiện tại
				TalentSlot slot = (TalentSlot)slots.get(index);
				
				slot.setIcon(skin.getDrawable(iconId));
				slot.setVisible(true);
				slot.setFrameVisible(progress.level == 113);
				// The counter stored here is what itemClickListener reads back when the slot is
				// clicked.
				slot.setUserObject(progress);				
				
				index++;
			}
		}
		
		// Slots left over are hidden and cleared so a click on them sends nothing.
		for (int i = index; i < slots.size; i++) {
			Actor slot = slots.get(i);
			slot.setVisible(false);
			slot.setUserObject(null);
		}
	}
	
	ClickListener itemClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) 
		{
			// A null user object marks an empty slot and is ignored.
			ProgressCounter progress = (ProgressCounter)event.getListenerActor().getUserObject();
			if (progress != null) {
				// phải ở vào trạng thái progress hiện tại
				BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
				// A click acts only if BattleState reports the counter's level done at that
				// moment.
				if (battleState.isProgressDone(progress.level)) {
					// Counter id 3000 sends message 73 with its level; any other id sends message
					// 16 with its id; both then post event 1037 on the shared EventBus.
					if (progress.id != 3000) {
						MessageEvent message = MessageEvent.create(16);
						message.arg1 = progress.id;
						ServiceLocator.get().getInstance(GameScreen.class).eventBus.send(message);
					}
					else {
						MessageEvent message = MessageEvent.create(73);
						message.arg1 = progress.level;
						ServiceLocator.get().getInstance(GameScreen.class).eventBus.send(message);
					}
					
					ServiceLocator.get().getInstance(EventBus.class).send(1037, null);
				}					
			}
		}
	};
}
