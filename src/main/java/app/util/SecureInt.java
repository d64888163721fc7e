package app.util;

import java.util.Random;

/**
 * The int is held only as two offsets from random keys. Reads and writes throw if the offsets no
 * longer decode to the same number.
 */
public class SecureInt {
	private static final Random RANDOM=new Random(System.currentTimeMillis());
	private int keyA=RANDOM.nextInt(100000);
	private int keyB=RANDOM.nextInt(100000);
	/**
	 * Writing this field directly without updating check makes the next read or write throw.
	 */
	public int value;
	private int check;
	public SecureInt(){
		this(0);
	}
	public SecureInt(int defaultValue) {
		// int arithmetic wraps both ways, so decoding works for any value. For example, 50 with
		// keyA 70 stores -20, and reading gives 50.
		value=defaultValue-keyA;
		check=defaultValue-keyB;
	}
	public void add(int d) {
		// Verifies the value first and picks new keys, so add and subtract also throw on a
		// mismatch.
		rekey();
		value+=d;
		check+=d;
	}
	public void subtract(int d){
		rekey();
		value-=d;
		check-=d;
	}
	public synchronized void setValue(int v) {
		verifyIntegrity();
		value=v-keyA;
		check=v-keyB;
	}
	public synchronized int getValue(){
		verifyIntegrity();
		return value+keyA;
	}
	private synchronized void verifyIntegrity() {
		if(value+keyA!=check+keyB){
			throw  new RuntimeException("data modified");
		}
	}
	//重新生成密钥
	private synchronized void rekey() {
		int oldvalue=getValue();
		keyA=RANDOM.nextInt(100000);
		keyB=RANDOM.nextInt(100000);
		value=oldvalue-keyA;
		check=oldvalue-keyB;
	}
	/** Short name for {@link #getValue()} used by most callers. */
	public int get() {
		return getValue();
	}
	/** Short name for {@link #setValue(int)} used by most callers. */
	public void set(int v) {
		setValue(v);
	}
	/** Short name for {@link #subtract(int)} used by most callers. */
	public void sub(int d) {
		subtract(d);
	}
	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
