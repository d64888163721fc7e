/*
 * Tracks progress through a stepped target. loadFrom copies the type, per-step thresholds and
 * rewards from a RewardInfo, but only type, step and the progress value are persisted, so loadFrom
 * must run after a read before the threshold or reward getters are used.
 */
package app.artifact;

import app.data.table.RewardTable.RewardInfo;
import app.util.SecureLong;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class StepProgress implements Json.Serializable {

	public int type, step;
	public final SecureLong progressValue=new SecureLong(0L);
	public long[] stepValues;
	public int[] stepRewards;

	
	
	public void loadFrom(RewardInfo info) {
		this.type=info.type;
		stepValues= info.target;
		
		this.stepRewards=info.rewards;
	}


	public int getReward() {
		
		return  stepRewards[step];
	}

	
	/**
	 * Clamps step to the last threshold, so steps past the table reuse the final target; getReward
	 * does no such clamping.
	 */
	public long getTargetValue(){
		return stepValues[Math.min(stepValues.length-1,step)];
	}

	public boolean isFinalStep() {
		return step >= 5;
	}

	public boolean isComplete() {
		
		return this.progressValue.getValue() >=this.stepValues[Math.min(this.step, this.stepValues.length-1)] ;
	}
	

	@Override
	public void read(Json json, JsonValue jv) {
		this.type=jv.getInt("type");
		this.step= jv.getInt("step");
		
		this.progressValue.setValue( jv.getLong("value"));
		
	}
	
	@Override
	public void write(Json json) {
		
		
		json.writeValue("type", this.type);
		
		json.writeValue("step", this.step);
		
		json.writeValue("value", this.progressValue.getValue());
		
	}
	public long getValue(){
		return this.progressValue.getValue();
	}
}
