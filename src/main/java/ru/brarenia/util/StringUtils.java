package ru.brarenia.util;

public class StringUtils {
	private String SYSTEM_PARAMETER_BEGIN = "${";
	private String SYSTEM_PARAMETER_END = "}";

	/**
	 * Метод возвращает строку в которой заменено первое вхождение указанной подстроки.
	 * Не производит замену в случае если строка source = null.
	 * @param source - строка в которой происходит замена
	 * @param target - заменяемое значение
	 * @param replacement - новое значение заменяемого
	 * @return Новая строка.
	 */
	public String replace(String source, String target, String replacement){
		return replace(source, target, replacement, 0);
	}

	/**
	 * Метод возвращает строку в которой заменена указанная подстрока, с указанной позиции.
	 * Не производит замену в случае если строка source = null.
	 * @param source - строка в которой происходит замена
	 * @param target - заменяемое значение
	 * @param replacement - новое значение заменяемого
	 * @param index - с какой позиции искать
	 * @return Новая строка.
	 */
	public String replace(String source, String target, String replacement, int index){
		// Replaces only the first occurrence at or after index, e.g. replace("a-b-c", "-", "+", 2)
		// gives "a-b+c". A null argument or no match returns source unchanged.
		if(source != null && target != null && replacement != null){
			if(source.indexOf(target, index) >= 0){
				source = source.substring(0, source.indexOf(target, index))+ replacement+ source.substring(source.indexOf(target, index)+target.length(), source.length());
			}
		}
		return source;
	}

	/**
	 * Метод возвращает строку в которой заменены все вхождения указанной подстроки.
	 * @param source - строка в которой происходит замена
	 * @param target - заменяемое значение
	 * @param replacement - новое значение заменяемого
	 * @return Новая строка.
	 */
	public String replaceAll(String source, String target, String replacement){
		if(source != null && target != null && replacement != null){
			int index = 0;
			int found = 0;
			while((found = source.indexOf(target, index)) >= 0) {
				source = replace(source, target, replacement, found);
				// Search resumes past the inserted text, so a replacement containing target is not
				// replaced again: replaceAll("aa", "a", "ba") gives "baba".
				index = found + replacement.length();
			}
		}
		return source;
	}

	public String replaceAllDanger(String source, String target, String replacement){
		if(source != null && target != null && replacement != null){
			int index = 0;
			int found = 0;
			// Rescans from the start after each replacement, so it ends only when the replacement
			// cannot form target again.
			while(source.indexOf(target, 0) >= 0)
				source = replace(source, target, replacement);
		}
		return source;
	}

	/**
	 * Метод сравнивает имя str с паттерном re.
	 * Паттерн может содержать симфолы:
	 * * - любые символы неопределённой длины
	 * ? - один любой символ
	 * @param str - исходная строка
	 * @param re - паттерн с которым производится сравнение
	 * @return true - при совпадении строки с паттерном, false - при любом другом результате
	 */
	public boolean include(String str, String re){
		// An empty string or pattern never matches, not even "*".
		if(str == null || re == null || str.equals("") || re.equals(""))
			return false;
		if(re.equals("*") || re.equals("*?") || re.equals("?*") || re.equals("*?*"))
			return true;
		re = replaceAll(re, "**", "*");
		for(int i=0; i<str.length(); i++){
			if(re.length() == 0)
				return false;
			char ch = str.charAt(i);
			if(re.charAt(0) == '*'){
				re = re.substring(1, re.length());
				String tmp = "";
				int starPos = re.indexOf("*");
				int questionPos = re.indexOf("?");
				if(starPos > -1 && questionPos > -1){
					if(starPos < questionPos){
						// Jumps to the next occurrence of the literal text before the following
						// wildcard. The -1 offsets the loop's i++, so i == -2 means indexOf found
						// nothing.
						i = str.indexOf(re.substring(0, starPos), i)-1;
					}else{
						i = str.indexOf(re.substring(0, questionPos), i)-1;
					}
				}else if(starPos > -1){
					i = str.indexOf(re.substring(0, starPos), i)-1;
				}else if(questionPos > -1){
					i = str.indexOf(re.substring(0, questionPos), i)-1;
				}else{
					// With no wildcard left after the star, the rest of str must equal the rest of
					// the pattern.
					if(str.substring(i).equals(re))
						return true;
					return false;
				}
				if(i == -2)
					return false;
			}else if(re.charAt(0) == '?'){
				re = re.substring(1, re.length());
			}else if(re.charAt(0) == ch){
				re = re.substring(1, re.length());
				if(re.equals("*"))
					return true;
			}else
				return false;
		}
		return false;
	}

	public String replaceSystemParameter(String source){
		return replaceSystemParameter(source, SYSTEM_PARAMETER_BEGIN, SYSTEM_PARAMETER_END);
	}

	/**
	 * Only the first marker pair is replaced, and a null value becomes "<null>". For example,
	 * "${a}/x" gives "<null>/x" when Parameter returns null for "a".
	 */
	public String replaceSystemParameter(String source, String systemParameterBegin, String systemParameterEnd){
		int posBegin, posEnd;
		String nameParameter, sysParameter;
		if(source == null)
			return null;
		if(include(source, "*"+systemParameterBegin+"*"+systemParameterEnd+"*")){
			posBegin = source.indexOf(systemParameterBegin);
			if(posBegin >= 0){
				// The end marker is searched only after the begin marker.
				posEnd = source.indexOf(systemParameterEnd, posBegin+systemParameterBegin.length());
				if(posEnd > 0){
					Parameter parameter = new Parameter();
					nameParameter = source.substring(posBegin+systemParameterBegin.length(), posEnd);
					sysParameter = parameter.getSystemParameter(nameParameter);
					if(sysParameter == null)
						sysParameter = "<null>";
					source = replace(source, systemParameterBegin+nameParameter+systemParameterEnd, sysParameter);
				}
			}
		}
		return source;
	}
}
