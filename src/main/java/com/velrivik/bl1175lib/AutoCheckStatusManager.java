/*
 * Runs repeating pollers on a shared scheduler with five threads. setSendRunable schedules each
 * AutoCheckRunable at once and observes it. When the runnable calls setChanged and
 * notifyObservers, update schedules it again after its own getDelay. A runnable therefore repeats
 * until it stops notifying or loses this observer. relese shuts the scheduler down, detaches the
 * manager from each registered runnable and clears the singleton, so the next getInstance builds a
 * fresh scheduler.
 */
package com.velrivik.bl1175lib;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoCheckStatusManager implements Observer {
    private static AutoCheckStatusManager manager;
    ScheduledExecutorService executorService = Executors.newScheduledThreadPool(5);
    private HashSet<AutoCheckRunable> runnableHashSet = new HashSet<>();
    private long delayTime = 750;

    static AutoCheckStatusManager getInstance() {
        if (manager == null) {
            synchronized (AutoCheckStatusManager.class) {
                if (manager == null) {
                    manager = new AutoCheckStatusManager();
                }
            }
        }
        return manager;
    }

    protected void setSendRunable(AutoCheckRunable runable) {
        runable.addObserver(this);
        executorService.schedule(runable, 0, TimeUnit.MILLISECONDS);
        runnableHashSet.add(runable);
    }


    // Each finished run reschedules itself after its own delay
    @Override
    public void update(Observable o, Object arg) {
        executorService.schedule((AutoCheckRunable) o, ((AutoCheckRunable) o).getDelay(), TimeUnit.MILLISECONDS);
    }

    protected void relese() {
        executorService.shutdown();
        for (AutoCheckRunable autoCheckRunable : runnableHashSet) {
            autoCheckRunable.deleteObserver(this);
        }
        manager = null;
    }
}
