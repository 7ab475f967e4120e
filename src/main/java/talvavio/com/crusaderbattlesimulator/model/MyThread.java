package talvavio.com.crusaderbattlesimulator.model;

import java.util.Timer;
import java.util.TimerTask;

public class MyThread extends Thread {

    public volatile boolean running;

    // this sets the running variable of the given thread to the specified boolean, but first replaces
    // and starts a new thread from the callback if running is requested and the given thread has terminated
    public static MyThread setRunningCreateIfTerminated(MyThread thread, boolean running, MyThreadCallback create){
        // A null thread is returned as is, and nothing is created.
        if(thread != null) {
            // Only a terminated thread is replaced; a thread that was never started is not started
            // here.
            if(running && thread.getState() == State.TERMINATED) {
                thread = create.onCreate();
                thread.running = running;
                thread.start();
            }
            thread.running = running;
        }
        return thread;
    }
    /**
     * Starts the given thread, or a fresh one from the callback, 2000 ms later on a Timer thread;
     * thread must not be null, and the return value is not started yet.
     */
    public static MyThread startOrCreate(MyThread thread, MyThreadCallback create) {
        if(thread.getState() == State.NEW) {
            MyThread finalT = thread;
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            finalT.start();
                        }
                    },
                    2000
            );
        } else {
            thread = create.onCreate();
            MyThread finalT = thread;
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // The replacement is marked running before start so its loop does not
                            // exit at once.
                            finalT.running = true;
                            finalT.start();
                        }
                    },
                    2000
            );
        }
        return thread;
    }

    public interface MyThreadCallback{
        MyThread onCreate();
    }
}
