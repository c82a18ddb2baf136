/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.mivabex.carstudent;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.mivabex.carstudent.permission.JPUSH_MESSAGE";
  }
}
