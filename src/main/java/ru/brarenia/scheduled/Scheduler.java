/*
 * Runs Task objects at their scheduled times on one background timer thread per scheduler,
 * starting a new thread for each execution. Tasks live in a Hashtable keyed by an increasing
 * Integer, and that table is also the monitor the timer waits on. addTask, removeTask and close
 * notify it so the timer picks its next wake-up again. Each pass the timer takes the eligible task
 * with the smallest nextExecutionTime, waits until then, starts it, and then either marks it
 * EXECUTED or moves its time forward. A shutdown hook added at construction stops the timer and
 * calls close.
 */
package ru.brarenia.scheduled;

import java.util.Enumeration;
import java.util.Hashtable;

import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;

public class Scheduler {

    // Timer thread
    private TimerThread timer;
    
    // Group thread Scheduled Tasks
    private static final ThreadGroup GROUP = new ThreadGroup("Scheduled group");
    
    // counter Scheduled Tasks
    private int countTask;
    
    // stop the timer thread when there is no task to run
    private boolean quitWhenQueueEmpty;
    
    // queue Tasks
    private Hashtable tasks;
    
    // log
    private Log log;
    
    // format
    private final String FORMAT_TIME_EXECUTE = "yy-mm-dd hh:nn:ss"; 
    
    /**
     * Last key handed out; starts at 0, so the first task gets 1. Keys are never reused: after
     * adding 1 and 2 and removing 1, the next add returns 3.
     */
    private int iterator;
    
    /**
     * True only when this scheduler built the log itself; then close and setLog close it.
     */
    private boolean selfLog;

    /**
     * 0 - constructor DEFAULT
     */
    public Scheduler() {
        // The log must exist before initScheduled, which starts the timer with it; selfLog is set
        // afterwards to mark the log as owned.
        log = new Log();
        log.setFileName(this.getClass().getName());
        initScheduled(log);
        selfLog = true;
    }
    
    /**
     * 1 - constructor
     * @param log  - log
     */
    public Scheduler(Log log) {
        // A caller-supplied log is not owned. If it is null, initScheduled builds one, but selfLog
        // stays false, so close leaves that one open.
        selfLog = false;
        initScheduled(log);
    }
    
    /**
     * Init Scheduled
     * @param log - log
     */
    private void initScheduled(Log log) {
        // Each Scheduler registers its own hook, which keeps a reference to this instance until
        // the JVM exits.
        ShutdownHook shutdownHook = new ShutdownHook(this);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
        if (log == null) {
            log = new Log();
            log.setFileName(this.getClass().getName());
        }
        this.log = log;
        iterator = 0;
        tasks = new Hashtable();
        quitWhenQueueEmpty = false;
        String out = "";
        log.debug(out);
        log.info(out);
        out = "Scheduled start...";
        log.debug(out);
        log.info(out);
        // The timer gets the same Hashtable reference, so tasks added later are visible to it. The
        // thread starts only after tasks and flags are initialised.
        timer = new TimerThread(GROUP, tasks, log);
        Thread thread = new Thread(GROUP, timer, "Scheduled Timer");
        timer.setLog(log);
        thread.start();
    }
    
    /**
     * Add task to task queue
     * @param task - task
     * @return Task number (for remove this task)
     */
    public int addTask(Task task) {
        // put and notifyAll happen under the monitor the timer waits on. This wakes a timer that
        // is waiting forever or for a later deadline, so it re-picks the earliest task.
        synchronized(tasks) {
            // Uses whatever run* method set. A task never scheduled keeps nextExecutionTime -1 and
            // state NEVER, so the timer treats it as due, runs it at once and marks it EXECUTED.
            Calendar cal = new Calendar(task.nextExecutionTime);
            String out = new StringBuffer("Add task: \"")
              .append(task.getNameTask())
            .append("\", time execute: ")
              .append(cal.getTimeDate(FORMAT_TIME_EXECUTE))
            .toString();
            log.debug(out);
            log.info(out);
            iterator++;
            tasks.put(new Integer(iterator), task);
            log.debug("addTask(). Tasks notify all");
            tasks.notifyAll();
            return iterator;
        }
    }
    
    /**
     * Get task by number
     * @param number - number of task
     */
    public Task getTask(int number) {
        // Returns null for an unknown number or for a key already removed.
        Task task = (Task)tasks.get(new Integer(number));
        return task;
    }
    
    /**
     * Get all tasks
     * @return all tasks in queue as Enumeration
     */
    public Enumeration getTasks() {
        if (tasks == null) return null;
        return tasks.elements();
    }

    /**
     * Remove task by number
     * @param number - number of task
     */
    public boolean removeTask(int number) {
        boolean result;
        try {   
            synchronized (tasks) {
                // getTask runs while the tasks monitor is already held; Java monitors are
                // reentrant, so this does not block.
                Task task = getTask(number);
                if (task != null) {
                    String out = new StringBuffer("Remove task: \"")
                      .append(task.getNameTask())
                    .append("\"")
                    .toString();
                    log.debug(out);
                    log.info(out);
                    // The task is left in PAUSE, so if the same object is added again
                    // getMinExecute skips it until resume() is called.
                    task.pause();
                    tasks.remove(new Integer(number));
                    result = true;
                } else {
                    String out = new StringBuffer("Task (")
                      .append(number)
                    .append(") = NULL")
                    .toString();
                    log.debug(out);
                    log.info(out);
                    log.error(out);
                    result = false;
                }
                log.debug("removeTask(). Tasks notify all");
                // Wakes a timer that may be waiting on the removed task's deadline, so it
                // recomputes from the remaining tasks.
                tasks.notifyAll();
            }
        } catch(Exception e) {
            // Any exception in the block yields false instead of propagating.
            result = false;
            if (log != null) {
                log.debug(e);
                log.error(e);
            }
        }
        return result;
    }
    
    /**
     * Set log
     * @param log
     */
    public void setLog(Log log) {
        // Only the log the scheduler built itself is closed, and only once. Logs passed in later
        // are never closed here.
        if (selfLog) {
            this.log.close();
            selfLog = false;
        }
        this.log = log;
        if (timer != null) {
            timer.setLog(this.log);
        }
    }
    
    /**
     * Remove all tasks and stop timer
     */
    public void close() {
        // When the queue is empty and the timer has already stopped, for example after the
        // shutdown hook cleared run, close returns without logging.
        if (tasks.isEmpty() && !timer.run) return;
        synchronized(tasks) {
            // Clearing and notifying under the monitor wakes a waiting timer. timer.close then
            // clears run and notifies again so the loop exits.
            tasks.clear();
            tasks.notifyAll();
            String out = "All tasks delete";
            log.debug(out);
            log.info(out);
        }
        timer.close();
        String out = "Scheduled stop";
        log.debug(out);
        log.info(out);
        if (selfLog) log.close();
    }

    public boolean isQuitWhenQueueEmpty() {
        return quitWhenQueueEmpty;
    }

    public void setQuitWhenQueueEmpty(boolean quitWhenQueueEmpty) {
        this.quitWhenQueueEmpty = quitWhenQueueEmpty;
    }
    
    /**
     * A static nested class that still reads the private timer field of the Scheduler it holds.
     */
    static class ShutdownHook extends Thread {
        Scheduler scheduled;
        
        public ShutdownHook(Scheduler scheduled) {
            this.scheduled = scheduled;
        }
        
        public void run() {
            System.out.println("Shutdown hook...");
            if (scheduled.timer != null) {
                synchronized(scheduled.timer) {
                    scheduled.timer.log.debug("Shutdown hook...");
                    scheduled.timer.log.info("Shutdown hook...");
                    // Clearing run first makes the timer loop stop at its next check. The close
                    // call below then empties the queue and wakes it.
                    scheduled.timer.run = false;
                }
            }
            synchronized(scheduled) {      
                scheduled.close();
            }
        }
    }
    
    /**
     * timer queue tasks
     */
    class TimerThread implements Runnable {
        Hashtable tasks;
        Log log;
        /**
         * Loop flag: true from construction until close or the shutdown hook sets it false.
         */
        boolean run;
        ThreadGroup group;
        
        TimerThread(ThreadGroup group, Hashtable tasks, Log log) {
            this.tasks = tasks;
            if (log == null) {
                log = new Log();
                log.setFileName(this.getClass().getName());
            }
            this.log = log;
            this.group = group;
            run = true;
        }
        
        public void setLog(Log log) {
            this.log = log;
        }
        
        public void close() {
            run = false;
            synchronized(tasks) {      
                tasks.notifyAll();
            }
        }
        
        public void run() {
            String out = "Timer start...";
            log.debug(out);
            log.info(out);
            try {
                mainLoop();
            } finally {
                synchronized(tasks) {        
                }
            }
            out = "Timer stop";
            log.debug(out);
            log.info(out);
        }

        /**
         * Each pass holds the tasks monitor. wait releases it, so addTask, removeTask and close
         * can run meanwhile.
         */
        private void mainLoop() {
            try {
                long currentTime = -1;
                long executionTime = -1;
                boolean execute = false;
                while (run) {
                    synchronized(tasks) {
                            if (tasks == null) return;
                            Task task = getMinExecute();
                            if ((task == null) && quitWhenQueueEmpty) return;
                            if (task == null) {
                                log.debug("Timer: tasks.wait()");
                                tasks.wait();
                                continue;
                            }
                            // Reads the time and the deadline under the task's own lock, so a
                            // concurrent run* or pause call is not seen half done.
                            synchronized(task.lock) {
                                currentTime = System.currentTimeMillis();
                                executionTime = task.nextExecutionTime;
                                execute = (executionTime <= currentTime);
                            }
                            if (!execute) {
                                if (log != null) {
                                    log.debug(new StringBuffer("Task: tasks.wait(").append(executionTime - currentTime).append(")").toString());
                                }
                                // The wait is always positive here because execute was false. A
                                // deadline 10000 ms ahead gives wait(10000), and an earlier notify
                                // just loops back and re-picks.
                                tasks.wait(executionTime - currentTime);
                            } else {
                                if (log != null && task != null) {
                                    log.debug(new StringBuffer("RUN Task \"").append(task.getNameTask()).append("\"...").toString());
                                    log.info(new StringBuffer("RUN Task \"").append(task.getNameTask()).append("\"...").toString());
                                }
                                // The task runs on its own thread, so a slow task never delays the
                                // timer. The next time is set right after start, without waiting
                                // for the task to finish.
                                Thread thread = new Thread(GROUP, task);
                                thread.start();
                                synchronized(task.lock) {
                                    // Period 0 marks a one-shot task. EXECUTED keeps it in the
                                    // table but excludes it from getMinExecute from then on.
                                    if (task.period == 0) {
                                        task.state = task.EXECUTED;
                                    } else { 
                                        // Month, end-of-month and year schedules recompute their
                                        // date from the calendar because those intervals vary in
                                        // length. Other schedules add the fixed period:
                                        // executionTime T and period 3600000 give T+3600000, even
                                        // if the task started late.
                                        if (task.refreshPeriodBeforeExecute) {
                                            task.reScheduledExecutionTime();
                                        } else {
                                            // fixed period: move to the next execution time
                                            task.nextExecutionTime = executionTime + task.period;
                                        }
                                        // A RESUME or NEVER state becomes SCHEDULED here after the
                                        // first run.
                                        task.state = task.SCHEDULED;
                                    }
                                }
                            }
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupted wait, ends the loop and so the timer
                // thread. It is only printed and logged.
                System.out.println(e);
                if (log != null) {
                    log.debug(e);
                    log.error(e);
                }
            }
        }
            
        /**
         * Must be called with the tasks monitor held, as mainLoop does. Tasks in NEVER, SCHEDULED
         * or RESUME are eligible. Given deadlines 5000 and 3000, it returns the 3000 task; on a
         * tie the first one enumerated wins.
         */
        private Task getMinExecute() {	    
            long timeExecute = -1;
            Task returnTask = null;
            for(Enumeration e = tasks.elements() ; e.hasMoreElements() ;) {
                Task task = (Task)e.nextElement();
                if (task != null) {
                        if ((task.state != task.PAUSE) &&
                            (task.state != task.EXECUTED) &&
                            (task.state != task.ERROR_SET_TIME)) {
                            if ((returnTask == null) || (task.scheduledExecutionTime() < timeExecute)) {
                                returnTask = task;
                                timeExecute = task.scheduledExecutionTime();
                            }
                        } 
                }
            }
            return returnTask;
        }
        
    }

    public void finalize() {
        // Runs close when the object is collected; the early return in close makes a repeat call
        // harmless once everything has stopped.
        this.close();
    }

}
