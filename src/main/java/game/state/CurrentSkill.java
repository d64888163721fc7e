package game.state;

import game.skill.TrailBuilder;

import b.a.b_2;

/**
 * Holds the trail builder for the skill in use, if any.
 */
public class CurrentSkill implements b_2{
    public TrailBuilder skill;
    @Override
    public void reset() {
        skill = null;
    }
}
