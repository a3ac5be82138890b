package ru.brarenia.scheduled;

import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;

/**
 * Timer task... 
 * This class represents a task that can be scheduled for one-time
 * or repeated execution by Scheduler
 */


abstract public class Task implements Runnable {

    // format
    private final String FORMAT_TIME_EXECUTE = "yy-mm-dd hh:nn:ss"; 
    
    /**
     * Monitor for state and nextExecutionTime; the timer takes it while reading and updating them.
     */
    final Object lock = new Object();
    
    /**
     * One Calendar is reused by every schedule method and by isCorrectDayOfMonth, so each call
     * overwrites what the last one left in it.
     */
    private Calendar cal = new Calendar();
    
    private Log log = null;

    /**
     * The timer skips PAUSE, EXECUTED and ERROR_SET_TIME and treats NEVER, SCHEDULED and RESUME as
     * runnable. These are instance constants, read through the task as task.EXECUTED.
     */
    public final int  NEVER            = 0;
    public final int  SCHEDULED        = 1;
    public final int  PAUSE            = 2;
    public final int  RESUME           = 3;
    public final int  EXECUTED         = 4;
    public final int  ERROR_SET_TIME   = 5;
    
    /** current state of the task */
    int state = NEVER;
    
    /**
     * Fixed lengths in ms: day 86400000 = 24 x 3600000, week 7 days, month 28 days (2419200000),
     * year 336 days = 12 x 28 days. Calendar schedules never step by the month or year value; the
     * timer recomputes them, and the nonzero period only keeps them repeating.
     */
    private static final long PERIOD_HOUR  = 3600000;
    private static final long PERIOD_DAY   = 86400000;
    private static final long PERIOD_WEEK  = 604800000;
    private static final long PERIOD_MONTH = 2419200000L;
    private static final long PERIOD_YEAR  = 29030400000L;
    
    /**
     * Stored in numberEvery; -1 means none, and reScheduledExecutionTime then changes nothing.
     */
    final int MONTH = 0;
    final int END_MONTH = 1;
    final int YEAR = 2;
    
    // nameTask task
    private String nameTask;
    
    // description task
    private String descriptionTask;
    
    // refresh Period BeforeExecute
    boolean refreshPeriodBeforeExecute;

    /**
     * Not reset by initTask; they stay 0 until a calendar schedule sets them.
     */
    int second;     
    int minute;
    int hour;
    int day;
    int month;
    
    private long previousExecutionTime;
    /**
     * -1 until a schedule is set; a task added in that state runs as soon as the timer sees it.
     */
    long nextExecutionTime;
    /**
     * 0 marks a one-shot task.
     */
    long period;
    int numberEvery;

    
    /** 0 - constructor DEFAULT*/

    public Task() {
        // Two tasks made in the same millisecond get the same default name.
        this("Task [" + System.currentTimeMillis() + "]", null);
    }
    
    /** 1 - constructor */
    public Task(Log log) {
        this("Task [" + System.currentTimeMillis() + "]", log);
    }
    
    /** 2 - constructor */
    public Task(String nameTask) {
        this(nameTask, null);
    }
    
    /** 3 - constructor */
    public Task(String nameTask, Log log) {
        // With no log, messages go to System.out through log().
        if (log != null) this.log = log;
        // The log is stored first because setNameTask already logs.
        setNameTask(nameTask);
        initTask();
    }
    
    private void initTask() {
        previousExecutionTime = -1;
        nextExecutionTime = -1;
        period = 0L;
        refreshPeriodBeforeExecute = false;
        month = -1;
        day = -1;
        numberEvery = -1;
    }
    
    // main task
    abstract public void run();
    
    public void setNameTask(String nameTask) {
        synchronized(lock) {
            String out = new StringBuffer("Set name task: ")
            .append(nameTask)
            .toString();
            if (log != null) {
                log.debug(out);
                log.info(out);
            } else log(out);
            this.nameTask = nameTask; 
        }
    }
    
    public String getNameTask() {
        return nameTask; 
    }
    
    public void setDescriptionTask(String descriptionTask) {
        synchronized(lock) {
            String out = new StringBuffer("Set description task: ")
            .append(descriptionTask)
            .toString();
            if (log != null) {
                log.debug(out);
                log.info(out);
            } else log(out);
            this.descriptionTask = descriptionTask;
        }
    }
    
    public String getDescriptionTask() {
        return descriptionTask;
    }

    /**
     * Bounds are inclusive. On failure only the state changes, to ERROR_SET_TIME. Nothing resets
     * it except pause() or resume(), so a later valid schedule call still leaves the task skipped.
     */
    private boolean isCorrectParameter(int param, int minParam, int maxParam, String nameMethod, String nameParameter) {
        if ((param >= minParam) && (param <= maxParam)) return true;
        String out = new StringBuffer("Error: \"")
        .append(nameTask)
        .append("\". ")
        .append(nameMethod)
        .append("(): Not correct parameter ")
        .append(nameParameter)
        .append(" (")
        .append(param)
        .append("), should be between ")
        .append(minParam)
        .append(" and ")
        .append(maxParam)
        .toString();
        if (log != null) {
            log.debug(out);
            log.warn(out);
        } else log(out);
        state = ERROR_SET_TIME;
        return false;
    }
    
    /**
     * February accepts up to 29 without a leap-year check, and runEveryYear then moves on to a
     * year where February has that day. Other months are checked against their length in the
     * current year, so month 4 with day 31 fails against 30.
     */
    private boolean isCorrectDayOfMonth(int month, int day, String nameMethod) {
        if ((month == 2) && (day <= 29)) return true;
        cal.setCurrentTimeDate();
        cal.setMonth(month);
        if (day > cal.getDayOfMonth()) {
            String out = new StringBuffer("Error: \"")
            .append(nameTask)
            .append("\". ")
            .append(nameMethod)
            .append("(): Not correct parameter Day (")
            .append(day)
            .append(") of Month (")
            .append(month)
            .append("), should be between 1 and ")
            .append(cal.getDayOfMonth())
            .toString();
            if (log != null) {
                log.debug(out);
                log.warn(out);
            } else log(out);
            state = ERROR_SET_TIME;
            return false;
        }
        return true;
    }
    
    private void logSetRun(String nameMethod, long period, long delay) {
        Calendar cal = new Calendar(nextExecutionTime);
        String out = new StringBuffer("Task \"")
        .append(nameTask)
        .append("\". Set ")
        .append(nameMethod)
        .append(": period = ")
        .append(period)
        .append(", delay = ")
        .append(delay)
        .append("\nNext Execute: ")
        .append(cal.getTimeDate(FORMAT_TIME_EXECUTE))
        .toString();
        if (log != null) {
            log.debug(out);
            log.info(out);
         } else log(out);
    }
    
    /**
     * Called by the timer after a run when refreshPeriodBeforeExecute is set. nextExecutionTime is
     * then the time just reached, so each method starts from it and moves one step forward.
     */
    protected void reScheduledExecutionTime() {
        if (numberEvery == YEAR) runEveryYear(month, day, hour, minute, second);
        else if (numberEvery == END_MONTH) runEveryEndMonth(day, hour, minute, second);
        else if (numberEvery == MONTH) runEveryMonth(day, hour, minute, second);
    }
    
    /**
     * run every Year in date
     * @param month - [1 - 12]
     * @param day - [1 - 31]
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runEveryYear(int month, int day, int hour, int minute, int second) {
        if (!isCorrectParameter(month, 1, 12, "runEveryYear", "Month")) return;
        if (!isCorrectParameter(day, 1, 31, "runEveryYear", "Day")) return;
        if (!isCorrectDayOfMonth(month, day, "runEveryYear")) return;
        if (!isCorrectParameter(hour, 0, 23, "runEveryYear", "Hour")) return;
        if (!isCorrectParameter(minute, 0, 59, "runEveryYear", "Minute")) return;
        if (!isCorrectParameter(second, 0, 59, "runEveryYear", "Second")) return;
        // Set only after every check passes, so a rejected call leaves the previous schedule as it
        // was.
        refreshPeriodBeforeExecute = true;
        numberEvery = YEAR;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        // A first call starts from now; a reschedule starts from the last planned time.
        if (nextExecutionTime < 0) cal.setCurrentTimeDate();
        else cal.setTimeInMillis(nextExecutionTime);
        // first day of month
        cal.setDay(1);
        // set valid year for month
        cal.setMonth(month);
        while(day > cal.getDayOfMonth()) cal.addYear(1);
        // set valid day for month
        cal.setDay(day);
        // set time
        cal.setHour(hour);
        cal.setMinute(minute);
        cal.setSecond(second);
        // check for passage of time for next year
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // first day of month
            cal.setDay(1);
            // next year
            cal.addYear(1);
            // set valid year for month
            while(day > cal.getDayOfMonth()) cal.addYear(1);
            // set day
            cal.setDay(day);
        }
        // set timer for period every year
        runPeriodEvery(PERIOD_YEAR, cal.getTimeInMillis() - System.currentTimeMillis());
        logSetRun("runEveryYear", PERIOD_YEAR, cal.getTimeInMillis() - System.currentTimeMillis());    
    }
    
    /**
     * run Every End Month
     * @param day - [0 - 10]
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runEveryEndMonth(int day, int hour, int minute, int second) {
        // Day counts back from the month's last day: 0 is the last day, and in a 31-day month 2
        // gives the 29th.
        if (!isCorrectParameter(day, 0, 10, "runEveryEndMonth", "DayEndMonth")) return;
        if (!isCorrectParameter(hour, 0, 23,"runEveryEndMonth",  "Hour")) return;
        if (!isCorrectParameter(minute, 0, 59, "runEveryEndMonth", "Minute")) return;
        if (!isCorrectParameter(second, 0, 59, "runEveryEndMonth", "Second")) return;
        refreshPeriodBeforeExecute = true;
        numberEvery = END_MONTH;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        if (nextExecutionTime < 0) cal.setCurrentTimeDate();
        else cal.setTimeInMillis(nextExecutionTime);
        // set day
        cal.setDay(cal.getDayOfMonth()-day);
        // set time
        cal.setHour(hour);
        cal.setMinute(minute);
        cal.setSecond(second);
        // check for passage of time for next end month
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.addMonth(1);
            cal.setDay(cal.getDayOfMonth()-day);
        }
        // set timer for period every month
        runPeriodEvery(PERIOD_MONTH, cal.getTimeInMillis() - System.currentTimeMillis());
        logSetRun("runEveryEndMonth", PERIOD_MONTH, cal.getTimeInMillis() - System.currentTimeMillis());    
    }
    
    /**
     * run every Month in date
     * @param day - [1 - 31]
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runEveryMonth(int day, int hour, int minute, int second) {
        // Day 31 fires only in 31-day months, because months shorter than day are skipped when
        // moving forward.
        if (!isCorrectParameter(day, 1, 31, "runEveryMonth", "Day")) return;
        if (!isCorrectParameter(hour, 0, 23,"runEveryMonth",  "Hour")) return;
        if (!isCorrectParameter(minute, 0, 59, "runEveryMonth", "Minute")) return;
        if (!isCorrectParameter(second, 0, 59, "runEveryMonth", "Second")) return;
        refreshPeriodBeforeExecute = true;
        numberEvery = MONTH;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        if (nextExecutionTime < 0) cal.setCurrentTimeDate();
        else cal.setTimeInMillis(nextExecutionTime);
        // first day of month
        cal.setDay(1);
        // set valid month
        if(day > cal.getDayOfMonth()) cal.addMonth(1);
        // set day
        cal.setDay(day);
        // set time
        cal.setHour(hour);
        cal.setMinute(minute);
        cal.setSecond(second);
        // check for passage of time for next month
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // first day of month
            cal.setDay(1);
            // next month
            cal.addMonth(1);
            // set valid month
            while(day > cal.getDayOfMonth()) cal.addMonth(1);
            // set day
            cal.setDay(day);
        }
        // set timer for period every month
        runPeriodEvery(PERIOD_MONTH, cal.getTimeInMillis() - System.currentTimeMillis());    
        logSetRun("runEveryMonth", PERIOD_MONTH, cal.getTimeInMillis() - System.currentTimeMillis());    
    }
    
    /**
     * Run task every week
     * @param dayOfWeek - 1 - sunday, 7 - saturday
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runEveryWeek(int dayOfWeek, int hour, int minute, int second) {
        // Week, day and hour schedules always start from now and step by a fixed period; they
        // never go through reScheduledExecutionTime. A time equal to now gives delay 0 here,
        // whereas the month and year methods use <= and move to the next one.
        if (!isCorrectParameter(dayOfWeek, 1, 7, "runEveryWeek", "DayOfWeek")) return;
        if (!isCorrectParameter(hour, 0, 23,"runEveryWeek",  "Hour")) return;
        if (!isCorrectParameter(minute, 0, 59, "runEveryWeek", "Minute")) return;
        if (!isCorrectParameter(second, 0, 59, "runEveryWeek", "Second")) return;
        refreshPeriodBeforeExecute = false;
        cal.setCurrentTimeDate();
        // day of week
        cal.setWeek(dayOfWeek);
        // hour
        cal.setHour(hour);
        // minute
        cal.setMinute(minute);
        // second
        cal.setSecond(second);
        // already passed: next week
        if (cal.getTimeInMillis() < System.currentTimeMillis()) cal.addDay(7);
        // set timer for period every week    
        runPeriodEvery(PERIOD_WEEK, cal.getTimeInMillis() - System.currentTimeMillis());
        logSetRun("runEveryWeek", PERIOD_WEEK, cal.getTimeInMillis() - System.currentTimeMillis());    
    }
    
    /**
     * Run task every day
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runEveryDay(int hour, int minute, int second) {
        // A fixed 86400000 ms step drifts from the wall-clock time across a day that is not 24
        // hours long.
        if (!isCorrectParameter(hour, 0, 23, "runEveryDay", "Hour")) return;
        if (!isCorrectParameter(minute, 0, 59, "runEveryDay", "Minute")) return; 
        if (!isCorrectParameter(second, 0, 59, "runEveryDay", "Second")) return; 
        refreshPeriodBeforeExecute = false;
        cal.setCurrentTimeDate();
        // hour
        cal.setHour(hour);
        // minute
        cal.setMinute(minute);
        // second
        cal.setSecond(second);
        // already passed: next day
        if (cal.getTimeInMillis() < System.currentTimeMillis()) cal.addDay(1);
        // set timer for period every day
        runPeriodEvery(PERIOD_DAY, cal.getTimeInMillis() - System.currentTimeMillis());
        logSetRun("runEveryDay", PERIOD_DAY, cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run task every hour
     * @param minute [0 - 59]
     * @param second [0 - 59]
     */
    public void runEveryHour(int minute, int second) {
        if (!isCorrectParameter(minute, 0, 59, "runEveryHour", "Minute")) return;
        if (!isCorrectParameter(second, 0, 59, "runEveryHour", "Second")) return;
        refreshPeriodBeforeExecute = false;
        cal.setCurrentTimeDate();
        // minute
        cal.setMinute(minute);
        // second
        cal.setSecond(second);
        // already passed: next hour
        if (cal.getTimeInMillis() < System.currentTimeMillis()) cal.addHour(1);
        // set timer for period every hour
        runPeriodEvery(PERIOD_HOUR, cal.getTimeInMillis() - System.currentTimeMillis());
        logSetRun("runEveryHour", PERIOD_HOUR, cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run task every period
     * @param period - time period (msec)
     * @param delay - time delay (msec)
     */
    private void runPeriodEvery(long period, long delay) {
            // Turns the relative delay back into an absolute time; the state is left unchanged.
            nextExecutionTime = System.currentTimeMillis() + delay;
            this.period = period;
    }
    
    /**
     * Run task every period
     * @param period - period (msec)
     */
    public void runPeriod(long period) {
        // The first run is due at once.
        runPeriod(period, 0);
    }
    
    /**
     * Run task every period
     * @param period - period (msec)
     * @param delay  - delay (msec)
     */
    public void runPeriod(long period, long delay) {
        // A negative delay or a period under 1000 ms, say 500, is rejected with ERROR_SET_TIME,
        // and nothing else changes.
        if (delay < 0) {
            String out = new StringBuffer("Error: \"")
            .append(nameTask)
            .append("\". runPeriod(): Not correct parameter Delay (")
            .append(delay)
            .append("), should be >= 0")
            .toString();
            if (log != null) {
                log.debug(out);
                log.warn(out);
            } else log(out);
            state = ERROR_SET_TIME;
            return;
        }
        if (period < 1000) {
            String out = new StringBuffer("Error: \"")
            .append(nameTask)
            .append("\". runPeriod(): Not correct parameter Period (")
            .append(period)
            .append("), should be >= 1000 ms")
            .toString();
            if (log != null) {
                log.debug(out);
                log.warn(out);
            } else log(out);
            state = ERROR_SET_TIME;
           return;
        }
        refreshPeriodBeforeExecute = false;
        nextExecutionTime = System.currentTimeMillis() + delay;
        this.period = period;
        logSetRun("runPeriod", period, delay);
    }
    
    /**
     * Run run once
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runOnce(int minute, int second) {
        // No range checks and no roll-over. A minute already past in the current hour gives a
        // negative delay, which runOnce(long) rejects: at 10:30, runOnce(15, 0) fails.
        cal.setCurrentTimeDate();
        cal.setMinute(minute);
        cal.setSecond(second);
        runOnce(cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run run once
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runOnce(int hour, int minute, int second) {
        // The same rule applies to a time already past today.
        cal.setCurrentTimeDate();
        cal.setTime(hour, minute, second);
        runOnce(cal.getTimeInMillis() - System.currentTimeMillis());
    }

    /**
     * Run run once
     * @param day - [1 - 31]
     * @param hour - - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runOnce(int day, int hour, int minute, int second) {
        // The day is taken within the current month.
        cal.setCurrentTimeDate();
        cal.setDay(day);
        cal.setTime(hour, minute, second);
        runOnce(cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run run once
     * @param month - [1 - 12]
     * @param day - [1 - 31]
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runOnce(int month, int day, int hour, int minute, int second) {
        // The date is taken within the current year.
        cal.setCurrentTimeDate();
        cal.setDay(day);
        cal.setMonth(month);
        cal.setTime(hour, minute, second);
        runOnce(cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run run once
     * @param year
     * @param month - [1 - 12]
     * @param day - [1 - 31]
     * @param hour - [0 - 23]
     * @param minute - [0 - 59]
     * @param second - [0 - 59]
     */
    public void runOnce(int year, int month, int day, int hour, int minute, int second) {
        cal.setCurrentTimeDate();
        cal.setDate(year, month, day);
        cal.setTime(hour, minute, second);
        runOnce(cal.getTimeInMillis() - System.currentTimeMillis());
    }
    
    /**
     * Run run once
     */
    public void runOnce() {
        // Due at once; the timer runs it on its next pass.
        runOnce(0);
    }
    
    /**
     * Run run once
     * @param delay - miliseconds
     */
    public void runOnce(long delay) {
        // This is the only check shared by all runOnce variants.
        if (delay < 0) {
            String out = new StringBuffer("Error: \"")
            .append(nameTask)
            .append("\". runPeriod(): Not correct parameter Delay (")
            .append(delay)
            .append("), should be >= 0")
            .toString();
            if (log != null) {
                log.debug(out);
                log.warn(out);
            } else log(out);
            state = ERROR_SET_TIME;
           return;
        }
        refreshPeriodBeforeExecute = false;
        nextExecutionTime = System.currentTimeMillis() + delay;
        // Period 0 makes the timer mark the task EXECUTED after its run.
        period = 0;
	logSetRun("runPeriod", period, delay);
    }
    
    /**
     * Pause task
     */
    public void pause() {
        // Does not stop a run already started; the timer just skips the task until resume().
        synchronized (lock) {
            state = PAUSE;
        }
    }
    
    /**
     * Resume task
     */
    public void resume() {
        synchronized (lock) {
            // nextExecutionTime is unchanged, so a time that passed during the pause makes the
            // task due at once. With a fixed period, the missed runs follow back to back. The
            // timer is not notified, so this takes effect on its next pass.
            state = RESUME;
        }
    }

    /**
     * Get Scheduled Execution Time (often deadline).
     * work fine when task executed.
     * @return Scheduled Execution Time
     */
    public long scheduledExecutionTime() {
        // -1 before any schedule is set.
        synchronized(lock) {
            return nextExecutionTime;
        }
    }
   
    /**
     * Get state task
     * @return state task
     */	
    public int getTaskState() {
        synchronized (lock) {
            return state;
        }
    }    
    
    private void log(String message) {
        System.out.println(message);
    }

    /**
     * set Log
     * @param log - log
     */
    public void setLog(Log log) {
        // Not taken under lock.
        this.log = log;
    }

}
