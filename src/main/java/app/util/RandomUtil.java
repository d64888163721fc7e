/*
 * Random helpers over one shared generator that can trace their own calls. Each helper keeps its
 * result in a last* field and, when logEnabled is set, builds a message numbered by logCount. With
 * logImmediately, the message is stored and printed, which builds a history. Otherwise verifyLog
 * compares it with the stored entry of the same number, so a second run that replays the same
 * calls shows where its random sequence diverges.
 */
package app.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class RandomUtil {
	
	static float lastFloat;
	static int lastInt;
	static long lastLong;
	static boolean lastBoolean;
	public static Vector2 tmpVector = new Vector2();
	public static Random random = new RandomXS128();
	static boolean logEnabled = false;
	public static boolean logImmediately = true;
	static long logCount = 0L;
	
	static Array<String> logHistory = new Array<>();
	
	public static int randomInt(int range) {
		// The bound is inclusive: randomInt(5) gives 0 to 5, and a range below 0 makes nextInt
		// throw.
		lastInt = random.nextInt(range + 1);
		if(logEnabled) {
			String msg = (logCount++) + ".randomInt range=" + range + " it=" + lastInt;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				// logCount was already incremented, so subtracting one gives this message's own
				// number.
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastInt;
	}

	public static boolean randomBoolean() {
		lastBoolean = random.nextBoolean();
		if(logEnabled) {
			String msg = (logCount++) + ".randomBoolean bt=" + lastBoolean;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastBoolean;
	}

	public static int randomIntRange(int start, int end) {
		// Both ends are inclusive: randomIntRange(3, 7) calls nextInt(5) and adds 3, giving 3 to
		// 7. An end below start throws.
		lastInt = random.nextInt((end - start) + 1) + start;
		if(logEnabled) {
			String msg = (logCount++) + ".randomINtInt  start=" + start + " end=" + end + " it=" + lastInt;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastInt;
	}
	
	public static boolean randomBooleanChance(float chance) {
		// randomFloat logs its own entry first, so one call here uses two log numbers.
		lastBoolean =  (randomFloat() < chance);
		if(logEnabled) {
			String msg = (logCount++) + ".randomBoolean chance=" + chance + " bt=" + lastBoolean;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastBoolean;
	}

	public static long randomLongRange(long start, long end) {
		// The end is exclusive: nextDouble is below 1, so randomLongRange(10, 20) gives 10 to 19
		// after truncation.
		lastLong = (long)(random.nextDouble() * (end - start)) + start;
		if(logEnabled) {
			String msg = (logCount++) + ".randomLongLong start=" + start + " end=" + end + " lt=" + lastLong;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastLong;		
	}
	
	public static float randomFloat() {
		lastFloat = random.nextFloat();
		if(logEnabled) {
			String msg = (logCount++) + ".random t=" + lastFloat;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastFloat;
	}
	
	public static float randomFloatUpTo(float range) {
		// Scales nextFloat, which lies in [0, 1), by range.
		lastFloat = random.nextFloat() * range;
		if(logEnabled) {
			String msg = (logCount++) + ".random float range=" + range + " t=" + lastFloat;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastFloat;
	}
		
	public static float randomFloatRange(float start, float end) {
		lastFloat = (random.nextFloat() * (end - start)) + start;
		if(logEnabled) {
			String msg = (logCount++) + ".randomfloat float start=" + start + " end=" + end + " t=" + lastFloat;
			if(logImmediately) {
				logHistory.add(msg);
				System.out.println(msg);				
			} else {
				verifyLog((int)logCount-1, msg);
			}
		}
		return lastFloat;
	}
	
	public static Vector2 randomPointInRect(Rectangle r) {
		// Uses MathUtils' own generator rather than random, and is never logged. The returned
		// vector is shared and is overwritten by the next call.
		tmpVector.x = MathUtils.random(r.x, r.x + r.width);
		tmpVector.y = MathUtils.random(r.y, r.y + r.height);
		System.out.println("getRandomPointInRect tmpV2="+tmpVector);

		return tmpVector;
	}
	
	private  static void verifyLog(int index, String msg) {
		// Indices past the stored history are ignored. A match prints to standard output, while a
		// mismatch prints the stored line there and the new one to standard error.
		if(index < logHistory.size) {
			String old = logHistory.get(index);
			if(old.equals(msg)) {
				System.out.println("check true:" + msg);
			} else {
				System.out.println("old=" + old);
				System.err.println("new:" + msg);
			}
		}
	}
}
