/**
 * Runs the subclass's step() on its own thread once per resume() call. The constructor starts the
 * thread, which waits on the worker Thread's monitor while paused is true; resume clears the flags
 * and notifies it, then step runs once and paused is set again. Since paused starts true, step
 * cannot run before the first resume. isPaused reports the stepping flag, which pause sets.
 */
public abstract class PausableWorker implements Runnable {

    private Thread worker;
    private boolean paused = true;
    private boolean stepping = false;

    protected abstract void step();

    public PausableWorker() {
        worker = new Thread(this);
        worker.start();
    }

    public final boolean isPaused() {
        return stepping;
    }

    public final synchronized void resume() {
        stepping = false;
        paused = false;
        synchronized (worker) {
            worker.notify();
        }
    }

    public void pause() {
        paused = true;
        stepping = true;
    }

    public final void notifyPause() {
        synchronized (worker) {
            try {
                worker.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    // implements Runnable
    public void run() {
        Thread t = Thread.currentThread();
        while (t == worker) {
            while (paused) {
                notifyPause();
            }
            if (worker != null) {
                step();
                paused = true;
                stepping = false;
            }
        }
    }

}
