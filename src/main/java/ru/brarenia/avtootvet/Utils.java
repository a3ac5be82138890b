/*
 * Splits comma-separated lines into fields. It can count fields, read a field by 1-based position,
 * split off a trailing comment, read a 13-character quoted value, list the leading values of
 * parenthesized groups, and read an integer piece by delimiter. Field 4 may be a parenthesized
 * group holding commas, and counting and extraction both skip over it so later positions stay
 * aligned. DeleteComment and GetCommentAvtootvet cut at the same point, so their results joined
 * give back the input.
 */
package ru.brarenia.avtootvet;

public class Utils {


/**
 * Exact number of characters required between the first two single quotes for GetNumberAvtootvet
 * to return them.
 */
private final int LENGTH_AVTOOTVET = 13;
private final int POS_NAME_AVTOOTVET = 3;
private final int POS_STATUS_AVTOOTVET = 4;

public int GetCountParametrs(String text) {

	int result = 1;
	int pos = 0;
	if ((text != null) && (text.length() > 0) ) {
		while ((pos = text.indexOf(",", pos)+1) > 0) {
			// Only on reaching field 4, when it starts with '(', jumps to the ')' so commas inside
			// the group are not counted; e.g. "a,b,c,(x,y),d" gives 5.
			if (++result == POS_STATUS_AVTOOTVET && pos+1 < text.length() && text.substring(pos, pos+1).equals("(")) {
				pos = text.indexOf(")", pos);
			};
		};
		// A trailing comma does not open an extra field; null or empty input gives 1.
		if (text.substring(text.length()-1).equals(",")) {
			result--;
		};
		return result;
	} else {
		return result;
	}

	
};
public String DeleteComment(String text) {
	int pos = -1;
	// The cut point is the last ')' or single quote, or the comma right after it; everything after
	// it is dropped, and text with neither is returned unchanged.
	if (text.lastIndexOf("),") > -1) pos = text.lastIndexOf("),")+1;
	if (text.lastIndexOf(")") > pos) {
		pos = text.lastIndexOf(")");
	};
	if (text.lastIndexOf("',")  > pos) {
		pos = text.lastIndexOf("',")+1;
	};
	if (text.lastIndexOf("'") > pos) {
		pos = text.lastIndexOf("'");
	};
	if (pos > -1) {
	text = text.substring(0,pos + 1);
	};
	return text;
};


public String GetNumberAvtootvet(String text) {
	String result = "";
	if (text.indexOf("'",text.indexOf("'")+1)-text.indexOf("'")-1
			== LENGTH_AVTOOTVET) {
		result = text.substring(text.indexOf("'")+1,text.indexOf("'",text.indexOf("'")+1));
	};
	return result;
};

public String GetNameAvtootvet(String text) {
	return GetParametr(text, POS_NAME_AVTOOTVET);
};
public String GetStatusAvtootvet(String text) {
	return GetParametr(text, POS_STATUS_AVTOOTVET);
};
public String GetTParametrAvtootvet(String text, int num) {
	return GetParametr(text, num);
};

private String GetParametr(String text, int num) {
	String DELIMETER = "";
	String result = "";
	int countDelimeter = 1;
	int pos = 0;
	int pos2 = 0;
	// Walks commas up to the num-th field (1-based); num of 1 or less leaves pos at 0, so the
	// result is empty.
	while (countDelimeter < num && (pos = text.indexOf(",", pos) + 1) > 0) {
		countDelimeter++;
		
		// A group in field 4 counts as one field, so later fields line up with GetCountParametrs.
		if (num > POS_STATUS_AVTOOTVET && countDelimeter == POS_STATUS_AVTOOTVET && text.substring(pos, pos+1).equals("(")) {
			pos = text.indexOf(")", pos);
			pos = text.indexOf(",", pos)+1;
			countDelimeter++;
		};
	};
	if (pos > 0) {
		// The field ends at whichever of ',' or ')' comes first, or at the end of the text.
		if (text.indexOf(",", pos) != -1 && (text.indexOf(",",pos) <= text.indexOf(")",pos) || text.indexOf(")",pos) == -1)) {
			DELIMETER = ",";
		} else {
			DELIMETER = ")";
		};
		pos2 = text.indexOf(DELIMETER,pos);
		if (pos2 == -1) pos2 = text.length();
		// A field 4 that starts with '(' is returned whole, including its closing ')'.
		if  (num == POS_STATUS_AVTOOTVET && text.substring(pos, pos+1).equals("(")) {
			DELIMETER = ")";
			pos2 = text.indexOf(DELIMETER,pos)+1;
		};
		result = text.substring(pos,pos2);
	};
	return result;
}

public String GetCommentAvtootvet(String text) {
	int pos = -1;
	String result = "";
	if (text.lastIndexOf("),") > -1) pos = text.lastIndexOf("),")+1;
	if (text.lastIndexOf(")") > pos) {
			pos = text.lastIndexOf(")");
		};
		if (text.lastIndexOf("',")  > pos) {
			pos = text.lastIndexOf("',")+1;
		};
		if (text.lastIndexOf("'") > pos) {
			pos = text.lastIndexOf("'");
		};
		// Same cut point as DeleteComment, returning exactly the part it drops.
		if ((pos > -1) && (pos+1 < text.length())) {
		result = text.substring(pos + 1,text.length());
		};
		return result;
}
	
public String GetCountChannelsForInfo(String text) {
		String result = "";
		if (text != null && (text.length() > 0)) {
		// For "(2,a)(3,b)" each '(' yields the text up to the next comma, giving "2 3".
		if (text.substring(0, 1).equals("(")) {
			while (text.indexOf("(") > -1) {
				text = text.substring(text.indexOf("(") + 1);
				if (result.length() > 0) {
				result = result + " " + text.substring(0, text.indexOf(","));
				} else {
				result = text.substring(0, text.indexOf(","));
				}
			};
		};
		};
		return result;

	}


public int getIntFromString(int number, String text, String delimeter) {
	int result = -1;
	int count = 1;
	int pos = 0;
	String strNumber = "";
	// Gives -1 for bad arguments, too few pieces, or a piece that is not an int; e.g. number 3 on
	// "10;20;30" with ";" yields 30.
	if ((number > 0) && (text != null) && (text.length() > 0) && (delimeter != null) &&  (delimeter.length() > 0)) {
		if (number > 1) {
		do {
			if ((pos = text.indexOf(delimeter, pos)) > -1) {
					   pos = pos + delimeter.length();
			   } else {
				   break;
			   };
		  } while ((++count) != number);
		};
		if (count == number) {
			if (text.indexOf(delimeter, pos) > -1) {
				strNumber = text.substring(pos, text.indexOf(delimeter, pos));
			} else {
				strNumber = text.substring(pos);
			};
			try {
			  result = Integer.parseInt(strNumber);
			} catch (NumberFormatException nfe) {
			  result = -1;  
			} 
		};
	};	
	return result;
};
}
