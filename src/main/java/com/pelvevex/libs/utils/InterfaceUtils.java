/*
 * Both listeners live in static fields, so the last one set replaces any earlier one for every
 * screen and stays referenced until replaced. sendEvent and sendVideoEvent call it synchronously
 * on the sender's thread, and the payload reaches the listener typed as Object.
 */
package com.pelvevex.libs.utils;

/**
 * A process-wide event bus with one listener per kind. The payload is a String[] whose first
 * element is the event name. An event sent while no listener is registered is dropped.
 */
public class InterfaceUtils {

    public interface EventListener {
        void eventCompleted(Object data);
    }

    public interface VideoEventListener {
        void eventVideoCompleted(Object data);
    }

    public static EventListener mListener;
    public static VideoEventListener mVideoListener;

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public static void sendEvent(String[] data) {
        if (mListener != null) {
            mListener.eventCompleted(data);
        }
    }

    public static void sendVideoEvent(String[] data) {
        if (mVideoListener != null) {
            mVideoListener.eventVideoCompleted(data);
        }
    }
}
