package com.telmerex.music.uti;

/**
 * Calls methods that the SDK hides, by name.
 */
public class JavaReflectionHelper {

	/**
	 * Calls the public static method of the named class whose parameter types are the classes of
	 * args.
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		return Class.forName(className).getMethod(methodName, types).invoke(null, args);
	}

	public static boolean isInstance(Object object, Class<?> clazz) {
		return clazz.isInstance(object);
	}
}
