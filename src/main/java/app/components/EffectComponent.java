/*
 * Points to a particle effect together with its name, path, looping flag and size limits.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

public class EffectComponent implements Poolable {
	public ParticleEffect effect;
	public String effectName;
    public String effectPath;
    public boolean looping;
    public int maxEmitters = 3;
    public int maxParticles = 15;

    @Override
	public void reset(){
        looping = false;
		// A pooled effect goes back to its pool through free, while a plain ParticleEffect is only
		// dropped; name, path and both limits are kept.
		if(effect!=null) {
			if(effect instanceof ParticleEffectPool.PooledEffect) {
				((ParticleEffectPool.PooledEffect)effect).free();
			}
			effect = null;
		}
	}
}
