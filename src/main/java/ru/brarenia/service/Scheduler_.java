package ru.brarenia.service;

import ru.brarenia.logged.Log;
import ru.brarenia.scheduled.Scheduler;

public class Scheduler_ extends Service {
    private Log log;
    private Scheduler scheduled;

    public Scheduler_() {
    }

    public void initNewInstance() {
        super.initNewInstance();

        this.log = getLog();
        if (log == null) {
            this.log = new Log();
        }

        this.scheduled = new Scheduler();
        this.scheduled.setLog(this.log);
    }
    
    public int newTask(String nameTask){
        
        return 0;
    }
}
