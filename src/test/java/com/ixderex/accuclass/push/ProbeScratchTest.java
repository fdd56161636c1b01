package com.ixderex.accuclass.push;

import com.ixderex.accuclass.AppTestBase;
import com.google.firebase.iid.FirebaseInstanceId;
import org.junit.Test;

public class ProbeScratchTest extends AppTestBase {
    @Test
    public void probe() throws Exception {
        signIn(STUDENT, "student1");
        final boolean[] done = new boolean[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(t -> {
            System.out.println("IID complete ok=" + t.isSuccessful() + " ex=" + t.getException() + " res=" + (t.isSuccessful() ? t.getResult().getToken() : null));
            done[0] = true;
        });
        long end = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < end) { idle(); Thread.sleep(100); }
        waitFor(() -> !server.getStore().pushRegistrations.isEmpty());
        System.out.println("done=" + done[0] + " regs=" + server.getStore().pushRegistrations);
    }
}
