/*
 * Tracks current and maximum hit points, with damage and healing clamped to the range 0 to maxHp.
 */
package app.components;

import app.ecs.Poolable;

public class HealthComponent implements Poolable {

	public float currentHp;
	public float maxHp;

	/**
	 * For example 25 of 100 gives 0.25; with maxHp 0, as after reset, 0/0 gives NaN.
	 */
	public float getRatio() {
		return currentHp / maxHp;
	}
	
	public boolean isAlive() {
		return currentHp > 0;
	}
	
	@Override
	public void reset() {
		currentHp = 0;
		maxHp = 0;
	}

	@Override
	public String toString() {
		return "Health [currentHp=" + currentHp + ", maxHp=" + maxHp + "]";
	}
	
	/**
	 * Clamped at 0: 10 hp minus 15 leaves 0, just as heal caps the result at maxHp.
	 */
	public void damage(float amount) {
		currentHp -= amount;
		if(currentHp<0) currentHp = 0;
	}

	public void heal(float amount) {
		currentHp += amount;
		if(currentHp>maxHp) currentHp = maxHp;
	}
	
}
