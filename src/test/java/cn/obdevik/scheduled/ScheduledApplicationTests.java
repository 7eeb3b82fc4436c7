/*
 * Tests the dynamic task service inside a full Spring Boot context, calling it both directly and
 * through the HTTP remove endpoint with MockMvc. Each test gives its tasks their own id. Latches,
 * counters and timed waits show when and how often a task body runs.
 */
package cn.obdevik.scheduled;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ScheduledApplicationTests {

    @Resource
    private DynamicTaskService dynamicTaskService;

    @Resource
    private MockMvc mockMvc;

    @Test
    void removeEndpointCancelsTask() throws Exception {
        // This cron fires only at midnight, so the body should not run while the test checks
        // registration and removal.
        dynamicTaskService.addTask("t", () -> { }, "0 0 0 * * *");
        assertTrue(dynamicTaskService.taskExists("t"));
        mockMvc.perform(delete("/tasks/remove").param("taskId", "t"))
                .andExpect(status().isOk()).andExpect(content().string("Task removed"));
        assertFalse(dynamicTaskService.taskExists("t"));
        // A request without the taskId parameter is rejected with status 400.
        mockMvc.perform(delete("/tasks/remove")).andExpect(status().isBadRequest());
    }

    @Test
    void cronTaskRepeatsAndUpdateStopsOldOne() throws Exception {
        AtomicInteger oldRuns = new AtomicInteger();
        CountDownLatch twice = new CountDownLatch(2), updated = new CountDownLatch(1);
        // This six-field cron includes seconds and fires every second, so two runs should arrive
        // within the 3-second wait.
        dynamicTaskService.addTask("c", () -> { oldRuns.incrementAndGet(); twice.countDown(); }, "* * * * * *");
        assertTrue(twice.await(3, TimeUnit.SECONDS));
        dynamicTaskService.updateTask("c", updated::countDown, "* * * * * *");
        // The count is read after the update, so any later runs of the old body would raise it.
        int runs = oldRuns.get();
        assertTrue(updated.await(2, TimeUnit.SECONDS));
        // Waiting past one more one-second firing lets an unchanged count show that the old body
        // no longer runs.
        Thread.sleep(1100);
        assertEquals(runs, oldRuns.get());
        dynamicTaskService.removeTask("c");
    }

    @Test
    void oneOffTaskRunsOnceAtItsTime() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        Date start = new Date(System.currentTimeMillis() + 300);
        dynamicTaskService.addTask("d", () -> { runs.incrementAndGet(); ran.countDown(); }, start);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        // The body must not run before its scheduled start time.
        assertFalse(new Date().before(start));
        // The extra 300 ms shows that the one-off task does not repeat.
        Thread.sleep(300);
        assertEquals(1, runs.get());
    }
}
