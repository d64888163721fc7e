package di;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * The one place the game's shared objects are looked up by class.
 *
 * <p>A lookup returns the registered instance; a class that has not been registered is created
 * once with its no-arg constructor and kept, so every later lookup returns the same object.
 * GameApp registers the few objects that cannot be made that way. Lookups are synchronized because
 * the asset-loader thread looks up PlayerProfile while the GL thread keeps working.
 */
public final class ServiceLocator {

	/**
	 * Created when the class loads, so every accessor below returns it without any locking.
	 */
	private static final ServiceLocator INSTANCE = new ServiceLocator();

	private final ObjectMap<Class<?>, Object> instances = new ObjectMap<Class<?>, Object>();

	private ServiceLocator() {
	}

	/**
	 * All these static accessors return the same INSTANCE and differ only in name.
	 */
	public static ServiceLocator get() {
		return INSTANCE;
	}

	public static ServiceLocator getContainer() {
		return INSTANCE;
	}

	public static ServiceLocator instance() {
		return INSTANCE;
	}

	public static ServiceLocator getInjector() {
		return INSTANCE;
	}

	public static ServiceLocator injector() {
		return INSTANCE;
	}

	public static ServiceLocator getDefault() {
		return INSTANCE;
	}

	public static ServiceLocator current() {
		return INSTANCE;
	}

	public static ServiceLocator getLocator() {
		return INSTANCE;
	}

	public static ServiceLocator shared() {
		return INSTANCE;
	}

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	public static ServiceLocator a() {
		return INSTANCE;
	}

	/** Returns the single instance of {@code type}, creating it on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getInstance(Class<T> type) {
		// A registered instance always wins over creating one.
		Object instance = instances.get(type);
		if (instance == null) {
			try {
				java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
				// This lets classes with private constructors be created here too.
				constructor.setAccessible(true);
				// The lock is reentrant, so this constructor may itself call getInstance or
				// register on the same thread.
				instance = constructor.newInstance();
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Reports the exception the constructor threw rather than the reflection wrapper.
				throw new IllegalStateException("cannot create " + type.getName(), e.getCause());
			} catch (ReflectiveOperationException e) {
				// Missing no-arg constructor, abstract class or interface: the type cannot be
				// created this way.
				throw new IllegalStateException("cannot create " + type.getName(), e);
			}
			// A constructor may itself have registered the instance (and then looked itself up);
			// keep the first one so there is only ever one.
			Object existing = instances.get(type);
			if (existing != null) {
				return (T) existing;
			}
			instances.put(type, instance);
		}
		return (T) instance;
	}

	/** Makes {@code instance} the object every lookup of {@code type} returns. */
	public synchronized <T> void register(Class<T> type, T instance) {
		// This replaces any earlier instance. Objects that already looked it up keep the old one.
		instances.put(type, instance);
	}
}
