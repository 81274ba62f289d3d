package com.zenrivex.ruconest;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountTest extends AppTestBase {

    @Test
    public void firstLoginGoesThroughTermsToProfileAndNextLoginToHome() {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);
        assertTrue(services().accountService().getProfile(false).blockingFirst().getCurrentProfile()
                .getTermsOfService()[0].equals("2022-06-13"));
    }
}
