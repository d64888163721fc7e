/*
 * An uncaught-exception handler that appends each stack trace to a string kept in libGDX
 * Preferences. Once more than three crashes have happened since the handler was created or
 * cleared, it also passes the exception on to the handler that was the default before install.
 * install must be called to put it in place. readCrashLog and clearCrashLog read and empty the
 * same stored entry.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    public int crashCount;
    public void saveCrashLog(Throwable throwable) {
        Preferences pPre = Gdx.app.getPreferences("dragon_crash.dat");
        String content = pPre.getString("content","");
        // Once the stored text passes 4000 characters it is thrown away before the new trace is
        // added, so the log holds at most about 4000 characters plus one trace.
        if( content.length() > 4000 ){
            content = "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        content = content + "\n" +  writer.toString();

        System.out.println("writeToPro: content=" + content);
        // The flush writes the entry to storage now, while the process may still be able to.
        pPre.putString("content", content).flush();
    }
    public String readCrashLog(){
        Preferences pPre = Gdx.app.getPreferences("dragon_crash.dat");
        String content = pPre.getString("content","");
        return content;
    }
    public void install() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        crashCount ++;
        e.printStackTrace();
        System.out.println("catchException message=" + e.getMessage());
        e.printStackTrace();
        saveCrashLog(e);
        // The first three crashes are only recorded; from the fourth on, the previous handler is
        // called too.
        if( crashCount > 3){
            mDefaultHandler.uncaughtException(t, e);
        }
    }
    public void clearCrashLog() {
        Preferences pPre = Gdx.app.getPreferences("dragon_crash.dat");
        pPre.putString("content", "").flush();
        // Resetting the count means three more crashes are swallowed before the previous handler
        // is called again.
        crashCount = 0;
    }
}
