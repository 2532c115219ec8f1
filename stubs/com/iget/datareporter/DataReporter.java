/*
 * Stand-in for the closed data-reporter library (not served by any registry): a small working
 * replacement with only the members the project calls. Records are queued in memory and kept in
 * one cache file (one Base64 line each); every reporting interval the oldest batch goes to the
 * IReport, and it is dropped only when the receiver confirms its key. A batch that gets no answer
 * (neither confirmed nor failed) goes again after the retry interval.
 */
package com.iget.datareporter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataReporter {

    private final File cacheFile;
    private final IReport report;
    private final List<byte[]> queue = new ArrayList<>();
    private ScheduledExecutorService timer;
    private long nextKey = 1;
    private long pendingKey = 0;
    private int pendingCount = 0;
    private long retryAt = 0;
    private long sentAt = 0;
    private int reportCount = 20;
    private int reportingInterval = 10 * 1000;
    private int fileMaxSize = 0;
    private int retryInterval = 5;

    private DataReporter(String cachePath, IReport report) {
        this.cacheFile = new File(cachePath);
        this.report = report;
        if (cacheFile.isFile()) {
            try {
                for (String line : Files.readAllLines(cacheFile.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty()) queue.add(Base64.getDecoder().decode(line));
                }
            } catch (IOException | IllegalArgumentException e) {
                queue.clear();
            }
        }
    }

    public static DataReporter makeDataReporter(String uuid, String cachePath, String key, IReport report) {
        if (report == null) throw new IllegalArgumentException("report is null");
        return new DataReporter(cachePath, report);
    }

    public static void releaseDataReporter(DataReporter reporter) {
        synchronized (reporter) {
            if (reporter.timer != null) reporter.timer.shutdownNow();
            reporter.timer = null;
        }
    }

    public synchronized void setReportCount(int count) {
        reportCount = Math.max(1, count);
    }

    /** Records are kept until sent; an expiry is not applied. */
    public synchronized void setExpiredTime(long seconds) {
    }

    /** Milliseconds between two reports. */
    public synchronized void setReportingInterval(int millis) {
        reportingInterval = Math.max(1, millis);
    }

    /** The most bytes the cache file keeps; the oldest records go first. 0 keeps all. */
    public synchronized void setFileMaxSize(int bytes) {
        fileMaxSize = bytes;
    }

    /** Seconds to wait after a failed upload. */
    public synchronized void setRetryInterval(int seconds) {
        retryInterval = seconds;
    }

    public synchronized void start() {
        if (timer != null) return;
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::reportNow, reportingInterval, reportingInterval, TimeUnit.MILLISECONDS);
    }

    public synchronized void push(byte[] data) {
        queue.add(data);
        save();
    }

    public synchronized void uploadSucess(long key) {
        if (key != pendingKey) return;
        queue.subList(0, pendingCount).clear();
        pendingKey = 0;
        pendingCount = 0;
        save();
    }

    public synchronized void uploadFailed(long key) {
        if (key != pendingKey) return;
        pendingKey = 0;
        pendingCount = 0;
        retryAt = System.currentTimeMillis() + retryInterval * 1000L;
    }

    private void reportNow() {
        long key;
        byte[][] batch;
        synchronized (this) {
            long now = System.currentTimeMillis();
            boolean waiting = pendingKey != 0 && now < sentAt + retryInterval * 1000L;
            if (waiting || queue.isEmpty() || now < retryAt) return;
            pendingCount = Math.min(reportCount, queue.size());
            batch = queue.subList(0, pendingCount).toArray(new byte[0][]);
            key = pendingKey = nextKey++;
            sentAt = now;
        }
        report.upload(key, batch);
    }

    private void save() {
        while (fileMaxSize > 0 && encoded().length() > fileMaxSize && queue.size() > pendingCount + 1) {
            queue.remove(pendingCount);
        }
        try {
            File parent = cacheFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(cacheFile.toPath(), encoded().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the queue stays in memory
        }
    }

    private String encoded() {
        StringBuilder text = new StringBuilder();
        for (byte[] record : queue) text.append(Base64.getEncoder().encodeToString(record)).append('\n');
        return text.toString();
    }
}
