/*
 * Works out the player's caps and progress costs from reincarnation count, prestige, badges,
 * triggers and artifacts. init fetches the player profile and calls refresh, which fills
 * stageScores with each pet's level cap and sets maxLevel, maxStars, maxStage, difficultyRatio and
 * rewardCap. The getters then read those fields, so init must run before any of them.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.ArtifactTable;
import app.data.table.ArtifactTable2;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

public class StageStats {
    /**
     * Level cap per pet id, usually 120, 180 or 240.
     */
    public IntIntMap stageScores = new IntIntMap();
    public int maxStage;
    public int maxLevel,maxStars,rewardCap;
    public PlayerProfile gameContext;
    float difficultyRatio;
    public PetTable.PetLevel getStageData(int stage) {
        // Returns null for a stage outside 1 to maxLevel.
        if(stage > 0 && stage <= maxLevel)
        return gameContext.heroes.getLevel(stage);
        else return null;
    }

    public TowerConfigs.TowerLevel getCurrentReward() {
        return   getRewardFor(gameContext.playerData.swordsman.getLevel());

    }

    public TowerConfigs.TowerLevel getRewardFor(int stage) {
        if(stage > maxStage)return null;
        return gameContext.getSwordman().getByLevel(stage);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMaxStage() {
        return maxStage;
    }

    public int getStarCost(){
        int p = gameContext.playerData.getReincarnationCount()+1;
        // For example p 1 gives 275, p 6 gives 400 and p 16 gives 600.
        return Math.min(Math.min(p,6)*25 + 250 + MathUtils.clamp(p-6,0,10)*20 ,700);
    }

    public int getMaxStars() {
        return maxStars;
    }

    /**
     * Sum of the level-up costs of the next 10 levels, or 0 if they go past the max stage.
     */
    public long getTotalReward() {
        int current = gameContext.playerData.swordsman.getLevel();
        int end = current + 10;
        // An end exactly equal to maxStage is still summed; the loop covers levels current to
        // current plus 9.
        if(end > maxStage)return 0;
        TowerConfigs table = gameContext.getSwordman();
        long toAdd = 0;
        for(int i = current; i < end; i++){
            toAdd += table.getByLevel(i).levelupCost;
        }
        return toAdd;
    }
    public int getMaxEnergy() {
        // For example prestige 5 gives 130; the cap of 400 is reached at prestige 32.
        return Math.min(400,gameContext.playerData.swordsman.getPrestige() * 10 + 80);
    }

    public void init(){
        gameContext = ServiceLocator.get().getInstance(PlayerProfile.class);
        refresh();

    }
    public void refresh(){
        PlayerData pd = gameContext.playerData;

        // Existing entries are overwritten but never cleared, so ids absent from this pass keep
        // earlier values.
        IntArray owned = pd.badges;
        if(pd.foreignLand){
            TriggerTracker trigger = ServiceLocator.get().getInstance(TriggerTracker.class);
            for(PetTable2.PetInfo levelData:gameContext.pets.getPets().values()){
                // On foreign land, the highest trigger reached sets the cap: 240, 180, or the base
                // 120.
                if(trigger.isTriggered(levelData.levelTrigger180)){
                    stageScores.put(levelData.petId , 240);
                }else if(trigger.isTriggered(levelData.levelTrigger120)){
                    stageScores.put(levelData.petId , 180);
                }else{
                    stageScores.put(levelData.petId , 120);
                }
            }

        }else{
            for(PetTable2.PetInfo levelData:gameContext.pets.getPets().values()){
                stageScores.put(levelData.petId , owned.contains(levelData.petId) ? 180 : 120);
            }
            int lv9 = pd.getEpicArtifactLevel(9);
            if(lv9 > 0){
                ArtifactTable2.ArtifactInfo data = gameContext.epicArtifacts.getArtifact(9);
                // Each artifact level unlocks one more entry of paramInts1 at cap 240; id 13 is
                // raised only if it is already owned.
                for(int i = 0; i <lv9;i++){
                    if(data.paramInts1[i] == 13){
                        if(owned.contains(13))
                            stageScores.put(data.paramInts1[i] , 240);
                    }else{
                        stageScores.put(data.paramInts1[i] , 240);
                    }
                }
            }
        }


        if(pd.foreignLand){
            // Pet 12's cap comes from the highest completed result in the range; i 40 gives 200,
            // and i 47 gives 270, capped to 260.
            for(int i = 47; i >= 32;i--){
                if(pd.isResultComplete(i)){
                    stageScores.put(12, Math.min(260,120+(i-32)*10));
                    break;
                }
            }
        }else{
            for(int i = 23; i >= 16;i--){
                if(pd.isResultComplete(i)){
                    // At home, i 16 gives 190 and i 23 gives 260; if none is complete, pet 12
                    // keeps its earlier value.
                    stageScores.put(12, Math.min(260,180+(i-15)*10));
                    break;
                }
            }
        }

        int rc = pd.getReincarnationCount();
        // For example rc 0 gives 250, rc 6 gives 400 and rc 16 gives 600, before the 10 levels
        // added per level of epic artifact 10.
        maxLevel = Math.min(Math.min(rc,6)*25 + 250 + MathUtils.clamp(rc-6,0,10)*20 ,600);
        // Reaches the cap of 200 at rc 8.
        maxStars = Math.min(80 + rc*15,200);
        int lv10 = pd.getEpicArtifactLevel(10);
        maxLevel += lv10 * 10;

        maxStage = Math.min(600,80 + pd.swordsman.getPrestige()*20);

        int[] diffTable = gameContext.gameConfig.difficultyTable;
        // The index is capped at the last row, so high reincarnation counts reuse the final entry.
        difficultyRatio = diffTable[Math.min(rc,diffTable.length-1)] / 100f;
        int[] rewardTable = gameContext.gameConfig.difficultyTable;
        rewardCap = rewardTable[Math.min(rc,rewardTable.length-1)] / 20;

        ArtifactTable.ArtifactInfo a5 = gameContext.artifacts.getById(5);
        if(a5 != null){
            difficultyRatio += a5.param1Values[a5.param1Values.length-1] /100f;
        }
    }

    /**
     * Sums the level-up cost of the ten pet levels from start to start plus 9, with levels counted
     * from 1. It returns 0 if those levels pass the pet's cap or its level list. At home each cost
     * is reduced by the artifact discount and truncated separately; on foreign land it is taken in
     * full.
     */
    public long getStageScore(int stage , int start) {
        int highest = stageScores.get(stage,0);
        if(start + 10 > highest)return 0;

        PetTable2.PetInfo data = gameContext.pets.getPet(stage);
        if(data.levels.size < start + 10)return 0;
        ArtifactStateResolver resolver = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        long toAdd = 0;

        boolean foreignLand = gameContext.playerData.foreignLand;
        for(int i = start - 1; i < start + 9; i++){
            PetTable2.PetLevel pl = data.levels.get(i);
            toAdd += foreignLand ? pl.levelUpCost :(long)(pl.levelUpCost * (1- resolver.petLevelupMoneyDecrease));
        }
        return toAdd;
    }

    public PetTable.PetLevel getNextStage() {
        PlayerProfile pp = gameContext;
        return pp.heroes.getLevel(pp.playerData.getHeroLevel());
    }

    /**
     * Discounted sum of the level-up money of the next 10 hero levels, or 0 if they go past the max level.
     */
    public long getNextReward() {
        int current = gameContext.playerData.getHeroLevel();
        int end = current + 10;
        if(end > maxLevel)return 0;
        float toAdd = 0;
        ArtifactStateResolver resolver = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        for(int i = current; i < end; i++){
            // The discounted costs add up as a float, and the total is truncated once at the end.
            toAdd += gameContext.heroes.getLevel(i).levelupMoney * (1 - resolver.heroLevelupMoneyDecrease);
        }
        return (long) toAdd;
    }

    public int getScoreOf(int petId) {
        // Unknown pets default to 120 here, while getStageScore and getStageLevel treat them as
        // cap 0.
        return stageScores.get(petId,120);
    }

    public PetTable2.PetLevel getStageLevel(int petId, int stageLevel) {
        // Stage levels count from 1, and any level above the pet's cap returns null.
        if(stageLevel <=  stageScores.get(petId,0)){
            return gameContext.pets.getPet(petId).levels.get(stageLevel-1);
        }else{
            return null;
        }
    }
}
