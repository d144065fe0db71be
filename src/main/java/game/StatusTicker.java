/*
 * Runs a background loop that, about once per second, writes a counter into the "num" parameter of
 * one shared ParamMap and posts it through MessageBus. The counter wraps to 0 after 9999999. start
 * and the exit of run share the ticker's lock, so thread is only replaced or cleared under it.
 */
package game;

/**
 *
 * 状态定时器 
   */

public final class StatusTicker implements Runnable {

    private static StatusTicker instance;

    public volatile boolean running;
    public Thread thread;
    public ParamMap params;
    public int counter;

    private StatusTicker() {
        running = true;
        params = new ParamMap();
        params.type = 8192;
    }

    /** 获取单例 */
    public final static StatusTicker getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new StatusTicker();
        return instance;
    }

    /** 开始心跳 */
    public final synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
        }
        running = true;
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    public final void run() {
        while (running) {
            long beginTime = System.currentTimeMillis();
            long elapsed;

            // The same ParamMap instance is reused for every post, with only "num" changing.
            params.setParam("num", counter + "");
            MessageBus.post(params);
            counter++;
            if (counter > 9999999) {
                counter = 0;
            }
            elapsed = System.currentTimeMillis() - beginTime;
            // Sleeps only for the rest of the second: a 120 ms post leads to an 880 ms sleep, and
            // posts taking 1000 ms or more skip the sleep.
            if (1000L > elapsed) {
                GuiUtil.sleepMillis(1000L - elapsed);
            }
        }
        synchronized (this) {
            thread = null;
            if (running) { // start() came while the loop was ending
                start();
            }
        }
    }
}
