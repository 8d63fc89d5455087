/*
 * Runs computeResult on a new thread and hands its result to onResult on the main thread. execute
 * stores the input and calls onPrepare on the calling thread before starting the worker. The
 * worker saves the output in a field and then posts an empty message, and the handler for that
 * message reads the field.
 */
package com.zalrotro.korea.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<Input, Output> implements Runnable {

    private Input input;
    private Output output;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onResult(output);
        }
    };

    protected abstract void onPrepare();

    protected abstract Output computeResult(Input input);

    protected abstract void onResult(Output output);

    public final void execute(Input input) {
        this.input = input;
        onPrepare();
        new Thread(this).start();
    }

    @Override
    public void run() {
        output = computeResult(input);
        handler.sendEmptyMessage(0);
    }

}
