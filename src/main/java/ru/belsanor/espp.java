/*
 * Opens a service desk API session, looks up one record by type and numeric ID, then prints the
 * logged-in account's details and the fields of work orders found by ID. The session opened in the
 * first try block is used by the second, which runs only if opening succeeded. The private helpers
 * turn nested API objects into indented text, each calling the next with its prefix widened by
 * three spaces. A runtime failure during the lookups ends the run with the current ID and the
 * message printed.
 */
package ru.belsanor;

import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.IAccount;
import com.hp.itsm.api.interfaces.IApplicationText;
import com.hp.itsm.api.interfaces.IChangeHome;
import com.hp.itsm.api.interfaces.IConfigurationItemHome;
import com.hp.itsm.api.interfaces.IFullName;
import com.hp.itsm.api.interfaces.IGenericRelation;
import com.hp.itsm.api.interfaces.IIncident;
import com.hp.itsm.api.interfaces.IIncidentHome;
import com.hp.itsm.api.interfaces.ILifeCycleObject;
import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.IPersonHome;
import com.hp.itsm.api.interfaces.IProblemHome;
import com.hp.itsm.api.interfaces.IServicecall;
import com.hp.itsm.api.interfaces.IServicecallHome;
import com.hp.itsm.api.interfaces.ITopEntity;
import com.hp.itsm.api.interfaces.IWorkOrderCalcType;
import com.hp.itsm.api.interfaces.IWorkorder;
import com.hp.itsm.api.interfaces.IWorkorderHome;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

public class espp {

    /**
     * Gives one line naming the entity's runtime class, ended by a newline, so callers can append
     * it directly after a label.
     */
    private static String iTopEntity(ITopEntity o, String pref) {
        String result = "";
        result += pref +"getClass(): "+o.getClass()+"\n";
        return result;
    }

    /**
     * For each relation, emits a class line and then a getFrom line at the same indent. The
     * getFrom label is followed on the same line by iTopEntity's output, which starts with the
     * prefix plus three spaces. An empty array gives an empty string.
     */
    private static String iGenericRelation(IGenericRelation[] o, String pref) {
        String result = "";
        for(int i=0;i<o.length;i++)
            result += pref
                    +"["+i+"]getClass(): "
                    +o[i].getClass()+"\n"
                    + pref
                    +"["+i+"]getFrom(): "
                    +iTopEntity(o[i].getFrom(), pref+"   ");
        return result;
    }

    /**
     * Lists each text's class, then its incoming relations one level deeper; o must not be null,
     * because its length is read.
     */
    private static String iApplicationText(IApplicationText[] o, String pref) {
        String result = "";
        for(int i=0;i<o.length;i++)
            result += pref+"["+i+"]getClass(): "+o[i].getClass()+"\n"
                    +iGenericRelation(o[i].getIncomingGenericRelations(), pref+"   ");

        return result;
    }

    /**
     * Prepends pref to the whole listing, so only the first line gets it twice. With pref of three
     * spaces, the first entry starts with nine spaces, while later text entries keep their own
     * six. A newline is appended at the end.
     */
    private static String iWorkOrderCalcType(IWorkOrderCalcType o, String pref) {
        String result = "";
        result = pref + iApplicationText(o.getApplicationText(), pref+"   ")+"\n";
        return result;
    }

    public static void main(String[] args) {
        ApiSDSession s  = null;
        // itemType picks the branch below and id is the record looked up. As set, "Narads" equals
        // none of the compared names, so no branch runs.
        String itemType = "Narads";
        Long id = Long.valueOf("5508743");

        try {
            s = ApiSDSession.openSession
                    ("sd-server.example", "service_user", "PASSWORD");
            ILifeCycleObject item = null;

        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
            // Returning here keeps the code below from running when the session was never opened.
            return;
        }

        try {
            // Names are compared ignoring case, and only the first match runs. An unmatched name
            // goes straight on to the account and workorder steps.
            if (itemType.equalsIgnoreCase("ConfigurationItem")) {
                IConfigurationItemHome ciHome = s.getConfigurationItemHome();
                ciHome.openConfigurationItem(id);
            } else
            if (itemType.equalsIgnoreCase("Incident")) {
                IIncidentHome incHome = s.getIncidentHome();
                        incHome.createIncidentWhere();
                IIncident[] i = incHome.findIncident(id);
                System.out.println(i.toString());
                IIncident incident = incHome.openIncident(id);
                System.out.println(incident.toString());
            } else
            if (itemType.equalsIgnoreCase("Servicecall")) {
                IServicecallHome scHome = s.getServicecallHome();
                        scHome.createServicecallWhere();
                IServicecall servicecall = scHome.openServicecall(id);
                System.out.println(servicecall.toString());
            } else
            if (itemType.equalsIgnoreCase("Problem")) {
                IProblemHome pbHome = s.getProblemHome();
                pbHome.openProblem(id);

            } else
            if (itemType.equalsIgnoreCase("Change")) {
                IChangeHome chHome = s.getChangeHome();
                chHome.openChange(id);
            } else
            if (itemType.equalsIgnoreCase("Narad")) {
                IWorkorderHome chWh = s.getWorkorderHome();
                IWorkorder[] wAll = chWh.findAllWorkorder();

                System.out.println(""+wAll.length);

            } else
            if (itemType.equalsIgnoreCase("Person")) {
                IPersonHome pHome = s.getPersonHome();
                pHome.openPerson(id);
            }
            IWorkorderHome chWh = s.getWorkorderHome();
            chWh.openNewWorkorder();
            IAccount a = s.getCurrentAccount();
            IPerson[] p = a.getPerson_Account();
            // Takes the first person linked to the account; an empty array throws an index
            // exception, which the catch below reports.
            IFullName fn = p[0].getFullName();

            System.out.println(a.getDisplayName()
                    +"\n"+a.getEmail()
                    +"\n"+a.getNamedUser()
                    +"\n"+a.toString()
                    +"\n"
                    +"\n"+fn.getLastName()
                    +"\n"+fn.getFirstName()
                    +"\n"+fn.getMiddleName()
                    +"\n"+fn.getSuffix()
                    +"\n"+fn.getTitle()
                    +"\n"
                    +"\n"+p[0].getEmail()
                    +"\n"+p[0].getJobtitle()
                    +"\n"+p[0].getName()

                    );

            IWorkorderWhere ww = chWh.createWorkorderWhere();
            
            Long[] ll = {Long.valueOf("6159977"), Long.valueOf("6159977")};
            // Reassigning id before searching means the catch below reports this ID if the search
            // or printing fails.
            id = Long.valueOf("6628649");
            ww.addCriteriumOnID(id);

            IWorkorder[] wAll = chWh.findWorkorder(ww);

            // Prints costs, durations, dates and the applied calendar for every workorder found;
            // an empty result prints nothing.
            for(int i=0;i<wAll.length;i++) {
                wAll[i].getAppliedCalendar();
                
                System.out.println("-------------------------------\nIWorkorder:"
                    +"getActualCost(): "+wAll[i].getActualCost()
                    +"\n"
                    +"getgetActualCostAlternative(): "+wAll[i].getActualCostAlternative()
                    +"\n"
                    
                    +"getActualDuration(): "+wAll[i].getActualDuration()
                    +"\n"
                    +"getActualFinish(): "+wAll[i].getActualFinish()
                    +"\n"
                    +"getActualOpenDuration(): "+wAll[i].getActualOpenDuration()
                    +"\n"
                    +"getActualStart(): "+wAll[i].getActualStart()
                    +"\n"
                    +"getAppliedCalendar():\n"
                    +iWorkOrderCalcType(wAll[i].getAppliedCalendar(),"   ")
                        );

                System.out.println("!!! - "+wAll.length);
            }

        } catch (RuntimeException e) {
            // id holds whichever value was assigned last: the first record's ID before the
            // reassignment above, 6628649 after it.
            System.out.println("Exception: id = "+id);
            System.out.println(e.getMessage());
        }

    }

}
