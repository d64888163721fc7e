/*
 * Pooled holder for the trail builder of the skill in use.
 */
package game.state;

import game.skill.TrailRenderer.TrailBuilder;

import app.ecs.Poolable;

public class CurrentSkill implements Poolable{
    public TrailBuilder skill;
    @Override
    public void reset() {
        skill = null;
    }
}
