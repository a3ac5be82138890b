/*
 * Connects a user session to the service management API, looks up one workorder by ID and prints
 * its date, duration and cost values, each converted from a day-count double into a readable date.
 * The other methods dump objects by reflection: they list a class's superclass, interfaces,
 * constructors, fields and declared methods, then call methods picked by a name substring ("get",
 * "searchOn", "findAll") and print what comes back. printAll ties these together, sending getter
 * results to type-specific formatters or one level deeper into printFindAll and printSearchOn. A
 * single static Calendar is shared by all date formatting.
 */
package ru.brarenia.espp;

import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.impl.ApiWorkflow;
import com.hp.itsm.api.interfaces.IFolder;
import com.hp.itsm.api.interfaces.IFullName;
import com.hp.itsm.api.interfaces.IImpact;
import com.hp.itsm.api.interfaces.ILocalizableItem;
import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.IPriority;
import com.hp.itsm.api.interfaces.ITemplate;
import com.hp.itsm.api.interfaces.IWorkgroup;
import com.hp.itsm.api.interfaces.IWorkorder;
import com.hp.itsm.api.interfaces.IWorkorderCategory;
import com.hp.itsm.api.interfaces.IWorkorderClosureCode;
import com.hp.itsm.api.interfaces.IWorkorderHome;
import com.hp.itsm.api.interfaces.IWorkorderStatus;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ru.brarenia.date.Calendar;

public class NewWorkorder {
	
	/**
	 * Session handed to the constructor; espp is read from it once there, and newOrder and
	 * printAllGet work against that cached object.
	 */
	private UserSession us;		
	private ApiSDSession espp;	
	/**
	 * Shared by every doubleToDate call, which sets its time just before formatting, so state left
	 * from an earlier call does not leak into the output.
	 */
	private static Calendar cal = new Calendar();
		
	public static void main(String[] args) {
		
		UserSession us = new UserSession();		
		us.setUser("demo_user");			
		us.setPassword("<password>");			
		// Stops before any lookup when the connection fails, since everything below needs a live
		// API session.
		if (!us.connect()) {
			System.out.println("Not connected!");
			return;
		} else {
			System.out.println(us.getFullName());
		}
		
		NewWorkorder t = new NewWorkorder(us);
		
		Calendar cal = new Calendar();
		Library s = new Library(us);
		
		long index = 7287774;
		
		IWorkorderHome chWh = us.getEspp().getWorkorderHome();
		IWorkorderWhere ww;
		chWh.openNewWorkorder();
		ww = chWh.createWorkorderWhere();
		// The string round trip gives back the same number as index; the resulting Long is the
		// only criterion, so at most the workorder with that ID is expected.
		Long id = Long.valueOf(""+index);	

		ww.addCriteriumOnID(id);
		IWorkorder[] wAll = chWh.findWorkorder(ww);
		us.getEspp().getWorkflowHome();
		// Assumes the search returned at least one workorder; an empty array throws
		// ArrayIndexOutOfBoundsException here, and the first element must be an ApiWorkflow or the
		// cast fails.
		ApiWorkflow wf = (ApiWorkflow) wAll[0];
	// Every value, whatever it measures, is formatted by doubleToDate, so a null prints as null
	// and a value below 1 gets the short time-only pattern.
	System.out.println("getActualCost(): " +doubleToDate(wf.getActualCost()));
	System.out.println("getActualCostAlternative(): " +doubleToDate(wf.getActualCostAlternative()));
System.out.println("getActualDuration(): " +doubleToDate(wf.getActualDuration()));

	System.out.println("getActualFinish(): " +doubleToDate(wf.getActualFinish()));

System.out.println("getActualOpenDuration(): " +doubleToDate(wf.getActualOpenDuration()));
System.out.println("getActualStart(): " +doubleToDate(wf.getActualStart()));
System.out.println("getDeadline(): " +doubleToDate(wf.getDeadline()));
System.out.println("getEarlyFinish(): " +doubleToDate(wf.getEarlyFinish()));
System.out.println("getEarlyStart(): " +doubleToDate(wf.getEarlyStart()));
System.out.println("getEstimatedFinish(): " +doubleToDate(wf.getEstimatedFinish()));
System.out.println("getLateFinish(): " +doubleToDate(wf.getLateFinish()));
System.out.println("getLateStart(): " +doubleToDate(wf.getLateStart()));
System.out.println("getMaximumDuration(): " +doubleToDate(wf.getMaximumDuration()));
System.out.println("getPlanDuration(): " +doubleToDate(wf.getPlanDuration()));
System.out.println("getPlanFinish(): " +doubleToDate(wf.getPlanFinish()));
System.out.println("getPlannedCost(): " +doubleToDate(wf.getPlannedCost()));
System.out.println("getPlannedCostAlternative(): " +doubleToDate(wf.getPlannedCostAlternative()));
System.out.println("getPlanStart(): " +doubleToDate(wf.getPlanStart()));
System.out.println("getRegistrationDate(): " +doubleToDate(wf.getRegistrationDate()));
System.out.println("getRemainDuration(): " +doubleToDate(wf.getRemainDuration()));
System.out.println("getRemainUntilDeadline(): " +doubleToDate(wf.getRemainUntilDeadline()));

// Closed only after all getters have run; an exception above skips this call.
us.close();		

		System.out.println("End");		
	}
	
	// Value is a day count where 25569 corresponds to 1970-01-01
	public static java.util.Date double2Date(Double ONumber) {
		// Shifts the day count so zero lands on the epoch, then scales days to milliseconds.
		// Example: 25570.5 becomes 1.5 days, which is 129600000 ms, giving the epoch day plus one
		// and a half days in UTC. A null argument throws NullPointerException at doubleValue.
		double currentCSTime=ONumber.doubleValue()-25569d;
		long l=Math.round(currentCSTime*24 * 60 * 60 * 1000);
		return new  java.util.Date(l);
	}

	public static Double date2Double(java.util.Date date) {
		// Inverse of double2Date: milliseconds are divided by 86400000 and the epoch offset is
		// added back, so new Date(0) gives 25569.0 and new Date(86400000) gives 25570.0. The
		// divisors are doubles, which keeps the fractional day instead of truncating.
		Double currentDBTime = new Double(date.getTime()/(24*60.d*60.d*1000.d)+25569.d);
		return currentDBTime;
	}

	public NewWorkorder(UserSession us) {
		this.us = us;
		this.espp = this.us.getEspp();
	}
		
	/**
	 * Builds the raw number, the Date it maps to and a Calendar-formatted string; null input
	 * returns null before double2Date can throw.
	 */
	private static String doubleToDate( Double d) {
		if (d == null) {
			return null;
		}
		
		cal.setTimeInMillis(double2Date(d).getTime());
		// Values under one day are printed with their whole part (always 0 for 0 to 1) and the
		// pattern passed for a time of day only, rather than a full date.
		if (d < 1) {
			return ""+ d.longValue()+" "+double2Date(d)+"   "+cal.getTimeDate("hh:nn");
		}
		return ""+ d+" "+double2Date(d)+"   "+cal.getTimeDate("dd.mm.yy hh.nn.ss");
	}
	
	private static String iPersonToString(IPerson p) {
		// A null person yields null; null name parts appear as the text "null" because string
		// concatenation converts them.
		if (p==null) return null;
		IFullName fn = p.getFullName();
		return ""+fn.getLastName()+" "+fn.getFirstName()+" "+fn.getMiddleName();
	}

	private void printData(ILocalizableItem[] iLI, String name) {
		// A limit of -1 means print every item.
		printData(iLI, name, -1);
	}
	
	
	private void println(String msg) {
		print(msg+"\n");
	}
	
	private void print(String msg) {
	}
	
	private void printData(ILocalizableItem[] iLI, String name, int count) {
		// With a null array only the "= null" line is printed and the loop is skipped.
		if (iLI==null) System.out.println("\t"+name+" = null");
		if (iLI!=null)
		{
			System.out.print("\t"+name+" ("+iLI.length+"):");
			for (int i = 0; i < iLI.length; i++) {
				System.out.print("\n\t"+iLI[i].getOID()+" "+iLI[i].getText());
				// Stops once i+1 reaches count, so with count 11 and a 20-item array the first 11
				// items print followed by "= 11 Break...". With count -1 the test is always false.
				if ((count != -1) && (i+1 >= count)){
					System.out.print("\n= "+count+" Break...");
					break;
				}
				if ((count != -1) && (i+1 >= count)){ print("\n= "+count+" Break..."); break; }
			}
		} else {
			print("\t"+name+" = null"); 	
		}
	}
	
	
	
	
	/**
	 * Requests each API home object from the session, then runs printSearchOnAll against the
	 * session with a fixed search phrase.
	 */
	public long newOrder() {
		long resultIdWorkorder = -1;
		try {
			this.espp.getWorkorderHome();
			this.espp.getWorkorderStatusHome();
			this.espp.getPersonHome();
			this.espp.getWorkorderCategoryHome();
			this.espp.getFolderHome();
			this.espp.getWorkorderClosureCodeHome();
			this.espp.getWorkgroupHome();
			this.espp.getPriorityHome();
			this.espp.getImpactHome();
			this.espp.getTemplateHome();
			this.espp.getAssignmentHome();
			
			IWorkorderStatus workorderStatus = null;
			IPerson p = null;
			IWorkgroup workgroup = null;
			IWorkorderCategory category = null;
			
			IFolder folder = null;

			double planfinish = 0;
			IWorkorderClosureCode workorderClosureCode = null;
			IPerson opencommentper = null;
			IPriority priority = null;
			IImpact impact = null;
			ITemplate template = null;
			String categoryName = "";
			
			printSearchOnAll(this.espp, "Обеспечение функционирования (администрирование");
			
			// Returns 1 both here and after a caught RuntimeException, which is only printed.
			return 1;

		} catch (RuntimeException e) {
			System.out.println(e);
		}
		return 1;
	}
	
	
	
	/**
	 * Prints class structure for oM, then for each declared method whose name contains "get"
	 * anywhere, invokes it with no arguments and hands the result to printSearchOn.
	 */
	private void printSearchOnAll(Object oM, String find) {
		
		// superclass
		Class clazz = oM.getClass();
		System.out.print("\nSuperclass: ");
		Class superClass = clazz.getSuperclass();
		System.out.println(superClass.getName());

		// all implemented interfaces
		System.out.println("\nAll implemented interfaces:");
		Class[] interfaces = clazz.getInterfaces();
		for (int interfaceIndex = 0; interfaceIndex < interfaces.length; 
				interfaceIndex++) {
			System.out.println(interfaces[interfaceIndex].getName());
		}

		// all constructors
		System.out.println("\nAll declared constructors of Workorder class:");
		Constructor[] constructors = clazz.getDeclaredConstructors();
		for (int constructorIndex = 0; constructorIndex < constructors.length; 
				constructorIndex++) {
			System.out.println(constructors[constructorIndex]);
		}

		//all field
		System.out.println("\nAll declared fields of Workorder class:");
		Field[] fields = clazz.getDeclaredFields();
		for (int fieldIndex = 0; fieldIndex < fields.length; 
				fieldIndex++) {
			System.out.println(fields[fieldIndex]);
		}

		//all methods
		Method[] methods = clazz.getDeclaredMethods();
		System.out.println("\nAll declared methods of Workorder class ("
				+methods.length+"):");
		for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
				methodIndex++) {
			String methodName = methods[methodIndex].getName();
			// f counts every declared method, not only the matches, so printed numbers are
			// positions in the declared list.
			f++;
			if ( methodName.indexOf("get") > -1 ) {	 
				try {
					// Passing null asks for a public method with no parameters; a getter that
					// takes arguments or is not public throws NoSuchMethodException, which the
					// catch below prints.
					Method m = clazz.getMethod(methods[methodIndex].getName(), null);
				System.out.println(""+f+" "+methods[methodIndex].getName()+"(): ");
					Object o = m.invoke(oM, null);
					// A null result makes printSearchOn throw NullPointerException at getClass,
					// which is also caught and printed below.
					printSearchOn(o, find);
				} catch (Exception e) {
					System.out.println(""+f+" "+methods[methodIndex].getName()+"()"
							+", Exception: "+e);
				}
			}
		}
	}	
	
	/**
	 * Calls each public method whose name contains "searchOn" and takes one String, passing find,
	 * and prints how many objects the returned array holds.
	 */
	private void printSearchOn(Object oM, String find) {
		// superclass
		Class clazz = oM.getClass();
		Class superClass = clazz.getSuperclass();

		// all implemented interfaces
		Class[] interfaces = clazz.getInterfaces();
		for (int interfaceIndex = 0; interfaceIndex < interfaces.length; 
				interfaceIndex++) {
		}

		// all constructors
		Constructor[] constructors = clazz.getDeclaredConstructors();
		for (int constructorIndex = 0; constructorIndex < constructors.length; 
				constructorIndex++) {
		}

		//all field
		Field[] fields = clazz.getDeclaredFields();
		
		for (int fieldIndex = 0; fieldIndex < fields.length; 
				fieldIndex++) {
		}

		//all methods
		Method[] methods = clazz.getDeclaredMethods();
		System.out.println("All declared methods of "+oM.getClass().getName()+" class ("
				+methods.length+"):");
		for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
				methodIndex++) {
			String methodName = methods[methodIndex].getName();
			f++;
			if ( methodName.indexOf("searchOn") > -1 ) {
				try {
					Method m = clazz.getMethod(methods[methodIndex].getName(), find.getClass());
					// The result must be an Object array; a ClassCastException, a missing String
					// overload or any invocation failure is swallowed by the empty catch and
					// nothing is printed for that method.
					Object[] oo = (Object[])m.invoke(oM, find);
					if (oo==null) {
						System.out.println("\t"+f+" "+methods[methodIndex].getName()+"()"
								+": NULL");
					} else {
						System.out.println("\t!!! "+f+" "+methods[methodIndex].getName()+"()"
								+": "+oo.length);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	
	/**
	 * Same listing as printSearchOnAll, but prints each no-argument getter's result directly via
	 * string conversion instead of searching inside it.
	 */
	private void printMethodsGet(Object o) {

		// superclass
		Class clazz = o.getClass();
		System.out.print("\nSuperclass: ");
		Class superClass = clazz.getSuperclass();
		System.out.println(superClass.getName());

		// all implemented interfaces
		System.out.println("\nAll implemented interfaces:");
		Class[] interfaces = clazz.getInterfaces();
		for (int interfaceIndex = 0; interfaceIndex < interfaces.length; 
				interfaceIndex++) {
			System.out.println(interfaces[interfaceIndex].getName());
		}

		// all constructors
		System.out.println("\nAll declared constructors of Workorder class:");
		Constructor[] constructors = clazz.getDeclaredConstructors();
		for (int constructorIndex = 0; constructorIndex < constructors.length; 
				constructorIndex++) {
			System.out.println(constructors[constructorIndex]);
		}

		//all field
		System.out.println("\nAll declared fields of Workorder class:");
		Field[] fields = clazz.getDeclaredFields();
		for (int fieldIndex = 0; fieldIndex < fields.length; 
				fieldIndex++) {
			System.out.println(fields[fieldIndex]);
		}

		//all methods
		Method[] methods = clazz.getDeclaredMethods();
		System.out.println("\nAll declared methods of Workorder class ("
				+methods.length+"):");
		for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
				methodIndex++) {
			String methodName = methods[methodIndex].getName();
			f++;
			if ( methodName.indexOf("get") > -1 ) {	 
				try {
					Method m = clazz.getMethod(methods[methodIndex].getName(), null);
					System.out.println(""+f+" "+methods[methodIndex].getName()+"(): "
							+m.invoke(o, null));
				} catch (Exception e) {
					System.out.println(""+f+" "+methods[methodIndex].getName()+"()"
							+", Exception: "+e);
				}
			}
		}
	
	}
	
	
	/**
	 * Dumps oM's structure, then dispatches on each declared method name. The order of tests
	 * matters: a name containing "searchOn" is handled there even if it also contains "findAll" or
	 * "get", and "findAll" wins over "get".
	 */
	private void printAll(Object oM, String find) {
		System.out.print("For method searchOn find string \""+find+"\"");
		// superclass
				Class clazz = oM.getClass();
				System.out.println("\n\u0421lass: "+oM.getClass().getName());
				System.out.print("\nSuperclass: ");
				Class superClass = clazz.getSuperclass();
				System.out.println(superClass.getName());

				// all implemented interfaces
				System.out.println("\nAll implemented interfaces:");
				Class[] interfaces = clazz.getInterfaces();
				for (int interfaceIndex = 0; interfaceIndex < interfaces.length; 
						interfaceIndex++) {
					System.out.println(interfaces[interfaceIndex].getName());
				}

				// all constructors
				System.out.println("\nAll declared constructors of "
						+oM.getClass().getName()+" class:");
				Constructor[] constructors = clazz.getDeclaredConstructors();
				for (int constructorIndex = 0; constructorIndex < constructors.length; 
						constructorIndex++) {
					System.out.println(constructors[constructorIndex]);
				}

				//all field
				System.out.println("\nAll declared fields of "+
						oM.getClass().getName()+" class:");
				Field[] fields = clazz.getDeclaredFields();
				for (int fieldIndex = 0; fieldIndex < fields.length; 
						fieldIndex++) {
					System.out.println(fields[fieldIndex]);
				}

				//all methods
				Method[] methods = clazz.getDeclaredMethods();
				System.out.println("\nAll declared methods of "+oM.getClass().getName()+" class ("
						+methods.length+"):");
				for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
						methodIndex++) {
					String methodName = methods[methodIndex].getName();
					f++;					
					if ( methodName.indexOf("searchOn") > -1 ) {
						// Runs the search over the whole object, not just this method, so it
						// repeats once for every matching method name.
						printSearchOn(oM, find);
					} else if (methodName.indexOf("findAll") > -1) {
						printFindAll(oM);
					} else if ( methodName.indexOf("get") > -1 ) {					
						try {
							Method m = clazz.getMethod(methods[methodIndex].getName(), null);
						System.out.print(""+f+" "+methods[methodIndex].getName()+"(): ");
							Object o = m.invoke(oM, null);							
							// continue skips the type checks, which would otherwise fail on null.
							if (o==null) {
								System.out.println("NULL");
								continue;
							} 							
							
							// Doubles are taken to be day counts and go through doubleToDate;
							// Boolean, String and Integer print as they are.
							if (o instanceof Double) {
								System.out.println(doubleToDate((Double)o));
							} else if (o instanceof IPerson) {
								System.out.println(iPersonToString((IPerson)o));
							} else if (o instanceof Boolean) {
								System.out.println(o);
							} else if (o instanceof String) {
								System.out.println(o);
							} else if (o instanceof Integer) {
								System.out.println(o);
							}else {
								System.out.print(o.getClass().getName());
								printFindAll(o);
								printSearchOn(o, find);
							}
						} catch (Exception e) {
							System.out.println(""+f+" "+methods[methodIndex].getName()
									+"(), Exception: "+e);
						}
					}
				}
	}
	
	
	/**
	 * Walks the session object's getters, calling every one not on the skip list and, on each
	 * returned object, calling its no-argument findAll methods and printing up to 11 items per
	 * list.
	 */
	private void printAllGet() {
		

		// superclass
		Class clazz = this.espp.getClass();
		System.out.print("\nSuperclass: ");
		Class superClass = clazz.getSuperclass();
		System.out.println(superClass.getName());

		// all implemented interfaces
		System.out.println("\nAll implemented interfaces:");
		Class[] interfaces = clazz.getInterfaces();
		for (int interfaceIndex = 0; interfaceIndex < interfaces.length; 
				interfaceIndex++) {
			System.out.println(interfaces[interfaceIndex].getName());
		}

		// all constructors
		System.out.println("\nAll declared constructors of Workorder class:");
		Constructor[] constructors = clazz.getDeclaredConstructors();
		for (int constructorIndex = 0; constructorIndex < constructors.length; 
				constructorIndex++) {
			System.out.println(constructors[constructorIndex]);
		}

		//all field
		System.out.println("\nAll declared fields of Workorder class:");
		Field[] fields = clazz.getDeclaredFields();
		for (int fieldIndex = 0; fieldIndex < fields.length; 
				fieldIndex++) {
			System.out.println(fields[fieldIndex]);
		}

		//all methods
		Method[] methods = clazz.getDeclaredMethods();
		System.out.println("\nAll declared methods of Workorder class ("
				+methods.length+"):");
		for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
				methodIndex++) {
			String methodName = methods[methodIndex].getName();
			f++;
			if ( methodName.indexOf("get") > -1 ) {
				
				// Skip is by substring, so any name containing one of these names is skipped too;
				// the trailing false only closes the chain of alternatives.
				if ( 
						(methodName.indexOf("getWorkorderHome") > -1) ||					
						(methodName.indexOf("getPersonHome") > -1) ||
						(methodName.indexOf("getAttachedItemHome") > -1) ||
						(methodName.indexOf("getHistoryLineChangeHome") > -1) ||
						(methodName.indexOf("getHistoryLineConfigurationHome") > -1) ||		
						(methodName.indexOf("getHistoryLineServicecallHome") > -1) ||
						(methodName.indexOf("getHistoryLineWorkorderHome") > -1) ||
						(methodName.indexOf("getServicecallHome") > -1) ||
						(methodName.indexOf("getKernel") > -1) ||
						(methodName.indexOf("getWorkorderCIHome") > -1) ||
						(methodName.indexOf("getEmailSCHome") > -1) ||
						(methodName.indexOf("getHistoryLineWorkgroupHome") > -1) ||
						false
						) {					
					System.out.print("\n"+f+" "+methodName+" - SKIP");
				} else {			
				System.out.print("\n"+f+" "+methodName);
				try {
					Method m = clazz.getMethod(methods[methodIndex].getName(), null);
					
					Object o = m.invoke(this.espp, null);
					// A null result throws NullPointerException here; it and any failure of the
					// outer call are swallowed by the empty catch, leaving only the method name
					// printed.
					Class clazz2 = o.getClass();
					Method[] methods2 = clazz2.getDeclaredMethods();
					for (int methodIndex2 = 0, ff = 0; methodIndex2 < methods2.length; 
							methodIndex2++) {
						ff++;
						if (methods2[methodIndex2].getName().indexOf("findAll") > -1) {
							try {
								String tmp2 = methods2[methodIndex2].getName();
								Method m2 = clazz2.getMethod(methods2[methodIndex2].getName(), null);
								// The findAll result must be an ILocalizableItem array; a failure
								// is printed with the " - 2 " prefix and the loop continues with
								// the next method.
								printData((ILocalizableItem[])m2.invoke(o, null), tmp2, 11);
							} catch (Exception e) {
								System.out.print(" - 2 "+e);
							}
						}
					}			
					} catch (Exception e) {
					}
			    }				
			}
		}
		
	}	
	
	
	
	/**
	 * Calls every public no-argument method of oM whose name contains "findAll" and lists up to 11
	 * items of each result; failures are swallowed silently.
	 */
	private void printFindAll(Object oM) {
		Class clazz = oM.getClass();
		
		//all methods
		Method[] methods = clazz.getDeclaredMethods();
		System.out.println("\nAll declared methods of "+oM.getClass().getName()+" class ("
				+methods.length+"):");
		int ff = 0;
		for (int methodIndex = 0, f = 0; methodIndex < methods.length; 
				methodIndex++) {
			String methodName = methods[methodIndex].getName();
			f++;
			
			if ( methodName.indexOf("findAll") > -1 ) {		
				// ff counts matching names, whether or not the call succeeds.
				ff++;
				try {
					try {
						Method m2 = clazz.getMethod(methods[methodIndex].getName(), null);
						printData((ILocalizableItem[])m2.invoke(oM, null), methodName, 11);
					} catch (Exception e) {
					}
			    } catch (Exception e) {
				}				
			}
		}
		// The closing blank line is printed only when at least one findAll method was found.
		if (ff > 0) {
			System.out.println("");
		}
	}
	
}
