/*
 * Animates a Spine dragon pet on the home screen that moves itself each frame while active. With
 * mode 0 it wanders between random points at least 200 px apart; with a positive mode it flies to
 * the board's tab centre for that mode and sits there. Dragging sets state 3 and steers it toward
 * the finger; if it then reaches within 30 px of the nest bounds' centre it deactivates and
 * reveals the nest panel, and after 10 s it gives up and wanders again. Every 10 s randomAction
 * may switch modes or end sitting.
 */
package app.ui.widgets;

import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.data.table.EggUpgradeTable;
import app.screens.HomeScreen;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class DragonPet extends EffectActor
{
	private int state;
	private int mode;
	private boolean active;
	private Vector2 touchPos = new Vector2();
	private Vector2 targetPos = new Vector2();
	private Vector2 velocity = new Vector2();
	
	/**
	 * speed is the target travel time in seconds that updateMotion divides the remaining distance
	 * by, and maxSpeed caps each axis in px per second.
	 */
	private float speed = 1, maxSpeed = 300;
	private float stateTime;
	private float idleTimer, returnTimer;
	
	private HomeScreen screen;
	
	private float anchorX, anchorY;
	
	public DragonPet(final HomeScreen screen, com.esotericsoftware.spine.SkeletonRenderer<SpriteBatch> pool) 
	{
		super(pool, null, null);
		
		this.mode = 1;
		
		this.screen = screen;
		
		com.esotericsoftware.spine.AnimationStateData data = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton("colour_dragon");
		setModel(new com.esotericsoftware.spine.Skeleton(data.getSkeletonData()));
		setScene(new com.esotericsoftware.spine.AnimationState(data));
		getScene().setAnimation(0, "fly", true);
		
		setSize(80, 75);
		// 40 and 37 are about half of the 80 x 75 size; pan and onArrive add or subtract them to
		// convert between the actor's corner and its centre.
		setOffset(40, 37);
		
		this.reset();
		
		addListener(new ActorGestureListener() {
			
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
							float deltaY) 
			{
				if (state == 2) {						
					getScene().setAnimation(0, "fly", true);
				}
				
				// Subtracting the offsets puts the pet's centre under the finger; the 0.1 s travel
				// time hits updateMotion's 0.05 floor, so it chases at up to maxSpeed.
				float sx = event.getStageX() - 40, sy = event.getStageY() - 37;
				
				DragonPet.this.state = 3;
				DragonPet.this.mode = 0;
				DragonPet.this.setTarget(sx, sy, 0.1f);
			}
			
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// menu
				screen.getApp().getDialogs().showLevelUpDialog();
			}
						
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Releasing the finger restarts the 10 s give-up timer for state 3.
				returnTimer = 0;
			}
		});
	}
	
	private void randomAction() 
	{
		// 5% chance: in wander mode the pet switches to the profile's assistant mode if one is
		// set; in the other 95% a sitting pet goes back to wandering.
		if (MathUtils.randomBoolean(0.05f)) {
			if (mode == 0) {
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				int id = profile.playerData.assistant;			
				if (id > 0) {
					setMode(id);
				}								
			}
		} else if (state == 2 /*=== SIT*/) {
			reset();
		}
	}
	
	private void pickRandomTarget() 
	{
		float x = getX(), y = getY();
		
		// Up to 100 tries for a point more than 200 px away (40000 squared); if none is found the
		// old target stays.
		for (int i = 0; i < 100; i++) {	
			float sx = MathUtils.random( ScreenSize.width );
			float sy = MathUtils.random( ScreenSize.height);						
			
			if (Vector2.dst2(x, y, sx, sy) > 40000) {
				this.setTarget(sx, sy, MathUtils.random(4f, 8f));									
				break;
			}
		}
	}

	private void onArrive() 
	{
		// Outside state 3, a pet with a mode sits on arrival and a wandering pet picks the next
		// target straight away.
		if (state != 3) {
			if (mode > 0) {
				sit();
			} else {
				pickRandomTarget();
				startFlying();	
			}
		} 
		else {	
			// bay tới bar 
			Rectangle focuedBar = screen.getBoard().getNestBounds();
			float barCenterX = focuedBar.x + focuedBar.width / 2;
			float barCenterY = focuedBar.y + focuedBar.height / 2;
			
			// khoảng cách đủ thì mới thả rơi drop item
			float distance = Vector2.dst( barCenterX, barCenterY, getX() + 40, getY() + 37);
			// A drag that ends farther than 30 px from the nest centre does nothing, and the pet
			// hovers until returnTimer sends it back to wandering.
			if (distance < 30) {
				// enable drop item ở đây
				 setActive(false);			
				 screen.getBoard().setNestPanelVisible(true);
			}
		}		
	}
	
	private void startFlying() 
	{
		if (state == 2) {
			getScene().setAnimation(0, "fly", true);
		}
		
		stateTime = 0;		
		state = 1;
	}
	
	private void sit() 
	{
		// The sit position is stored so updateTouchTarget can tell when the tab centre has moved
		// away from it.
		anchorX = getX();
		anchorY = getY();
		
		state = 2;
		getScene().setAnimation(0, "sit", true);
	}
	
	private void updateTouchTarget() 
	{		
		if (mode > 0) {
			// Only when getTabCenter returns true is touchPos used as the new target.
			if (screen.getBoard().getTabCenter(touchPos, mode)) {
				targetPos.set( touchPos );
				
				// đang ngồi mà điểm chạm ra xa chỗ ngồi thì về mode 0
				if (state == 2 && touchPos.dst2(anchorX, anchorY) > 600) {
					setMode(0);
				}
			}
		}
	}

	@Override
	public void act(float delta) 
	{
		super.act(delta);
		// An inactive pet still runs its actions and animation, but neither moves nor changes
		// state.
		if (active) {
			updateTouchTarget();
			updateMotion(delta);
		}
	}
	
	public void setBadgeVisible(boolean visible) 
	{		
		GameUtil.setModelVisibility(getModel(), visible);
	}

	public boolean isActive() {
		return active;
	}
	// hiển thị cấp bật được
	public void updateBadge() 
	{
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		
		// The badge shows only when no table entry exists for the next level.
		EggUpgradeTable.EggUpgradeEntry item = profile.colorDragons.findById(profile.playerData.colorDragonLevel.get() + 1);
		setBadgeVisible(item == null);
	}	
	
	public void reset() 
	{
		mode = 0;
		pickRandomTarget();
		startFlying();
	}
	
	public void setActive(boolean active) 
	{
		this.active = active;
		setVisible(active);
	}
	
	/**
	 * Advances the timers, applies the give-up rule for state 3, and moves a flying pet (state 1
	 * or 3) toward targetPos.
	 */
	private void updateMotion(float delta) 
	{
		stateTime += delta;
		idleTimer += delta;
		
		// random hành động
		if (idleTimer > 10) {
			idleTimer = 0;
			randomAction();
		}
		
		// nếu đang target tới trong state == 3, nhưng quá lâu không đến, thì trả về mode = 0
		if (state == 3) {
			returnTimer += delta;
			if (returnTimer > 10) {
				returnTimer = 0;
				state = 1;
				setMode(0);
			}
		}
		
		// mode nào cũng phải bay
		if (state == 1 || state == 3) {
			float sx = targetPos.x;
			float sy = targetPos.y;
			float x = getX(), y = getY();
			float distance2 = Vector2.dst2(sx, sy, x, y);
			
			// Example: speed 6, stateTime 1 and dx 500 give 500 / 5 = 100 px/s; once stateTime
			// passes speed, the 0.05 floor makes it move at the cap.
			float time = Math.max(speed - stateTime, 0.05f);
			float maxSafeSpeed = Math.max(0, maxSpeed);
				
			float vx = Math.signum(sx - x) * Math.min(1000, Math.min(Math.abs(sx - x) / time, maxSafeSpeed));
			float vy = Math.signum(sy - y) * Math.min(1000, Math.min(Math.abs(sy - y) / time, maxSafeSpeed));
			
			getModel().setFlipX(vx < 0);
			velocity.set(vx, vy);
			
			this.moveBy(vx * delta, vy * delta);
			
			// Arrival uses the distance measured before this frame's move, with the same squared
			// 600 threshold.
			if (distance2 < 600) {
				onArrive();
			}
		}
	}
	
	/**
	 * Mode 0 also picks a fresh random target; any mode restarts flight with stateTime reset.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
			
		if (this.mode == 0) {
			pickRandomTarget();
		}
		
		startFlying();
	}
		
	private void setTarget(float x, float y, float speed)
	{
		targetPos.set(x, y);
		this.speed = speed;
	}
}
