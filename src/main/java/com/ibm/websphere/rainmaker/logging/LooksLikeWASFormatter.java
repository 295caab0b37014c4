package com.ibm.websphere.rainmaker.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import zero.core.context.GlobalContext;
import zero.core.logging.LogFormatter;
import zero.json.Json;

/**
 * <p>
 * A Formatter implementation that closely approximates WebSphere Application Server logs
 * </p>
 * 
 * <p>
 * For other formats extend this class to implement the Formatter logic you desire.
 * </p> 
 * 
 */
public class LooksLikeWASFormatter extends LogFormatter
{
  /**
   * Our qualified class name, passed to {@code LogManager.getProperty} to obtain logging configuration properties.
   */
  private static final String CLASS_NAME = LooksLikeWASFormatter.class.getName();


  /**
   * Newline value.
   */
  private static final String NEWLINE = System.getProperty("line.separator");

  /**
   * Configuration property name for the format (see {@link java.text.SimpleDateFormat}) for the date.
   * <p/>
   * {@value}
   */
  private final static String DATEFMT_CHANGE_PROP = "dateFormat";
  /** Default date format, see {@link java.text.SimpleDateFormat}. The value is {@value} */
  private final static String DATEFMT_DEF = "yyyy-MM-dd HH:mm:ss:SSS zzz";

  /**
   * Configuration property name for the time zone for the date.
   * <p/>
   * Default is the system time zone.<br>
   * The time zone ID is a short ID like "PST", and custom IDs like "GMT-8:00" are also available.
   * <ul><li>
   * ID for short time zone, e.g., "PST".
   * </li><li>
   * ID for custom time zone, through the custom ID syntax GMT[+|-]hh[[:]mm]. e.g., "GMT-8:00" and "GMT-800" are the same zone.
   * </li></ul>
   * <p/>
   * {@value}
   */
  private final static String ZONE_CHANGE_PROP = "timezone";


  /**
   * Configuration property name for the bound on the number of chars to insert into the output for the Java class that initiated the
   * log record to be formatted.
   * <p/>
   * A value less than one indicates do not include the Java class in the output.
   * <p/>
   * {@value}
   */
  private final static String CLASS_LEN_CHANGE_PROP = "classLen";
  /** Default number of chars to insert into the output from the Java class that initiated the formatting. The value is {@value} */
  private final static int CLASS_LEN_DEF = 13;
  /** Use of this value indicates the Java class that initiated the formatting should be left out. The value is {@value} */
  private final static String CLASS_NAME_FMT_NULL = "";


  /**
   * Configuration property name for the field width (see {@link java.lang.String#format(String,Object...)})
   * for the thread.
   * <p/>
   * A value less than one indicates do not include thread info in the output.
   * <p/>
   * {@value}
   */
  private final static String THREAD_LEN_CHANGE_PROP = "threadLen";
  /** Default thread format. The value is {@value} */
  private final static int THREAD_LEN_DEF = 8;
  /** Use of this value indicates thread info should be not included. The value is {@value} */
  private final static String THREAD_NAME_FMT_NULL = "";


  /**
   * Configuration property name for possible reporting of a fake date value, a fake but realistic value (e.g. 1/1/1970 GMT)
   * vs the record's date (by setting fakeDate=true).
   * <p/>
   * {@value}
   */
  private final static String FAKE_DATE_CHANGE_PROP = "fakeDate";
  /** Default use of a fake date record. The value is {@value} */
  private final static boolean FAKE_DATE_DEF = false;
  /** The fake date record == zero implementation of datetime (so repeatable). */
  private final static Date FAKE_DATE = new Date( 0 );


  /**
   * Configuration property name for possible formatting of the log message. When enabled and the message contains
   * format elements such as {0}, the parameters are substituted; otherwise the parameters are appended to the message.
   * <p/>
   * False means use the unformatted (i.e. no parameters substitution) message formatting
   * <p/>
   * {@value}
   */
  private final static String FMT_MSG_CHANGE_PROP = "fmtMsg";
  /** Default to formatting the message when parameters exist. The value is {@value} */
  private final static boolean FMT_MSG_DEF = true;

  /**
   * Configuration property name for possible use of a resource when formatting a LogRecord. If a ResourceBundle is provided by the LogRecord,
   * the message is looked up in it and, when showKey is set, prefixed with that
   * resource key.  Default is to use a resource when present.
   * {@value}
   */
  private final static String USE_RESOURCE_PROP = "useResource";
  /** Default to use a resource when it is provided by LogRecord. The value is {@value} */
  private final static boolean USE_RESOURCE_DEF = true;

  /** Configuration property name for possible showing of a resource bundle lookup key. Default is to not show.
   * {@value}
   */
  private final static String SHOW_KEY_PROP = "showKey";
  /** Default to not show the key of the resource when a resource bundle is provided by the LogRecord. The value is {@value} */
  private final static boolean SHOW_KEY_DEF = false;


  /**
   * Configuration property name for enabling or disabling compact format when printing a LogRecord.
   * The compact format shows just the name portion of the class, and
   * leaves out the fully qualified source class name.
   * Default is false.
   */
  private final static String COMPACT_PROP = "compact";
  /** Default to not compact. The value is {@value} */
  private final static boolean COMPACT_DEF = false;


  /**
   * These names resolve only if Level instances named STDOUT and STDERR have already been created;
   * otherwise Level.parse throws IllegalArgumentException. mapLevelToType sets both together on
   * first use.
   */
  private static Level fsStdout = null;
  private static Level fsStderr = null;

  private DateFormat dateFmt;
  private String threadFmt;
  private String classFmt;
  private boolean useFakeDate;
  private boolean fmtMsgOrNot;
  private boolean useResource;
  private boolean showKey;
  private boolean compact;


  static {
    // Static initializers run in source order, so this block assigns bannerPrelude and bannerCoda
    // before their declarations below are reached. If any lookup throws, both stay null and
    // getHead returns an empty header.
    try {
      String sepChar = System.getProperty("line.separator");
      StringBuilder builder = new StringBuilder();
      builder.append("************ Start Display Current Environment ************" + sepChar);
      builder.append("WebSphere CloudBurst version number is " + GlobalContext.zget("/config/rainmaker/version") + sepChar);
      builder.append("VESPA FE version number is "+ GlobalContext.zget("/config/vespa/version") + sepChar);
      builder.append("Mirage version number is " + GlobalContext.zget("/config/mirage/version") + sepChar);
      builder.append("Java version = " + System.getProperty("java.fullversion") + ",");
      builder.append("Java compiler = " + System.getProperty("java.compiler") + ",");
      builder.append("Java VM name = " + System.getProperty("java.vm.name") + sepChar);
      builder.append("Application home = " + GlobalContext.zget("/config/root") + sepChar);
      builder.append("Disk root =  " + GlobalContext.zget("/config/rainmaker/disk/root") + sepChar);
      bannerPrelude = builder.toString();
      builder = new StringBuilder();
      builder.append(sepChar + "************ End Display Current Environment ************" + sepChar);
      bannerCoda = builder.toString();
    } catch (Exception ns) {
      // -- void
    } 
  }

  /**
   * These fields must stay without initializers, because an initializer here would run after the
   * static block above and overwrite the banner text.
   */
  private static String bannerPrelude;
  private static String bannerCoda;
  
  /**
   * Constructor
   * 
   * <p>
   * Uses LogManager.getLogManager to look up log property values
   * for our configuration
   * </p>
   */
  public LooksLikeWASFormatter()
  {
    super();
    LogManager manager = LogManager.getLogManager();

    // Get the date format. If property not define, use the default.
    String dateFormatStr = getProp( manager, DATEFMT_CHANGE_PROP );
    if ( null == dateFormatStr ) {
      dateFormatStr = DATEFMT_DEF;
    }
    // The pattern comes from configuration, and an invalid pattern makes SimpleDateFormat throw
    // IllegalArgumentException out of the constructor.
    dateFmt = new SimpleDateFormat( dateFormatStr );

    // Get the time zone. This is optional; if not change default used by SimpleDateFormat.
    String timeZoneStr = getProp( manager, ZONE_CHANGE_PROP );
    if ( null != timeZoneStr ) {
      // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
      dateFmt.setTimeZone( TimeZone.getTimeZone( timeZoneStr ) );
    }

    /*
     * Get the number of chars to include for the class name of the code that initiated the logging.
     * If the property does not exist use the default number of chars.  If a value less than one is specified indicates the class should be left out of the output messages.
     * Form a String format for the class name forcing the length to be
     * the requested length, padded or truncated.
     */
    String classDefLenChangeStr;
    int charsInClassFmt = CLASS_LEN_DEF;
    classDefLenChangeStr = getProp( manager, CLASS_LEN_CHANGE_PROP );
    if ( null != classDefLenChangeStr ) {
      try {
        // The value is not trimmed, so " 20" fails to parse and the default of 13 is used.
        charsInClassFmt = Integer.parseInt( classDefLenChangeStr );
      } catch ( NumberFormatException nfe ) {
        // -- ignore, use default
      }
    }

    if ( charsInClassFmt > 0 ) {
      // Example: 13 gives "%-13.13s", which left-justifies and pads short names and truncates long
      // ones, so "LogFileHandler" becomes "LogFileHandle".
      classFmt = "%-" + charsInClassFmt + "." + charsInClassFmt + "s";
    } else {
      // -- just need any non-null value and 0 chars is fine
      classFmt = CLASS_NAME_FMT_NULL;		
    }    

    /*
     * Form a String format for the thread id to use in the common line prefix for each line of the log message.
     * Get any property specified value, and define the width for the field.
     * If this number is less than one it indicates the thread id should not be included at all in the output messages.
     */
    String threadDefLenChangeStr;
    int charsInThreadFmt = THREAD_LEN_DEF;
    threadDefLenChangeStr = getProp( manager, THREAD_LEN_CHANGE_PROP );
    if ( null != threadDefLenChangeStr ) {
      try {
        charsInThreadFmt = Integer.parseInt( threadDefLenChangeStr );
      } catch ( NumberFormatException nfe ) {
        // -- ignore, use default
      }
    }

    if ( charsInThreadFmt > 0 ) {
      // Example: 8 gives "%08d", so thread id 42 prints as 00000042. Ids longer than the width are
      // not truncated.
      threadFmt = "%0" + charsInThreadFmt + "d";
    } else {
      // -- just need any non-null value and 0 chars is fine
      threadFmt = THREAD_NAME_FMT_NULL;		
    }    

    String useFakeDateStr = getProp( manager, FAKE_DATE_CHANGE_PROP );
    if ( null != useFakeDateStr ) {
      // Boolean.parseBoolean returns true only for "true" in any case, so any other value turns
      // the option off.
      useFakeDate = Boolean.parseBoolean( useFakeDateStr );
    } else {
      useFakeDate = FAKE_DATE_DEF;
    }

    String fmtMsgOrNotStr = getProp( manager, FMT_MSG_CHANGE_PROP );
    if ( null != fmtMsgOrNotStr ) {
      fmtMsgOrNot = Boolean.parseBoolean( fmtMsgOrNotStr );
    } else {
      fmtMsgOrNot = FMT_MSG_DEF;
    }


    String useResourceStr = getProp( manager, USE_RESOURCE_PROP );
    if ( null != useResourceStr ) {
      useResource = Boolean.parseBoolean( useResourceStr );
    } else {
      useResource = USE_RESOURCE_DEF;
    }

    String showKeyStr = getProp( manager, SHOW_KEY_PROP );
    if ( null != showKeyStr ) {
      showKey = Boolean.parseBoolean( showKeyStr );
    } else {
      showKey = SHOW_KEY_DEF;
    }

    String compactStr = getProp( manager, COMPACT_PROP );
    if ( null != compactStr ) {
      compact = Boolean.parseBoolean( compactStr );
    } else {
      compact = COMPACT_DEF;
    }


  }

  /**
   * Get the property with the specified suffix from the LogManager. First use the fully qualified name of the runtime class, and if not present
   * use the fully qualified name of LooksLikeWASFormatter.
   * @param manager   The LogManager to obtain the property from
   * @param suffix    String appended to the class name to get the full qualified property name
   * @return					The value for the property associated with the class name and the suffix provided
   */
  private String getProp( LogManager manager, String suffix ) {
    String retVal;
    // The runtime class is tried first, so a subclass can override any property and still fall
    // back to this class's keys.
    retVal = manager.getProperty( this.getClass().getName() + "." + suffix);	
    if ( null == retVal ) {   
      retVal = manager.getProperty( CLASS_NAME + "." + suffix);
    }
    return retVal;		
  }

  /**
   * Fetch the date (if not using the current date) to report for the LogRecord.
   * @param record		The LogRecord being formatted
   * @return					Use the LogRecord date, or a fake but repeatable date for messages helpful in comparing output
   */
  private Date getDate( LogRecord record ) {
    // Date 0 is the epoch, which keeps the output repeatable across runs.
    return useFakeDate ? FAKE_DATE : new Date( record.getMillis() ) ;
  }

  /**
   * Do the formatting common across the complete message to create the line prefix - [date] threadId - if so configured,
   * that is if the date and thread formats produce non-empty values.
   * @param record  	The LogRecord being formatted
   * @return					A String with the prefix to insert onto the beginning of each line of the message
   */
  private String getLinePrefix( LogRecord record ) {
    String retVal;

    // This is reached only from format, which is synchronized, so the shared DateFormat is used by
    // one thread at a time per formatter.
    String dateStr = dateFmt.format( getDate( record ) );
    // The date is bracketed only when the pattern produces text, so an empty dateFormat property
    // leaves the date out entirely.
    retVal = ( dateStr.length() > 0 ) ? ( "[" + dateStr + "] ") : "";

    {
      // Uses the id of the thread calling format, not the thread id stored in the record.
      String threadStr = String.format( threadFmt, Thread.currentThread().getId() );
      if ( threadStr.length() > 0 ) {
        retVal += threadStr;
        retVal += " ";
      }
    }

    return retVal;
  }

  /**
   * Dynamic configuration capability to set formating or no formatting of the log message when there are parameters to be inserted into the message
   *
   * @param fmtOrNot    true means do message format <i>and</i> parameter substitutions.  false means skip message formating and substitutions (i.e. just dump format directive and arguments).
   */
  public void setFmtOrNot( boolean fmtOrNot ) {
    fmtMsgOrNot = fmtOrNot;
  }

  /* (non-Javadoc)
   * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
   */
  @Override
  public synchronized String format(LogRecord record) {
    StringBuilder outSB = new StringBuilder();
    if ( compact ) {
      formatPrefixCompact( outSB, record );
    } else {
      formatPrefixNotCompact( outSB, record );
    }

    outSB.append( formatMessage( record ) );  
    outSB.append( NEWLINE );

    Throwable tr = record.getThrown();
    if (null != tr) { 
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      tr.printStackTrace( pw );
      pw.flush();
      outSB.append(sw.toString());
    }

    return outSB.toString();
  }

  /**
   * Format the prefix for the common parts of the line to provide each line of a message such that each is nearly identical.
   * Include local time zone datetime, thread id, then the "SimpleName" - i.e. w/o package info - of the class that logged the message
   * @param outSB    			Formatted message buffer to which the prefix should be appended
   * @param record				The log record
   */
  private void formatPrefixCompact(StringBuilder outSB, LogRecord record)
  {
    String sv = mapLevelToType(record);
    String cn = record.getSourceClassName();
    // Falls back to the logger name when the record carries no source class.
    if (null == cn) { cn = record.getLoggerName(); }
    String mn = record.getSourceMethodName();
    if (null == mn) { mn = ""; }

    // The short name is the part after the last dot. A trailing dot yields an empty name, which is
    // shown as "?".
    String sc = cn.substring(cn.lastIndexOf('.')+1);
    if(sc.length()==0) sc = "?"; 
    // Example: a source named scripts/app/Handler.groovy ends in ".groovy", so the text after the
    // last slash, Handler.groovy, is used instead of "groovy".
    if (sc.equals("groovy")) {
      // special-case: extract the class name after the last forward or back slash
        int slashIndex = cn.lastIndexOf('/');
        int backslashIndex = cn.lastIndexOf('\\');
        // The later of the two separators wins, so names mixing forward and back slashes are
        // handled.
        if (slashIndex < backslashIndex) slashIndex = backslashIndex;
        if (slashIndex >= 0) {
            sc = cn.substring(slashIndex + 1);
        }
        else {
          sc = cn;
        }
    }

    outSB.append( getLinePrefix( record ) );

    String classNameStr = String.format( classFmt, sc );
    if ( classNameStr.length() > 0) {
      outSB.append( classNameStr ).append( " " );
    }

    outSB.append(sv);
    // The compact format puts two spaces after the level code, where the full format uses one.
    outSB.append("  ");
    outSB.append(mn);
    outSB.append(" ");

  }

  /**
   * The same thing as formatPrefixCompact, but dont use compacting logic, and include the source class name as well
   * Format the prefix for the common parts of the line to provide each line of a message such that each is nearly identical.
   * Include local time zone datetime, thread id, and then the last part of the logger name
   * @param outSB    			Formatted message buffer to which the prefix should be appended
   * @param record				The log record
   */
  private void formatPrefixNotCompact( StringBuilder outSB, LogRecord record ) {

    String sv = mapLevelToType( record );
    String cn = record.getSourceClassName();
    String mn = record.getSourceMethodName();
    String ln = record.getLoggerName();

    // the short name is taken from the logger name rather than the source class name
    if (null == cn) { cn = ln; if (ln == null) cn = ""; }
    if (null == mn) { mn = ""; }
    if (null == ln || ln.length() == 0) ln = "?";
    
    // Example: logger com.ibm.websphere.rainmaker.Foo puts Foo in the class column.
    String sl = ln.substring( ln.lastIndexOf( '.' )+1 );
    if( sl.length() == 0 ) sl = "?"; 

    outSB.append( getLinePrefix( record ) );

    String classNameStr = String.format( classFmt, sl );
    if ( classNameStr.length() > 0) {
      outSB.append( classNameStr ).append( " " );
    }

    outSB.append( sv );
    outSB.append( " " );    	
    outSB.append( cn );
    outSB.append( " " );
    outSB.append( mn );
    outSB.append( " " );

  }

  /**
   * Main formatMessage routine.<br/>
   * Recall the log message has <i>zero or</i> one of the following:
   * <ul>
   * <li> A Format directive
   * <li> An uninterpreted Java String
   * <li> A String to look up in the ResourceBundle if one exists
   * </ul>
   * as the "body" of the message.<br/>
   * The parameters (0 or more) if included along with the message "body":
   * <ul>
   * <li> Need to be substituted into the message "body" if and only if the "body" has a Format
   * <li> Need to be append to the message "body" if they are uninterpreted Java Objects
   * </ul>
   * Process:
   * <ul>
   * <li> Lookup the message if a ResourceBundle was provided (see useResource)
   * <li> If no Parameters were found return the message "body" (perhaps looked up)
   * <li> Otherwise determine if the "body"
   *   <ul>
   *   <li> Should be interpreted as a Format (see fmtMsgOrNot)
   *   <li> Should be passed along without interpretation as a Format.  We use the loose heuristic of looking for Format
   *          indications in the body such as {1}
   *   </ul>
   *  <li> Format the message with the parameters if message should be interpreted as a Format
   *  <li> Otherwise append each parameter to the message "body", each preceded by &quot; &quot;
   * </ul>
   * @param record       The provided LogRecord object of interest
   * @return             The message, looked up in the ResourceBundle if available,
   *                      and formatted with or followed by the parameters
   */
  public synchronized String formatMessage( LogRecord record ) 
  {
    String format = record.getMessage();
    String key = "";
    ResourceBundle bundle = null;
    if ( useResource ) {
      bundle = record.getResourceBundle();
    }    
    if ( bundle != null )
    {
      try
      {
        String newFmt = bundle.getString( format );
        if ( showKey ) {
          // The key is shown only when the lookup succeeds. A missing key leaves the message
          // unchanged and without a prefix.
          key = format + " ";
        }
        format = newFmt;
      }
      catch (MissingResourceException ex)
      {
        // -- fall through to use as is, i.e. no key in front
      }
    }

    try
    {
      Object[] parameters = record.getParameters();
      // Message defensive coding ...
      if( parameters == null || parameters.length == 0) {
        // Without parameters the message is returned as is, so text like {0} stays literal.
        return key + format;
      }

      // Now have key, format, and parms 
      // so attempt to format with the parms,
      // or if no format indicators exist, just append the parms as "arguments" after the single or "static" format 
      boolean found = false;
      if ( fmtMsgOrNot ) {
        // Determine if message contains a format element like {0} - i.e, it wants to be formatted
        int lastI = 0;
        int len = format.length();
        // Scans for a "{" followed directly by a digit, so "{0}" counts while "{x}" and a trailing
        // "{" do not. The ++lastI bound stops the scan when "{" is the last character.
        while( !found &&  ((( lastI = format.indexOf( "{", lastI)) >= 0)) && ( ++lastI < len ) ) {
          found = Character.isDigit( format.charAt( lastI ) );
        }
      }
      if ( found ) {
        // MessageFormat treats single quotes as quoting, so an apostrophe in the message changes
        // the output.
        return key + MessageFormat.format( format, parameters );
      } else {
        StringBuilder b = new StringBuilder();

        b.append( format );
        // Example: message "Saved" with parameters 3 and "ok" gives "Saved 3 ok".
        for( int i=0; i<parameters.length; i++ )
        {
          b.append( " " );
          b.append(parameters[i]);
        }        
        return key + b.toString();
      }

    }
    catch ( Exception ex )
    {
      // Any exception, such as a pattern MessageFormat rejects, returns the raw record message with
      // no bundle lookup, key or parameters.
      return record.getMessage();
    }
  }

  /**
   * map java level to IBM system level
   * @param record
   * @return system level as a string
   */
  private static String mapLevelToType(LogRecord record)
  {
    // Levels are compared by identity, so a custom Level with the same value but a different
    // instance falls through to "Z".
    Level level = record.getLevel();

    if (fsStderr == null)
    {

      fsStdout = Level.parse("STDOUT");
      fsStderr = Level.parse("STDERR");
    }

    if (level == Level.SEVERE)
    {
      return "E"; // "ERROR"
    }

    if (level == Level.WARNING)
    {
      return "W"; // "WARNING"
    }

    if (level == Level.INFO)
    {
      return "I"; // "AUDIT"
    }

    if (level == Level.CONFIG)
    {
      return "C"; // "CONFIG"
    }

    // FINE records from loggers named SystemOut or SystemErr get the raw output codes. Other FINE
    // records get "1".
    if (level == Level.FINE)
    {
      String s = record.getLoggerName();
      if (s != null)
      {
        if (s.equals("SystemOut"))
          return "O";
        else if (s.equals("SystemErr"))
          return "R";
      }
      return "1";
    }

    if (level == Level.FINER)
    {
      String s = record.getMessage();
      if (s != null)
      {
        // Entry is tested first, so a message containing both Entry and Exit maps to ">".
        if (s.indexOf("Entry") != -1 || s.indexOf("ENTRY") != -1)
          return ">";
        else if (s.indexOf("Exit") != -1 || s.indexOf("RETURN") != -1)
          return "<";
      }
      return "2";
    }

    if (level == Level.FINEST)
    {
      return "3";
    }

    if (fsStdout == level)
    {
      return "O"; // raw output
    }

    if (fsStderr == level)
    {
      return "R"; // raw error output
    }

    return "Z";
  }

  @Override
  public String getHead( Handler handler ) {

    try{
      StringBuilder header  = new StringBuilder();
      // The banner fields stay null if the static block failed, and the header is then empty.
      if ( ( bannerPrelude == null) || ( bannerCoda == null ) ) {
        return "";
      }
      header.append( bannerPrelude );

      /*
       * tracing logic
       */
      Map<String, String> levels = (Map<String, String>) GlobalContext.zget("/config/logging/levels");
      String formattedLevels = Json.encode(levels, true);
      header.append("Current trace specification: " + formattedLevels);

      header.append( bannerCoda );

      return header.toString();
    } catch ( Throwable t ) {
      return "";
    }      
  }

}
