/*
 * Records once, at class load, which native-call bridges seem to be present. makeInstance then
 * loads an implementation class by adding a matching suffix to a base name and builds it through
 * reflection. DoRandomStuff fills the private bit mask nativeMethodInvocationAPIs from the
 * NATIVE_INVOCATION_ flags, and makeInstance reads only its JDi and JDi2 bits.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.lang.reflect.Constructor;

public class MacJDirectChooser {
	
	public static final int NATIVE_INVOCATION_NONE = 0x00;
	
	public static final int NATIVE_INVOCATION_JNI = 0x01;

	public static final int NATIVE_INVOCATION_JRI = 0x02;

	public static final int NATIVE_INVOCATION_RNI = 0x04;

	public static final int NATIVE_INVOCATION_JD = 0x08;

	public static final int NATIVE_INVOCATION_JDi = 0x10;

	public static final int NATIVE_INVOCATION_NMI = 0x20;

	public static final int NATIVE_INVOCATION_EXEC = 0x40;

	public static final int NATIVE_INVOCATION_JDi2 = 0x80;
	
    private static int nativeMethodInvocationAPIs = 0x01;
    
	public static final String JDIRECT2_POSTFIX = "JDi2";

	public static final String JDIRECT1_POSTFIX = "JDi";
	
	static {
		DoRandomStuff();
	}
	
	/**
	 * Returns null if loading the class, finding the constructor or building the object fails. For
	 * base "p.Impl" with JDi2 set it loads "p.ImplJDi2"; with neither bit set it loads "p.Impl"
	 * itself.
	 */
	public static Object makeInstance(String classPackage, Object[] parameters) {
		String jdirectPostfix = "";
		Class resultClass = null;

		// JDirect 2 takes precedence over JDirect 1 when both are available
		if ((nativeMethodInvocationAPIs & NATIVE_INVOCATION_JDi) > 0) {
			jdirectPostfix = JDIRECT1_POSTFIX;
		}
		
		if ((nativeMethodInvocationAPIs & NATIVE_INVOCATION_JDi2) > 0) {
			jdirectPostfix = JDIRECT2_POSTFIX;
		}
		
		try {
			resultClass = Class.forName(classPackage + jdirectPostfix);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Class[] parameterClasses = new Class[parameters.length];
		// Elements must be non-null. The lookup matches exact runtime classes, so an Integer
		// argument finds only a constructor taking Integer, not int.
		for (int i=0;i<parameters.length;i++) {
			parameterClasses[i] = parameters[i].getClass();	
		}
		
		Constructor constructor = null;

		try {
			constructor = resultClass.getConstructor(parameterClasses);
		} catch (Exception e) {
			StringBuffer message = new StringBuffer("Looking for ");
			message.append(classPackage);
			message.append(jdirectPostfix);
			message.append("( ");
			for(int i=0; i<parameterClasses.length; i++) {
				message.append(parameterClasses[i].getName());
			}
			message.append(" )");
			System.err.println(message);
			e.printStackTrace();
			return null;
		}
		
		try {
			return constructor.newInstance(parameters);
		} catch(Exception e) {
			return null;		
		}
	}
		
	private static void DoRandomStuff() {

		// Clears all bits, then always sets JNI. Class.forName throws for a missing class rather
		// than returning null, so each catch leaves that bit unset.
		nativeMethodInvocationAPIs = nativeMethodInvocationAPIs & 0x00;
		nativeMethodInvocationAPIs = nativeMethodInvocationAPIs | NATIVE_INVOCATION_JNI;

		try {
			if (Class.forName("com.apple.jdirect.SharedLibrary") != null) {
				nativeMethodInvocationAPIs = nativeMethodInvocationAPIs | NATIVE_INVOCATION_JDi2;
			}
		} catch (Exception e) {
		}
		
		try {
			// JDi is also left unset when java.version is exactly "1.1.8".
			if ((Class.forName("com.apple.NativeObject") != null) && (!(System.getProperty("java.version").equals("1.1.8")))) {
				nativeMethodInvocationAPIs = nativeMethodInvocationAPIs | NATIVE_INVOCATION_JDi;
			}
		} catch (Exception e) {
		}
		
	}
	
}
