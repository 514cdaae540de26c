package com.zerog.ia.download.utility;

import java.util.Properties;

/**
 * <p>Title: AppletResourceBundle</p>
 * <p>Description: Simple localization class which handles resource
 * bundles for classes. Allows applet classes to look in resource bundles
 * based on the class name for the string value it is supposed to use.  Classes
 * should always check defaultLocalizedString last (since it should be programatically
 * set).</p>
 */
public class AppletResourceBundle {

    private static Properties localizedStrings = new Properties();
    private static Properties defaultLocalizedString = new Properties();

    public static String getLocalizedString(Object theClass, String key) {
        String temp = localizedStrings.getProperty(theClass.getClass().getName() + key);
        if (temp == null || temp != null && temp.length() == 0) {
            temp = defaultLocalizedString.getProperty(theClass.getClass().getName() + key);
        }
        return temp;
    }

    public static String getLocalizedString(Class theClass, String key) {
        String temp = localizedStrings.getProperty(theClass.getName() + key);
        if (temp == null || temp != null && temp.length() == 0) {
            temp = defaultLocalizedString.getProperty(theClass.getName() + key);
        }
        return temp;
    }

    public static void setLocalizedString(Class theClass, String key, String value) {
        localizedStrings.put(theClass.getName() + key, value);
    }

    public static void setLocalizedString(Object theClass, String key, String value) {
        localizedStrings.put(theClass.getClass().getName() + key, value);
    }

    public static void setDefaultLocalizedString(Class theClass, String key, String value) {
        defaultLocalizedString.put(theClass.getName() + key, value);
    }
}
