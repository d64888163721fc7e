/*
 * A callback with one method, which receives a Calendar.
 */
package app.assets;

import java.util.Calendar;

public interface DateCallback {
    void onCalendarChanged(Calendar calendar);
}
