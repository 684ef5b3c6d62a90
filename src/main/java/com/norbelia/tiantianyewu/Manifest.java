package com.norbelia.tiantianyewu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name used for receiving JPush messages in this package.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.norbelia.tiantianyewu.permission.JPUSH_MESSAGE";
  }
}
