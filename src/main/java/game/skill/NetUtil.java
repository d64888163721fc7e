package game.skill;

/**
 * The static helpers of {@link GameUtil} under the name DescriptionFormatter, PurchaseManager2,
 * SwordsmanSkills and SkillCaster use; every method is GameUtil's.
 */
public class NetUtil extends GameUtil {

    /**
     * The private constructor keeps this holder from being instantiated; callers use the static
     * methods it inherits from GameUtil.
     */
    private NetUtil() {
    }
}
