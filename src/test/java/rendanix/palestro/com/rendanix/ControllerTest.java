/*
 * Tests Controller through its callback interface. Each callback appends one line to heard, and
 * each test compares heard with the expected sequence. Server answers arrive asynchronously, so
 * after each call that reaches the server a test awaits heard growing by one before the next call,
 * which also fixes the order. Checks that fail before anything is sent call back at once, so those
 * tests assert without waiting.
 */
package rendanix.palestro.com.rendanix;

import static org.junit.Assert.assertEquals;
import static rendanix.palestro.com.rendanix.StandIn.await;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rendanix.palestro.com.rendanix.controller.Controller;
import rendanix.palestro.com.rendanix.model.pojo.User;

/** Logging in with a username and password, and the checks that Controller makes before it sends. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest implements Controller.UserCallBackListener {
    /**
     * Each entry is prefixed by the callback that received it, so the list also shows which path
     * each call took.
     */
    private final List<String> heard = new ArrayList<>();
    private final Controller controller = new Controller(this);

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void logsInWithTheRegisteredPasswordOnly() throws Exception {
        // nanoTime makes the name new on each run, so registering never collides with a user the
        // server already holds.
        String name = "bob" + System.nanoTime();
        controller.RegisterUser(name, name + "@example.org", "secret", "secret");
        await(() -> heard.size() == 1);
        controller.LoginUser(name, "secret");
        await(() -> heard.size() == 2);
        // Same name with a wrong password: the server's refusal comes back through onUserFailLoged
        // carrying its text.
        controller.LoginUser(name, "wrong");
        await(() -> heard.size() == 3);
        assertEquals(List.of("registered", "loged", "failed login: wrong username or password"), heard);
    }

    @Test
    public void anErrorStatusFromTheServerIsAFailure() throws Exception {
        // withServerError makes the server answer 500 while the block runs. The expected text
        // shows that the controller turns the status into a failure carrying its code, for
        // register and login alike.
        StandIn.withServerError(500, () -> {
            controller.RegisterUser("carol", "carol@example.org", "secret", "secret");
            await(() -> heard.size() == 1);
            controller.LoginUser("carol", "secret");
            await(() -> heard.size() == 2);
        });
        assertEquals(List.of("failed register: Erreur serveur : 500", "failed login: Erreur serveur : 500"), heard);
    }

    @Test
    public void registerChecksTheFieldsAndTheConfirmationBeforeSending() {
        // Each call fails a different check and produces exactly one callback. An empty name is
        // reported before anything about the passwords.
        controller.RegisterUser("", "a@example.org", "secret", "secret");
        controller.RegisterUser("a", "a@example.org", "secret", "other");
        assertEquals(List.of("failed register: Veuillez remplir tous les champs",
                "failed register: Les mots de passe ne correspondent pas"), heard);
    }

    @Test
    public void loginChecksTheFieldsBeforeSending() {
        controller.LoginUser("", "secret");
        controller.LoginUser("a", "");
        // This password is 20 characters long and is refused as too long, so the limit lies below
        // 20.
        controller.LoginUser("a", "twenty characters!!!");
        assertEquals(List.of("failed login: Nom d'utilisateur vide", "failed login: Mot de passe vide",
                "failed login: Mot de passe trop long"), heard);
    }

    @Override
    public void onUserRegistered(User user) {
        heard.add("registered");
    }

    @Override
    public void onUserfailedRegister(String message) {
        heard.add("failed register: " + message);
    }

    @Override
    public void onUserLoged(User user) {
        heard.add("loged");
    }

    @Override
    public void onUserFailLoged(String message) {
        heard.add("failed login: " + message);
    }

    /**
     * Required by the interface. These tests don't record it.
     */
    @Override
    public void isUserSession(Boolean session) {
    }
}
