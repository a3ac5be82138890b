/*
 * Static-free string and number helpers: lenient integer parsing that falls back to a default,
 * substring replacement on Strings and StringBuffers, numeric checks, and a wildcard matcher. The
 * methods share no state. Include relies on the String Replace to collapse "**" before matching.
 */
package ru.brarenia;

import javax.servlet.http.HttpServletRequest;

public class Utils {
	public int getIntParam(HttpServletRequest request, String paramName, int defaultValue) {
        // A missing parameter gives null, and parseInt(null) throws NumberFormatException, so it
        // also yields defaultValue.
        String paramString = request.getParameter(paramName);

        int paramValue;
        try {
            paramValue = Integer.parseInt(paramString);
        } catch (NumberFormatException nfe) {
            paramValue = defaultValue;
        }

        return paramValue;
    }
	
	public int StrToInt(String str, int defaultValue) {
        int paramValue;
        try {
            // Accepts a leading sign, such as "+5" giving 5; surrounding spaces or out-of-range
            // values fall back to defaultValue.
            paramValue = Integer.parseInt(str, 10);
        } catch (NumberFormatException nfe) {
            paramValue = defaultValue;
        }

        return paramValue;	
	}
	
	public int StringBufferIndexOf(StringBuffer source, String target) {
		return StringBufferIndexOf(source, target, 0);
	}
	
	public int StringBufferIndexOf(StringBuffer source, String target, int index) {
		// Copies the whole buffer to a String on each call and returns -1 when target is absent.
		return source.toString().indexOf(target, index);
	}
	
	public void Replace(StringBuffer source, String target, String replacement) {
		int i = 0, i2 = StringBufferIndexOf(source, "\n");
		int count = 0, countStr = 0;

		if ((source != null) && (target != null)  && (replacement != null))
    		while ((i = StringBufferIndexOf(source, target, i)) >= 0) {
    			source.replace(i, i + target.length(), replacement);
    			// Resumes after the inserted text so the replacement itself is not searched again.
    			i += replacement.length();
    			count++;
    			// i2 tracks the next newline; once a replacement ends past it, the line counter
    			// advances and both counters are printed to standard output.
    			if (i2 < i) {
        			countStr++;
        			i2 = StringBufferIndexOf(source, "\n", (i2 + 1)); 
        			System.out.println("\t" + countStr + " " + count + "    " + i + " " + i2);
    			}
    			System.out.println("" + countStr + " " + count + "    " + i + " " + i2);
    		}
		
	}
	
	public String Replace(String source, String target, String replacement) {
		int i = 0, i2 = 0;

		if ((source != null) && (target != null)  && (replacement != null))
    		for (; (i2 = source.indexOf(target, i)) >= 0;) {
	    		source = source.substring(0, source.indexOf(target, i)) + replacement +
					 source.substring(source.indexOf(target, i) + target.length(), 
							 		  source.length());
	    		// i2 is the match start, so the scan resumes just past the replacement; for
	    		// example, Replace("a**b", "**", "*") gives "a*b".
	    		i = i2 + replacement.length();
    		}
		
		return source;
	}	

	public String ReplaceAndAddInEndString(String source, String target, String replacement, String addString) {
		int i = 0, i2 = 0;
		String endString = "\n";

		if ((source != null) && (target != null)  && (replacement != null))
    		for (; (i2 = source.indexOf(target, i)) >= 0;) {            
	    		source = source.substring(0, source.indexOf(target, i)) + replacement +
					     source.substring(source.indexOf(target, i) + target.length(), 
							 		      source.length());
	    	    i = i2 + replacement.length();
	    	    // After each replacement, addString goes before the next newline at or after the
	    	    // replaced text, or at the end if none. For example, ("x=1\ny=1", "1", "2", ";")
	    	    // gives "x=2;\ny=1" and then "x=2;\ny=2;".
	    	    if (source.indexOf(endString, i) > 0)
	    	    	source = source.substring(0, source.indexOf(endString, i)) + addString + 
	    	    			source.substring(source.indexOf(endString, i), source.length());
	    	    else
	    	    	source += addString;
    		}			    	

		return source;
	}	
	
	/**
	 * Returns false for null or for any text Long.parseLong rejects; isInt does the same with the
	 * int range.
	 */
	public boolean isLong(String s) {
		try {
			if (s != null) {
				Long.parseLong(s);
				return true;
			}
		} catch (Exception e) { }

		return false;
	}
 
	public boolean isInt(String s) {
		try {
			if (s != null) {
				Integer.parseInt(s);
				return true;
			}
		} catch (Exception e) { }

		return false;
	}
	
	// Matches source against a pattern with '*' and '?' wildcards.
	public boolean Include(String source, String pattern) {
		int i;
		char c = ' ';
		
		// Empty or null source or pattern never matches.
		if (source == null || pattern == null || source.equals("") || pattern.equals("")) 
			return false;
		
		if (pattern.equals("*?") || pattern.equals("?*") || pattern.equals("*?*"))
			return true;
		
			pattern = Replace(pattern, "**", "*");
		
		i = 0;
		c = pattern.charAt(0);
		
		// Each source character consumes the head of the pattern. '?' takes any character, a
		// literal must be equal, and '*' drops itself and moves i to one before where the next
		// literal segment is found, so the loop's i++ lands on it.
		for (i = 0; i < source.length(); i++) {
			if (pattern.length() == 0)
				return false;
			c = source.charAt(i);
			if (pattern.charAt(0) == '*') {
				pattern = pattern.substring(1, pattern.length());

				if (pattern.indexOf("?") < pattern.indexOf("*") && pattern.indexOf("?") > 0) {
					i = source.indexOf(pattern.substring(0, pattern.indexOf("?")))-1;
				} else if (pattern.indexOf("*") == -1)
					i = source.lastIndexOf(pattern)-1; // последняя часть шаблона - конец строки
				else 
					i = source.indexOf(pattern.substring(0, pattern.indexOf("*")))-1;
					
				// indexOf returned -1, so the segment after '*' does not occur in source.
				if (i==-2) 
					return false;
			} 
			else if (pattern.charAt(0) == '?') {
				pattern = pattern.substring(1, pattern.length());
			} else if (pattern.charAt(0) == c) {
				pattern = pattern.substring(1, pattern.length());			
				if (pattern.equals("*"))
					return true;
			} else 
				return false;
		}
		
		// For example, ("report.txt", "*.txt") jumps to index 6 via lastIndexOf, then consumes
		// ".txt" and ends with an empty pattern, giving true.
		return pattern.length() == 0 || pattern.equals("*");
	}

}
