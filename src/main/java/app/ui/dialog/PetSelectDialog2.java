/*
 * Shows a scrollable list of the player's pets that can be sent to a chosen farm slot. Each pet is
 * shown as a pooled PetCell. setFarm stores the slot and calls refresh. refresh filters and sorts
 * the pets, returns the old cells to the pool and binds fresh ones. A tap on an unlocked cell
 * opens a date picker; the picked time is dispatched with the slot and pet on the game screen's
 * event bus, and then both this dialog and the farm panel close.
 */
package app.ui.dialog;

import app.assets.DateCallback;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.ChapterTable.ChapterInfo;
import app.data.table.PetTable2.PetInfo;
import app.data.table.PetTable2.PetLevel;
import app.ui.widgets.IconFrame;
import game.skill.GameUtil;
import di.ServiceLocator;
import di.EventBus;
import ui.touch.Touchable2;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.Comparator;

public class PetSelectDialog2 extends BaseConfirmDialog
{
	Table petTable;
	ChapterInfo farmSlot;
	
	PopupManager screen;
	
	
	/**
	 * Every cell the pool creates gets the shared click listener once, when it is created; a
	 * reused cell keeps it, so refresh must never add the listener again.
	 */
	Pool<PetCell> cellPool = new Pool<PetCell>()
	{
		@Override
		protected PetCell newObject()
		{
			PetCell cell = new PetCell();
			cell.addListener(cellClickListener);
			return cell;
		}
	};
	
	
	/**
	 * Reads the locked flag that the last bind set on the tapped cell. Only an unlocked cell opens
	 * the date picker.
	 */
	ClickListener cellClickListener = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			PetCell cell = (PetCell) event.getListenerActor();
			
			if (!cell.locked)
			{
				ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
				
				GameUtil.showDatePicker(new DateCallback()
				{
					@Override
					public void onCalendarChanged(Calendar calendar)
					{
						// A null calendar means no time could be obtained, so nothing is
						// dispatched and the dialog stays open.
						if (calendar == null)
						{
							GameUtil.showNoInternetTimeTip();
							return;
						}
						
						// The message carries the farm slot, the chosen pet and the picked time in
						// milliseconds. It goes out before the dialogs close.
						MessageEvent msg = MessageEvent.create(23);
						msg.obj1 = farmSlot;
						msg.obj2 = cell.getPet();
						msg.arg1 = calendar.getTimeInMillis();
						screen.getApp().getGameScreen().eventBus.dispatch(msg);
						
						hide();
						screen.farmPanel.hide();
						ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
						ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
					}
				}, true);
			}
			else
			{
				ServiceLocator.get().getInstance(SoundPlayer2.class).playClickNull();
			}
		}
	};
	

	
	
	
	public PetSelectDialog2(PopupManager screen)
	{
		super(screen.getSkin());
		this.screen = screen;
		build();
	}
	

	/**
	 * Fills the list with four unbound placeholder cells from the pool. The trailing expandY cell
	 * pushes the rows to the top of the fixed 650x490 scroll area. Scrolling is allowed only
	 * vertically.
	 */
	private void build()
	{
		Table container = new Table();
		petTable = new Table();
		
		petTable.defaults().expandX().fillX().pad(0, 0, 10, 0);
		
		for (int i = 0; i < 4; i++)
		{
			PetCell cell = cellPool.obtain();
			petTable.add(cell);
			petTable.row();
		}
		
		petTable.add().expandY();
		
		ScrollPane scrollPane = new ScrollPane(petTable);
		scrollPane.setScrollingDisabled(true, false);
		
		container.add(scrollPane).size(650, 490);
		setContent(container, 80, 30, 10, 30);
		resetButtons();
		setMinSize(740, 600);
		setMessage(GameUtil.localize("title_choose_pet"));
	}
	
	
	public void setFarm(ChapterInfo info)
	{
		farmSlot = info;
		refresh();
	}
	
	
	/**
	 * Must run after farmSlot is set, because every bound cell reads farmSlot.farmingDps. If no
	 * pet qualifies, the list shows only the spacer cell.
	 */
	public void refresh()
	{
		PlayerProfile p = ServiceLocator.get().getInstance(PlayerProfile.class);
		
		Array<PetInfo> data = new Array<PetInfo>();
		Array<Cell> cells;
		
		for (PetInfo i : p.pets.getPets().values())
		{
			// In foreign-land mode only pets of type 2 are kept, otherwise only type 1. A kept pet
			// is listed only if it is owned and not already farming.
			if ((p.playerData.foreignLand && i.petType != 2) ||
					!p.playerData.foreignLand && i.petType != 1)
				continue;
				
			// pet that are owned && unused
			if (i.isOwned() && !p.playerData.hasFarming(i.petId))
				data.add(i);
		}
		
		// In foreign-land mode the current dragon is added as well, unless its id is 0 or it is
		// already farming.
		int flm = p.playerData.flmModel.currentDragon;
		if (p.playerData.foreignLand && flm != 0 && !p.playerData.hasFarming(flm))
		{
			data.add(p.pets.getPet(flm));
		}
		
		// Orders by fire rate, highest first. For example, rates 500, 1200 and 800 are listed as
		// 1200, 800, 500.
		data.sort(new Comparator<PetInfo>()
		{
			@Override
			public int compare(PetInfo o1, PetInfo o2)
			{
				long r = o1.getFireRate();
				long l = o2.getFireRate();
				
				if (r > l)
				{
					return -1;
				}
				else if (r < l)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
		});
		
		cells = petTable.getCells();
		
		// Free displayed cells
		for (int i = 0, n = cells.size; i < n; i++)
		{
			Cell cell = cells.get(i);
			Actor actor = cell.getActor();
			
			if (actor != null && actor instanceof PetCell)
			{
				PetCell pc = (PetCell) actor;
				cellPool.free(pc);
			}
		}
		
		petTable.clear();
		
		for (int i = 0; i < data.size; i++)
		{
			PetInfo pet = data.get(i);
			PetCell cell = cellPool.obtain();
			cell.bind(pet, farmSlot.farmingDps);
			
			petTable.add(cell);
			petTable.row();
		}
		
		// A spacer cell is added again after the rows, because clear removed the one from build.
		petTable.add().expandY();
	}
	
	
	
	
	
	/**
	 * One row of the list: an avatar, then labels for level and DPS, then an estimated-revenue
	 * box. setTransform lets the press animation scale the row around its center.
	 */
	private class PetCell extends Table implements Touchable2
	{
		IconFrame avatar;
		Label levelLabel, dpsLabel, revenueLabel;
		Image coinIcon;
		
		PetInfo petData;
		boolean locked;
		
		
		public PetCell()
		{
			FontAssets t = ServiceLocator.get().getInstance(FontAssets.class);	
			Skin skin = t.getSkin();
			
			Drawable d = skin.newDrawable("skill_info_bg");
			UiUtils.prepare(d);
			setBackground(d);
			
			add(avatar = new IconFrame(skin.getDrawable("avatar_bg"),
				skin.getDrawable("avatar_dragon_red"), 0))
					.size(77, 63).center()
						.padLeft(15);
			
			Table infoGroup = new Table();
			infoGroup.add(levelLabel = new Label("", t.getLabelStyle()))
				.expandX().left().fillX();
			levelLabel.setFontScale(.8f);
			levelLabel.setAlignment(Align.left);
			infoGroup.row();
			infoGroup.add(dpsLabel = new Label("", t.getLabelStyle()))
				.expandX().left().padTop(8).fillX();
			dpsLabel.setFontScale(.8f);
			dpsLabel.setAlignment(Align.left);
			add(infoGroup).expandY().fillY()
				.padLeft(10).padRight(10)
					.width(140);
			
			Table revenueGroup = new Table();
			d = skin.newDrawable("hpdmg_bg");
			UiUtils.prepare(d);
			revenueGroup.setBackground(d);
			revenueGroup.defaults().space(6);
			revenueGroup.add().width(25);
			Label estLabel = new Label(GameUtil.localize("text_estimate_revenue"),
					new LabelStyle(t.getMainFont(), Color.WHITE));
			revenueGroup.add(estLabel).size(140, 60);
			estLabel.setFontScale(.9f);
			estLabel.setWrap(true);
			estLabel.setAlignment(Align.center);
			estLabel.setColor(Color.valueOf("f4c024"));
			revenueGroup.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit))
				.size(35);
			revenueGroup.add(revenueLabel = new Label("140K", new LabelStyle(t.getFont(), Color.WHITE)))
				.padLeft(10);
			revenueGroup.add().expandX();
			
			add(revenueGroup).expand().fill().pad(10);
			setTransform(true);
			
			addListener(new ClickListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button)
				{
					// A locked cell skips the 0.9 scale-down, so it gives no pressed feedback.
					if (locked)
						return true;
					
					setOrigin(getWidth() / 2, getHeight() / 2);
					setScale(.9f);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				
				@Override
				public void touchUp(InputEvent event, float x, float y,
					int pointer, int button)
				{
					setScale(1.0f);
					super.touchUp(event, x, y, pointer, button);
				}
			});
			
			UiUtils.setupActor(this);
		}
		
		
		/**
		 * The avatar and level come from the pet's current level, or from its first level when it
		 * has none. The cell is locked when the pet's fire rate is below the slot's required dps.
		 * For example, a fire rate of 900 against a required 1000 locks the cell, shows revenue 0
		 * and highlights the avatar.
		 */
		public void bind(PetInfo info, long dps)
		{
			petData = info;
			
			FontAssets t = ServiceLocator.get().getInstance(FontAssets.class);
			PlayerProfile p = ServiceLocator.get().getInstance(PlayerProfile.class);
			Skin skin = t.getSkin();
			
			PetLevel maxLevel = info.getCurrentLevel();
			
			if (maxLevel == null)
			{
				maxLevel = info.levels.get(0);
			}
			
			AvatarInfo av = p.resources.getAvatar(maxLevel.resId);
			
			setUserObject(info);
			
			// In foreign-land mode the revenue shows the "scoin" icon instead of "coin".
			coinIcon.setDrawable(skin.getDrawable(p.playerData.foreignLand ? "scoin" : "coin"));
			
			long fireRate = info.getFireRate();
			
			avatar.setDrawable(skin.getDrawable(av.avatar));
			levelLabel.setText(GameUtil.localizeFormat("tip_lv", maxLevel.level));
			dpsLabel.setText(GameUtil.localizeFormat("tip_dps_in_farm", GameUtil.formatNumberShort(fireRate)));
			
			locked = (fireRate < dps);
			
			if (locked)
			{
				revenueLabel.setText("0");
				
				avatar.setHighlighted(true);
			}
			else
			{
				ChapterInfo farm = farmSlot;
				// The revenue estimate passes the slot's farmingTime divided by 60. For example, a
				// farmingTime of 7200 passes 120.
				long income = GameUtil.calcFarmingRevenue(farm, info, farm.farmingTime / 60);
				revenueLabel.setText(GameUtil.formatNumberShort(income));
				avatar.setHighlighted(false);
			}
		}

		
		@Override
		public Rectangle getHitBounds()
		{
			return UiUtils.boundsOf(this);
		}
		
		
		@Override
		public boolean onTouch(InputEvent event, int keycode)
		{
			return false;
		}
		
		
		public PetInfo getPet()
		{
			return petData;
		}
	}
}
