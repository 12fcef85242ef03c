/*
 * Estimates image download throughput from finished load tasks. Each added task's start, end and
 * byte count are kept, and the present speed is recomputed over every task since the last idle.
 * When the loader goes idle, a batch that held a task over 5 KB adds the present speed to a window
 * of the last three samples and the average is recomputed. The batch is then cleared in every
 * case. The log calls do nothing.
 */
package com.uc.base.image;

import com.elverix.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * this calculates image download speed
 */
public class ImageDownloadSpeed {
    private float averageSpeed = 0.0f;
    private float presentSpeed = 0.0f;
    private List<Float> speedSamples = new ArrayList<>();

    /**
     * The batch of tasks since the last idle; reset clears it.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Set once any task in the batch exceeds 5 KB, so smaller batches are never sampled.
     */
    private boolean sampleDue = false;

    ImageDownloadSpeed() {
    }

    void addTask(ImageLoadManager.LoadTask task) {
        tasks.add(DownloadTask.builder()
                .setBegin(task.startTime)
                .setEnd(task.endTime)
                .setSize(task.data.length)
                .build());
        // Recomputes over the whole batch, not only over this task.
        computePresentSpeed();
    }

    void onIdle() {
        log("enter idle update=" + sampleDue);
        if (sampleDue) {
            dumpTasks();
            recordSample();
            dumpSpeeds();
            computeAverageSpeed();
        }
        // Runs whether or not a sample was taken, so a batch of small files is discarded.
        reset();
    }


    /**
     * Takes the earliest begin and the latest end in the batch as one window, so overlapping
     * downloads count their shared time once. For example, tasks of 4096 bytes over 1000..1100 and
     * 8192 bytes over 1050..1300 give a window of 300 and 12288 bytes in total. The speed is 12288
     * / 300 = 40 in whole-number division, and the 8192-byte task sets sampleDue.
     */
    private void computePresentSpeed() {
        long begin = 0;
        long end = 0;
        long totalSize = 0;
        for (DownloadTask task : tasks) {
            // A begin or end of 0 counts as unset, so the first task seeds the window.
            if (begin == 0) {
                begin = task.begin;
            } else {
                if (begin > task.begin) {
                    begin = task.begin;
                }
            }

            if (end == 0) {
                end = task.end;
            } else if (end < task.end) {
                end = task.end;
            }
            totalSize += task.size;

            if (task.size > 5 * 1024) {
                sampleDue = true;
            }
        }

        // With no tasks, or an end not after the begin, presentSpeed keeps its last value.
        if (end > begin) {
            presentSpeed = totalSize / (end - begin);
            log("presentSpeed=" + presentSpeed + ", " + totalSize + "/" + (end - begin));
        }

    }

    /**
     * Keeps at most three samples by dropping the oldest: after 10, 20 and 30, a fourth sample of
     * 40 leaves 20, 30 and 40.
     */
    private void recordSample() {
        speedSamples.add(presentSpeed);
        if (CommonUtils.sizeOf(speedSamples) > 3) {
            speedSamples.remove(0);
        }
    }

    /**
     * Each float sample is added into a long, which drops its fraction, and the sum is divided as
     * a whole number. For samples 20.5, 30 and 40, the sum is 90 and the average is 30.
     */
    private void computeAverageSpeed() {
        if (CommonUtils.isEmpty(speedSamples)) return;

        long sum = 0;
        for (float sample : speedSamples) {
            sum += sample;
        }
        averageSpeed = sum / CommonUtils.sizeOf(speedSamples);
        log("averageSpeed=" + averageSpeed);
    }

    private void dumpTasks() {
        StringBuilder sb = new StringBuilder("DPTask: ");
        for (DownloadTask task: tasks) {
            sb.append("\n");
            sb.append("filesize=").append(task.size)
                    .append(", b=").append(task.begin)
                    .append(", e=").append(task.end)
                    .append(", cost=").append(task.end - task.begin);
        }
        log(sb.toString());
    }

    private void dumpSpeeds() {
        StringBuilder sb = new StringBuilder("DP speeds: ");
        for(float sample: speedSamples) {
            sb.append(sample).append(",");
        }
        log(sb.toString());
    }

    private void reset() {
        tasks.clear();
        sampleDue = false;
    }

    // Logging is disabled.
    private void log(String s) {
    }

    static class DownloadTask {

        long begin;
        long end;
        long size;

        DownloadTask(long begin, long end, long size) {
            this.begin = begin;
            this.end = end;
            this.size = size;
        }

        public static DownloadTaskBuilder builder() {
            return new DownloadTaskBuilder();
        }

        public static class DownloadTaskBuilder {
            private long begin;
            private long end;
            private long size;

            DownloadTaskBuilder() {
            }

            public DownloadTaskBuilder setBegin(long begin) {
                this.begin = begin;
                return this;
            }

            public DownloadTask build() {
                return new DownloadTask(begin, end, size);
            }

            public DownloadTaskBuilder setEnd(long end) {
                this.end = end;
                return this;
            }

            public DownloadTaskBuilder setSize(long size) {
                this.size = size;
                return this;
            }

            @Override
            public String toString() {
                return "ImageDownloadSpeed.Task.TaskBuilder(begin=" + this.begin + ", end=" + this.end + ", size=" + this.size + ")";
            }
        }
    }
}
