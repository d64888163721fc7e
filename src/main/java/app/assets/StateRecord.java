/*
 * Poolable record pairing a bullet info with a start time; reset clears both for reuse.
 */
package app.assets;

import app.data.table.BulletTable.BulletInfo;

import app.ecs.Poolable;

public class StateRecord implements Poolable {

    public BulletInfo asset;
    public long startTime;

    @Override
    public void reset() {
        asset = null;
        startTime = 0;
    }
}
