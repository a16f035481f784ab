package com.zalrilio.testbank.login;

import com.zalrilio.testbank.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Rule public AppHost host = new AppHost();

    @Test
    public void login() {
        host.login("13800138000", "abc12345");
    }

    @Test
    public void login2() {
        host.login("13800138003", "abc12345");
        System.out.println("NOW " + host.texts());
    }
}
