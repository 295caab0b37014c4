package com.ibm.websphere.rainmaker.logging;

import java.io.File;

/**
 * Constants shared by the log file classes.
 */
public class LogFileConstant
{
  /**
   * the file name separator
   */
  public static final String PATH_SEPARATOR = File.separator;
}
