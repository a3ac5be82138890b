/*
 * Turns service-desk workorders into rows of a Records table, either for the person linked to the
 * logged-in account or for one department folder. A Work keeps the UserSession and the
 * ApiSDSession read from it once in the constructor. Both public queries set their two Calendars
 * to day start and day end, add a registration created-range criterium, run findWorkorder, and
 * pass the hits to addWorkorders. addWorkorders turns the API's double dates into text through a
 * shared Calendar field.
 */
package ru.brarenia.espp;

import com.hp.ifc.util.ApiDateUtils;
import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.IAssignmentHome;
import com.hp.itsm.api.interfaces.IAssignmentWhere;
import com.hp.itsm.api.interfaces.IFolder;
import com.hp.itsm.api.interfaces.IFolderHome;
import com.hp.itsm.api.interfaces.IFullName;
import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.IRegistrationHome;
import com.hp.itsm.api.interfaces.IRegistrationWhere;
import com.hp.itsm.api.interfaces.IWorkorder;
import com.hp.itsm.api.interfaces.IWorkorderHome;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

import java.util.Date;
import java.util.Vector;

import ru.brarenia.data.Records;
import ru.brarenia.date.Calendar;

public class Work {
    private UserSession us;
    private ApiSDSession espp;
    /**
     * Scratch Calendar reused by every doubleToDate call; each conversion overwrites its value.
     */
    private Calendar cal = new Calendar();

    /**
     * Manual run: connects and stops with a message if that fails, then prints one department's
     * workorders, one per line, for the range of two freshly created Calendars.
     */
    public static void main(String[] args) {
        UserSession us = new UserSession();
        us.setUser("example_user");
        us.setPassword("PASSWORD");
        if (!us.connect()){
            System.out.println("Not connected!");
            return;
        }
        System.out.println(us.getFullName());
        Work w = new Work(us);
        Calendar c = new Calendar();
        System.out.println(w.getDepartment("ВЦМ", c, new Calendar()).toString("\n"));
    }

    public Work(UserSession us) {
        this.us = us;
        this.espp = us.getEspp();
    }

    /**
     * Gives a placeholder text for a null or empty array; otherwise each person's name followed by
     * a newline.
     */
    private String personToString(IPerson[] p) {
        if (p == null || p.length == 0) return "null or length = 0";
        String result = "";
        for (int i = 0; i < p.length; i++) {
            result += personToString(p[i]) + "\n";
        }
        return result;
    }

    private String personToString(IPerson person) {
        if (person == null) return null;
        IFullName fn = person.getFullName();
        return fn.getLastName() + " " + fn.getFirstName() + " " + fn.getMiddleName();
    }

    private String doubleToDate(Double d) {
        return doubleToDate(d, null);
    }

    /**
     * Converts the API double to millis through ApiDateUtils, then formats it with the shared
     * Calendar. A null input gives null, and a null format selects the date-and-time pattern.
     */
    private String doubleToDate(Double d, String format) {
        if (d == null) return null;
        cal.setTimeInMillis(ApiDateUtils.double2Date(d).getTime());
        if (format == null)
            return cal.getTimeDate("dd.mm.yy hh.nn.ss");
        return cal.getTimeDate(format);
    }

    /**
     * Treats t as a fraction of a day. For t = 0.5625, t * 24 = 13.5, so hours is 13 and minutes
     * is round(810 % 60) = 30, which returns "13,30".
     */
    public String doubleToTime(Double t) {
        if (t == null) return null;
        int hours = (int) Math.floor(t * 24);
        int minutes = (int) Math.round((t * 24 * 60) % 60);
        return hours + "," + minutes;
    }

    public Records getMyWorkorder() {
        return getMyWorkorder(new Calendar(), new Calendar());
    }

    /**
     * Both Calendars are changed in place to the start and end times of their days before the
     * range is built, so callers see the changed values.
     */
    public Records getDepartment(String department, Calendar cal, Calendar cal2) {
        cal.setTime(0, 0, 0);
        cal2.setTime(23, 59, 59);

        System.out.println("Department = "+department);

        Records result = new Records();
        IWorkorderHome woh = espp.getWorkorderHome();
        IWorkorderWhere wow = woh.createWorkorderWhere();
        addCriteriumOnCreatedRange(wow, cal, cal2);

        // The folder list only goes to standard output and does not change the result.
        IFolderHome folderHome = espp.getFolderHome();
        IFolder[] folders = folderHome.findAllFolder();
        if (folders == null) { System.out.println("ff = NULL"); folders = new IFolder[0]; }
        System.out.println("ff.length = "+folders.length);
        for (int i = 0; i < folders.length; i++) {
          System.out.println(folders[i].getText());           
        }

        // наряды отдела: папка наряда - department
        Vector workorders = new Vector();
        // The query filters only by created range. The department is then matched here by exact
        // folder text, and workorders without a folder are skipped.
        IWorkorder wAll[] = woh.findWorkorder(wow);
        for (int i = 0; i < wAll.length; i++) {
            if (wAll[i].getFolder() != null && department.equals(wAll[i].getFolder().getText()))
                workorders.add(wAll[i]);
        }
        addWorkorders(result, (IWorkorder[]) workorders.toArray(new IWorkorder[workorders.size()]));
        return result;
    }

    /**
     * Builds a registration criterium whose created range runs from cal to cal2, converted to API
     * doubles, and attaches it to the workorder query.
     */
    private void addCriteriumOnCreatedRange(IWorkorderWhere wow, Calendar cal, Calendar cal2) {
        IRegistrationHome registrationHome = espp.getRegistrationHome();
        IRegistrationWhere rw = registrationHome.createRegistrationWhere();
        Double[] range = {ApiDateUtils.date2Double(new Date(cal.getTimeInMillis())),
            ApiDateUtils.date2Double(new Date(cal2.getTimeInMillis()))};
        rw.addCriteriumOnCreatedRange(range);
        wow.addCriteriumOnRegistration(rw);
    }

    public Records getMyWorkorder(Calendar cal, Calendar cal2) {
        cal.setTime(0, 0, 0);
        cal2.setTime(23, 59, 59);

        Records result = new Records();
        IWorkorderHome woh = espp.getWorkorderHome();
        IWorkorderWhere wow = woh.createWorkorderWhere();

        // Limits the query to assignments whose assignee is the first person linked to the current
        // account; any other linked persons are ignored.
        IAssignmentHome assignmentHome = espp.getAccountHome().getSession().getAssignmentHome();
        IAssignmentWhere aw = assignmentHome.createAssignmentWhere();
        IPerson[] persons = espp.getCurrentAccount().getPerson_Account();
        if (persons.length == 0) return result; // у учётной записи нет лица - нарядов нет
        aw.addCriteriumOnAssigneePerson(persons[0]);

        wow.addCriteriumOnAssignment(aw);


        if (cal != null) {
            addCriteriumOnCreatedRange(wow, cal, cal2);
        }

        IWorkorder wAll[] = woh.findWorkorder(wow);
        // A null result is only logged and leaves the returned Records empty.
        if (wAll == null) System.out.println(wAll);
        else System.out.println(wAll.length);
        if (wAll != null) {
            addWorkorders(result, wAll);
        }
        return result;
    }

    /**
     * Each workorder adds one record of eight fields in a fixed order, so column positions in
     * Records depend on this sequence.
     */
    private void addWorkorders(Records result, IWorkorder wAll[]) {
        for (int i = 0; i < wAll.length; i++) {
            result.addRecord();
            result.addField(wAll[i].getID()); // ИД
            result.addField(wAll[i].getStatus().getText()); // Статус
            result.addField(wAll[i].getDescription()); // Описание
            result.addField(personToString(wAll[i].getAssignment().getAssignorPerson())); // Заказчик
            result.addField(doubleToDate(wAll[i].getRegistrationDate())); // Дата регистрации
            result.addField(doubleToDate(wAll[i].getActualFinish())); // Дата завершения
            result.addField(doubleToDate(wAll[i].getWorkorderDate1(), "dd.mm.yy")); // Дата выполнения
            result.addField(wAll[i].getWorDuration1()); // Продолжительность
        }
    }
}
