/*
 * Checks the scheduler in two ways. First, a running task must not block adding or removing other
 * tasks. Second, Scheduler_ can create a task from a class name, run it, and stop its timer thread
 * on interrupt. Latches let the test thread wait on, and release, work done on the scheduler's
 * threads.
 */
package ru.brarenia.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.brarenia.scheduled.Task;

class SchedulerServiceTest {

    /**
     * OnceTask is created by the scheduler from its class name, so the test can only reach it
     * through this static latch. The latch is never reset, so it counts a single run.
     */
    static CountDownLatch ran = new CountDownLatch(1);

    /**
     * The scheduler creates this task by name, so it needs this public no-argument constructor.
     */
    public static class OnceTask extends Task {
        public OnceTask() {
            super("Once");
            runOnce(100L);
        }

        public void run() {
            ran.countDown();
        }
    }

    static boolean timerAlive() {
        // The timer is found by its thread name, "Scheduled Timer", among all live threads.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Scheduled Timer") && t.isAlive())
                return true;
        return false;
    }

    @Test
    void aRunningTaskLeavesTheQueueFree() throws Exception {
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1), finished = new CountDownLatch(1);
        Task slow = new Task("Slow") {
            public void run() {
                started.countDown();
                try {
                    // The wait is bounded at 30 seconds, so the task ends even if release is never
                    // counted down.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                finished.countDown();
            }
        };
        slow.runOnce(10L);
        ru.brarenia.scheduled.Scheduler scheduler = new ru.brarenia.scheduled.Scheduler();
        scheduler.addTask(slow);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        Task later = new Task("Later") {
            public void run() {
            }
        };
        later.runOnce(60000L);
        // Adding and then removing a second task must succeed while the first one is still blocked
        // inside run.
        assertTrue(scheduler.removeTask(scheduler.addTask(later)));
        // finished still at 1 shows that the add and remove returned before the first task ended.
        assertEquals(1, finished.getCount(), "the queue answered while the first task still ran");
        // The slow task is released before close, so its thread can finish.
        release.countDown();
        scheduler.close();
    }

    @Test
    void taskByClassNameRunsAndInterruptStopsTheTimer() throws Exception {
        Scheduler_ scheduler = new Scheduler_();
        scheduler.setNameService("scheduler");
        scheduler.setNameFileProperties("${pathProject}/conf/scheduler.properties");
        scheduler.initNewInstance();
        // An unknown class name gives 0, and a valid task class gives 1.
        assertEquals(0, scheduler.newTask("ru.brarenia.service.NoSuchTask"));
        assertEquals(1, scheduler.newTask(OnceTask.class.getName()));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(timerAlive());
        scheduler.interrupt();
        // Interrupt stops the timer thread. The test polls up to 50 times at 100 ms for it to die.
        for (int i = 0; i < 50 && timerAlive(); i++)
            Thread.sleep(100);
        assertFalse(timerAlive());
    }
}
