/*
 * Base class for the integration tests. It starts the whole app on a random port against the
 * dzy_test database. The WeChat API URL and the SMS domain point to local stub processes, which
 * are launched once when this class is first loaded. Before each test it clears the captured SMS
 * lines and truncates every table the tests touch. Subclasses use the helpers to insert users,
 * build logged-in sessions and wait for SMS output.
 */
package com.c1801.spring.dzy;

import com.c1801.spring.dzy.mapper.UserMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 测试基类: 库 dzy_test, 以进程启动 stubs/ 中的微信和短信替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mysql://localhost:3306/dzy_test?characterEncoding=utf8&allowMultiQueries=true",
        "wx.api-url=http://localhost:18081", "shortmsg.domain=localhost:18082"})
@AutoConfigureMockMvc
public abstract class DzyTest {
    // 短信替身打印的内容
    protected static final List<String> smsOutput = new CopyOnWriteArrayList<>();

    static {
        // The WeChat stub's output goes into a throwaway list. Only its port matters.
        startStub("WeChatOAuth", 18081, new CopyOnWriteArrayList<>());
        // Lines the SMS stub prints are collected into smsOutput so tests can read the codes it
        // was asked to send.
        startStub("AliyunSms", 18082, smsOutput);
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected UserMapper userMapper;

    @BeforeEach
    void cleanTables() {
        // Clears lines left over from an earlier test. Otherwise smsTo could match a message that
        // an earlier test sent to the same phone.
        smsOutput.clear();
        // TRUNCATE resets auto-increment ids as well as rows, so ids inserted by tests start from
        // a known state.
        for (String table : new String[]{"user", "address", "category", "book", "book_stock", "cart", "user_operation_record", "coupon", "user_coupon"}) {
            jdbc.execute("TRUNCATE TABLE " + table);
        }
    }

    // Puts the phone number in both name and phone. Lookups on either column then find this user.
    protected void addUser(int id, String phone, int enabled) {
        jdbc.update("INSERT INTO user (id, name, phone, enabled) VALUES (?, ?, ?, ?)", id, phone, phone, enabled);
    }

    // Loads the user from the database, so the row must be inserted first. The session key "user"
    // is where the app expects the logged-in user.
    protected MockHttpSession sessionOf(int userId) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("user", userMapper.getUserById(userId));
        return session;
    }

    // 等待短信替身打印发往该手机号的短信
    protected static String smsTo(String phone) throws InterruptedException {
        // Polls 50 times at 100 ms, which gives the stub about five seconds to print. It returns
        // null if nothing arrives.
        for (int i = 0; i < 50; i++) {
            for (String line : smsOutput) {
                if (line.contains(phone)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void startStub(String name, int port, List<String> output) {
        try {
            // Runs the stub as a single-file Java source with the current JDK. Stderr is merged so
            // errors also appear in the first line read.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/" + name + ".java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            // The stub process is destroyed when the test JVM exits, so the ports are freed.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // Blocks until the stub prints its first line. Tests therefore never start before the
            // stub is ready.
            String first = reader.readLine();
            // A missing line (the process ended) or a line without "listening" stops the test
            // setup with that line in the message.
            if (first == null || !first.contains("listening")) {
                throw new IllegalStateException(name + " 未启动: " + first);
            }
            // A daemon thread keeps reading the stub's output so its pipe never fills and blocks
            // the stub. Being a daemon, it does not keep the JVM alive.
            Thread drain = new Thread(() -> reader.lines().forEach(output::add));
            drain.setDaemon(true);
            drain.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
