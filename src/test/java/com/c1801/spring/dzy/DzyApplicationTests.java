/*
 * Sends a real HTTP request to the app on its random port and checks the not-found handling.
 */
package com.c1801.spring.dzy;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class DzyApplicationTests extends DzyTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    void unknownPathAnswersIndexPage() {
        // TestRestTemplate goes through the servlet container, so the app's 404 page is rendered
        // here; MockMvc would not render it.
        ResponseEntity<String> response = rest.getForEntity("/nothing-here", String.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(response.getBody()).contains("页面不存在");
        // The user table must still be empty, both from the truncation done before each test and
        // because the request wrote nothing.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user", Integer.class)).isZero();
    }
}
