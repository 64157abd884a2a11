package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Background work: doInBackground runs off the main thread, the other callbacks on it. Tasks run
 * one after another, in the order they were started.
 */
public abstract class BaseTask {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    public TaskStatus status = TaskStatus.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BaseTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return BaseTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BaseTask.this.onPostExecute(result);
                status = TaskStatus.FINISHED;
            }
        }.execute(params);
    }
}
