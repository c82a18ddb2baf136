package com.mivabex.carstudent;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
