// Part of the Twitter Kit stand-in (com.twitter.sdk.android:twitter-core): the retrofit2.Call the local services
// answer with. Written from the app's callers (diary/TwitterPublishActivity), not from the library. The answer is
// delivered on the main thread, as a service call's callback would be; without a session it is 401.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class LocalCall<T> implements Call<T> {

    private final T body;
    private final Request request;
    private boolean executed;
    private volatile boolean canceled;

    /** body null: the caller has no session, so the answer is 401. */
    LocalCall(T body, String path) {
        this.body = body;
        this.request = new Request.Builder().url("https://api.twitter.com/1.1/" + path).build();
    }

    private Response<T> answer() {
        if (body != null) {
            return Response.success(body);
        }
        okhttp3.Response raw = new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(401).message("Unauthorized").build();
        return Response.error(ResponseBody.create(MediaType.parse("application/json"), "{}"), raw);
    }

    private synchronized void markExecuted() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
    }

    @Override
    public Response<T> execute() throws IOException {
        markExecuted();
        if (canceled) {
            throw new IOException("Canceled");
        }
        return answer();
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        markExecuted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    callback.onFailure(LocalCall.this, new IOException("Canceled"));
                } else {
                    callback.onResponse(LocalCall.this, answer());
                }
            }
        });
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new LocalCall<T>(body, request.url().encodedPath().substring("/1.1/".length()));
    }

    @Override
    public Request request() {
        return request;
    }
}
