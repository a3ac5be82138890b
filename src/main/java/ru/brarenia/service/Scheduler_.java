/*
 * A service that owns a Scheduler: initNewInstance creates it with this service's log, and newTask
 * instantiates a Task class by name through its no-argument constructor, gives it the same log and
 * adds it to the scheduler. interrupt closes the scheduler before the base class closes the log.
 */
package ru.brarenia.service;

import ru.brarenia.logged.Log;
import ru.brarenia.scheduled.Scheduler;
import ru.brarenia.scheduled.Task;

public class Scheduler_ extends Service {
    private Log log;
    private Scheduler scheduler;

    public Scheduler_() {
    }

    public void initNewInstance() {
        super.initNewInstance();

        this.log = getLog();
        // The base log stays null if initialisation did not create it, so a bare Log is used
        // instead.
        if (log == null) {
            this.log = new Log();
        }

        this.scheduler = new Scheduler();
        this.scheduler.setLog(this.log);
    }
    
    public int newTask(String nameTask){
        try {
            Task task = (Task) Class.forName(nameTask).newInstance();
            task.setLog(this.log);
            return this.scheduler.addTask(task);
        } catch (Exception e) {
            this.log.error(e);
            // 0 is returned when the class is missing, is not a Task or cannot be created, after
            // the error has been logged.
            return 0;
        }
    }

    public void interrupt() {
        if (this.scheduler != null) this.scheduler.close();
        super.interrupt();
    }
}
