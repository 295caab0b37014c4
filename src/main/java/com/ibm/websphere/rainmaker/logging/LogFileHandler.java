package com.ibm.websphere.rainmaker.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import zero.core.context.GlobalContext;

/**
 * <p>
 * An apparatus to assist in the management of CloudBurst logs.
 * </p>
 *
 */

public class LogFileHandler extends StreamHandler
{

  // default retention interval, in days
  private final static int INT_DATE_INTERVAL = 30;

  /**
   * Default size limit in bytes: 2 * 1024 * 1024 = 2,097,152. The size is checked after a record
   * is written, so a file can exceed the limit by that last record.
   */
  private final static int INT_FILE_LIMIT = 2 * 1024 * 1024;

  /**
   * A count of 0 or less turns off the count-based cleanup in deleteExceededLogFiles, which leaves
   * only age-based deletion.
   */
  private final static int INT_FILE_COUNT = 0;

  /**
   * SSSS pads milliseconds to four digits, so 45 ms gives 0045, which fits the four-digit group in
   * the archive pattern. Each handler has its own instance, as SimpleDateFormat is not thread-safe.
   */
  private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSSS");

  private String homedir;
  private String prefix;

  private int limit;
  private int interval;
  private int count;

  private String formatter;
  private FileOutputStream fos;
  private File current = null;

  /**
   * regular expression pattern to use for matching valid log file names
   */
  private Pattern pattern = null;

  /**
   * indicates whether the files are compressed or not
   */
  private boolean compressLogs = false;

  /**
   * default buffer size to use for reading and writing files
   */
  private int BUFFER_SIZE = 100 * 1024; // 100KB

  /**
   * class constructor
   */
  public LogFileHandler()
  {
    // configure reports its own failures to the ErrorManager; the handler can then exist without an
    // output stream.
    try
    {
      configure();
    }
    catch (Exception ex)
    {
    }

  }

  /**
   * Gets the homedir
   * @return homedir
   */
  public String getHomedir()
  {
    return homedir;
  }

  /**
   * Gets the prefix
   * @return prefix
   */
  public String getPrefix()
  {
    return prefix;
  }

  /**
   * Every property is read under the runtime class name, so a subclass needs its own property
   * keys.
   */
  private synchronized void configure()
  {
    try
    {
      LogManager manager = LogManager.getLogManager();
      String fullClassName = getClass().getName();

      this.homedir = manager.getProperty(fullClassName + ".homedir");
      this.prefix = manager.getProperty(fullClassName + ".prefix");

      if (this.prefix == null)
      {
        this.prefix = "rainmaker";
      }

      String compressLogsStr = manager.getProperty(fullClassName + ".compress");
      if ("true".equals(compressLogsStr))
      {
        compressLogs = true;
      }

      // archived name: <prefix>_YYYY.MM.DD_HH.MM.SS.TTTT.log, optionally followed by .gz
      // TTTT = ten-thousandths of seconds
      String regex = prefix + "_" + "\\d{4}" + "." + "[0-1][0-9]" + "." + "[0-3][0-9]" + "_" + "[0-2][0-9]" + "." + "[0-5][0-9]" + "." + "[0-5][0-9]" + "." + "[0-9][0-9][0-9][0-9]" + ".log" + (compressLogs ? "(|.gz)" : "");
      // The prefix goes into the pattern unquoted, so regex characters in it change which names
      // count as archives. With compression off, .gz files don't match, so the count-based cleanup
      // and isArchivedLogFile ignore them.
      pattern = Pattern.compile(regex);

      // After this block homedir always ends with the path separator.
      if (homedir == null || "".equals(homedir))
      {
        // example: /websphere/logs/log/rainmaker
        homedir = GlobalContext.zget("/config/rainmaker/logsDir") + LogFileConstant.PATH_SEPARATOR + prefix + LogFileConstant.PATH_SEPARATOR;
      }
      else if (!homedir.endsWith(LogFileConstant.PATH_SEPARATOR))
      {
        homedir += LogFileConstant.PATH_SEPARATOR;
      }

      // create log dirs if necessary
      File dir = new File(homedir);
      if (!dir.exists())
      {
        dir.mkdirs();
      }

      // file size in bytes
      String strLimit = manager.getProperty(fullClassName + ".limit");
      // A limit of 0 or less makes publish roll the file after every record.
      if (strLimit == null)
      {
        this.limit = INT_FILE_LIMIT;
      }
      else
      {
        try
        {
          this.limit = Integer.parseInt(strLimit.trim());
        }
        catch (Exception ex)
        {
          // defaults to INT_FILE_LIMIT
          this.limit = INT_FILE_LIMIT;
        }
      }

      // retention interval in days
      String strIntervals = manager.getProperty(fullClassName + ".interval");

      if (strIntervals == null)
      {
        this.interval = INT_DATE_INTERVAL;
      }
      else
      {
        try
        {
          this.interval = Integer.parseInt(strIntervals.trim());
        }
        catch (Exception ex)
        {
          this.interval = INT_DATE_INTERVAL;
        }
      }

      // file count
      String strCount = manager.getProperty(fullClassName + ".count");
      if (strCount == null)
      {
        this.count = INT_FILE_COUNT;
      }
      else
      {
        try
        {
          this.count = Integer.parseInt(strCount.trim());
        }
        catch (Exception ex)
        {
          this.count = INT_FILE_COUNT;
        }
      }

      String strFormatter = manager.getProperty(fullClassName + ".formatter");
      if (strFormatter != null)
      {
        formatter = strFormatter.trim();
        // A formatter class that can't be loaded or instantiated throws to the outer catch, which
        // reports it, skips the cleanup and setLogFile below and leaves no output stream.
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        Class formatterClass = cl.loadClass(formatter);
        setFormatter((Formatter) (formatterClass.newInstance()));
      }

      // log files exceeding the specified time interval will be deleted
      deleteExpiredLogFiles();
      // Cleanup runs before the current file is opened, and setLogFile repeats it after each roll.
      deleteExceededLogFiles();

      // current is still null at this point, so this call creates or reopens <prefix>.log instead
      // of rolling.
      setLogFile();

    }
    catch (Exception ex)
    {
      reportError("LogFileHandler.configure: failed to configure", ex, ErrorManager.GENERIC_FAILURE);
    }
  }

  /**
   * deletes files in the log directory that are older than the retention interval.
   */
  private void deleteExpiredLogFiles()
  {
    try
    {
      File dir = new File(homedir);
      // listFiles returns null if the directory is missing or unreadable, and the resulting
      // exception ends the whole pass silently.
      File[] files = dir.listFiles();
      // Only the current log file and the archives are checked; other files are left alone.
      for (File file : files)
      {
        long t = System.currentTimeMillis() - file.lastModified();
        // Age is truncated to whole days. With interval 30, a file 30.9 days old is kept, and it
        // is deleted once it is 31 full days old.
        if (isValidLogFile(file) && ((t / 1000) / (24 * 60 * 60)) > interval)
        {
          file.delete();
        }
      }
    }
    catch (Exception ex)
    {
    }

  }

  /**
   * Deletes the oldest matching archives until at most count remain. There is no try here, so a
   * null directory listing throws to the caller.
   */
  private synchronized void deleteExceededLogFiles()
  {
    File dir = new File(homedir);
    File[] files = dir.listFiles(new LogFilenameFilter());

    // if number of log files exceeds the maximum allowed...
    if ((files.length > count) && (count > 0))
    {
      HashMap<String, File> dateFileMap = new HashMap<String, File>();
      ArrayList<String> dates = new ArrayList<String>();

      for (File file : files)
      {
        // The name follows the time in the key, so files with the same lastModified keep keys of
        // their own.
        dateFileMap.put(Long.toString(file.lastModified()) + file.getName(), file);
        dates.add(Long.toString(file.lastModified()) + file.getName());

      }

      // Millisecond timestamps with the same number of digits sort as strings in numeric order, so
      // the oldest come first, and files of the same time by name.
      Collections.sort(dates);

      // Example: 7 archives with count 5 give diff 2, so the two oldest are deleted.
      int diff = files.length - count;
      for (String date : dates)
      {
        if (diff > 0)
        {
          dateFileMap.get(date).delete();
          diff--;
        }

        if (diff == 0)
        {
          break;
        }
      }

    }
  }

  /**
   * renames the current log file in preparation for creating a new log file
   */
  private synchronized void setLogFile()
  {

    try
    {
      if (current != null)
      {
        // StreamHandler.close flushes, writes the formatter tail and closes the stream before
        // current is renamed.
        super.close();

        boolean result = rollLogFile(current, new Date());
        if (!result)
        {
          if (fos != null)
          {
            try
            {
              fos.write("LogFileHandler.setLogFile: failed to roll log file".getBytes("UTF-8"));
            }
            catch (Throwable t)
            {
            }
          }
        }
      }
      else
      {
        // example: rainmaker.log
        current = new File(homedir + LogFileConstant.PATH_SEPARATOR + prefix + ".log");
      }

      // After a successful roll, current still names <prefix>.log, which no longer exists, so an
      // empty file is created under that name.
      if (!current.exists())
      {
        boolean result = current.createNewFile();
        if (!result)
        {
          if (fos != null)
          {
            try
            {
              fos.write("LogFileHandler.setLogFile: failed to create new file".getBytes("UTF-8"));
            }
            catch (Throwable t)
            {
            }
          }
        }
      }

      // The stream is reopened before cleanup, so logging resumes even if cleanup throws into the
      // catch below.
      setFileOutputStream();

      deleteExpiredLogFiles();
      deleteExceededLogFiles();

    }
    catch (Exception ex)
    {
      if (fos != null)
      {
        try
        {
          fos.write("LogFileHandler.setLogFile: failed to set log file".getBytes("UTF-8"));
          StringWriter sw = new StringWriter();
          PrintWriter p = new PrintWriter(sw);
          ex.printStackTrace(p);
          p.flush();
          fos.write(sw.toString().getBytes("UTF-8"));
        }
        catch (Throwable t)
        {
        }
      }
    }

  }

  /**
   * sets the file output stream
   */
  private synchronized void setFileOutputStream()
  {
    try
    {
      // open in append mode
      fos = new FileOutputStream(current.toString(), true);
      // setOutputStream flushes and closes any previous stream of this handler.
      setOutputStream(fos);
      fos.flush();
    }
    catch (Exception ex)
    {
      if (fos != null)
      {
        try
        {
          fos.write("LogFileHandler.setFileOutputStream: failed to set output stream".getBytes("UTF-8"));
          StringWriter sw = new StringWriter();
          PrintWriter p = new PrintWriter(sw);
          ex.printStackTrace(p);
          p.flush();
          fos.write(sw.toString().getBytes("UTF-8"));
        }
        catch (Throwable t)
        {
        }
      }
    }
  }

  /**
   * returns true if the specified file has previously been archived by this handler
   * @param file
   * @return true is archived log file, false otherwise
   */
  public boolean isArchivedLogFile(File file)
  {
    // Only the part after the last separator is matched, so the directory plays no part.
    String fullName = file.getAbsolutePath();
    String shortName = "";
    if (fullName.contains(LogFileConstant.PATH_SEPARATOR))
    {
      shortName = fullName.substring(fullName.lastIndexOf(LogFileConstant.PATH_SEPARATOR) + 1);
    }
    else
    {
      shortName = fullName;
    }
    if (pattern.matcher(shortName).matches())
    {
      return true;
    }
    return false;
  }

  /**
   * returns true if the specified file is 1. the current log file, or 2. has already been archived
   * @param file
   * @return true if valid log file, false otherwise
   */
  public boolean isValidLogFile(File file)
  {
    String fullName = file.getAbsolutePath();
    String shortName = "";
    if (fullName.contains(LogFileConstant.PATH_SEPARATOR))
    {
      shortName = fullName.substring(fullName.lastIndexOf(LogFileConstant.PATH_SEPARATOR) + 1);
    }
    else
    {
      shortName = fullName;
    }
    // Only the exact current file name, <prefix>.log, matches here.
    if (shortName.compareTo(prefix + ".log") == 0)
    {
      return true;
    }
    if (isArchivedLogFile(file))
    {
      return true;
    }
    return false;
  }

  /**
   * rolls the log file, suffixed with the given date and time.
   * the archived file stays in the same directory, so the rename does not cross file system boundaries.
   * @param file
   * @param date
   * @return true if successful, false otherwise
   */
  private boolean rollLogFile(File file, Date date)
  {
    // Example: prefix rainmaker at 14:03:07.045 gives rainmaker_<date>_14.03.07.0045.log.
    String dateString = sdf.format(date);
    String newName = prefix + "_" + dateString + ".log";
    File destination = new File(homedir + LogFileConstant.PATH_SEPARATOR + newName);
    boolean result = file.renameTo(destination);

    // if necessary
    if (this.compressLogs)
    {
      // Compression runs on its own thread, so this method returns before the .gz exists. The
      // thread is started whatever the rename returned.
      new LogFileCompressionHandler(destination).start();
    }

    return result;
  }

  /**
   * writes the record and rolls the log file once it reaches the size limit.
   */
  @Override
  public synchronized void publish(LogRecord record)
  {
    super.publish(record);
    // Flushing after each record makes current.length() reflect what has been written, and the
    // size check relies on that.
    super.flush();
    // The test is >=, so reaching the limit exactly also triggers a roll. current is null when
    // configure failed before opening the file, and then nothing was written.
    if (current != null && current.length() >= limit)
    {
      setLogFile();
    }
  }

  /**
   * custom filename filter used for finding qualifying archived log files to delete.
   */
  protected class LogFilenameFilter implements FilenameFilter
  {

    // only return files whose name patterns match
    // the regular expression specified in the pattern
    // variable of the outer LogFileHandler instance.
    @Override
    public boolean accept(File dir, String name)
    {
      // Uses the pattern built in configure, including the optional .gz suffix when compression is
      // on.
      return pattern.matcher(name).matches();
    }
  }

  /**
   * handles the compression of a backup log file.
   */
  protected class LogFileCompressionHandler extends Thread
  {
    private File fileToCompress = null;

    protected LogFileCompressionHandler(File file)
    {
      fileToCompress = file;
    }

    @Override
    public void run()
    {
      compressLogFile();
    }

    private void compressLogFile()
    {
      GZIPOutputStream gzos = null;
      FileInputStream fis = null;

      // no errors detected during compression
      boolean success = true;

      try
      {
        // create new gzip file
        File compressedFile = new File(fileToCompress.getCanonicalPath() + ".gz");
        // Closing gzos in the finally block writes the gzip trailer. Without that close, the .gz
        // file is incomplete.
        gzos = new GZIPOutputStream(new FileOutputStream(compressedFile), BUFFER_SIZE);

        // open file stream
        fis = new FileInputStream(fileToCompress);

        // read/write loop
        byte[] content = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        while ((bytesRead = fis.read(content)) != -1)
        {
          gzos.write(content, 0, bytesRead);
        }

      }
      catch (IOException io)
      {
        success = false;
      }
      finally
      {
        try
        {
          if (fis != null)
          {
            fis.close();
          }
        }
        catch (IOException io)
        {

        }
        try
        {
          if (gzos != null)
          {
            gzos.close();
          }
        }
        catch (IOException io)
        {
          success = false;
        }
        // The original is deleted only when no IOException occurred, closing included. A failed
        // run leaves the uncompressed archive in place, possibly next to a partial .gz.
        if (success)
        {
          fileToCompress.delete();
        }
      }
    }

  }

}
