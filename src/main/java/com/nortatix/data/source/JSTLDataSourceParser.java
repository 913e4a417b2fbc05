package com.nortatix.data.source;

import java.util.ArrayList;
import java.util.List;

/** This class is used to parse JSTL datasource strings of different kinds
 * into their String parts.
 */
public class JSTLDataSourceParser {
    public final static boolean DEBUG = false;

    // true if the source string has been successfully parsed
    private boolean isValid;
   

    // if jndi was used (wasJNDI==true) in the source string
    // this string will contain the jndi part of the string
    private String jndiString;

    // The URL part of the JDBC Connect-string.
    private String urlString;

    // The Driver part of the JDBC Connect-string
    private String driverString;

    // The user name part of the JDBC Connect-string
    private String userString;

    // The password part of the JDBC Connect-string
    private String passwordString;
    

    // The original string
    private String sourceString;

    // true if the source string was a JNDI name
    private boolean wasJNDI;

    /**
     * Default Constructor
     */
    public JSTLDataSourceParser()
    {
        sourceString=null;
        isValid=false;
        wasJNDI=false;
        urlString=null;
        jndiString=null;
        driverString=null;
        userString=null;
        passwordString=null;
    }

    /**
     * Constructs a JSTLDataSourceParser from a string.
     * Call parse() to split it into its parts.
     * @param dataSourceString
     */
    public JSTLDataSourceParser(String dataSourceString)
    {
        // Only the source string is set here; the other fields keep Java's defaults of null and
        // false, which is the same state the default constructor sets explicitly.
        sourceString=dataSourceString;
    }

    /** 
     * Tells if the current string is valid.
     * Returns true after parse() has succeeded, until setDataSourceString()
     * is called.
     * @return Returns true if a valid datasource string has been parsed
     */
    public boolean isValidString()
    {
        return isValid;
    }

    /** 
     * Get the JDBC driver part of the JSTL datasource string.
     * This value is guaranteed to be null after setDataSourceString() 
     * whether the result of parse is a valid datasource string or not.
     * @return The separated JDBC driver part of the JSTL datasource string, if any
     */
    public String getDriverString()
    {
        return driverString;
    }

    
    /** 
     * Get the user name part of the JSTL datasource string.
     * This value is guaranteed to be null after setDataSourceString() 
     * whether the result of parse is a valid datasource string or not.
     * @return The separated user name part of the JSTL datasource string, if any.
     */
    public String getUserString()
    {
        return userString;
    }

    
    /** 
     * Get the URL part of the JSTL datasource string.
     * This value is guaranteed to be null after setDataSourceString() 
     * whether the result of parse is a valid datasource string or not.
     * @return The separated URL part of the JSTL datasource string.
     */
    public String getURLString()
    {
        return urlString;
    }

   


    /** 
     * Get the JNDI part of the JSTL datasource string.
     * This value is set after parse if the JSTL datasource string is
     * JNDI.
     * It will always be null after setDataSourceString() regardless of value and validity of the JSTL datasource string.
     * @return The JNDI name, or null if the JSTL datasource string was not JNDI
     */
    public String getJNDIString()
    {
        return jndiString;
    }

    /** 
     * Get a flag indicating the presence of JNDI.
     * This value will be true after parse if the JSTL datasource string 
     * started out with either "java:" or "jdbc/".
     * It will always be false after setDataSourceString() regardless of value and 
     * validity of the JSTL datasource string.
     * @return true or false depending on if JNDI was the first argument in the JSTL datasource string
     */
    public boolean wasJNDI()
    {
        return wasJNDI;
    }

    
    /** 
     * Get the password part of the JSTL datasource string.
     * This value is guaranteed to be null after setDataSourceString() 
     * whether the result of parse is a valid datasource string or not.
     * @return The separated password part of the JSTL datasource string, if any
     */
    public String getPasswordString()
    {
        return passwordString;
    }
    
    /**
     * Set all data to it's inital state, with no iternal storage.
     */
    private void cleanInnerState()
    {
        urlString=null;
        driverString=null;
        userString=null;
        passwordString=null;
        isValid=false;
        jndiString=null;
        wasJNDI=false;
    }


    /** 
     * Sets the JSTL data source string that will be parsed(eventually).
     * All internal state is cleaned and all part of this JSTLDataSourceParser
     * objects will be set to null, false and in all other way initialized as 
     * nothing had ever been processed.
     * @param newString The JSTL datasource string to be stored as a source for the parse
     */
    public void setDataSourceString(String newString)
    {
        // Clearing first keeps parts from an earlier parse from being read as parts of the new
        // string.
        cleanInnerState();
        sourceString=newString;
    }


    /**
     * Gets the dataSourceString of the receiver.
     * Always returns exactly what was previously set unless JSTLDataSourceParsers
     * default constructor was used, in which case this method returns null.
     * @return the dataSourceString
     */
    public String getDataSourceString()
    {
        return sourceString;
    }


    /** 
     * Turns the JSTL data source string into all its parts.
     * A string starting with "java:" or "jdbc/" is taken as a JNDI name.
     * Otherwise it is split at unescaped commas into url, driver, user
     * and password, of which at most four parts are allowed.
     * Comma is escaped by prepending it with a backslash.
     * The parsed data is accessible through all other methods of this class.
     * @throws IllegalArgumentException When the string is null or an exception occurs during parsing
     */
    public void parse() throws IllegalArgumentException
    {
        // Null is rejected before the try, so it is reported with its own message and is not
        // wrapped.
        if (sourceString == null)
        {
            throw new IllegalArgumentException("JSTLDataSourceParser:parse:Datasource string was null,could not parse.");
        }

        try
        {
            // Earlier parts are cleared, so a field the new string does not fill reads as null. An
            // example is the password of a two-part string. A string shorter than five characters
            // makes the prefix check below throw, and the catch turns that into
            // IllegalArgumentException.
            cleanInnerState();
            // If the string starts with "java:" or "jdbc/" then it is a JNDI lookup. 
            if (("java:".equals(sourceString.substring(0, 5)))
                    || ("jdbc/".equals(sourceString.substring(0, 5)))
                    )
            {
                // The whole string, commas included, is kept as the JNDI name; it is not split.
                wasJNDI=true;
                jndiString=sourceString;
            }
            else
            {
                // Example: jdbc:x:y,org.Drv,,secret gives four parts, and the user part is empty.
                List returnStrings=splitToCrudeStrings(sourceString);
                if (returnStrings.size() > 4)
                {
                    throw new IllegalArgumentException("JSTLDataSourceParser:parse:Datasource string must containg at maximum 4 parts separated by comma (,).");
                }
                
                // The list always holds at least one part here. Only an empty string splits to
                // nothing, and that has already failed the prefix check.
                urlString=cleanString((String)returnStrings.get(0));

                // Trailing parts that are missing stay null, but an empty part between commas
                // becomes an empty string.
                if (returnStrings.size() > 1)
                {
                    driverString=cleanString((String)returnStrings.get(1));
                }
                if (returnStrings.size() > 2)
                {
                    userString=cleanString((String)returnStrings.get(2));
                }
                if (returnStrings.size() > 3)
                {
                    passwordString=cleanString((String)returnStrings.get(3));
                }

                
            }
        }
        catch (Exception e)
        {
            // A failed parse leaves every part null and isValid false, never a half-filled state.
            cleanInnerState();
            // This class's own IllegalArgumentException passes through with its message. Anything
            // else is wrapped, such as the StringIndexOutOfBoundsException from a short string.
            if (e instanceof IllegalArgumentException)
            {
                throw (IllegalArgumentException)e;
            }
            else
            {
                throw new IllegalArgumentException("JSTLDataSourceParser:parse:" + e);
            }
        }
        // Reached only when nothing was thrown, so isValid is true exactly after a successful
        // parse.
        isValid=true;
    }


    /**
     * We use backslash before commas to escape them. 
     * If there is an even number of backslashes before a comma 
     * then the comma is not escaped.
     * Here we determine if this is the case
     * @param inputString The string to search
     * @param index The position of the search.
     * @return true or false depending on if the character in inputString at position index is escaped or not.
     */
    private boolean isEscaped(String inputString,int index)
    {
        // Counts the unbroken run of backslashes just before index; an odd count means the
        // character is escaped. In a\,b the comma is escaped. In a\\,b the two backslashes escape
        // each other and the comma splits.
        int escapeCounter=0;
        int i=index - 1;

        // be sure that the string is long enough to allow this method to do anything
        if (i > inputString.length())
        {
            return false;
        }
        
        // Stops at the first character that is not a backslash, or at the start of the string. A
        // character at index 0 has an empty run and is never escaped.
        for (; i > -1; i--)
        {
            if (inputString.charAt(i) == '\\')
            {
                escapeCounter++;
            }
            else
            {
                break;
            }
        }

        boolean isEscaped=false;
        if (escapeCounter % 2 == 0)
        {
            isEscaped=false;
        }
        else
        {
            isEscaped=true;
        }

        return isEscaped;
    }

    /**
     * splits a coma delimited string into a (possibly empty) list of string that represents
     * each string found in between the unescaped commas.
     * @param inputString The string to match each part of
     * @return a list of Strings containg strings matching the comma delimited string that was split up.
     */
    private List splitToCrudeStrings(String inputString)
    {
        // An escaped comma stays in its part together with its backslash, and cleanString removes
        // the backslash later. Example: a\,b,c gives the parts a\,b and c.
        List crudeStrings=new ArrayList();
        if (inputString == null)
        {
            return crudeStrings;
        }
        int lastSplitIndex=0;
        int index=0;
        for (int nextComma=inputString.indexOf(',',index);
            nextComma != -1;nextComma=inputString.indexOf(',',index))
        {
            // index always moves past the comma, but lastSplitIndex moves only past unescaped
            // ones, so an escaped comma ends up inside the current part.
            if (isEscaped(inputString,nextComma) == false)
            {
                // Adjacent commas give an empty part, so later parts keep their positions (url,
                // driver, user, password).
                if (lastSplitIndex == nextComma)
                {
                    crudeStrings.add("");
                }
                else
                {
                    crudeStrings.add(inputString.substring(lastSplitIndex,nextComma));
                }
                lastSplitIndex=nextComma + 1;
            }
            index=nextComma + 1;
        }
        if ((lastSplitIndex) < (inputString.length()))
        {
            crudeStrings.add(inputString.substring(lastSplitIndex,inputString.length()));
        }
        else
        {
            // A trailing comma gives a final empty part, so u, yields two parts. An empty input
            // adds nothing and the list stays empty.
            if ((lastSplitIndex) == (inputString.length()))
            {
                if (lastSplitIndex > 0)
                {
                    crudeStrings.add("");
                }
            }
        }
        return crudeStrings;
    }


    /**
     * Removes the backslashes that escape commas and backslashes.
     * @param inputString The String to clean
     * @return The cleaned string.
     */
    private String cleanString(String inputString)
    {
        // A backslash followed by a comma becomes a comma, and two backslashes become one. A
        // backslash before any other character is kept together with that character, and a lone
        // trailing backslash is kept. Example: a\\\,b with three backslashes becomes a\,b.
        StringBuffer sb=new StringBuffer();
        for (int index=0;index < inputString.length();index++)
        {
            if (inputString.charAt(index) != '\\')
            {
                sb.append(inputString.charAt(index));
            }
            else
            {
                if (index == (inputString.length() - 1))
                {
                    sb.append(inputString.charAt(index));
                }
                else
                {
                    // Steps over the escaped character so it is not taken as the start of another
                    // escape.
                    index++;
                    if (inputString.charAt(index) == ',')
                    {
                        sb.append(inputString.charAt(index));
                    }
                    else
                    {
                        if (inputString.charAt(index) == '\\')
                        {
                            sb.append(inputString.charAt(index));
                        }
                        else
                        {
                            sb.append(inputString.charAt(index - 1));
                            sb.append(inputString.charAt(index));
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
    
}
