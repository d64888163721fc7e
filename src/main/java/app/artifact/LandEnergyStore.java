/*
 * Keeps land and energy counters for two realms: the fields ending in 1 are used on foreign land
 * and those ending in 2 at home. It reads and writes all four values as JSON ints under their
 * field names. addEnergy and addLand change only the home counters. decayEnergy picks the realm
 * from the player profile and lowers that realm's energy.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.util.SecureInt;
import di.ServiceLocator;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class LandEnergyStore implements Json.Serializable{
    public SecureInt land1 = new SecureInt();
    public SecureInt land2 = new SecureInt();
    public SecureInt energy1 = new SecureInt();
    public SecureInt energy2 = new SecureInt();

    public LandEnergyStore() {
    }

    public void addEnergy(int amount){
            energy2.add(amount);


    }

    public void addLand(int amount){
        land2.add(amount);
    }


    @Override
    public void read(Json json, JsonValue jsonData) {
        land1.setValue(jsonData.getInt("land1")) ;
        land2.setValue(jsonData.getInt("land2"));
        energy1.setValue( jsonData.getInt("energy1"));
        energy2.setValue(jsonData.getInt("energy2"));
    }

    @Override
    public void write(Json json) {
        // Writes the same four keys that read expects back.
        json.writeValue("land1", land1.getValue(), int.class);
        json.writeValue("land2", land2.getValue(), int.class);
        json.writeValue("energy1", energy1.getValue(), int.class);
        json.writeValue("energy2", energy2.getValue(), int.class);
    }

    public void decayEnergy() {
        PlayerProfile pp = ServiceLocator.get().getInstance(PlayerProfile.class);
        if(pp.playerData.foreignLand){
            int energy = energy1.getValue();
            // The realm's land value selects the capacity entry, so it must be a valid index into
            // that array.
            int max = pp.landEnergies.first.capacity[land1.getValue()].getValue();
            // Decay is 0.02 percent of capacity, truncated; capacity 10000 decays by 2 per call,
            // and anything under 5000 decays by 0.
            int decayAmount = (int)(max * 0.0002f);

            // Energy at 0 or below is left as it is; an overshoot below zero is stored as 0.
            if(energy > 0){
                energy -= decayAmount;
                if(energy < 0)energy1.setValue(0);
                else if(energy > max)energy1.setValue(max + decayAmount);
                else energy1.setValue(energy);
            }
        }else{
            int energy = energy2.getValue();
            int max = pp.landEnergies.second.capacity[land2.getValue()].getValue();
            int decayAmount = (int)(max * 0.0002f);

            if(energy > 0){
                energy -= decayAmount;
                if(energy < 0)energy2.setValue(0);
                else if(energy > max)energy2.setValue(max + decayAmount);
                else energy2.setValue(energy);
            }
        }

    }
}
