package app.firebase.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provider.AuthInstanceProvider;

@RunWith(RobolectricTestRunner.class)
public class IdTokenTest {
  static final class Answer implements TaskResultCallback {
    Object response;
    Exception error;

    @Override public void success(Object response) { this.response = response; }
    @Override public void error(Exception error) { this.error = error; }
  }

  // Runs op 0 off the main thread, as Tasks.await needs.
  static Answer idToken(String appName, Boolean forceRefresh) throws Exception {
    Answer answer = new Answer();
    Executors.newSingleThreadExecutor()
        .submit(new TaskRunnable(new AuthContext(appName), answer, forceRefresh, 0)).get();
    return answer;
  }

  static FirebaseUser signIn(String appName, String userApp) {
    FirebaseUser user = new FirebaseUser(userApp);
    FirebaseAuth.getInstance(AuthInstanceProvider.forName(appName)).currentUser = user;
    return user;
  }

  @Test
  public void eachAppsUserGetsItsOwnTokenAndNoUserGetsTheNoUserError() throws Exception {
    FirebaseUser first = signIn("[DEFAULT]", "[DEFAULT]");
    FirebaseUser second = signIn("second", "second");
    Map<?, ?> firstToken = (Map<?, ?>) idToken("[DEFAULT]", false).response;
    Map<?, ?> secondToken = (Map<?, ?>) idToken("second", true).response;
    assertEquals(first.token.token, firstToken.get("token"));
    assertEquals(second.token.token, secondToken.get("token"));
    assertNotEquals(firstToken.get("token"), secondToken.get("token"));
    assertEquals(firstToken, idToken("[DEFAULT]", false).response);

    FirebaseAuth.getInstance(AuthInstanceProvider.forName("second")).currentUser = null;
    assertEquals("No user currently signed in.", idToken("second", false).error.getMessage());
  }

  @Test
  public void aFailedTokenTaskOrANullForceRefreshIsAnError() throws Exception {
    // The token is asked of the user's own app, where this user is not signed in.
    signIn("[DEFAULT]", "other");
    assertTrue(idToken("[DEFAULT]", false).error.getMessage().contains("not signed in"));

    signIn("[DEFAULT]", "[DEFAULT]");
    assertTrue(idToken("[DEFAULT]", null).error instanceof NullPointerException);
  }
}
