/*
 * Starts the Spring Boot application, with component scanning and auto-configuration rooted at
 * this package.
 */
package cn.obdevik.scheduled;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ScheduledApplication {
    public static void main(String[] args) {
        SpringApplication.run(ScheduledApplication.class, args);
    }
}
