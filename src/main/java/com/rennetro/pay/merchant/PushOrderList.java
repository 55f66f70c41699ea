/*
 * Process-wide singleton holding the receiver's shared playback state. It keeps a map of already
 * announced orders keyed by order id, a concurrent queue of messages waiting to be played, and a
 * flag saying whether a sound is playing. getInstance is synchronized so concurrent first calls
 * still create a single instance.
 */
package com.rennetro.pay.merchant;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushOrderList {
    private Map<String, PushMessageOutBean> list = new HashMap<>();
    private static PushOrderList instance;

    public PushOrderList() {
    }

    public static synchronized PushOrderList getInstance() {
        if (instance == null) {
            instance = new PushOrderList();
        }
        return instance;
    }

    public Map<String, PushMessageOutBean> getList() {
        return list;
    }

    public void setList(Map<String, PushMessageOutBean> list) {
        this.list = list;
    }

    private final Queue<PushMessageOutBean> sWriteQueue = new ConcurrentLinkedQueue<>();
    private boolean isPlaying = false;

    public Queue<PushMessageOutBean> getsWriteQueue() {
        return sWriteQueue;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
