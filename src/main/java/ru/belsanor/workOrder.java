/*
 * Connects to a service desk server through the ApiSDSession API, looks up a work order by ID and
 * prints a long dump of its dates, people, codes and numbered custom fields to standard output.
 * main drives everything: it opens the session, queries through the work order home with a where
 * clause, formats each field through the static helpers, and closes the session in a finally
 * block. Date-like Double values go through doubleToDate and durations through double2Date2, and
 * both use the same static cal instance. A second family of helpers, from iWorkOrderCalcType down
 * to iTopEntity, iLocale and iAccount, renders nested API objects as indented text, with each
 * level adding three spaces to pref. The instance fields, with Command and invoke, hold a
 * reflective method call that is stored first and run later.
 */
package ru.belsanor;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.util.ApiDateUtils;
import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.IAccount;
import com.hp.itsm.api.interfaces.IApplicationText;
import com.hp.itsm.api.interfaces.IAssignment;
import com.hp.itsm.api.interfaces.IFullName;
import com.hp.itsm.api.interfaces.IGenericRelation;
import com.hp.itsm.api.interfaces.IHistoryLineWorkorder;
import com.hp.itsm.api.interfaces.ILifeCycleObject;
import com.hp.itsm.api.interfaces.ILocale;
import com.hp.itsm.api.interfaces.ILocalizableItem;
import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.ITopEntity;
import com.hp.itsm.api.interfaces.IWorkOrderCalcType;
import com.hp.itsm.api.interfaces.IWorkorder;
import com.hp.itsm.api.interfaces.IWorkorderHome;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.brarenia.date.Calendar;
import ru.brarenia.util.ParseClass;

public class workOrder {
	/**
	 * Method to run in invoke; it is set by Command, so Command must be called before invoke or m
	 * is null.
	 */
	Method m;
	Object target;
	/**
	 * Arguments for m; null is allowed here and is swapped for nullargs when invoke runs.
	 */
	Object[] args;
	
	/**
	 * Shared empty argument array that invoke substitutes for null args, so m.invoke always
	 * receives a non-null array.
	 */
	static final Object[] nullargs = new Object[0];
	static final Class[] nullClass = new Class[0];
	/**
	 * Maximum number of entries the IAccount array dump prints; with 2, entries [0] and [1] are
	 * written and then the limit note follows.
	 */
	static int limit = 2;
	/**
	 * Single Calendar shared by doubleToDate and double2Date2; each call overwrites its time, so a
	 * value read from it holds only until the next call to either method.
	 */
	static Calendar cal = new Calendar();

	/**
	 * Renders only the runtime class of the entity, prefixed by pref; it is the leaf level when
	 * iGenericRelation shows each relation's source.
	 */
	private static String iTopEntity(ITopEntity o, String pref ) {
		String result = "";

		result += pref+"getClass(): "+ o.getClass() +"\n";
		return result;
	}
	
	private static String iGenericRelation(IGenericRelation[] o, String pref ) {
		String result = "";
		// Writes the array length straight to standard output as a side effect, separately from
		// the returned text.
		System.out.println(o.length);
		for (int i=0; i < o.length ; i++) {
			// For each relation, the source entity is rendered one level deeper by adding three
			// spaces to pref.
			result += (pref +"["+i+"]getClass(): "+ o[i].getClass() +"\n"
						+pref+"["+i+"]getFrom(): \n"
						+iTopEntity(o[i].getFrom(), pref+"   ") +"\n");
		}
		// The size line has no trailing newline; callers append their own.
		result += pref+"size: "+o.length;
		return result;
	}
	/**
	 * Single-account variant that shows only the class and the e-mail permission, unlike the array
	 * variant, which prints several more settings.
	 */
	private static String iAccount(IAccount o, String pref) {
		String result = "";
		result += (pref+"getClass(): "+ o.getClass() +"\n"
					+pref+"getAllowEmail(): "+ o.getAllowEmail() +"\n");
		return result;
	}
	private static String iAccount(IAccount[] o, String pref) {
		String result = "";
		for (int i=0; i < o.length ; i++) {
			result += (pref+"["+i+"]getClass(): "+ o[i].getClass() +"\n"

				+pref+"["+i+"]getAllowEmail(): "+o[i].getAllowEmail()+"\n"
				+pref+"["+i+"]getAllowInAssignment(): "+o[i].getAllowInAssignment()+"\n"
				+pref+"["+i+"]getConcurrentUser(): "+o[i].getConcurrentUser()+"\n"
				+pref+"["+i+"]getCurrencyDecimalSymbol(): "+o[i].getCurrencyDecimalSymbol()+"\n"
				+pref+"["+i+"]getCurrencyDisplayLeadingZero(): "+o[i].getCurrencyDisplayLeadingZero()+"\n"
				+pref+"["+i+"]getCurrencyGroupingSymbol(): "+o[i].getCurrencyGroupingSymbol()+"\n"
				+pref+"["+i+"]getCurrencyNegativePrefix(): "+o[i].getCurrencyNegativePrefix()+"\n"
			);
			// The check comes after the entry is appended, so exactly limit entries are written
			// before the note, and an array of exactly limit entries also gets the note. The note
			// has no prefix and no trailing newline.
			if (i==limit-1) {
				result += "Достигнут лимит: "+limit;
				break;
			}
		}
		return result;
	}
	/**
	 * Lists the accounts that use this locale as their default language through the array variant
	 * of iAccount, so at most limit accounts appear.
	 */
	private static String iLocale(ILocale o, String pref) {
		String result = "";
		result += (pref+"getClass(): "+ o.getClass() +"\n"
					+pref+"getAccount_DefaultLanguage()[]: \n"
					+iAccount(o.getAccount_DefaultLanguage(), pref+"   ") +"\n"
		);
		return result;
	}
	private static String iApplicationText(IApplicationText[] o, String pref) {
		String result = "";
		// Reads the first element before the loop, so the array must be non-empty; an empty array
		// throws ArrayIndexOutOfBoundsException here instead of producing just the size line.
		o[0].getLocale();
		for (int i=0; i < o.length ; i++) {
			// Each text expands into its incoming relations (via iGenericRelation) and its locale
			// (via iLocale), both nested three spaces deeper.
			result += (pref+"["+i+"]getClass(): "+ o[i].getClass() +"\n"
			+pref+"["+i+"]getIncomingGenericRelations()[]: \n"
			+iGenericRelation(o[i].getIncomingGenericRelations(), pref+"   ") +"\n"
			+pref+"["+i+"]getItemType: "+ o[i].getItemType() +"\n"
			+pref+"["+i+"]getLocale(): \n"
			+iLocale(o[i].getLocale(), pref+"   ") +"\n"
		);
		}
		result += pref+"size: "+o.length;
		return result;
	}

	/**
	 * Entry point of the nested dump: calc type, then application texts, then their relations and
	 * locales, then accounts, with each level indented three spaces more than its caller.
	 */
	private static String iWorkOrderCalcType(IWorkOrderCalcType o, String pref) {
		String result = "";
		result =  (pref+"getApplicationText()[]: \n"
			+iApplicationText(o.getApplicationText(), pref+"   ") +"\n"
			+pref+"getClass(): "+ o.getClass()+"\n"
		);
		return result;
	}

	/**
	 * Returns null for a null input, which concatenation in main prints as the word null.
	 * Otherwise it returns the raw number, the Date from ApiDateUtils.double2Date, and the same
	 * instant formatted by the shared cal with the given pattern.
	 */
	private static String doubleToDate(Double d) {
		if (d == null) return null;
				// The value is converted twice, once here to set cal and once more inside the
				// returned string.
				cal.setTimeInMillis( ApiDateUtils.double2Date(d).getTime() );
			return ( 
				""+d+" "+ApiDateUtils.double2Date(d) +"   "+
				cal.getTimeDate( "dd.mm.yy hh.nn.ss" )
			);
	}
	/**
	 * Works like doubleToDate but uses a local Calendar, so it leaves the shared cal untouched,
	 * and it formats with the hh:nn pattern only.
	 */
	private static String doubleToHH_MM(Double d) {
		if (d == null) return null;
			Date date = ApiDateUtils.double2Date(d);
			Calendar cal = new Calendar( date.getTime() );
		return String.format("%s %s %s", d.toString(), date.toString(), cal.getTimeDate( "hh:nn" ) );
	}

	/**
	 * Returns the fixed placeholder text for a null or empty array; otherwise it writes one line
	 * per person prefixed with its index, and a null element prints as null.
	 */
	private static String iPersonToString(IPerson[] p) 
		{
			if (p==null || p.length==0) return "null or length = 0";
			String r="";
			for ( int i = 0; i<p.length; i++ ) {
				r += "["+i+"]"+iPersonToString(p[i])+"\n";
			}
			return r;
		}
	/**
	 * Builds last, first and middle name separated by spaces from getFullName; a null person
	 * yields null rather than a placeholder.
	 */
	private static String iPersonToString(IPerson p) 
		{
			if (p==null) return null;
			IFullName fn = p.getFullName();
			return (String.format("%s %s %s",
				fn.getLastName(), fn.getFirstName(), fn.getMiddleName() 
			));
		}

	/**
	 * Emits ten index-prefixed lines per history line. Spent time is shown through doubleToDate,
	 * and the creator's login is read through getRegistration().getCreatedby(), so both of those
	 * must be present for every entry.
	 */
	private static String historyLinetToString(IHistoryLineWorkorder[] hlw) 
		{
			if (hlw==null || hlw.length==0) return "null or length = 0";
			String str="";
			for (int ii = 0; ii<hlw.length; ii++) {
				str += ("["+ii+"]"+hlw[ii].getInformation()+"\n"+
						"["+ii+"]"+hlw[ii].getNewValue()+"\n"+
						"["+ii+"]"+hlw[ii].getSubject()+"\n"+
						"["+ii+"]"+hlw[ii].getItemType()+"\n"+
						"["+ii+"]"+hlw[ii].getOID()+"\n"+
						"["+ii+"]"+hlw[ii].getRegistration().getCreatedby().getLoginName()+"\n"+
						"["+ii+"]"+doubleToDate( hlw[ii].getSpentTime()  )+"\n"+
						"["+ii+"]"+hlw[ii].getSystem()+"\n"+
						"["+ii+"]"+hlw[ii].getValueFrom()+"\n"+
						"["+ii+"]"+hlw[ii].getValueTo()+"\n"
				);
			}
			return str;
		}

	/**
	 * A null assignment returns null. The assignee and assignor workgroups are dereferenced
	 * directly for their names, while the people go through the null-tolerant iPersonToString.
	 */
	private static String assignmentToString(IAssignment a) {
			if (a==null) return null;
				String r = new StringBuffer(
						"\t.getAssignorInformation(): "+a.getAssignorInformation()+"\n" + 
						"\t.getReferenceNumber(): "+a.getReferenceNumber()+"\n" +
						"\t.getToInformation(): "+a.getToInformation()+"\n" +
						"\t.getAssContrOutPers() (IPerson): "+iPersonToString(a.getAssContrOutPers())+"\n" +
						"\t\tИсполнитель\n" +
						"\t.getAssigneePerson() (IPerson): "+iPersonToString(a.getAssigneePerson())+"\n" +
						"\t.getAssWorkgroup().getName()"+a.getAssWorkgroup().getName()+"\n" +
						"\t\tРегистратор НЕ инициатор\n" +
						"\t.getAssignorPerson() (IPerson): "+iPersonToString(a.getAssignorPerson())+"\n" +
						"\t.getAssignorWorkgroup().getName(): "+a.getAssignorWorkgroup().getName()
					).toString();
			return r;
		}

	// 25569 is the number of days from 1899-12-30 to 1970-01-01
	public static  Date double2Date(Double value) {
		// Shifts the day count to days since the Unix epoch, then converts to milliseconds at
		// 8.64E07 per day. Example: 25570.5 gives 1.5 days, then 129,600,000 ms, which is
		// 1970-01-02 12:00 UTC.
		double d1 = value - 25569;
		double d2 = d1 * 8.64E07;
		long l = Math.round(d2);
		Date date = new Date(l);
		return date;
	}
	/**
	 * Treats value as a plain number of days with no epoch offset, which makes it suited to
	 * durations. It returns the text NULL for null input.
	 */
	public static String double2Date2(Double value) {
		if (value==null) return "NULL";
		double d1 = value;
		// Example: 0.5 days gives 43,200,000 ms.
		double d2 = d1 * 8.64E07;
		long l = Math.round(d2);
		System.out.println("d1="+d1+" l="+l);
		cal.setTimeInMillis( l );
		// Subtracts five hours from the shared cal before formatting, so the timestamp text is
		// five hours behind the millisecond count printed in front of it.
		cal.addHour(-5);
		return ""+l+" "+cal.getDBTimestamp();
	}
	/**
	 * Inverse of double2Date: converts milliseconds to days, then adds 25569. Example: epoch
	 * millisecond 0 gives 0.0 + 25569 = 25569.0.
	 */
	public static  Double date2Double(Date date) {
		double d1 = date.getTime() / 8.64E07;
		double d2 = d1 + 25569;
		return new Double(d2);
	}	

	/**
	 * Opens a session, fetches the work orders that match one ID and prints each of them. Any
	 * RuntimeException after the session opens is reported together with the current id, and the
	 * finally block closes the session.
	 */
	public static void main( String[] args ) {
		ApiSDSession s = null;
		String itemType = "Narads"; Long id= Long.valueOf("5508743");

		// Opening the session sits outside the later try/finally, so a failure here returns before
		// any close is attempted.
		try {
			s = ApiSDSession.openSession( "sd-server.example", "sd_user", "<password>");
			ILifeCycleObject item = null;
		} catch (RuntimeException exc) {
			System.out.println( exc.getMessage() );
			return;
		}

		try {
			IWorkorderHome chWh = s.getWorkorderHome();
			chWh.openNewWorkorder();
			IAccount a = s.getCurrentAccount();
			// Takes the first person linked to the current account; an account with no persons
			// fails at p[0] and ends up in the catch below.
			IPerson[] p = a.getPerson_Account();
			IFullName  fn = p[0].getFullName();
			System.out.println(
				a.getDisplayName()+"\n"+ 
				a.getEmail()+"\n"+
				a.getNamedUser()+"\n"+
				a.toString()+"\n"+
			"\n"+
			fn.getLastName()+"\n"+
				fn.getFirstName()+"\n"+
				fn.getMiddleName()+"\n"+
				fn.getSuffix()+"\n"+
				fn.getTitle()+"\n"+
			"\n"+
			p[0].getEmail()+"\n"+
				p[0].getJobtitle()+"\n"+
				p[0].getName()
			);
			IWorkorderWhere ww = chWh.createWorkorderWhere();
			Long[] ll = { Long.valueOf("6159977"), Long.valueOf("6159977") };
			// This id replaces the initial value; it is the one the where clause filters on and
			// the one the catch reports.
			id = Long.valueOf("7356023");
			ww.addCriteriumOnID( id );
			// The whole result array is looped over; with no match the loop is skipped and the
			// wAll[0] access after it throws.
			IWorkorder[] wAll = chWh.findWorkorder( ww );
			String pref="";
			new ParseClass();
			
			for (int i=0; i < wAll.length ; i++) {
				new ApiDateUtils();
				// The account's default time zone search code is resolved to a TimeZone, so s4
				// shows the creation time in that zone with English formatting next to the plain
				// Date.
				String timeZoneCode = s.getCurrentAccount().getDefaultTimeZone().getSearchcode();
				TimeZone timezone = AppTimeZone.getTimeZone(timeZoneCode);
				Double created = wAll[i].getRegistration().getCreated();
				Date date = ApiDateUtils.double2Date(created);				
				String s4 = ApiDateUtils.double2LocalizedJavaDate(created, Locale.ENGLISH, timezone);
				wAll[i].getAppliedCalendar();
				// The closure code may be null, so its text is read null-safe here and reused in
				// both the dump and the separate println.
				String closureCode = wAll[i].getClosureCode() == null ? null : wAll[i].getClosureCode().getText();
				
				// Unlike the closure code, the category, status, impact, template, folder and
				// status-service-today values are dereferenced directly, so a null in any of them
				// throws and ends the run through the catch.
				System.out.println(
					"-------------------------------\n"+
					"Date: "+date+"\n"+
					"s4: "+s4+"\n"+
					
					"IWorkorder id="+id+":\n"+

					"getActualCost(): "+wAll[i].getActualCost() +"\n" +
					"getActualCostAlternative(): "+wAll[i].getActualCostAlternative() +"\n" +
					"\t\tДлит. фактическая\n"+
					"getActualDuration(): "+ double2Date2(wAll[i].getActualDuration()) +"\n" +
					
					"\t\tРегистрация\n"+
					"getRegistrationDate(): "+ doubleToDate(wAll[i].getRegistrationDate()) +"\n" +
					"\t\tФактическое начало\n"+
					"getActualStart(): "+doubleToDate(wAll[i].getActualStart()) +"\n" +
					"\t\tФактическое завершение\n"+
					"getActualFinish(): "+ doubleToDate(wAll[i].getActualFinish()) +"\n" +
					"\t\t??????разница назначено и фактическое завершение\n"+
					"getActualOpenDuration(): "+ double2Date2(wAll[i].getActualOpenDuration()) +"\n" +
					"getEarlyStart(): "+ doubleToDate(wAll[i].getEarlyStart()) +"\n" +
					"getEarlyFinish(): "+ doubleToDate(wAll[i].getEarlyFinish())+"\n" +
					"getEstimatedFinish(): "+ doubleToDate(wAll[i].getEstimatedFinish())+"\n" +  
					"getLateStart()(): "+ doubleToDate(wAll[i].getLateStart()) +"\n" +
					"getLateFinish(): "+ doubleToDate(wAll[i].getLateFinish()) +"\n" +
					"getPlanStart(): "+ doubleToDate( wAll[i].getPlanStart() ) +"\n" +
					"getPlanFinish(): "+ doubleToDate( wAll[i].getPlanFinish() ) +"\n" +
					"\t\tКрайний срок\n"+
					"getWorkorderDate1(): "+doubleToDate(wAll[i].getWorkorderDate1()) +"\n" +
					"\t\tВремя назначения\n"+
					"getWorkorderDate2(): "+doubleToDate(wAll[i].getWorkorderDate2()) +"\n" +
					"\t\tВремя завершения\n"+
					"getWorkorderDate3(): "+doubleToDate(wAll[i].getWorkorderDate3()) +"\n" +
					"\t\tВремя регистрации\n"+
					"getWorkorderDate4(): "+doubleToDate(wAll[i].getWorkorderDate4()) +"\n" +
					"getWorkorderDate5(): "+doubleToDate(wAll[i].getWorkorderDate5()) +"\n" +
					"getWorkorderDate6(): "+doubleToDate(wAll[i].getWorkorderDate6()) +"\n" +
					"\t\tВремя назначения\n"+
					"getWorkorderDate7(): "+doubleToDate(wAll[i].getWorkorderDate7()) +"\n" +
					"getWorkorderDate8(): "+doubleToDate(wAll[i].getWorkorderDate8()) +"\n" +    
					"getWorkorderDate9(): "+doubleToDate(wAll[i].getWorkorderDate9()) +"\n" +
					"getWorkorderDate10(): "+doubleToDate(wAll[i].getWorkorderDate10()) +"\n" +
					"getDeadline(): "+doubleToDate(wAll[i].getDeadline()) +"\n" +
					"getApprovalInitiator() (IPerson): "+iPersonToString(wAll[i].getApprovalInitiator())+"\n" +
					"\t\tРегистратор НЕ инициатор\n"+
					"getEnteredByPerson() (IPerson): "+iPersonToString(wAll[i].getEnteredByPerson())+"\n" +
					"getRequestor(): "+iPersonToString(wAll[i].getRequestor())+"\n" +
					"\t\tРуководитель группы\n"+
					"getWorkorderPerson1() (IPerson): "+iPersonToString(wAll[i].getWorkorderPerson1())+"\n" +
					
					"getRegistration(): \n" +
					"\t.getCreated(): "+ doubleToDate(wAll[i].getRegistration().getCreated())+"\n" +
					"\t.getModified(): "+ doubleToDate(wAll[i].getRegistration().getModified())+"\n" +
					"\t.getCreatedby().getPerson_Account()[]: \n"+
					iPersonToString(wAll[i].getRegistration().getCreatedby().getPerson_Account())+"\n" +
					"\t.getModifiedby().getPerson_Account()[]: \n" +
					iPersonToString(wAll[i].getRegistration().getModifiedBy().getPerson_Account()) +"\n" +
					"getAssignment():\n" +
					assignmentToString(wAll[i].getAssignment())+"\n" +
					"\t\tИстория\n"+
					"getHistoryLines():  для вывода использовать метод historyLinetToString()\n"+
					
					"\t\tКатегория\n"+					
					"getCategory(): "+".getItemType()="+wAll[i].getCategory().getItemType()+
								     " .getOID()="+wAll[i].getCategory().getOID()+
									 " .getText()="+wAll[i].getCategory().getText()+"\n"+
									 
					"\t\tСтатус\n"+					
					"getStatus(): "+".getItemType()="+wAll[i].getStatus().getItemType()+
								     " .getOID()="+wAll[i].getStatus().getOID()+
									 " .getText()="+wAll[i].getStatus().getText()+"\n"+
					"getStatusServiceToday().getText(): "+wAll[i].getStatusServiceToday().getText()+"\n"+

					"getImpact().getText(): "+wAll[i].getImpact().getText()+"\n"+
					"getTemplate().getName(): "+ wAll[i].getTemplate().getName()+"\n"+
					"getClosureCode().getText(): "+closureCode+"\n"+
					"getWor4k1(): "+wAll[i].getWor4k1()+"\n"+
					"getWor4k2(): "+wAll[i].getWor4k2()+"\n"+
					"getWor4k3(): "+wAll[i].getWor4k3()+"\n"+
					"getWor4k4(): "+wAll[i].getWor4k4()+"\n"+
					"getWor4k5(): "+wAll[i].getWor4k5() +"\n"+
					
					printData(wAll[i].getbaseitservice(), "getbaseitservice")+"\n"+
					printData(wAll[i].gettypeworkhierarchy(), "gettypeworkhierarchy")+"\n"+
					printData(wAll[i].gettypeworks(), "gettypeworks")+"\n" +
					"getWOInitiator(): "+iPersonToString(wAll[i].getWOInitiator())+"\n"+
					"getWOPrevAssignee(): "+iPersonToString(wAll[i].getWOPrevAssignee() )+"\n"+
					printData(wAll[i].getUpdateCMDBStatus(), "getUpdateCMDBStatus")+"\n"+
									
					"getWoCalculatedDatetime1(): "+doubleToDate(wAll[i].getWoCalculatedDatetime1())+"\n"+
					"getWoCalculatedDatetime2(): "+doubleToDate(wAll[i].getWoCalculatedDatetime2() )+"\n"+
					"getWoCalculatedDuration1(): "+doubleToDate(wAll[i].getWoCalculatedDuration1() )+"\n"+
					"getWoCalculatedDuration2(): "+doubleToDate(wAll[i].getWoCalculatedDuration2() )+"\n"+
					"getWoCalculatedNumber1(): "+wAll[i].getWoCalculatedNumber1()+"\n"+
					"getWoCalculatedNumber2(): "+wAll[i].getWoCalculatedNumber2()+"\n"+
					"getFolder(): "+wAll[i].getFolder().getText() +"\n"+
					
					"\t\tТрудозатраты\n"+
					"getWorDuration1(): "+double2Date2(wAll[i].getWorDuration1()) +"\n"+
					"getWorDuration2(): "+double2Date2(wAll[i].getWorDuration2() )+"\n"+
					
					"getWorBoolean1(): "+wAll[i].getWorBoolean1()+"\n"+
			 			"getWorBoolean2(): "+wAll[i].getWorBoolean2()+"\n"+
			 			"getWorBoolean3(): "+wAll[i].getWorBoolean3()+"\n"+
			 			"getWorBoolean4(): "+wAll[i].getWorBoolean4()+"\n"+
			 			"getWorBoolean5(): "+wAll[i].getWorBoolean5() +"\n"+
						"getWorBoolean6(): "+wAll[i].getWorBoolean6() +"\n"+
						"getWorBoolean7(): "+wAll[i].getWorBoolean7() +"\n"+
						"getWorBoolean8(): "+wAll[i].getWorBoolean8() +"\n"+
						"getWorBoolean9(): "+wAll[i].getWorBoolean9() +"\n"+
						"getWorBoolean10(): "+wAll[i].getWorBoolean10() +"\n"+
						"getWorBoolean11(): "+wAll[i].getWorBoolean11() +"\n"+
						"getWorBoolean12(): "+wAll[i].getWorBoolean12() +"\n"+
						"getWorBoolean13(): "+wAll[i].getWorBoolean13() +"\n"+
						"getWorBoolean14(): "+wAll[i].getWorBoolean14() +"\n"+
						"getWorBoolean15(): "+wAll[i].getWorBoolean15() +"\n"+										
					"getWorkorderText1(): "+wAll[i].getWorkorderText1()+"\n"+
			 			"getWorkorderText2(): "+wAll[i].getWorkorderText2()+"\n"+
			 			"getWorkorderText3(): "+wAll[i].getWorkorderText3()+"\n"+
			 			"getWorkorderText4(): "+wAll[i].getWorkorderText4()+"\n"+
			 			"getWorkorderText5(): "+wAll[i].getWorkorderText5() +"\n"+
						"getWorkorderText6(): "+wAll[i].getWorkorderText6() +"\n"+
						"getWorkorderText7(): "+wAll[i].getWorkorderText7() +"\n"+
						"getWorkorderText8(): "+wAll[i].getWorkorderText8() +"\n"+
						"getWorkorderText9(): "+wAll[i].getWorkorderText9() +"\n"+
						"getWorkorderText10(): "+wAll[i].getWorkorderText10() +"\n"+
						"getWorkorderText11(): "+wAll[i].getWorkorderText11() +"\n"+
						"getWorkorderText12(): "+wAll[i].getWorkorderText12() +"\n"+
						"getWorkorderText13(): "+wAll[i].getWorkorderText13() +"\n"+
						"getWorkorderText14(): "+wAll[i].getWorkorderText14() +"\n"+
						"getWorkorderText15(): "+wAll[i].getWorkorderText15() +"\n"+
						"getWorkorderText16(): "+wAll[i].getWorkorderText16() +"\n"+
						"getWorkorderText17(): "+wAll[i].getWorkorderText17() +"\n"+
						"getWorkorderText18(): "+wAll[i].getWorkorderText18() +"\n"+
						"getWorkorderText19(): "+wAll[i].getWorkorderText19() +"\n"+
						"getWorkorderText20(): "+wAll[i].getWorkorderText20() +"\n"+
						"getWorkorderText21(): "+wAll[i].getWorkorderText21() +"\n"+
						"getWorkorderText22(): "+wAll[i].getWorkorderText22() +"\n"+
						"getWorkorderText23(): "+wAll[i].getWorkorderText23() +"\n"+
						"getWorkorderText24(): "+wAll[i].getWorkorderText24() +"\n"+
						"getWorkorderText25(): "+wAll[i].getWorkorderText25() +"\n"+					
					"getWorkorderText64kB(): "+wAll[i].getWorkorderText64kB()+"\n"+
					
					"getWorkorderNumber1(): "+wAll[i].getWorkorderNumber1() +"\n"+
					"getWorkorderNumber2(): "+wAll[i].getWorkorderNumber2() +"\n"+
					"getWorkorderNumber3(): "+wAll[i].getWorkorderNumber3() +"\n"+
					"getWorkorderNumber4(): "+wAll[i].getWorkorderNumber4() +"\n"+
					"getWorkorderNumber5(): "+wAll[i].getWorkorderNumber5() +"\n"+
					"getWorkorderNumber6(): "+wAll[i].getWorkorderNumber6() +"\n"+
					"getWorkorderNumber7(): "+wAll[i].getWorkorderNumber7() +"\n"+
					"getWorkorderNumber8(): "+wAll[i].getWorkorderNumber8() +"\n"+
					"getWorkorderNumber9(): "+wAll[i].getWorkorderNumber9() +"\n"+
					"getWorkorderNumber10(): "+wAll[i].getWorkorderNumber10() +"\n"+
					
					"getWorShorttext1(): "+wAll[i].getWorShorttext1() +"\n"+
					"getWorShorttext2(): "+wAll[i].getWorShorttext2() +"\n"+
					"getWorShorttext3(): "+wAll[i].getWorShorttext3() +"\n"+
					"getWorShorttext4(): "+wAll[i].getWorShorttext4() +"\n"+
					"getWorShorttext5(): "+wAll[i].getWorShorttext5() +"\n"+
					"getWorShorttext6(): "+wAll[i].getWorShorttext6() +"\n"+
					"getWorShorttext7(): "+wAll[i].getWorShorttext7() +"\n"+
					"getWorShorttext8(): "+wAll[i].getWorShorttext8() +"\n"+
					"getWorShorttext9(): "+wAll[i].getWorShorttext9() +"\n"+
					"getWorShorttext10(): "+wAll[i].getWorShorttext10() +"\n"+
					
					"getDescription(): "+wAll[i].getDescription()+"\n"+
					"getInformation(): "+wAll[i].getInformation()+"\n"+
									 
					printData(wAll[i].getWorkorderCode1(), "getWorkorderCode1")+"\n" +
					printData(wAll[i].getWorkorderCode2(), "getWorkorderCode2")+"\n" +
					printData(wAll[i].getWorkorderCode3(), "getWorkorderCode3")+"\n"+
					printData(wAll[i].getWorkorderCode4(), "getWorkorderCode4")+"\n"+
					printData(wAll[i].getWorkorderCode5(), "getWorkorderCode5")+"\n" +
					printData(wAll[i].getWorkorderCode6(), "getWorkorderCode6")+"\n"+
					printData(wAll[i].getWorkorderCode7(), "getWorkorderCode7")+"\n"+
					printData(wAll[i].getWorkorderCode8(), "getWorkorderCode8")+"\n"+
					printData(wAll[i].getWorkorderCode9(), "getWorkorderCode9")+"\n"+
					printData(wAll[i].getWorkorderCode10(), "getWorkorderCode10")+"\n" +
					printData(wAll[i].getWorkordercode11(), "getWorkorderCode11")+"\n" +
					printData(wAll[i].getWorkordercode12(), "getWorkorderCode12")+"\n" +
					printData(wAll[i].getWorkordercode13(), "getWorkorderCode13")+"\n"+
					printData(wAll[i].getWorkordercode14(), "getWorkorderCode14")+"\n"+
					printData(wAll[i].getWorkordercode15(), "getWorkorderCode15")+"\n" + 
					printData(wAll[i].getWorkordercode16(), "getWorkorderCode16")+"\n" + 
					printData(wAll[i].getWorkordercode17(), "getWorkorderCode17")+"\n"+
					printData(wAll[i].getWorkordercode18(), "getWorkorderCode18")+"\n"+
					printData(wAll[i].getWorkordercode19(), "getWorkorderCode19")+"\n" +
					printData(wAll[i].getWorkordercode20(), "getWorkorderCode20")+"\n"
					);
				System.out.println( closureCode );
				// This is printed inside the loop, so it repeats once per work order.
				System.out.println( "!!! - length = "+wAll.length );
			}
			// Runs after the loop; with an empty result it throws ArrayIndexOutOfBoundsException,
			// which the catch below handles because it is a RuntimeException.
			Class clazz = wAll[0].getClass();
			System.out.println( clazz.getName() );
			return;
		} catch (RuntimeException exc) {
			System.out.println( "Exception: id = "+id );
			System.out.println( exc.getMessage() );
			return;
		} finally {
			// Runs after either return above; it is reached only once openSession has returned
			// without throwing.
			s.closeConnection();
		}
	}
	
	/**
	 * A null item prints as a tab-indented name = null; any other item prints its name with OID
	 * and text and no indent.
	 */
	private static String printData(ILocalizableItem j, String name) {
		if ( j == null )
			return "\t" + name + " = null";
		else
			return name + "(): .getOID()=" + j.getOID()+" .getText()=" + j.getText();
	}
	
	/**
	 * Stores the target, method and arguments for a later invoke; it is an ordinary method, not a
	 * constructor, so it must be called explicitly.
	 */
	public void Command(Object target, Method m, Object[] args) {
		this.target = target;
		this.m = m;
		this.args = args;
	}
	public void invoke() throws IllegalAccessException,
			InvocationTargetException {
		// Replaces null args with the shared empty array and keeps that substitution in the field.
		if (args == null) args=nullargs;
		// The return value of the reflective call is discarded; IllegalAccessException and
		// InvocationTargetException propagate to the caller.
		m.invoke(target, args);
	}
	
}
