/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.intuit.qbes.mobilescanner;

public final class BuildConfig {
  // Field from build type: release
  public static final com.intuit.intuitappshelllib.config.EnvironmentType ANALYTICS_ENV = com.intuit.intuitappshelllib.config.EnvironmentType.PROD;
  // Field from build type: release
  public static final com.intuit.spc.authorization.dto.IdentityEnvironment IDENTITY_ENV = com.intuit.spc.authorization.dto.IdentityEnvironment.PROD;
}
