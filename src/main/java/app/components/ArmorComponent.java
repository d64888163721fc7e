/*
 * Stores one armor value.
 */
package app.components;

import app.ecs.Poolable;

public class ArmorComponent implements Poolable{
	public float armor;
	/**
	 * After reset armor is 10, while a newly built instance starts at 0.
	 */
	@Override
	public void reset() {
		armor = 10f;
	}
}
