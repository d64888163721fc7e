/*
 * Keeps the player's collected orb triangles, owned and casting skill ids, and two slot counters,
 * and saves them to JSON. Triangles are stored as sorted id triples so order does not matter, and
 * new ones are accepted only while owned skills are fewer than skill slots. Skill levels come from
 * summing the progress of a skill's orbs and matching the sum against the table's levelScores; the
 * result is written into the shared table entry, so other readers of that entry see it. Slot
 * counts grow through upgradeSlot or pickBestUnlock against the slot table.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.SkillTable;
import app.data.table.SlotTable;
import app.util.SecureInt;
import di.ServiceLocator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class SuperOrbState implements Json.Serializable{

    /** 已搜集的三角（ids升序） */
    public Array<OrbTri > orbTris = new Array<OrbTri>();
    /**
     * Scratch triple for duplicate checks in addTriangle; a copy is stored, so saved triangles do
     * not share it.
     */
    private OrbTri tempTri = new OrbTri();

    public IntArray usingSkills = new IntArray();
    public IntArray skills = new IntArray();
    public SecureInt usingSkillSlots = new SecureInt(2);
    /**
     * Starts at 2; clear resets it to 2 and read does not let it drop below 2.
     */
    public SecureInt skillSlots = new SecureInt(2);


    /**
     * 搜索超级球，技能槽已满或已存在的话返回false
     */
	public boolean addTriangle(int orbId1, int orbId2, int orbId3) {

        // The limit counts owned skills against skill slots, not triangles, so triangles stop
        // being accepted once skills fill the slots.
        if(isSkillSlotsFull())
            return false;

        // setIds sorts, so (3,1,2) and (1,2,3) become the same triple and are caught by isSameAs
        // below.
        tempTri.setIds(orbId1, orbId2, orbId3);

        for (int i = 0, n = orbTris.size; i < n; i++) {
            OrbTri ot = orbTris.get(i);
            if(ot.isSameAs(tempTri))
                return false;
        }
        orbTris.add(new OrbTri(tempTri));
        return true;
    }

    // 计算superorb个数
    public int countTrianglesContaining(int orbId) {
        
        int count = 0;
        
        for (int i = 0; i < orbTris.size; i++) {
            if(orbTris.get(i).containsId(orbId)) {
                count ++;
            }
        }
        return count;
    }



    /** 清空id */
    public void clear() {
        orbTris.clear();
        usingSkills.clear();
        skills.clear();
        usingSkillSlots.setValue(2);
        skillSlots.setValue(2);
    }

    /**
     * Refresh this skill's level step if the skill is owned
     */
    public void refreshSkillStep(int skillId) {

        // Unowned skills are ignored, which is why addSkill adds the id before calling this.
        if(!skills.contains(skillId)){
            return;
        }
        
        PlayerProfile gd = ServiceLocator.getInstance().getInstance(PlayerProfile.class);
        SkillTable.SkillEntry skillEntry = gd.orbSkills.findById(skillId);
        if (skillEntry == null)
            return;

        int totalScore = 0;
        for (int i = 0; i < skillEntry.orbs.length; i++) {
            totalScore += gd.orbs.findById(skillEntry.orbs[i]).progress.getValue();
        }

        int step = 0;
        // step becomes one past the last index whose score is met; with levelScores {10, 30, 60},
        // a total of 35 gives 2 and a total of 5 gives 0.
        for (int i = 0; i < skillEntry.levelScores.length; i++) {
            if(totalScore >= skillEntry.levelScores[i]) {
                step = i+1;
            }
        }

        // Capped at the last index, so with three scores a total of 70 also yields 2.
        skillEntry.currentLevel = Math.min(step, skillEntry.levelScores.length-1);
    }

    public boolean isSkillFull() {
        // A fixed ceiling of 20 owned skills, separate from the slot count.
        return skills.size>=20;
    }

    public boolean isSkillSlotsFull() {
        return skills.size>=skillSlots.getValue();
    }

    public boolean isSkillSlotsMaxed() {
        // The slot table's highest slot bounds how far skillSlots can grow here and in
        // upgradeSlot.
        int highestSlot = ServiceLocator.getInstance()
              .getInstance(PlayerProfile.class).orbSkillSlots.findHighestSlot().slot;
        return skillSlots.getValue() >= highestSlot;
    }

    /**
     * Refresh the level step of every owned skill
     */
    public void refreshAllSkillSteps() {
        PlayerProfile gd = ServiceLocator.getInstance().getInstance(PlayerProfile.class);

        // Same scoring as refreshSkillStep for each owned skill, skipping ids the skill table does
        // not know.
        for (int i = 0; i < skills.size; i++) {
            SkillTable.SkillEntry skillEntry = gd.orbSkills.findById(skills.get(i));
            if (skillEntry == null)
                continue;

            int totalScore = 0;
            for (int j = 0; j < skillEntry.orbs.length; j++) {
                totalScore += gd.orbs.findById(skillEntry.orbs[j]).progress.getValue();
            }

            int step = 0;
            for (int j = 0; j < skillEntry.levelScores.length; j++) {
                if(totalScore >= skillEntry.levelScores[j]) {
                    step = j+1;
                }
            }

            skillEntry.currentLevel = Math.min(step, skillEntry.levelScores.length-1);
        }
    }

    /**
     * Grows the slot count by one per call until it reaches the table's highest slot.
     */
    public boolean upgradeSlot() {
        if(skillSlots.getValue() < ServiceLocator.getInstance()
              .getInstance(PlayerProfile.class).orbSkillSlots.findHighestSlot().slot) {
            skillSlots.add(1);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rejects duplicates but does not check slot limits.
     */
    public boolean addSkill(int skillId) {
        if(skills.contains(skillId)){
            return false;
        }else {
            skills.add(skillId);
            refreshSkillStep(skillId);
            return true;
        }
    }

    /**
     * Raises skillSlots to the highest slot among table entries above the current count whose
     * condition holds: type 1 is unconditional, type 3 needs swordsman level and type 2 needs
     * prestige at least parami, and other types stay locked. Returns the entry for that slot, or
     * null if nothing higher unlocked. Example: with 2 slots, unlocked entries for slots 3 and 5
     * raise it to 5 and return the slot 5 entry.
     */
    public SlotTable.SlotEntry pickBestUnlock() {
        int maxUnlockSlot = skillSlots.getValue();
        SlotTable.SlotEntry bestEntry = null;
        PlayerProfile gd = ServiceLocator.getInstance().getInstance(PlayerProfile.class);
        Array<SlotTable.SlotEntry> entries = gd.orbSkillSlots.getEntries();
        int level = gd.playerData.swordsman.getLevel();
        int stage = gd.playerData.swordsman.getPrestige();

        for (int i = 0; i < entries.size; i++) {
            SlotTable.SlotEntry entry = entries.get(i);
            if(entry.slot > maxUnlockSlot) {
                boolean unlocked = entry.type==1;

                switch(entry.type){
                case 3:    unlocked = (level>=entry.parami); break;
                case 2:    unlocked = (stage>=entry.parami); break;
                }
                if(unlocked){
                    maxUnlockSlot = entry.slot;
                    bestEntry = entry;
                }
            }
        }

        if(maxUnlockSlot > skillSlots.getValue()){
            skillSlots.setValue(maxUnlockSlot);
            return bestEntry;
        }else{
            return null;
        }
    }

    public void triggerSkills(int orbId) {
        PlayerProfile gd = ServiceLocator.getInstance()
                .getInstance(PlayerProfile.class);

        for (int i = 0; i < skills.size; i++) {
            int skillId = skills.get(i);
            SkillTable.SkillEntry skillEntry = gd.orbSkills
                    .findById(skillId);

            // Only skills that use this orb are rescored.
            if (skillEntry != null && skillEntry.hasOrb(orbId)) {
                refreshSkillStep(skillId);
            }
        }
    }

    /**
     * Lists table skills not yet owned whose orbs the player all has; a skill with an empty orb
     * list qualifies.
     */
    public Array<SkillTable.SkillEntry> getAvailableSkills() {

        PlayerProfile gd = ServiceLocator.getInstance()
        .getInstance(PlayerProfile.class);
        IntMap<SkillTable.SkillEntry> entries = gd.orbSkills.getById();

        Array<SkillTable.SkillEntry> available = new Array<>();
        for (SkillTable.SkillEntry se : entries.values()) {
            if( skills.contains(se.id) )
                continue;

            // search matching orbs
            boolean needSomeOrb = false;
            for (int i = 0; i < se.orbs.length; i++) {
                if( !gd.playerData.hasOrb(se.orbs[i])) {
                    needSomeOrb = true;
                    break;
                }
            }
            if(needSomeOrb){
                continue;
            }

            available.add(se);
        }

        return available;
    }


    @Override
    public void read(Json json, JsonValue jsonData) {
        JsonValue v;
        v = jsonData.get("orbTris");
        if(v!=null) {
            // orbTris
            int[] triArr = v.asIntArray();
            // Integer division drops a trailing one or two ids: seven ints give two triangles.
            int triCount = triArr.length/3;
            for (int i = 0; i < triCount; i++) {
                // Triangles are appended to whatever orbTris holds, while the skill arrays below
                // are replaced when their keys are present; setIds re-sorts each triple.
                orbTris.add( new OrbTri().setIds(triArr[i*3+0], triArr[i*3+1], triArr[i*3+2]) );
            }
        }

        // casting skills
        v = jsonData.get("orbUsingSk");
        if(v!=null){
            usingSkills.clear();
            usingSkills.addAll(v.asIntArray());
        }

        // current skills
        v = jsonData.get("orbSk");
        if(v!=null){
            skills.clear();
            skills.addAll(v.asIntArray());
        }

        skillSlots.setValue(Math.max(2, jsonData.getInt("orbSkillSlots", 2)));
        // A missing or zero count falls back to the number of casting skills read above, so this
        // must follow the orbUsingSk read.
        usingSkillSlots.setValue(jsonData.getInt("orbUsingSkillSlots", 0));

        if(usingSkillSlots.getValue()==0)
            usingSkillSlots.setValue(usingSkills.size);
    }


    @Override
    public void write(Json json) {

        // Triangles are flattened into one int array, three per triangle, the layout read expects;
        // it is written even when empty.
        json.writeArrayStart("orbTris");
        for (int i = 0; i < orbTris.size; i++) {
            OrbTri ot = orbTris.get(i);
            json.writeValue(ot.triIds[0], int.class);
            json.writeValue(ot.triIds[1], int.class);
            json.writeValue(ot.triIds[2], int.class);
        }
        json.writeArrayEnd();

        // Empty skill arrays are omitted, so read leaves those lists as they were.
        if(usingSkills.size>0){
            json.writeArrayStart("orbUsingSk");
            for (int i = 0; i < usingSkills.size; i++) {
                json.writeValue(usingSkills.get(i), int.class);
            }
            json.writeArrayEnd();
        }

        if(skills.size>0){
            json.writeArrayStart("orbSk");
            for (int i = 0;  i < skills.size; i++) {
                json.writeValue(skills.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        
        json.writeValue("orbSkillSlots", skillSlots.getValue(), int.class);
        json.writeValue("orbUsingSkillSlots", usingSkillSlots.getValue(), int.class);
    }





    /**
     * 超级球三角ID集合
     */
    public static class OrbTri{
        /** 升序排列 */
        public int triIds[] = new int[3];

        public OrbTri() {}

        public boolean containsId(int id) {
            return triIds[0] == id || triIds[1] == id || triIds[2] == id;
        }

        public OrbTri setIds(int id1, int id2, int id3) {
            triIds[0] = id1;
            triIds[1] = id2;
            triIds[2] = id3;
            return sortIds();
        }

        public OrbTri(OrbTri copy) {
            triIds[0] = copy.triIds[0];
            triIds[1] = copy.triIds[1];
            triIds[2] = copy.triIds[2];
        }

        public OrbTri sortIds() {
            Arrays.sort(triIds);
            return this;
        }

        /**
         * Compares position by position, so both triples must be sorted for reordered ids to
         * match.
         */
        public boolean isSameAs(OrbTri other) {
            return Arrays.equals(triIds, other.triIds);
        }
    }



}
