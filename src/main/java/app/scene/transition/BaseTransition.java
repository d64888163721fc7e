/*
 * An ActorLayer that stands between two scenes while their root groups animate. start records both
 * groups' positions. act advances both groups, and draw paints the back scene under the front one.
 * exit puts the recorded positions back and stops drawing the back scene. As a tween callback, it
 * posts the front scene to the EventBus on event type 8. Both scenes and both groups must be set
 * before start, which reads the groups.
 */
package app.scene.transition;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;

import di.EventBus;
import di.ServiceLocator;
import scene.ActorLayer;

import com.badlogic.gdx.scenes.scene2d.Group;

public class BaseTransition extends ActorLayer implements TweenCallback {

	private boolean exited;
	private Group frontGroup;
	private Group backGroup;
	private float frontStartX;
	private float frontStartY;
	private float backStartX;
	private float backStartY;
	private ActorLayer frontScene;
	private ActorLayer backScene;
	private int duration;
	private TweenEquation easing;
	
	/**
	 * Looked up once when the class loads and shared by every transition.
	 */
	private static EventBus sceneManager = ServiceLocator.getDefault().getInstance(EventBus.class);
	
	@Override
	public void start() {
		exited = false;
		frontStartX = frontGroup.getX();
		frontStartY = frontGroup.getY();
		backStartX = backGroup.getX();
		backStartY = backGroup.getY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Acting on both groups directly is what advances the tween actions that subclasses attach
		// to them.
		frontGroup.act(delta);
		backGroup.act(delta);
	}

	public void setBackScene(ActorLayer actorLayer) {
		backScene = actorLayer;
	}

	public int getDuration() {
		return duration;
	}

	public TweenEquation getEasing() {
		return easing;
	}

	@Override
	public void draw() {
		// Once exit has run, only the front scene is drawn.
		if (!exited) {
			backScene.draw();
		}
		frontScene.draw();
	}

	public ActorLayer getFrontScene() {
		return frontScene;
	}

	@Override
	public void exit() {
		exited = true;
		// Puts back the positions recorded in start, so a group moved during the transition ends
		// where it began.
		frontGroup.setX(frontStartX);
		frontGroup.setY(frontStartY);
		backGroup.setX(backStartX);
		backGroup.setY(backStartY);
	}

	public Group getFrontGroup() {
		return frontGroup;
	}

	public Group getBackGroup() {
		return backGroup;
	}

	public void setBackGroup(Group group) {
		backGroup = group;
	}

	@Override
	public void onEvent(int type, BaseTween<?> source) {
		// 8 is the trigger registered on the back timeline
		if (type == 8) {
			// Sends the front scene as an event on the shared bus once the tracked timeline
			// completes.
			sceneManager.post(frontScene);
		}
	}

	public void setFrontScene(ActorLayer actorLayer) {
		frontScene = actorLayer;
	}

	public void setFrontGroup(Group group) {
		frontGroup = group;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEasing(TweenEquation easing) {
		this.easing = easing;
	}
}
