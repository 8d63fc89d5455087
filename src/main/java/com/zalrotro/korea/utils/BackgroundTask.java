package com.zalrotro.korea.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<A1, A2> implements Runnable {

    private A1 input;
    private A2 output;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onResult(output);
        }
    };

    protected abstract void onPrepare();

    protected abstract A2 computeResult(A1 arg1);

    protected abstract void onResult(A2 arg1);

    public final void execute(A1 input) {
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
