package com.cyvirix.android.etc;

public class JobService extends com.firebase.jobdispatcher.JobService {
    // Hands the job to a worker
    @Override public final boolean a(com.firebase.jobdispatcher.z parameters) {
        new JobWorker(this, parameters).start();
        return true;
    }
}
