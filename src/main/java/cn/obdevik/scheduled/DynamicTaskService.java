/*
 * Tracks scheduled tasks by a caller-chosen id, so tasks run on a cron schedule or once at a given
 * time can later be cancelled, replaced or checked. The update methods remove the old entry before
 * adding the new one under the same id.
 */
package cn.obdevik.scheduled;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;

@Service
public class DynamicTaskService {
    private final ThreadPoolTaskScheduler taskScheduler;
    /**
     * Adding under an id already present replaces the entry without cancelling the earlier future;
     * only the update methods cancel first.
     */
    private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    public DynamicTaskService() {
        this.taskScheduler = new ThreadPoolTaskScheduler();
        // The scheduler is built here rather than injected, and initialize must run before any
        // schedule call; its default pool has one thread.
        this.taskScheduler.initialize();
    }

    // 添加循环任务
    public void addTask(String taskId, Runnable task, String cronExpression) {
        ScheduledFuture<?> scheduledTask = taskScheduler.schedule(task, new CronTrigger(cronExpression));
        tasks.put(taskId, scheduledTask);
    }

    // 添加点任务
    public void addTask(String taskId, Runnable task, Date startTime) {
        ScheduledFuture<?> scheduledTask = taskScheduler.schedule(task, startTime);
        tasks.put(taskId, scheduledTask);
    }

    // 删除任务
    public void removeTask(String taskId) {
        ScheduledFuture<?> scheduledTask = tasks.get(taskId);
        if (scheduledTask != null) {
            // With true, a running task is interrupted; a finished one-shot task stays in the map
            // until removed, so taskExists still reports it.
            scheduledTask.cancel(true);
            tasks.remove(taskId);
        }
    }

    // 更新循环任务
    public void updateTask(String taskId, Runnable task, String newCronExpression) {
        removeTask(taskId);
        addTask(taskId, task, newCronExpression);
    }

    // 更新点任务
    public void updateTask(String taskId, Runnable task, Date startTime) {
        removeTask(taskId);
        addTask(taskId, task, startTime);
    }

    // 检查任务是否存在
    public boolean taskExists(String taskId) {
        return tasks.containsKey(taskId);
    }
}
