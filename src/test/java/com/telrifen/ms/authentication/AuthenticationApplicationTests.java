/*
 * Checks that the application context starts and that /hello answers exactly its fixed greeting
 * text.
 */
package com.telrifen.ms.authentication;

import org.junit.Test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

public class AuthenticationApplicationTests extends WebTestSupport {

    @Test
    public void contextStartsAndHelloAnswers() throws Exception {
        mvc.perform(get("/hello")).andExpect(content().string("Hello Word !!!"));
    }
}
