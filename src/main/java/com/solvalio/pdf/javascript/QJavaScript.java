package com.solvalio.pdf.javascript;

import com.solvalio.pdf.b.ck;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.regexp.NativeRegExp;

public class QJavaScript {
	
	/**
	 * Various strings that will be used in subsequent methods.
	 */
	public static String IDS_GT_AND_LT = "Invalid value: must be greater than or equal to %s and less than or equal to %s."; //$NON-NLS-1$
    public static String IDS_LESS_THAN = "Invalid value: must be less than or equal to %s."; //$NON-NLS-1$
    public static String IDS_GREATER_THAN = "Invalid value: must be greater than or equal to %s."; //$NON-NLS-1$
    public static String IDS_PM = "pm"; //$NON-NLS-1$
    public static String IDS_AM = "am"; //$NON-NLS-1$
    public static String IDS_MONTH_INFO =
        "January[1]February[2]March[3]April[4]May[5]June[6]" + //$NON-NLS-1$
        "July[7]August[8]September[9]October[10]November[11]" + //$NON-NLS-1$
        "December[12]Sept[9]Jan[1]Feb[2]Mar[3]Apr[4]Jun[6]" + //$NON-NLS-1$
        "Jul[7]Aug[8]Sep[9]Oct[10]Nov[11]Dec[12]"; //$NON-NLS-1$
    public static String IDS_INVALID_VALUE = "The value entered does not match the format of the field."; //$NON-NLS-1$
    public static String IDS_INVALID_DATE = "Invalid date/time: please ensure that the date/time exists. Field "; //$NON-NLS-1$
    public static String IDS_INVALID_DATE2 = " should match format "; //$NON-NLS-1$
    public static String IDS_INVALID_MONTH = "** Invalid **"; //$NON-NLS-1$
    
	
	/**
	 * The following regular expressions will be used in subsequent methods.
	 */
	public static Pattern AFDigitsRegExp = Pattern.compile("\\d+"); //$NON-NLS-1$
	/**
	 * These fields are compiled once, when the class loads, from the marker strings above. IDS_PM
	 * and IDS_AM must stay declared before them, and changing those strings later does not change
	 * the patterns.
	 */
	public static Pattern AFPMRegExp = Pattern.compile(IDS_PM, Pattern.CASE_INSENSITIVE);
    public static Pattern AFAMRegExp = Pattern.compile(IDS_AM, Pattern.CASE_INSENSITIVE);
    public static Pattern AFTimeLongRegExp = Pattern.compile("\\d{1,2}:\\d{1,2}:\\d{1,2}"); //$NON-NLS-1$
    public static Pattern AFTimeShortRegExp = Pattern.compile("\\d{1,2}:\\d{1,2}"); //$NON-NLS-1$
    public static Pattern[] AFMonthsRegExp = createAFMonthsRegExp();
    public static Pattern[] AFNumberCommaSepCommitRegExp = createAFNumberCommaSepCommitRegExp();
    public static Pattern[] AFNumberCommaSepEntryRegExp = createAFNumberCommaSepEntryRegExp();
    public static Pattern[] AFNumberDotSepCommitRegExp = createAFNumberDotSepCommitRegExp();
    public static Pattern[] AFNumberDotSepEntryRegExp = createAFNumberDotSepEntryRegExp();
    public static Pattern[] AFZipEntryRegExp = createAFZipEntryRegExp();
    public static Pattern[] AFZipCommitRegExp = createAFZipCommitRegExp();
    public static Pattern[] AFZip4EntryRegExp = createAFZip4EntryRegExp();
    public static Pattern[] AFZip4CommitRegExp = createAFZip4CommitRegExp();
    public static Pattern[] AFPhoneEntryRegExp = createAFPhoneEntryRegExp();
    public static Pattern[] AFPhoneCommitRegExp = createAFPhoneCommitRegExp();
    public static Pattern[] AFSSNEntryRegExp = createAFSSNEntryRegExp();
    public static Pattern[] AFSSNCommitRegExp = createAFSSNCommitRegExp();

	
	/**
     * 
     * Formats the current user entry
     * 
     * @param cx Context
     * @param thisObj Scriptable
     * @param args arguments
     * @param funObj Function object
     * 
     * @see com.solvalio.pdf.javascript.QJavaScript#AFNumber_Keystroke(org.mozilla.javascript.Context, org.mozilla.javascript.Scriptable, java.lang.Object[], org.mozilla.javascript.Function)
     */
    public static void AFNumber_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
    	
    	/**
    	 * Use the AFMakeNumber() function to calculate a value to display.
    	 * If AFMakeNumber() returns a null value, set event.value to an empty
    	 * string. Otherwise, process the value according to the requested
    	 * formatting and display the result. 
    	 */
        
        int startWithCurrency = -1, decimalPlaces = -1, separatorStyle = -1;

        if (args.length > 0) {
            startWithCurrency = Double.valueOf(args[0].toString()).intValue(); 
        }

        String currencyLabel = null;
        boolean prependOrAppend = false;

        if (args.length > 1) {
            decimalPlaces = Double.valueOf(args[1].toString()).intValue();
        }

        if (args.length > 2) {
            separatorStyle = Double.valueOf(args[2].toString()).intValue();
        }

        if (args.length > 4) {
            currencyLabel = args[4].toString();
        }

        if (args.length > 5) {
            prependOrAppend = new Boolean(args[5].toString());
        }

        Event event = (Event) ScriptableObject.getProperty(thisObj, "event");
        Double val = AFMakeNumber(event.jsGet_value());
        
        // A value with no digits clears the field and skips all formatting.
        if (val == null) {
            event.jsSet_value(""); //$NON-NLS-1$
            return;
        }

        // Only the sign is kept. It chooses the color, the parentheses and the minus sign below.
        int isNeg = val.doubleValue() < 0 ? -1 : 1;
        Field target = (Field)event.jsGet_target();
        String neg = ""; //$NON-NLS-1$
        
        // Separator styles 1 and 3 show negative values in red and others in black.
        if ((separatorStyle == 1) || (separatorStyle == 3)) {
            if (isNeg > 0) {
            	// if value > 0, then set color to black
                target.jsSet_textColor(Color.black);
            } else {
            	// if value < 0, then set color to red
                target.jsSet_textColor(Color.red);             
            }
        }
        
        String formatStr = new StringBuilder("%,").append(decimalPlaces).append(".").append(startWithCurrency).append("f").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Object[] vals = new Object[] { formatStr, QJSUtil.toString(val) };
        String txtVal = new String(Util.jsFunction_printf(cx, thisObj, vals, funObj));
        
        // The leading '-' is removed whenever a style or the currency label will show the sign
        // another way.
        if ((separatorStyle != 0) || prependOrAppend) {
        	// if separatorStyle != 0 or prependOrAppend != false.
        	// strip leading '-'
            if (txtVal.charAt(0) == '-') {
                txtVal = txtVal.substring(1);
            }
        }
        
        if (isNeg < 0) {
        	// if val < 0
            if (prependOrAppend && (separatorStyle == 0)) {
            	// if prependOrAppend is true and separatorStyle is 0
                neg = "-"; //$NON-NLS-1$
            }
        }
        
        // Styles 2 and 3 wrap negative values in parentheses, opening before the currency label
        // and closing after the whole text.
        if (((separatorStyle == 2) || (separatorStyle == 3)) && (isNeg < 0)) {
        	// parenthesize negative values
        	// if ((separatorStyle==2 or 3) && neg<0)
            neg += '(';
        }
        
        if (prependOrAppend) {
        	// append currencyLabel to neg
            neg += currencyLabel;
        }
        
        txtVal = neg + txtVal;
        
        if (!prependOrAppend) {
        	// if !prependOrAppend append currencyLabel to txtVal
            txtVal += currencyLabel;
        }
        
        if (((separatorStyle == 2) || (separatorStyle == 3)) && (isNeg < 0)) {
        	// close the parentheses
            txtVal += ')';
        }
        
        event.jsSet_value(txtVal);
    }
    
    /**
	 * AFExtractNums()
	 * @return - null if there are no numbers, 
	 *           otherwise an array with each run of digits found in the string
	 * 
	 */
	public static Object AFExtractNums(String str) {
		Vector nums = new Vector();
		
		// Disambiguate between number separator '.' and decimal point.
		// if the first character in the number is a '.' or ',', 
		// prepend '0'.
		if (str != null && str.length() > 0 && (str.charAt(0) == '.' || str.charAt(0) == ',')) {
			// A leading separator would otherwise lose the integer part. ".5" becomes "0.5",
			// giving the runs ["0","5"], which is 0.5 rather than 5.
			str = "0" + str; //$NON-NLS-1$
		}
		
		Matcher matcher = AFDigitsRegExp.matcher(str);
		
		while (matcher.find()) {			
			nums.add(matcher.group());
		}
		
		if (nums.size() >= 1) {			
			// Each element is a digit run only. Signs and separators are dropped, so "-1,234"
			// gives ["1","234"].
			return nums.toArray(new String[nums.size()]);
		}
		
		return null;
	} // end AFExtractNums
	
	/**
	 * AFSpecial_Format()
	 * Formats the field value as a zip code, zip code + 4, phone number
	 * or social security number.
	 * 
	 */
	public static void AFSpecial_Format(Context cx,
            Scriptable thisObj,
            Object[] args,
            Function funObj) {
				
		Event event = (Event)ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$				
		Object val = event.jsGet_value();
	  	// If the field has no value, return.
		String mask = ""; //$NON-NLS-1$
		
		// A null value leaves the field unchanged.
		if (val == null) {
			return;
		}
		
		int sType = -1;
		
		if (args.length > 0) {			
			sType = Double.valueOf(args[0].toString()).intValue();
		}
		
		// Build a mask string according to the specified sType. 
		switch (sType) {
		  case 0:
			  // Zip Code
		  	mask = "99999"; //$NON-NLS-1$
		  	break;
		  	
		  case 1:
			  // Zip Code + 4
		  	mask = "99999-9999"; //$NON-NLS-1$
		  	break;
		  	
		  case 2:
			  // Phone Number
			  
			  // Use the mask with area code if the value holds at least ten digits.
			  String myStr = Util.jsFunction_printx("9999999999", val.toString()); //$NON-NLS-1$
			  
			  // The mask with an area code is used when the result holds at least ten characters.
			  // Otherwise the seven-digit mask is used.
			  if (myStr.length() >= 10) {
				  mask = "(999) 999-9999";				   //$NON-NLS-1$
				}else{
					mask = "999-9999"; //$NON-NLS-1$
				}
				
				break;
				
			case 3:
				// Social security number
				mask = "999-99-9999"; //$NON-NLS-1$
				break;
		}
		
		// The printx function uses the mask string to format the field's value
		event.jsSet_value(Util.jsFunction_printx(mask, val.toString()));
	} // end AFSpecial_Format
			

	/**
	 * AFPercent_Format()
	 * @param - nDec - number of decimals
				 - sepStyle -The separator style (int). This determines the decimals and thousands separator used to format the number. 
	               0 = comma,period (e.g. 1,234.56)
	      		   1 = period,comma (e.g. 1.234,56)
	      		   2 = SPACE,comma (e.g. 1 234,56)
	      		   3 = SPACE,period (e.g. 1 234.56)
	 * 
	 */
	public static void AFPercent_Format(Context cx,
            Scriptable thisObj,
            Object[] args,
            Function funObj) {			
			
			Event event = (Event)ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
			
			// An empty field stays empty.
			if (event.jsGet_value() == null || (event.jsGet_value().equals(""))) { //$NON-NLS-1$
				event.jsSet_value(""); //$NON-NLS-1$
				return;
			}
			
			int nDec = -1;
			int sepStyle = -1;
			
			if (args.length > 0) {				
				nDec = Double.valueOf(args[0].toString()).intValue();
			}
			
			if (args.length > 1) {
				sepStyle = Double.valueOf(args[1].toString()).intValue();				
			}
			
			// Format the field value
			double val = 0.0;							
			String strVal = event.jsGet_value().toString();
			// The stored value is a fraction, so 0.25 is shown as 25 followed by the percent sign.
			val = Float.valueOf(strVal).floatValue() * 100.0; 
			strVal = new StringBuilder().append(val).toString();
			String pStr = new StringBuilder("%,").append(sepStyle).append(".").append(nDec).append("f").toString();  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$				
			
			if (strVal.equals("")) { //$NON-NLS-1$
				event.jsSet_value(strVal);
				return;
			}
						
			String formatVal = Util.jsFunction_printf(cx, thisObj, new Object[] { pStr, strVal }, funObj);
			event.jsSet_value(formatVal + "%"); //$NON-NLS-1$
	} // end AFPercent_Format
	
	
	/**
	 * AFParseTime()
	 * @param - timeStr - time string to parse
	 *        - baseDate - date whose day is kept, or null for the current date
	 * 
	 */
	public static Object AFParseTime(String timeStr, Object baseDate) {
				
		Date bDate = (Date)baseDate;
		
		if (timeStr == null) {
			return bDate;
		}
		
		// Extract numbers from the input string
		Object timeNums = AFExtractNums(timeStr);
		
		if (timeNums == null) {
			return null;
		}
		
		String[] nums = (String[])timeNums;
		
		// Must be at least two numbers in hh:mm, and no more than three in hh:mm:ss
		if ((nums.length < 2) || (nums.length > 3)) {
			return null;
		}
		
		// If both markers appear, PM wins because it is tested first.
		boolean isPM = AFPMRegExp.matcher(timeStr).find();
		boolean isAM = AFAMRegExp.matcher(timeStr).find();
		int hours = Double.valueOf(nums[0]).intValue();
		
		// Convert 12-hour PM/AM times to 24-hour
		if (isPM) {			
			// Examples: "2:30 pm" gives 14:30, "12:15 pm" stays 12:15, and "12:15 am" gives 0:15.
			if (hours < 12) {
				hours += 12;
			}
		} else if (isAM) {
			if (hours >= 12) {
				hours -= 12;
			}
		}
		
		int minutes = Double.valueOf(nums[1]).intValue();
		int seconds = 0;
		// Set seconds if we have three numbers (hh:mm:ss)
	  if (nums.length == 3) {	  	
	  	seconds = Double.valueOf(nums[2]).intValue();
		}
		
		// Out-of-range fields are rejected instead of being rolled over by the calendar
		if (hours > 23 || minutes > 59 || seconds > 59) {
			return null;
		}
		
		// Set time, which preserves the date portion of the base or current date
		Calendar cal = Calendar.getInstance();
		
		// With no base date the current date is kept. Only the time fields are replaced.
		if (bDate != null) {
			cal.setTime(bDate);
		}
		
		setCalendarHours(cal, hours, minutes, seconds);
		
		return cal.getTime();
	} // end AFParseTime
	
	/**
	 * AFStringReplace()
	 * @param - str - a string
	 *        - replaceRegExp - replace regular expression
	 *        - replaceWith - str to replace with
	 * @return - replace str
	 * 
	 */
	public static String AFStringReplace(String str, String replaceRegExp, String replaceWith) {
		
		/*  Use the replaceAll() method in the Java String class to replace a string or 
		 *  character in the str with a new string or character. 
		 */        
		return str.replaceAll(replaceRegExp, replaceWith);
		
	} // end AFStringReplace
			
	/**
	 * 
	 Converts an Acrobat date/time value into a string
	 * 
	 * @param cx Context
	 * @param thisObj Scriptable
	 * @param args array of arguments
	 * @param funObj Function being applied
	 */
    public static void AFTime_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        
    	/**
    	 * AFTime_Format( sFormat ) 
    	 * 
    	 * Use the AFParseTime() function to calculate a value to display.
    	 * If AFParseTime() returns a null value, set event.value to an empty
    	 * string. Otherwise, process the value according to the requested
    	 * formatting and display the result.
    	 */
    	
        Event event = (Event) ScriptableObject.getProperty(thisObj, "event");
        if (event.jsGet_value() == null) {
            return;
        }

        int sFormat = -1;

        if (args.length > 0) {
        	sFormat = Double.valueOf(args[0].toString()).intValue();
        }

        // Text that cannot be read as a time clears the field.
        Date parsedValue = (Date) AFParseTime((String) event.jsGet_value(), null);
        if (parsedValue == null) {
            event.jsSet_value("");
            return;
        }

        // Index 0 is 24-hour hh:mm, 1 is 12-hour with am/pm, 2 adds seconds, and 3 adds seconds to
        // the 12-hour form.
        String sFormats[] = { "HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt" };

        event.jsSet_value(Util.jsFunction_printd(cx, thisObj, new Object[]{sFormats[sFormat], parsedValue}, funObj));
    }


    /**
     * 
     * Converts an Acrobat date/time value into a string.
     * 
     * AFTime_FormatEx() method is an alternative to AFTime_Format() that allows you to specify your own time format string.
     * 
     * @param cx Context object
     * @param thisObj Scriptable
     * @param args array of arguments
     * @param funObj JS Function object 
     */
    public static void AFTime_FormatEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        Event e = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
        
        if (e.jsGet_value() == null) {
            return;
        }

        String sFormat = ""; //$NON-NLS-1$
        if (args.length > 0) {
            sFormat = args[0].toString();
        }

        Object oVal = AFParseTime(e.jsGet_value().toString(), null);
        if (oVal == null) {
            e.jsSet_value(""); //$NON-NLS-1$
            return;
        }
        Object[] printArgs = new Object[]{sFormat, oVal};
        e.jsSet_value(Util.jsFunction_printd(cx, thisObj, printArgs, funObj));
       
    }


    /**
     * Converts an Acrobat date/time value into a string
     * 
     * @param cx Context object
     * @param thisObj Scriptable
     * @param args array of arguments
     * @param funObj JS Function object
     */
    public static void AFDate_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        int sFormat = -1;

        if (args.length > 0) {
            sFormat = Double.valueOf(args[0].toString()).intValue(); 
        }

        String sFormats[] = {
                        "m/d", //$NON-NLS-1$
                        "m/d/yy", //$NON-NLS-1$
                        "mm/dd/yy", //$NON-NLS-1$
                        "mm/yy", //$NON-NLS-1$
                        "d-mmm", //$NON-NLS-1$
                        "d-mmm-yy", //$NON-NLS-1$
                        "dd-mmm-yy", //$NON-NLS-1$
                        "yy-mm-dd", //$NON-NLS-1$
                        "mmm-yy", //$NON-NLS-1$
                        "mmmm-yy", //$NON-NLS-1$
                        "mmm d, yyyy", //$NON-NLS-1$
                        "mmmm d, yyyy", //$NON-NLS-1$
                        "m/d/yy h:MM tt", //$NON-NLS-1$
        "m/d/yy HH:MM" }; //$NON-NLS-1$

        // An index outside the list leaves the value unchanged.
        if ((sFormat > -1) && (sFormat < sFormats.length)) {
        	AFDate_FormatEx(cx, thisObj, new Object[] { sFormats[sFormat] }, funObj);
        }
    }

    /**
     * Converts an Acrobat date/time value into a string
     * 
     * @param cx Context object
     * @param thisObj Scriptable
     * @param args array of arguments
     * @param funObj JS Function object
     */
    public static void AFDate_FormatEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        Event e = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
        if (e.jsGet_value() == null) {
            return;
        }

        String sFormat = ""; //$NON-NLS-1$
        if (args.length > 0) {
            sFormat = args[0].toString();
        }

        // The value must already match the format being displayed. If it does not, the field is
        // cleared.
        Date oVal = (Date) AFParseDateEx(e.jsGet_value().toString(), sFormat);

        if (oVal == null) {
            e.jsSet_value(""); //$NON-NLS-1$
            return;
        }

        String formatString = Util.jsFunction_printd(cx, thisObj, new Object[]{sFormat, oVal}, funObj);
        e.jsSet_value(formatString);
       
        
    }

	

	/**
	 * AFParseDateEx()
	 * @param - str - date string to parse
	 *        - dateTime - Acrobat date format the string must match
	 * @return - the parsed date, or null if the string doesn't match the format
	 * 
	 */
	public static Object AFParseDateEx(String str, String dateTime) {
		
		// Setting date format
		SimpleDateFormat sdf = new SimpleDateFormat(convertDateFormat(dateTime));
		// A non-lenient parse rejects out-of-range fields, such as month 13 or February 30,
		// instead of rolling them into the next month.
		sdf.setLenient(false);
		
		Object answer = null;
		try {
			answer = sdf.parse(str);
		} catch(ParseException e) {
			// A mismatch gives null and is never thrown. Callers test for null to clear the value
			// or to reject the entry.
			return null;
		}			
		return answer;
	} // end AFParseDateEx

	
	/**
	 * 
	 * @param dateTime date time string to be converted
	 * 
	 * private method to convert an Acrobat date format into a SimpleDateFormat pattern
	 */
	private static String convertDateFormat(String dateTime) {
		// Swap minutes (M) and months (m), then map tt to the am/pm marker
		dateTime = dateTime.replace("M", "b");								 //$NON-NLS-1$ //$NON-NLS-2$
		dateTime = dateTime.replace("m", "M");								 //$NON-NLS-1$ //$NON-NLS-2$
		dateTime = dateTime.replace("b", "m");								 //$NON-NLS-1$ //$NON-NLS-2$
		dateTime = dateTime.replace("t", "a");								 //$NON-NLS-1$ //$NON-NLS-2$
		return dateTime;
	}

	/**
	 * AFParseDateYCount()
	 * AFParseDateYCount returns the count of the 'y' characters, skipping escaped characters.
	 * @param - format - string format value. 
	 * 
	 */
	public static Integer AFParseDateYCount(String format) {

		char uc;

		// Set count to 0
		int count = 0;

		// Check to see if any of the characters in the string are 'y' char: Increments the count
		for (int i = 0; i < format.length(); i++) {

			uc = format.charAt(i);

			switch (uc) {

			case 'y':
				count++;
				break;

			// A backslash skips the next character, so "yy\y" counts 2.
			case '\\':
				// Ignore if escape character found
				i++;
				break;				
			}						
		}	

		// Return count
		return new Integer(count);
		
	} // end AFParseDateYCount
		
	/**
	 * AFParseDateOrder()
	 * @param - format - string format value in the format DateNames/Slash.
	 * e.g. 
	 * 	m/d/y
	 *	m,d,y
	 *	m.d.y
	 *	m:d:y
	 *	m d y
	 * 
	 */
	public static String AFParseDateOrder(String format) {

		// Initialize order as empty string
		String order = ""; //$NON-NLS-1$
		
		char uc;
		
		// Returns a string of d, m, and y in the order in which they appear in the format.
		for (int i = 0; i < format.length(); i++) {
			
			uc = format.charAt(i);
			
			switch (uc) {
			case 'd':				
				
					// Only the first occurrence of each letter counts, so "dd-mmm-yy" gives "dmy".
					if (order.indexOf("d") == -1) { //$NON-NLS-1$
						order += "d"; //$NON-NLS-1$
					}
					break;

			case 'm':				
				
					if (order.indexOf("m") == -1) { //$NON-NLS-1$
						order += "m"; //$NON-NLS-1$
					}
					break;
				
			case 'y':
				if (order.indexOf('y') == -1) {					
					order += 'y';
				}				
				break;
				
			case '\\':
				// Ignore the escape character
				i++;
				break;	
			}
		}
		
		// Missing letters are appended in the order m, d, y. For example, "mm/yy" gives "myd" and
		// an empty format gives "mdy".
		if (order.indexOf('m') == -1) {
			order += 'm';
		}
		
		if (order.indexOf('d') == -1) {
			order += 'd';
		}
		
		if (order.indexOf("y") == -1) { //$NON-NLS-1$
			order += "y"; //$NON-NLS-1$
		}
				
		return order;
	}
	
	/**
	 * AFParseDateWithPDF()
	 * @param - str - date-time string
	 * 		  - nStyle - the style integer
	 * 
	 */
	public static Object AFParseDateWithPDF(
			String str, 
			Integer nStyle) {
		
		// Array strings to build on based on the nStyle value
		String formats[] = {
				"m/d",  //$NON-NLS-1$
				"m/d/yy",  //$NON-NLS-1$
				"mm/dd/yy",  //$NON-NLS-1$
				"mm/yy",  //$NON-NLS-1$
				"d-mmm",  //$NON-NLS-1$
				"d-mmm-yy",  //$NON-NLS-1$
				"dd-mmm-yy",  //$NON-NLS-1$
				"yy-mm-dd",  //$NON-NLS-1$
				"mmm-yy",  //$NON-NLS-1$
				"mmmm-yy",  //$NON-NLS-1$
				"mmm d, yyyy",  //$NON-NLS-1$
				"mmmm d, yyyy",  //$NON-NLS-1$
				"m/d/yy h:MM tt",  //$NON-NLS-1$
				"m/d/yy HH:MM" };  //$NON-NLS-1$
		
		// nStyle picks from the same fourteen formats as AFDate_Format.
		return AFParseDateEx(str, formats[nStyle.intValue()]);

	}

	/**
	 * AFExtractRegExp()
	 * @param - regExp - regular expression pattern to find
	 * @param - str - original search string
	 */
	public static String[] AFExtractRegExp(Object regExp, String str) {

		String[] answer = new String[2];
		Pattern pattern = (Pattern) regExp;
		
		// Find the first instance of the regular expression within the search string. If found:
		Matcher m = pattern.matcher(str);

		if (m.find()) {
			// a) answer[0] will contain the newString
			// b) answer[1] will contain the foundString
			answer[0] = str.substring(0, m.start()) + str.substring(m.end());
			answer[1] = m.group();
			return answer;
		}else {			
			// Null means no match, not an empty result.
			return null;
		}		

	} // end AFExtractRegExp

	/**
	 * AFDateHorizon()
	 * @param - yearIn - Year in YY or YYYY format
	 * 
	 */
	public static Integer AFDateHorizon(Integer yearIn) {

		Integer yearOut = yearIn;
		// If the year is between 50 and 99, the AFDateHorizon() function returns the 
		// year plus 1900. If the year is between 0 to 49, the function returns the year plus 2000		
		if ((yearIn.intValue() < 100) && (yearIn.intValue() >= 50)) {
			// yearOut would be for ex: 1960
			yearOut = new Integer(yearIn.intValue() + 1900);
		}else if ((yearIn.intValue() >= 0) && (yearIn.intValue() < 50)) {
			// for ex: 2020
			yearOut = new Integer(yearIn.intValue() + 2000);
		}

		return yearOut;
		
	} // end AFDateHorizon

	/**
	 * AFDateFromYMD()
	 * @param - nYear - year
	 *        - iMonth - month
	 *        - nDay - day of month
	 * 
	 */
	public static Object AFDateFromYMD(Integer nYear, Integer iMonth, Integer nDay) {

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so iMonth 0 is January. Hours, minutes and seconds stay at
		// the current time of day.
		calendar.set(Calendar.YEAR, nYear);
		calendar.set(Calendar.MONTH, iMonth);
		calendar.set(Calendar.DAY_OF_MONTH, nDay);
		
		return calendar.getTime();

	} // end AFDateFromYMD	
	
	/**
	 * AFGetMonthIndex()
	 * @param - m - a month name
	 *           
	 * 
	 */
	public static Integer AFGetMonthIndex(String m) {

		// The name is used as part of a regex and matched without regard to case. "Sep\[" skips
		// "Sept[9]" and "September[9]" because neither has '[' directly after "Sep", and it finds
		// "Sep[9]". A null name becomes the text "null" here, before the check below rejects it.
		Pattern pattern = Pattern.compile(m + "\\[(\\d++)\\]", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(IDS_MONTH_INFO);
		String tmpStr = ""; //$NON-NLS-1$
		Integer index = new Integer(0);

		// Return a valid month, given a full or abbreviated month name
		if (( m != null) && (!m.equals("")) && (matcher.find())) { //$NON-NLS-1$
			tmpStr = matcher.group();
			// The number between the brackets is taken, so "Sept[9]" gives 9.
			index = new Integer(tmpStr.substring(tmpStr.indexOf('[') + 1 , tmpStr.length() - 1));
		}

		// If the month name is not valid, return 0
		return index;

	} // end AFGetMonthIndex
	
	/**
	 * AFMatchMonth()
	 * @param - m - check for valid month
	 *           
	 * 
	 */
	public static Integer AFMatchMonth(String m) {
		
		Matcher matcher;
		
		// Full names are listed before abbreviations, and "Sept" before "Sep", so "September" is
		// passed on whole and not as "Sep". Either way it maps to 9.
		for (int i = 0; i < AFMonthsRegExp.length; i++) {
			
			matcher = AFMonthsRegExp[i].matcher(m);
			
			if (matcher.find()) {
				// The last pattern is empty and matches anything with an empty group.
				// AFGetMonthIndex("") returns 0, so an unknown name gives 0 through here, and the
				// return below is reached only if the list has no empty pattern.
				return AFGetMonthIndex(matcher.group());
			}		
		}
		
		return new Integer(0);
		
	} // end AFMatchMonth
	
		
	
	/**
	 * AFSimple_Calculate()
	 * @param - cx - Context
	 *        - thisObj - Scriptable
	 *        - args - list of arguments associated with method
	 *        - funObj - 
	 * 
	 */
	public static void AFSimple_Calculate(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		
		String cFunction = ""; //$NON-NLS-1$
		Object oFields = null;
		
		if (args.length > 0) {
			cFunction = args[0].toString();
		}
		
		if (args.length > 1) {
			oFields = args[1];
		}
		
		Event event = (Event)ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$		
		Double avg = new Double(0);
		Double value = new Double(0);
		int count = 0;
		// Initialize the result to the identity value of the specified cFunction
		avg = AFSimpleInit(cFunction);
		
		// Put the field names in an array
		Object[] fieldNames = AFMakeArrayFromList(oFields);
		
		Object[] fields;
		
		for (int i = 0; i < fieldNames.length; i++) {
		
			Doc jsDoc = (Doc) ScriptableObject.getProperty(thisObj, "doc"); //$NON-NLS-1$
			// Each name may refer to several widgets. Every one of them is counted.
			Field fld = (Field) jsDoc.jsFunction_getField(fieldNames[i].toString());
						
			fields = fld.jsFunction_getArray();
		
			for (int j = 0; j < fields.length; j++) {
			
				value = AFMakeNumber(((Field)fields[j]).jsGet_value());
				// MIN and MAX are seeded with the first field value, because the 0 seed from
				// AFSimpleInit would otherwise wrongly decide the result, for example MIN of 5 and
				// 7 would give 0.
				if (i == 0 && j == 0 && (((cFunction.equals("MIN")) || (cFunction.equals("MAX"))))){ //$NON-NLS-1$ //$NON-NLS-2$
					avg = value;
				}
				
				// A field with no number is passed as null, and AFSimple counts it as 0.
				avg = AFSimple(cFunction, avg, value);
			
				count++;
			}
		}

		if (cFunction.equals("AVG")) { //$NON-NLS-1$
			// AVG divides the sum by the number of widgets read. With no fields the result stays
			// 0, avoiding a division by zero.
			if (count > 0) {
				avg = new Double(avg.doubleValue() / count);
			}
		}
		
		event.jsSet_value(avg);
		
	} // end AFSimple_Calculate
			
	/**
	 * AFSimpleInit()
	 * @param - cFunction - a basic calculation (AVG, SUM, PRD, MIN, MAX)
	 * 
	 */
	public static Double AFSimpleInit(String cFunction) {
		
		Double retVal = new Double(0);
		
		// The seed is the neutral value for the operation: 1 for a product and 0 otherwise.
		if (cFunction.equals("PRD")) { //$NON-NLS-1$
			retVal = new Double(1);
		} else {
			retVal = new Double(0);
		}
		
		return retVal;		
		
	} // end AFSimpleInit
	
	/**
	 * AFMakeArrayFromList()
	 * @param - oLst - string or a list of strings
	 * 
	 */
	public static Object[] AFMakeArrayFromList(Object oLst) {
		
		// Used to build an array from a list of field names.
		
		Object array[];
		
		if (oLst instanceof String) {
			// Use REGEXP Comma[Space]optional. If comma followed by one space, then ignore that space.
			Pattern pattern = Pattern.compile(",[ ]?"); //$NON-NLS-1$
			array = pattern.split(oLst.toString());
			
		} else {
			
			if(oLst instanceof NativeArray){
				NativeArray valArray = (NativeArray)oLst;
				array = valArray.toArray();
			}else{
				array = (String[])oLst;
			}
		}
		
		return array;
		
	} // end AFMakeArrayFromList
	
	/**
	 * AFMakeNumber()
	 * @param - str - value to convert to a number
	 * @return - the number, or null if the value contains no digits
	 * 
	 */
	public static Double AFMakeNumber(Object str) {			
				
		if (str == null || (str instanceof Undefined)) {
			return null;
		}
		
		String nums[] = (String[]) AFExtractNums(QJSUtil.toString(str));
		
		// Text with no digits, such as "abc", gives null, which callers treat as an empty value.
		if (nums == null || nums.length <= 0) {
			return null;
		}
		
		StringBuffer buff = new StringBuffer(nums[0]);
		
		// Two runs are read as an integer part and a fraction, so "12.50" gives 12.50. With one
		// run the result is a whole number, and with more than two runs only the first is used.
		if (nums.length == 2) {
			buff.append("."); //$NON-NLS-1$
			buff.append(nums[1]);
		}				
		
		// If the original string contains a -. or just a - then the integer
		// is extracted throws away the "-" sign. Put back the "-" sign.
		// -. -> 0.
		
		if (str.toString().indexOf("-.") >= 0) { //$NON-NLS-1$
			// Example: "-.5" has no leading '.', so the extracted run is only "5". This step makes
			// it "0.5", and the next step makes it "-0.5". Without it the result would be -5.
			buff.insert(0, "0."); //$NON-NLS-1$
		}
		
		// Any '-' anywhere in the text makes the result negative. The digit runs themselves never
		// carry a sign.
		if (str.toString().indexOf("-") >= 0) { //$NON-NLS-1$
			buff.insert(0, "-"); //$NON-NLS-1$
		}
				
		return Double.valueOf(buff.toString());
	} // end AFMakeNumber

	/**
	 * AFSimple()
	 * @param - cFunction - AVG, SUM, PRD, MIN, MAX
	 * 		  - nValue1, nValue2 - values to perform operation with 
	 *           
	 * 
	 */
	public static Double AFSimple(String cFunction, Double nValue1, Double nValue2) {		
				
		// Nulls count as 0, so a blank field pulls a MIN toward 0 and turns a PRD into 0.
		if(nValue1 == null){
			nValue1 = new Double(0);
		}
		
		if(nValue2 == null){
			nValue2 = new Double(0);
		}
		
		Double simple = nValue1;
		
		// Return the sum of two values
		if (cFunction.equals("AVG") || cFunction.equals("SUM")) { //$NON-NLS-1$ //$NON-NLS-2$
			simple = new Double(nValue1.doubleValue() + nValue2.doubleValue());
			
		} else if (cFunction.equals("PRD")) { //$NON-NLS-1$
			simple = new Double(nValue1.doubleValue() * nValue2.doubleValue());
			
		} else if (cFunction.equals("MIN")) { //$NON-NLS-1$			
			simple = new Double(Math.min(nValue1.doubleValue(), nValue2.doubleValue()));
						
		} else if (cFunction.equals("MAX")) { //$NON-NLS-1$			
			simple = new Double(Math.max(nValue1.doubleValue(), nValue2.doubleValue()));
		}
				
		return simple;
	} // end AFSimple

	/**
	 * AFMergeChange()
	 * @param - evt - Parameter 'evt' is an instance of the Event object
	 *           
	 * 
	 */
	public static Object AFMergeChange(Object oEvt) {

		// Get the current value of the entire field
		Event evt = (Event)oEvt;
		Object value = evt.jsGet_value();
		/*
		 * On commit the value is already complete
		 */
		if(evt.jsGet_willCommit()){
			// On commit the change is already merged into the value, so merging again would double
			// it.
			return value;
		}
		 
		// Get the part of the current value that precedes the selection		
		String preFix = ""; //$NON-NLS-1$
		if(value != null && evt.jsGet_selStart() != null && evt.jsGet_selStart().intValue() >= 0) {
			// Example: value "12345", selStart 1, selEnd 3 and change "x" give "1" + "x" + "45" =
			// "1x45".
			preFix = value.toString().substring(0, evt.jsGet_selStart().intValue());
		}
		
		// Get the part of the current value that follows the selection
		String postFix = ""; //$NON-NLS-1$		
		// When selEnd lies outside the value, nothing is kept after the selection.
		if(value != null && evt.jsGet_selEnd() != null && evt.jsGet_selEnd().intValue() >= 0 && evt.jsGet_selEnd().intValue() <= value.toString().length()) {
			postFix = value.toString().substring(evt.jsGet_selEnd().intValue(), value.toString().length());
		}
		
		// Get the change
		String merging = ""; //$NON-NLS-1$
		merging = preFix + evt.jsGet_change() + postFix;
		
		return merging;
	} // end AFMergeChange
	
	/**
	 * AFRange_Validate()
	 * @param - cx - Context
	 *        - thisObj - Scriptable
	 *        - args - list of arguments associated with method
	 *        - funObj - 
	 * 
	 */
	public static void AFRange_Validate(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
				
		Event event = (Event)ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		String about = ""; //$NON-NLS-1$
		
		// Return if there is no value
		if(event.jsGet_value().equals("")){ //$NON-NLS-1$
			return;
		}
		
		// getting values
		Boolean gtEqTo = null;
		Double minimum = null;
		Boolean lsEqTo = null;
		Double maximum = null;			

		if(args.length > 0){
			gtEqTo = Boolean.valueOf(args[0].toString());						
		}
		
		if(args.length > 1){
			minimum = Double.valueOf(args[1].toString());			
		}
		
		if(args.length > 2){
			lsEqTo = Boolean.valueOf(args[2].toString());			
		}
		
		if(args.length > 3){
			maximum = Double.valueOf(args[3].toString());
		}

        // A comma decimal is accepted, so "3,5" is compared as 3.5.
        String value = event.jsGet_value().toString().replace(',', '.');
        // Both bounds are inclusive. The checks run in the order both bounds, then the lower bound
        // alone, then the upper bound alone.
        if (gtEqTo != null && lsEqTo != null && gtEqTo && lsEqTo) {
        	// Valid values must be between the minimum and maximum values
            if (Double.parseDouble(value) < minimum || Double.parseDouble(value) > maximum) {
				about = Util.jsFunction_printf(cx, thisObj,
						new Object[] { IDS_GT_AND_LT, minimum, maximum }, funObj);
			}
        } else if (gtEqTo != null && gtEqTo) {
        	// Entered value must be greater than minimum
            if (Double.parseDouble(value) < minimum) {
				about = Util.jsFunction_printf(cx, thisObj,
						new Object[] { IDS_GREATER_THAN, minimum }, funObj);
			}
        } else if (lsEqTo != null && lsEqTo) {
        	//Entered value must be less than maximum
            if (Double.parseDouble(value) > maximum) {
				about = Util.jsFunction_printf(cx, thisObj,
						new Object[] { IDS_LESS_THAN, maximum }, funObj);
			}
        }
                       
		if(about != ""){
			if(!event.jsGet_silenceErrors()){
				App.jsFunction_alert(cx, thisObj, new Object[]{about, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj);	
			}
			// The value is rejected even when the alert is silenced.
			event.jsSet_rc(Boolean.FALSE);
		}
	} // end AFRange_Validate
	
	/**
	 * AFNumber_Keystroke()
	 * @param - cx - Context
	 *        - thisObj - Scriptable
	 *        - args - list of arguments associated with method
	 *        - funObj - 
	 */
	public static void AFNumber_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
		
		/*
		 * Validates the user entry in a field as it is being entered, merging it
		 * with the original value of the field to determine if it is valid.
		 */ 	
		
		Event event = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		
		// Merge the pending change into the current value before matching
		Object fieldVal = QJavaScript.AFMergeChange(event);
		
		if (fieldVal == null) {
			return;
		}
		
		int fDec = -1;

		if(args.length > 1){
			fDec = Double.valueOf(args[1].toString()).intValue();
		}

		Pattern EntryAcceptVal[];
		Pattern CommitAcceptVal[];
		
		// A second argument above 1 selects the patterns that accept ',' as well as '.'. Otherwise
		// only '.' is accepted.
		if(fDec > 1){
			CommitAcceptVal = AFNumberCommaSepCommitRegExp;
			EntryAcceptVal = AFNumberCommaSepEntryRegExp;
		}else{
			CommitAcceptVal = AFNumberDotSepCommitRegExp;
			EntryAcceptVal = AFNumberDotSepEntryRegExp;
		}
		
		// Checks if the event's 'willCommit' property is true
		if (!AFExactMatch(event.jsGet_willCommit().booleanValue() ? CommitAcceptVal : EntryAcceptVal, fieldVal.toString()).booleanValue()) {
			// An alert is shown only on a commit that is not silenced. During typing, or when
			// errors are silenced, the user hears a beep instead.
			if (event.jsGet_willCommit() && !event.jsGet_silenceErrors()) {
	            	/*
	            	 * 	In the commit phase an invalid value is reported with an alert.
	            	 */
	            	String error_msg = IDS_INVALID_VALUE;
	            	if (event.jsGet_target() != null){
	            		error_msg = error_msg + " [ " + ((Field)event.jsGet_target()).jsGet_name() + " ]";//$NON-NLS-1$ //$NON-NLS-2$
	            	}
	            	
	                App.jsFunction_alert(cx, thisObj, new Object[]{error_msg, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj);   
	            } else {
	                App.jsFunction_beep(cx, thisObj, new Object[]{new Integer(0)}, funObj);
	            }
	            
	            // Setting rc to false rejects the keystroke or the commit.
	            event.jsSet_rc(Boolean.FALSE);				
		}		
			
	    if (event.jsGet_willCommit() && fDec > 1) {
	    	// In the comma style the stored value is written with '.', so "3,5" is saved as "3.5".
	    	event.jsSet_value(event.jsGet_value().toString().replaceAll(",", ".")); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	}
	
	/**
	 * 
	 * AFExactMatch()
	 * @param ptrns - a Pattern, a NativeRegExp, or an array of them
	 * @param orgStr - string that has to match one of the patterns entirely
	 * 
	 */
	public static Boolean AFExactMatch(Object ptrns, String orgStr) {
		// If the original str is null or empty ignore the match and return true
		if (orgStr == null || (orgStr.length() == 0)) {
			return Boolean.TRUE;
		}

		// Change to Array and iterate through each item in the array
		// looking for a pattern that matches the whole string
		Object[] tempStr;
		Pattern pattern;
		Matcher matcher;
		
		// A Pattern or NativeRegExp is wrapped as a one-element list, a script array is unwrapped,
		// and anything else must already be an Object[] of them.
		if(ptrns instanceof Pattern || ptrns instanceof NativeRegExp){
			tempStr = new Object[1];
			tempStr[0] = ptrns;
		} else if (ptrns instanceof NativeArray){
			NativeArray ntaray = (NativeArray)ptrns;
			tempStr = ntaray.toArray();
		} else {
			tempStr = (Object[])ptrns;
		}
		
		// loop through the first array
		for (int i = 0; i < tempStr.length; i++) {			
			
			if(tempStr[i] instanceof NativeRegExp){
				pattern = getPattern((NativeRegExp)tempStr[i]);
				matcher = pattern.matcher(orgStr);
			} else { 
				pattern = (Pattern)tempStr[i];
				matcher = pattern.matcher(orgStr);
			}

			// find() returns only the first match, so the pattern must match from the very start
			// and that first match must span the whole string. For example, \d{0,5} on "12a" first
			// matches "12", which is not equal to the input, so the result is false.
			if (matcher.find() && matcher.group().equals(orgStr)) {
				return Boolean.TRUE;
			}			    
		}
		
		return Boolean.FALSE;
		
	}

	/**
	 * AFSpecial_Keystroke()
	 * Validates keystrokes for zip code, zip code + 4, phone number and
	 * social security number fields.
	 * @throws App.JSAlertException
	 * 
	 */
	public static void AFSpecial_Keystroke(Context cx,	Scriptable thisObj,	Object[] args, Function funObj) throws App.JSAlertException {
		
		Event event = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		Object fieldVal = QJavaScript.AFMergeChange(event);
		Pattern EntryAcceptVal[];
		Pattern CommitAcceptVal[];

		if (fieldVal == null) {
			return;
		}

		// With no arguments, or with a type outside 0 to 3, no check is made and every entry is
		// accepted.
		if (args.length > 0) {
			int fDec = Double.valueOf(args[0].toString()).intValue();
			switch (fDec) {
			case 0:
				// Zip code
				EntryAcceptVal = AFZipEntryRegExp;
				CommitAcceptVal = AFZipCommitRegExp;
				break;

			case 1:
				// Zip code + 4
				EntryAcceptVal = AFZip4EntryRegExp ;
				CommitAcceptVal = AFZip4CommitRegExp;
				break;

			case 2:
				// Phone Number
				EntryAcceptVal = AFPhoneEntryRegExp;
				CommitAcceptVal = AFPhoneCommitRegExp;
				break;

			case 3:
				// Social security number
				EntryAcceptVal = AFSSNEntryRegExp;
				CommitAcceptVal = AFSSNCommitRegExp;
				break;

			default:
				return;
			}

			// Checks if the event's 'willCommit' property is true
			if (!AFExactMatch(event.jsGet_willCommit().booleanValue() ? CommitAcceptVal : EntryAcceptVal, fieldVal.toString()).booleanValue()) {
				if (event.jsGet_willCommit() && !event.jsGet_silenceErrors()) {
					/*
					 * In the commit phase an invalid value is reported with an alert.
					 */
					App.jsFunction_alert(cx, thisObj,
							new Object[] { IDS_INVALID_VALUE + " [ " + ((Field) event.jsGet_target()).jsGet_name() + " ]", new Integer(1),
									new Integer(0), ck.b.b("Warning") }, funObj);
				} else {
					App.jsFunction_beep(cx, thisObj, new Object[] { new Integer(0) }, funObj);
				}
	
				event.jsSet_rc(Boolean.FALSE);
			}
		}

	}
	
	/**
	 * AFSpecial_KeystrokeEx()
	 * Validates keystrokes against an arbitrary mask.
	 * @throws App.JSAlertException
	 * 
	 */
	public static void AFSpecial_KeystrokeEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
			Event evt = null;
			Object vMerge = null;
			int len;
			String mask = ""; //$NON-NLS-1$
			String about = IDS_INVALID_VALUE;

			evt = (Event)ScriptableObject.getProperty(thisObj, "event");			 //$NON-NLS-1$
			
			if (args.length > 0) {            
				mask = args[0].toString();
			}

			vMerge = QJavaScript.AFMergeChange(evt);
			len = mask.length();


			if (vMerge == null || (len == 0)) {
				return;
			}

			about = about + " = \"" + mask + "\"";                 //$NON-NLS-1$

			/*
			 * On commit the entry must be complete; trailing literal characters of the mask are appended.
			 */ 
			if (evt.jsGet_willCommit()) {
				int indexOfLastNonRes = 0;
				// The entry is incomplete if any placeholder (9, X, A or O) remains in the mask at
				// or after the entered length.
				indexOfLastNonRes = indexOfNextEssential(mask, vMerge.toString().length());

				if (indexOfLastNonRes != -1) {
					if (!evt.jsGet_silenceErrors()) {				 				        
						App.jsFunction_alert(cx, thisObj, new Object[]{about, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj); //$NON-NLS-1$
					}

					evt.jsSet_rc(Boolean.FALSE);
					return;
				} else {
					// Only literal characters can remain here. For example, mask "(999)" with
					// value "(555" gets ")" appended.
					int start = vMerge.toString().length();
					int end = mask.length();
					evt.jsSet_value(evt.jsGet_value() + mask.substring(start, end));
				}
			} else{

				// Add any literal characters in mask that are preceded by
				// valid value characters.
				int strPos = 0;					
				int iAdded = 0, iSel;
				iSel = evt.jsGet_selStart().intValue();

				// strPos follows the mask while i follows the merged text. They drift apart when
				// literal characters are inserted.
				for (int i = 0; i < vMerge.toString().length(); i++, strPos++) {
					char enteredChar = vMerge.toString().charAt(i);    	    		

					boolean entryValidated = false;

					if (len > strPos) {
						entryValidated = maskSatisfied(enteredChar, mask.charAt(strPos));
					}

					if (!entryValidated) 
					{
						// Copy literal characters from mask to change
						int nextPos = indexOfNextEssential(mask, strPos);					
						// The caret position counts the literals already inserted. Insertion is
						// allowed only inside the span being typed, so characters that were
						// already in the field are never rewritten.
						int caretPosition = evt.jsGet_selStart().intValue() + evt.jsGet_change().length() + iAdded;

						boolean shouldInsert = strPos < len && !isReservedMaskChar(mask.charAt(strPos)) && nextPos != -1 && maskSatisfied(enteredChar, mask.charAt(nextPos));

						// Verify if the entered char is actually being added at a position where the caret was. 
						boolean insertAtCaretPosition = (i + iAdded >= iSel) && (i + iAdded <= caretPosition); 						

						if (shouldInsert && insertAtCaretPosition) {

							String prependStr = mask.substring(strPos, nextPos);

							// The change is split at this character's offset within the change,
							// shifted by the literals already added.
							evt.jsSet_change(evt.jsGet_change().substring(0, i + iAdded - iSel) + prependStr + evt.jsGet_change().substring(i + iAdded - iSel));
							iAdded = iAdded + prependStr.length();
							// Jumping to the placeholder means this character is matched against
							// it. The loop's own increment then moves past it.
							strPos = nextPos;
						} else {

							if (!evt.jsGet_silenceErrors()) {
								App.jsFunction_alert(cx, thisObj, new Object[]{about, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj); //$NON-NLS-1$
							}

							// Any character that neither fits the mask nor can be fixed by
							// inserting literals rejects the whole keystroke.
							evt.jsSet_rc(Boolean.FALSE);
							return;
						}
					}
				}
			} // not doing commit		
	} // end AFSpecial_KeystrokeEx
	
	/**
	 * AFBuildRegExps()
	 * @param - ptrns - an array of pattern strings
	 *           
	 * 
	 */
	public static Object[] AFBuildRegExps(Object ptrns) {
		
		String[] patterns;
		Pattern[] ret;
		
		if (ptrns != null && ptrns instanceof String[]) {
			
			patterns = (String[])ptrns;
			
		}else if (ptrns instanceof NativeArray) {			
			NativeArray nt = (NativeArray)ptrns;
			patterns = new String[nt.size()];
			nt.toArray(patterns);
		} else {			
			// Anything other than a string array or a script array gives an empty String[], not
			// Pattern[].
			return new String[0];
		}
		
		ret = new Pattern[patterns.length];
		
		for (int i = 0; i < patterns.length; i++) {
			// Every built pattern ignores case.
			ret[i] = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE);						
		}
		
		return ret;
		
	} // end AFBuildRegExps
	
	/**
	 * AFExtractTime()
	 * @param - str - string containing a time
	 * @return - null if no time is found, otherwise an array with the rest of
	 *           the string and the time found (followed by the pm marker, if any)
	 * 
	 */
	public static Object AFExtractTime(String str) {
		
		String pmMarker = ""; //$NON-NLS-1$
		
		// Remove the pm marker, keeping it to append to the time
		String[] pmResult = AFExtractRegExp(AFPMRegExp, str);
		if (pmResult != null) {
			pmMarker = pmResult[1];
			str = pmResult[0];
		}
		
		// Remove the am marker
		String[] amResult = AFExtractRegExp(AFAMRegExp, str);
		if (amResult != null) {
			str = amResult[0];
		}
		
		// Look for hh:mm:ss first, then hh:mm
		String[] longResult = AFExtractRegExp(AFTimeLongRegExp, str);
		if (longResult != null) {
			// Example: "10:15:30 pm" gives the time "10:15:30pm", which AFParseTime still reads as
			// PM.
			longResult[1] = longResult[1] + pmMarker;
			return longResult;
		}
		
		String[] shortResult = AFExtractRegExp(AFTimeShortRegExp, str);
		if (shortResult != null) {
			shortResult[1] = shortResult[1] + pmMarker;
			return shortResult;
		}
		
		return null;
		
	} // end AFExtractTime
	
	/**
	 * AFGetMonthString()
	 * @param - month - month index (1 - 12)
	 * @return - the month name, or IDS_INVALID_MONTH if there is none
	 * 
	 */
	public static String AFGetMonthString(Integer month) {
		
		// The closing bracket keeps month 1 from matching "[10]", "[11]" or "[12]". Full names
		// come first in IDS_MONTH_INFO, so 9 gives "September", not "Sept".
		Matcher matcher = Pattern.compile("(\\w+)\\[" + month.intValue() + "\\]").matcher(IDS_MONTH_INFO); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (matcher.find()) {
			String tmpStr = matcher.group();
			return tmpStr.substring(0, tmpStr.indexOf('['));
		}
		
		// Months outside 1 to 12 have no "[n]" entry and fall through to this marker.
		return IDS_INVALID_MONTH;
		
	} // end AFGetMonthString
	
	/**
	 * AFPercent_Keystroke()
	 * @param - args - number of decimals and separator style
	 * 
	 */
	public static void AFPercent_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
		
		Object nDec = null;
		Object sepStyle = null;
		
		if (args.length > 0) {
			nDec = args[0];
		}
		
		if (args.length > 1) {
			sepStyle = args[1];
		}
		
		// The separator style lands in index 1, which AFNumber_Keystroke reads to choose between
		// the comma and dot patterns.
		AFNumber_Keystroke(cx, thisObj, new Object[] { nDec, sepStyle, new Integer(0), new Integer(0), "", Boolean.TRUE }, funObj); //$NON-NLS-1$
		
	} // end AFPercent_Keystroke
	
	/**
	 * AFDate_Keystroke()
	 * @param - args - index of one of the predefined date formats
	 * 
	 */
	public static void AFDate_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
		
		int sFormat = -1;
		
		if (args.length > 0) {
			sFormat = Double.valueOf(args[0].toString()).intValue();
		}
		
		String sFormats[] = {
				"m/d", //$NON-NLS-1$
				"m/d/yy", //$NON-NLS-1$
				"mm/dd/yy", //$NON-NLS-1$
				"mm/yy", //$NON-NLS-1$
				"d-mmm", //$NON-NLS-1$
				"d-mmm-yy", //$NON-NLS-1$
				"dd-mmm-yy", //$NON-NLS-1$
				"yy-mm-dd", //$NON-NLS-1$
				"mmm-yy", //$NON-NLS-1$
				"mmmm-yy", //$NON-NLS-1$
				"mmm d, yyyy", //$NON-NLS-1$
				"mmmm d, yyyy", //$NON-NLS-1$
				"m/d/yy h:MM tt", //$NON-NLS-1$
				"m/d/yy HH:MM" }; //$NON-NLS-1$
		
		AFDate_KeystrokeEx(cx, thisObj, new Object[] { sFormats[sFormat] }, funObj);
		
	} // end AFDate_Keystroke
	
	/**
	 * AFDate_KeystrokeEx()
	 * @param - args - date format the committed value must match
	 * 
	 */
	public static void AFDate_KeystrokeEx(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
		
		Event event = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		
		// An empty field skips the check.
		if (event.jsGet_value().equals("")) { //$NON-NLS-1$
			return;
		}
		
		String sFormat = ""; //$NON-NLS-1$
		if (args.length > 0) {
			sFormat = args[0].toString();
		}
		
		// Only the committed value is checked against the format
		if (event.jsGet_willCommit() && AFParseDateEx(AFMergeChange(event).toString(), sFormat) == null) {
			if (event.jsGet_willCommit() && !event.jsGet_silenceErrors()) {
				String error_msg = IDS_INVALID_DATE;
				String format_msg = IDS_INVALID_DATE2;
				if ((Field) event.jsGet_target() != null) {
					error_msg = error_msg + "[ " + ((Field) event.jsGet_target()).jsGet_name() + " ]"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				String alert_msg = error_msg + format_msg + sFormat;
				App.jsFunction_alert(cx, thisObj, new Object[]{alert_msg, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj);
			} else {
				App.jsFunction_beep(cx, thisObj, new Object[]{new Integer(0)}, funObj);
			}
			
			event.jsSet_rc(Boolean.FALSE);
		}
		
	} // end AFDate_KeystrokeEx
	
	/**
	 * AFTime_Keystroke()
	 * Checks that the committed value is a valid time.
	 * 
	 */
	public static void AFTime_Keystroke(Context cx, Scriptable thisObj, Object[] args, Function funObj) throws App.JSAlertException {
		
		Event event = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		
		if (event.jsGet_value().equals("")) { //$NON-NLS-1$
			return;
		}
		
		// The time is checked only on commit, using the same rules as AFParseTime.
		if (event.jsGet_willCommit() && AFParseTime(event.jsGet_value().toString(), null) == null) {
			if (event.jsGet_willCommit() && !event.jsGet_silenceErrors()) {
				String error_msg = IDS_INVALID_VALUE;
				if (event.jsGet_target() != null) {
					error_msg = error_msg + " [ " + ((Field) event.jsGet_target()).jsGet_name() + " ]"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				App.jsFunction_alert(cx, thisObj, new Object[]{error_msg, new Integer(1), new Integer(0), ck.b.b("Warning")}, funObj);
			} else {
				App.jsFunction_beep(cx, thisObj, new Object[]{new Integer(0)}, funObj);
			}
			
			event.jsSet_rc(Boolean.FALSE);
		}
		
	} // end AFTime_Keystroke
	
	/**
	 * AFSignatureLock()
	 * @param - doc - the document
	 *        - cAction - ALL, THESE or EXCEPT
	 *        - cFields - list of field names
	 *        - bLock - whether to make the fields read only
	 * 
	 */
	public static void AFSignatureLock(Doc doc, String cAction, Object cFields, Boolean bLock) {
		
		Object[] fieldNames = AFMakeArrayFromList(cFields);
		
		// Apply the lock to every field unless only the listed fields are affected
		if (!cAction.equals("THESE")) { //$NON-NLS-1$
			for (int i = 0; i < doc.jsGet_numFields().intValue(); i++) {
				((Field) doc.jsFunction_getField(doc.jsFunction_getNthFieldName(new Integer(i)))).jsSet_readonly(bLock);
			}
		}
		
		if (cAction.equals("EXCEPT")) { //$NON-NLS-1$
			// EXCEPT gives the listed fields the opposite state from the rest.
			bLock = !bLock;
		}
		
		// && binds tighter than ||. With EXCEPT, the listed fields are changed only when the
		// original request was to lock, which unlocks them. When the request was to unlock,
		// everything has already been unlocked.
		if (cAction.equals("THESE") || cAction.equals("EXCEPT") && !bLock) { //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < fieldNames.length; i++) {
				Field[] fields = ((Field) doc.jsFunction_getField(fieldNames[i].toString())).jsFunction_getArray();
				for (int j = 0; j < fields.length; j++) {
					fields[j].jsSet_readonly(bLock);
				}
			}
		}
		
	} // end AFSignatureLock
	
	/**
	 * AFSignature_Format()
	 * Locks fields once the signature field has a value.
	 * 
	 */
	public static void AFSignature_Format(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		
		Event event = (Event) ScriptableObject.getProperty(thisObj, "event"); //$NON-NLS-1$
		
		String cAction = ""; //$NON-NLS-1$
		if (args.length > 0) {
			cAction = args[0].toString();
		}
		
		Object cFields = null;
		if (args.length > 1) {
			cFields = args[1];
		}
		
		// The signature field locks the others once it has a value and unlocks them when it is
		// empty.
		Boolean bLock = !event.jsGet_value().toString().equals(""); //$NON-NLS-1$
		AFSignatureLock((Doc) ScriptableObject.getProperty(thisObj, "doc"), cAction, cFields, bLock); //$NON-NLS-1$
		
	} // end AFSignature_Format
	
	private static Pattern[] createAFMonthsRegExp() {
		Pattern[] aryAFMonthsRegExp = new Pattern[25];
		aryAFMonthsRegExp[0] = Pattern.compile("January", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[1] = Pattern.compile("February", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[2] = Pattern.compile("March", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[3] = Pattern.compile("April", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[4] = Pattern.compile("May", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[5] = Pattern.compile("June", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[6] = Pattern.compile("July", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[7] = Pattern.compile("August", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[8] = Pattern.compile("September", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[9] = Pattern.compile("October", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[10] = Pattern.compile("November", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[11] = Pattern.compile("December", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[12] = Pattern.compile("Sept", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[13] = Pattern.compile("Jan", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[14] = Pattern.compile("Feb", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[15] = Pattern.compile("Mar", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[16] = Pattern.compile("Apr", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[17] = Pattern.compile("Jun", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[18] = Pattern.compile("Jul", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[19] = Pattern.compile("Aug", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[20] = Pattern.compile("Sep", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[21] = Pattern.compile("Oct", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[22] = Pattern.compile("Nov", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		aryAFMonthsRegExp[23] = Pattern.compile("Dec", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		// This empty pattern always matches. It must stay last, or it would stop the search before
		// the real month names.
		aryAFMonthsRegExp[24] = Pattern.compile("(?:)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		return aryAFMonthsRegExp;
	}
	
	
	private static Pattern[] createAFNumberCommaSepCommitRegExp() {
		Pattern[] aryAFNumberCommaSepCommitRegExp = new Pattern[3];
		aryAFNumberCommaSepCommitRegExp[0] = Pattern.compile("[+-]?\\d+([.,]\\d+)?"); //$NON-NLS-1$
		aryAFNumberCommaSepCommitRegExp[1] = Pattern.compile("[+-]?[.,]\\d+"); //$NON-NLS-1$
		aryAFNumberCommaSepCommitRegExp[2] = Pattern.compile("[+-]?\\d+[.,]"); //$NON-NLS-1$
		return aryAFNumberCommaSepCommitRegExp;
	}

	private static Pattern[] createAFNumberDotSepCommitRegExp() {
		Pattern[] aryAFNumberDotSepCommitRegExp = new Pattern[3];
		aryAFNumberDotSepCommitRegExp[0] = Pattern.compile("[+-]?\\d+(\\.\\d+)?"); //$NON-NLS-1$
		aryAFNumberDotSepCommitRegExp[1] = Pattern.compile("[+-]?\\.\\d+"); //$NON-NLS-1$
		aryAFNumberDotSepCommitRegExp[2] = Pattern.compile("[+-]?\\d+\\."); //$NON-NLS-1$
		return aryAFNumberDotSepCommitRegExp;
	}

	private static Pattern[] createAFNumberCommaSepEntryRegExp() {
		Pattern[] aryAFNumberCommaSepEntryRegExp = new Pattern[1];
		aryAFNumberCommaSepEntryRegExp[0] = Pattern.compile("[+-]?\\d*,?\\d*"); //$NON-NLS-1$
		return aryAFNumberCommaSepEntryRegExp;
	}

	private static Pattern[] createAFNumberDotSepEntryRegExp() {
		Pattern[] aryAFNumberDotSepEntryRegExp = new Pattern[1];
		aryAFNumberDotSepEntryRegExp[0] = Pattern.compile("[+-]?\\d*\\.?\\d*"); //$NON-NLS-1$
		return aryAFNumberDotSepEntryRegExp;
	}

	private static Pattern[] createAFZipEntryRegExp() {
		Pattern[] aryAFZipEntryRegExp = new Pattern[1];
		aryAFZipEntryRegExp[0] = Pattern.compile("\\d{0,5}"); //$NON-NLS-1$
		return aryAFZipEntryRegExp;
	}

	private static Pattern[] createAFZipCommitRegExp() {
		Pattern[] aryAFZipCommitRegExp = new Pattern[1];
		aryAFZipCommitRegExp[0] = Pattern.compile("\\d{5}"); //$NON-NLS-1$
		return aryAFZipCommitRegExp;
	}

	private static Pattern[] createAFZip4EntryRegExp() {
		Pattern[] aryAFZip4EntryRegExp = new Pattern[1];
		aryAFZip4EntryRegExp[0] = Pattern.compile("\\d{0,5}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		return aryAFZip4EntryRegExp;
	}

	private static Pattern[] createAFZip4CommitRegExp() {
		Pattern[] aryAFZip4CommitRegExp = new Pattern[1];
		aryAFZip4CommitRegExp[0] = Pattern.compile("\\d{5}(\\.|[- ])?\\d{4}"); //$NON-NLS-1$
		return aryAFZip4CommitRegExp;
	}

	private static Pattern[] createAFPhoneEntryRegExp() {
		Pattern[] aryAFPhoneEntryRegExp = new Pattern[6];
		aryAFPhoneEntryRegExp[0] = Pattern.compile("\\d{0,3}(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		aryAFPhoneEntryRegExp[1] = Pattern.compile("\\(\\d{0,3}"); //$NON-NLS-1$
		aryAFPhoneEntryRegExp[2] = Pattern.compile("\\(\\d{0,3}\\)(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		aryAFPhoneEntryRegExp[3] = Pattern.compile("\\(\\d{0,3}(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		aryAFPhoneEntryRegExp[4] = Pattern.compile("\\d{0,3}\\)(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		aryAFPhoneEntryRegExp[5] = Pattern.compile("011(\\.|[- \\d])*"); //$NON-NLS-1$
		return aryAFPhoneEntryRegExp;
	}

	private static Pattern[] createAFPhoneCommitRegExp() {
		Pattern[] aryAFPhoneCommitRegExp = new Pattern[4];
		aryAFPhoneCommitRegExp[0] = Pattern.compile("\\d{3}(\\.|[- ])?\\d{4}"); //$NON-NLS-1$
		aryAFPhoneCommitRegExp[1] = Pattern.compile("\\d{3}(\\.|[- ])?\\d{3}(\\.|[- ])?\\d{4}"); //$NON-NLS-1$
		aryAFPhoneCommitRegExp[2] = Pattern.compile("\\(\\d{3}\\)(\\.|[- ])?\\d{3}(\\.|[- ])?\\d{4}"); //$NON-NLS-1$
		aryAFPhoneCommitRegExp[3] = Pattern.compile("011(\\.|[- \\d])*"); //$NON-NLS-1$
		return aryAFPhoneCommitRegExp;
	}

	private static Pattern[] createAFSSNEntryRegExp() {
		Pattern[] aryAFSSNEntryRegExp = new Pattern[1];
		aryAFSSNEntryRegExp[0] = Pattern.compile("\\d{0,3}(\\.|[- ])?\\d{0,2}(\\.|[- ])?\\d{0,4}"); //$NON-NLS-1$
		return aryAFSSNEntryRegExp;
	}

	private static Pattern[] createAFSSNCommitRegExp() {
		Pattern[] aryAFSSNCommitRegExp = new Pattern[1];
		aryAFSSNCommitRegExp[0] = Pattern.compile("\\d{3}(\\.|[- ])?\\d{2}(\\.|[- ])?\\d{4}"); //$NON-NLS-1$
		return aryAFSSNCommitRegExp;
	}



	private static Pattern getPattern(NativeRegExp ptrn){
				
		// A NativeRegExp prints as /source/flags
		String str = ptrn.toString();
		int end = str.lastIndexOf('/');
		String[] stringObj = { "", str.substring(1, end), str.substring(end + 1) }; //$NON-NLS-1$
		// Example: "/abc/i" splits into ["", "abc", "i"], giving the source "abc" and the flags
		// "i". Only the i and m flags are mapped; any other flag letters are ignored.
		String patternStr = stringObj[1];

		int flags = 0;					
				
		if(stringObj.length > 2){
			
			if(stringObj[2].indexOf("i") >= 0){ //$NON-NLS-1$
				// The flags are distinct bits, so adding them gives the same result as OR-ing
				// them.
				flags = flags + Pattern.CASE_INSENSITIVE;				
			}
			
			if(stringObj[2].indexOf("m") >= 0){ //$NON-NLS-1$
				flags = flags + Pattern.MULTILINE;	
			}
			
		}
		return Pattern.compile(patternStr, flags);
	}
		
	private static boolean maskSatisfied(char vMerge, char maskChar){

		// 9 accepts an ASCII digit, X accepts anything, A accepts an ASCII letter and O accepts
		// either. Every other mask character must match exactly.
		switch(maskChar){
		case '9':			
			return isNumber(vMerge);				
		case 'X':
			return true;										
		case 'A':
			return isAlphabetic(vMerge);
		case 'O':
			return isAlphaNumeric(vMerge);

		default:
			if(vMerge == maskChar){
				return true;
			}
			return false;
		}

	}
		
	private static boolean isNumber(char ch){
		if(ch >= '0' && ch <= '9'){
			return true;
		}
		return false;
	}
		
	private static boolean isAlphabetic(char ch){
		if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')){
			return true;
		}
		return false;
	}
		
	private static boolean isAlphaNumeric(char ch){
		if( isNumber(ch) || isAlphabetic(ch)){
			return true;
		}
		return false;
	}
		
	/**
	 * Returns the first placeholder at or after startPos, or -1 when only literals remain.
	 */
	private static int indexOfNextEssential(String mask, int startPos){
		for(int i = startPos; i < mask.length(); i++){
			if(isReservedMaskChar(mask.charAt(i))){
				return i;
			}				
		}
		return -1;
	}
		
	private static boolean isReservedMaskChar(char mChar){
		if( mChar == '9' || mChar == 'X' || mChar == 'A' || mChar == 'O'){
			return true;
		}
		return false;
	}

    private static void setCalendarHours (Calendar cal, int hours, int minutes, int seconds) {

		// Set the time fields individually, keeping the date.
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);

	}

		
	private static boolean validDate(String day, String month, String year) {
		// Non-lenient parsing rejects impossible days, so "31/4/2020" gives false.
		SimpleDateFormat sdf = new SimpleDateFormat("d/M/y"); //$NON-NLS-1$
		sdf.setLenient(false);
		try {
			sdf.parse(day + "/" + month + "/" + year); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		} catch(ParseException e) {
			return false;
		}		
	}

}
