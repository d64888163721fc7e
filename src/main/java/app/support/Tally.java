package app.support;

/**
 * 简单计数统计
 */
public class Tally {
    /** 计数 */
    public int count;
}
