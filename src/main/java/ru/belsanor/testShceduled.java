/*
 * Schedules one task to run once five seconds after start, then makes the main thread wait on the
 * scheduler for at most ten seconds before closing it and the log. The task only prints its name
 * with the current date and time, so the output shows when the scheduler fired it.
 */
package ru.belsanor;

import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;
import ru.brarenia.scheduled.Scheduler;
import ru.brarenia.scheduled.Task;

public class testShceduled
{


  private static Scheduler s;
  private static Log log = new Log();
  private static Task task, task2, task3, task4;
  private static Calendar cal = new Calendar();

  private static class probTask extends Task
  {

    public probTask()
    {
      super();
    }

    public probTask(String name)
    {
      super(name);
    }

    public probTask(Log log)
    {
      super(log);
    }

    public probTask(String name, Log log)
    {
      super(name, log);
    }

    public void run()
    {
      Calendar cal = new Calendar();

      System.out.println("Execute " + getNameTask() + ": " +
                         cal.getDBDate() + " " + cal.getDBTime());
    }
  }

  public static void main(String[] args)
  {
    // Replaces the Log created in the field initializer, so the scheduler and the task both use
    // this configured log.
    log = new Log("${pathProject}/conf/Scheduled.properties");
    log.setLogConsole(true);


    log.debug("");
    log.debug("Start");

    s = new Scheduler(log);
    task4 = new probTask("Example", log);
    // через 5 сек. после запуска
    task4.runOnce(5 * 1000L);

    s.addTask(task4);

    s.setQuitWhenQueueEmpty(true);

    try
    {
      synchronized (s)
      {
        // The ten-second limit leaves time after the five-second delay for the task to run, and a
        // notify on s would end the wait sooner.
        s.wait(10000);
      }
    } catch (Exception e)
    {
    }

    s.close();

    log.debug("End");
    log.close();
  }
}
