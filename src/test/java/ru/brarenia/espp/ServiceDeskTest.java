/*
 * Runs service-desk sample programs against a stub API and checks their printed output, then
 * drives UserSession and Work directly. Expected dates depend on the default time zone: the
 * workOrder test switches it to Asia/Yekaterinburg and restores it in finally. session() builds an
 * unconnected UserSession, and the direct tests call connect() themselves and read results or
 * errors from it.
 */
package ru.brarenia.espp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.hp.itsm.api.interfaces.IWorkorder;
import com.hp.itsm.api.interfaces.IWorkorderHome;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

import ru.brarenia.Console;
import ru.brarenia.data.Records;
import ru.brarenia.date.Calendar;
import ru.brarenia.util.ParseClass;

/** Программы HP Service Desk на данных заглушки (часовой пояс тестов - UTC, workOrder - UTC+5). */
class ServiceDeskTest {

    /**
     * Only sets credentials, leaving connect() to the caller so both success and failure can be
     * tested.
     */
    static UserSession session(String user, String password) {
        UserSession us = new UserSession();
        us.setUser(user);
        us.setPassword(password);
        return us;
    }

    @Test
    void esppPrintsAccountPersonAndAppliedCalendar() throws Exception {
        String out = Console.capture(() -> ru.belsanor.espp.main(new String[0]));
        assertTrue(out.startsWith("Сидорова А.С.\nsidorova@vcm.example\nfalse\n"), out);
        assertTrue(out.contains("\nСидорова\nАнна\nСергеевна\nмл.\nведущий инженер\n\nsidorova@vcm.example\nВедущий инженер\nСидорова А.С.\n"), out);
        // Durations are fractions of a day: 0.25 is six hours and 0.3125 is 7.5 hours, and the
        // .6875 in the finish value is 16:30.
        assertTrue(out.contains("getActualDuration(): 0.25\ngetActualFinish(): 45300.6875\ngetActualOpenDuration(): 0.3125\n"), out);
        // Splitting on the label gives one more piece than its occurrences, so exactly three
        // getFrom() lines are expected.
        assertEquals(3, out.split("getFrom\\(\\):").length - 1, out);
        assertTrue(out.endsWith("!!! - 1\n"), out);
    }

    @Test
    void workOrderDumpsTheWorkorder() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected text contains YEKT times, so the zone is set before main runs and restored
        // even if main fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
        String out;
        try {
            out = Console.capture(() -> ru.belsanor.workOrder.main(new String[0]));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(out.contains("IWorkorder id=7356023:"), out);
        // The fraction 0.354166… of a day is 8.5 hours, 08:30 UTC, which prints as 13:30 in YEKT
        // (UTC+5).
        assertTrue(out.contains("getWorkorderDate2(): 45350.354166666664 Wed Feb 28 13:30:00 YEKT 2024   28.02.2024 13.30.00"), out);
        // A duration of 10800000 ms (3 hours) printed as a date shows 03.00.00 on 1970-01-01.
        assertTrue(out.contains("getActualDuration(): 10800000 1970-01-01-03.00.00.000"), out);
        assertTrue(out.contains("getEnteredByPerson() (IPerson): Кузнецов Олег Викторович"), out);
        assertTrue(out.contains("getWorkorderCode1(): .getOID()="), out);
        assertTrue(out.contains("\nВыполнено полностью\n!!! - length = 1\ncom.hp.itsm.api.impl.ApiWorkflow\n"), out);
    }

    @Test
    void workListsTheDepartmentsWorkordersOfToday() throws Exception {
        String out = Console.capture(() -> Work.main(new String[0]));
        // Today's date in dd.mm.yy, as the program prints the dates of today's work orders.
        String today = new Calendar().getTimeDate("dd.mm.yy");
        assertTrue(out.startsWith("Петров Пётр Петрович\nDepartment = ВЦМ\nff.length = 2\nВЦМ\nСеть\n"), out);
        assertTrue(out.contains("[9000001, Назначен, Проверить резервное копирование, Иванов Иван Иванович, " + today + " 09.00.00, null, "), out);
        assertTrue(out.contains("[9000002, Выполнен, Обновить справочник станций, Сидорова Анна Сергеевна, " + today + " 09.45.00, "
                + today + " 12.00.00, "), out);
        // Orders 9000003 and 9000004 must be left out of the list.
        assertFalse(out.contains("9000003") || out.contains("9000004"), out);
    }

    @Test
    void newWorkorderPrintsTheScheduleFigures() throws Exception {
        String out = Console.capture(() -> NewWorkorder.main(new String[0]));
        assertTrue(out.contains("[1012, Высокое]\n[1013, Среднее]\n[1014, Низкое]"), out);
        assertTrue(out.contains("getActualDuration(): 0 Sat Dec 30 02:00:00 UTC 1899   02:00\n"), out);
        // In the test zone UTC, the fraction 0.270833… is 6.5 hours, giving 06:30, and 45355.5
        // below is noon.
        assertTrue(out.contains("getActualFinish(): 45356.270833333336 Tue Mar 05 06:30:00 UTC 2024   05.03.2024 06.30.00\n"), out);
        assertTrue(out.contains("getRegistrationDate(): 45355.5 Mon Mar 04 12:00:00 UTC 2024   04.03.2024 12.00.00\n"), out);
        assertTrue(out.endsWith("Close ESPP\nEnd\n"), out);
    }

    @Test
    void failedLoginKeepsTheError() throws Exception {
        UserSession us = session("example_user", "wrong");
        // connect() runs inside capture so its printing stays out of the test output. It must
        // return false and leave the session empty.
        Console.capture(() -> assertFalse(us.connect()));
        assertTrue(us.getLastError().contains("Login failed for user example_user"), us.getLastError());
        assertTrue(us.isEmpty());
    }

    @Test
    void myWorkordersAndGetterDump() throws Exception {
        UserSession us = session("example_user", "PASSWORD");
        assertTrue(us.connect());
        Work work = new Work(us);
        Records mine = work.getMyWorkorder();
        assertEquals(3, mine.size());
        // 0.0625 of a day is 1.5 hours, which doubleToTime renders as "1,30".
        assertEquals("1,30", work.doubleToTime(0.0625));
        IWorkorderHome home = us.getEspp().getWorkorderHome();
        IWorkorderWhere where = home.createWorkorderWhere();
        where.addCriteriumOnID(9000001L);
        IWorkorder[] found = home.findWorkorder(where);
        // The dump lists getter names and values, with nested objects indented by three spaces, as
        // the checks below expect.
        String dump = new ParseClass().parseGet(found[0], "");
        assertTrue(dump.startsWith("Class name: com.hp.itsm.api.impl.ApiWorkflow\n"), dump);
        assertTrue(dump.contains("getID: 9000001\n"), dump);
        assertTrue(dump.contains("\n   ! getWorkordercode17() - ILocalizableItem\n") && dump.contains("\n   Class name: ")
                && dump.contains("\n   getText: Сервер приложений\n"), dump);
        assertFalse(dump.contains("Достигнут лимит вложения"), dump); // 39 пустых getter-ов: уровень вложения возвращается
        assertTrue(dump.contains("getDescription: Проверить резервное копирование\n"), dump);
        assertTrue(dump.contains("getWorDuration1: 0.0625\n"), dump);
        // Closes the session opened by connect().
        us.close();
    }
}
