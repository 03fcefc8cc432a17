package com.ms.piano2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
