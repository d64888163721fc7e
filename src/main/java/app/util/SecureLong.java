package app.util;

import java.util.Random;

/**
 * The long is held only as two offsets from random keys. Reads and writes throw if the offsets no
 * longer decode to the same number.
 */
public class SecureLong {
	private static final Random RANDOM=new Random(System.currentTimeMillis());
	private long keyA=RANDOM.nextLong();
	private long keyB=RANDOM.nextLong();
	/**
	 * Writing this field directly without updating check makes the next read or write throw.
	 */
	public long value;
	private long check;
	public SecureLong(){
		this(0L);
	}
	public SecureLong(long defaultValue) {
		// Keys span the full long range. Subtraction often overflows, but the wrap reverses
		// exactly when the key is added back.
		value=defaultValue-keyA;
		check=defaultValue-keyB;
	}
	public void add(long d) {
		// Verifies the value first and picks new keys, so add and subtract also throw on a
		// mismatch.
		rekey();
		value+=d;
		check+=d;
	}
	public void subtract(long d){
		rekey();
		value-=d;
		check-=d;
	}
	public synchronized void setValue(long v) {
		verifyIntegrity();
		value=v-keyA;
		check=v-keyB;
	}
	public synchronized long getValue(){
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
		long oldvalue=getValue();
		keyA=RANDOM.nextLong();
		keyB=RANDOM.nextLong();
		value=oldvalue-keyA;
		check=oldvalue-keyB;
	}
	/** Short name for {@link #getValue()} used by most callers. */
	public long get() {
		return getValue();
	}
	/** Short name for {@link #setValue(long)} used by most callers. */
	public void set(long v) {
		setValue(v);
	}
	/** Short name for {@link #subtract(long)} used by most callers. */
	public void sub(long d) {
		subtract(d);
	}
	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
