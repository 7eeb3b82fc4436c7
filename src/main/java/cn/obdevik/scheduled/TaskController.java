/*
 * Serves DELETE /tasks/remove?taskId=..., which cancels and drops the named task through the
 * service and replies with the same text whether or not the id existed.
 */
package cn.obdevik.scheduled;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tasks")
public class TaskController {

    @Resource
    private DynamicTaskService dynamicTaskService;

    @DeleteMapping("/remove")
    public String removeTask(@RequestParam String taskId) {
        dynamicTaskService.removeTask(taskId);
        return "Task removed";
    }
}
