/*
 * Pings several endpoints in parallel and returns the first one that answers. pingFirstAvailable
 * starts one PingTask per endpoint, each on its own thread, then takes finished tasks in
 * completion order until one yields an endpoint or all have failed. A failure caused by a
 * MaintenanceException records its rule. When nothing answers, the caller gets that maintenance
 * error, and otherwise a TimeoutException.
 */
package com.zenvitor.android.common.tasks.ping;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.common.rest.request.RequestPing;
import com.zenvitor.android.common.rest.response.ResponsePing;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class ConcurrentPing<T extends IPingEndpoint> {
    private final boolean advancedConnection;
    private final T[] points;
    private final int attemptCount;

    public ConcurrentPing(int attemptCount, boolean advancedConnection, T... points){
        this.attemptCount = attemptCount;
        this.points = points;
        this.advancedConnection = advancedConnection;
    }

    public T getResult() throws MaintenanceException, TimeoutException {
        return pingFirstAvailable();
    }

    public T pingFirstAvailable() throws MaintenanceException, TimeoutException {
        if (points == null)
            throw new IllegalArgumentException();

        IMaintenanceRule maintenance = null;
        T successPoint = null;
        // Uses one thread per endpoint so every ping runs at once; an empty array makes
        // newFixedThreadPool throw IllegalArgumentException.
        ExecutorService executor = Executors.newFixedThreadPool(points.length);
        CompletionService<T> executorCompletionService = new ExecutorCompletionService<>(executor);
        for(T point : points)
            executorCompletionService.submit(new PingTask<>(point, attemptCount, advancedConnection));

        int count = points.length;
        while (count > 0) {
            try {
                // Blocks until the next task finishes, in finishing order rather than submission
                // order. For example, with three endpoints where A times out and then B succeeds,
                // the loop records A's failure and returns B without waiting for C.
                Future<T> future = executorCompletionService.take();
                if (future != null){
                    successPoint = future.get();
                    if (successPoint != null)
                        break;
                }
            } catch (InterruptedException iException) {
                // stop waiting and keep the interrupt status for the caller
                Thread.currentThread().interrupt();
                break;
            } catch (ExecutionException executionException) {
                Throwable cause = executionException.getCause();
                // Keeps the most recent maintenance rule; a cause of any other type leaves the
                // earlier rule in place.
                maintenance = cause instanceof  MaintenanceException ? ((MaintenanceException)cause).getRule() : maintenance;
            } catch (Exception cancelException) {
                LogWriter.logException(cancelException);
            }
            // Counts each finished task, so the loop ends once every task has reported; a success
            // leaves through break before this line.
            --count;
        }
        // shutdown stops new submissions but lets tasks still running finish in the background.
        executor.shutdown();

        if (successPoint == null){
            if (maintenance != null)
                throw new MaintenanceException(maintenance);
            throw new TimeoutException();
        }

        return successPoint;
    }

    private static class PingTask<T extends IPingEndpoint> implements Callable {
        private final boolean advancedConnection;
        private final T endpoint;
        private final int attempts;

        public PingTask(T endpoint, int attemptCount, boolean advancedConnection){
            this.endpoint = endpoint;
            attempts = attemptCount;
            this.advancedConnection = advancedConnection;
        }

        @Override
        public Object call() throws Exception {
            return pingEndpoint();
        }

        public T pingEndpoint() throws Exception {
            // Runs every attempt even after a success, and each successful response calls onPing
            // on the endpoint.
            T endpointResult = null;
            int count = attempts;
            while (count > 0){
                --count;
                ResponsePing responsePing = (ResponsePing) new RequestPing(endpoint, advancedConnection).execute();
                if (responsePing == null)
                    continue;

                if (responsePing.isSuccessful()){
                    endpoint.onPing(responsePing);
                    endpointResult = endpoint;
                } else if (responsePing.withError()){
                    IMaintenanceRule maintenance = responsePing.getMaintenance();
                    // An error response carrying a maintenance rule ends the task at once, with no
                    // further attempts.
                    if (maintenance != null)
                        throw new MaintenanceException(maintenance);
                }
            }
            // If no attempt succeeds, including when the attempt count is 0 or less, the task
            // throws TimeoutException, which reaches the waiting loop wrapped in an
            // ExecutionException.
            if (endpointResult == null)
                throw new TimeoutException();
            return endpoint;
        }
    }
}
