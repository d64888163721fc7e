/*
 * Moves a libGDX camera around a fixed base position with smoothed random jitter while a countdown
 * runs. A table of random values in [-1, 1) is filled once. updateShake, called each frame, walks
 * through that table at samplesPerSecond, wraps every loopLength seconds and scales the offset by
 * amplitude.
 */
package app.util;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CameraShake {
	float elapsed=0;
	float shakeTime=0;
	int loopLength=5;
	int samplesPerSecond=35;
	float amplitude=20f;
	boolean easeOut=true;
	int sampleCount=loopLength*samplesPerSecond;
	float[]noise=new float[sampleCount+1];
	public CameraShake(){
		for(int i=0;i<sampleCount;i++){
			noise[i]=MathUtils.random()*2-1;
		}
	}
	public void updateShake(float delta,Camera camera,Vector2 originalCameraPos){
		elapsed+=delta;
		if(elapsed>loopLength){
			elapsed-=loopLength;
		}
		if(this.shakeTime>0){
			shakeTime-=delta;
			// Example: elapsed 1.02 s gives start 35.7 and s 35, so x = 0.7*noise[35] +
			// 0.3*noise[36]; y uses the next pair, so the two axes differ.
			float start = this.elapsed * samplesPerSecond;
			int s = (int) start;
			int s1 = s % sampleCount;
			int s2 = (s1 + 1) % sampleCount;
			int s3 = (s1 + 2) % sampleCount;

			float x = noise[s1] * (start - s)
					+ noise[s2] * (1 - (start - s));
			float y = noise[s2] * (start - s)
					+ noise[s3] * (1 - (start - s));
			// With easeOut, the offset shrinks linearly through the last second of shakeTime.
			camera.position.x = originalCameraPos.x + x * amplitude
					* (easeOut ? Math.min(shakeTime, 1) : 1);
			camera.position.y = originalCameraPos.y + y * amplitude
					* (easeOut ? Math.min(shakeTime, 1) : 1);
			camera.update();
		}
	}
	public void setShakeTime(float t){
		this.shakeTime=t;
	}
}
