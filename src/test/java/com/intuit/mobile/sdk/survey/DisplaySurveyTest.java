/*
 * Runs the survey screen against a SurveyServer that each test instance starts with one key and
 * seeds with the nps1 survey. Tests open DisplaySurvey from the intent NpsIntentWrapper builds,
 * wait until the survey's views fill the scroll view, and answer by finding views whose ids are
 * the question and answer ids from the JSON. They then press send, wait for the activity to
 * finish, and read what the server recorded. Eligibility is asked of the server before and after a
 * post, and a participant is expected to lose it once answered. Two tests add a TaskFragment to
 * the small Host activity and check where onCancelled runs and that no dialog is left showing.
 */
package com.intuit.mobile.sdk.survey;

import static com.intuit.spc.authorization.AuthorizationClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.sdk.survey.types.Response;
import com.intuit.mobile.sdk.survey.util.SurveyEligible;
import com.intuit.mobile.sdk.survey.wrappers.NpsIntentWrapper;
import com.intuit.mobile.sdk.survey.wrappers.SurveyEligibleIntentWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class DisplaySurveyTest {

    /**
     * The server is started with this key and every request sends it.
     */
    private static final String KEY = "Intuit_APIKey intuit_apikey=test";
    /**
     * Question 101 is required and offers answers 1000, 1009 and 1010; question 102 has no
     * answers; question 103 offers 2001 ("E-mail") and 2002 ("Phone"). The tests click views by
     * these ids.
     */
    private static final String NPS = "{\"id\":\"nps1\",\"title\":\"Your opinion\",\"templateId\":\"template.nps\","
            + "\"multiResponseAllowed\":false,\"Questions\":{\"Question\":["
            + "{\"id\":101,\"questionText\":\"How likely are you to recommend us?\",\"questionTypeId\":3,"
            + "\"displayOrder\":1,\"required\":true,\"Answers\":{\"Answer\":["
            + "{\"id\":1000,\"answerText\":\"0\"},{\"id\":1009,\"answerText\":\"9\"},{\"id\":1010,\"answerText\":\"10\"}]}},"
            + "{\"id\":102,\"questionText\":\"What could we do better?\",\"questionTypeId\":8,\"displayOrder\":2},"
            + "{\"id\":103,\"questionText\":\"How may we reach you?\",\"questionTypeId\":5,\"displayOrder\":3,"
            + "\"Answers\":{\"Answer\":[{\"id\":2001,\"answerText\":\"E-mail\"},{\"id\":2002,\"answerText\":\"Phone\"}]}}]}}";

    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private final SurveyServer server = SurveyServer.start(KEY);

    public DisplaySurveyTest() throws Exception {
        // Every test starts with nps1 held by the server.
        server.survey(NPS);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eligibleParticipantAnswersTheSurveyAndItIsPostedOnce() throws Exception {
        assertTrue(eligible("ann@example.com"));

        Context context = RuntimeEnvironment.getApplication();
        NpsIntentWrapper wrapper = new NpsIntentWrapper();
        // Only the survey id, server URL, participant id and key differ between these arguments
        // and the ones in open below.
        Intent intent = wrapper.getIntent(wrapper.new RequestParams("nps1", server.baseUrl(), "en", "ann@example.com",
                KEY, context.getPackageName(), NpsIntentWrapper.NPSWidgetType.ACTIVITY, "1.0", "7", false, null,
                null, null, null, null, -1, null));
        // Resolving the intent confirms that it targets DisplaySurvey before the activity is built
        // from it.
        assertEquals(DisplaySurvey.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DisplaySurvey screen = Robolectric.buildActivity(DisplaySurvey.class, intent).setup().get();
        ScrollView canvas = screen.findViewById(R.id.product_survey_scroll_view);
        // The questions arrive from the server after setup, so await polls until the scroll view
        // has a child.
        await(() -> canvas.getChildCount() > 0);
        List<String> texts = texts(canvas, new ArrayList<>());
        // The "* " prefix marks required question 101; question 102 is not required and shows
        // without it.
        assertTrue(texts.toString(), texts.contains("* How likely are you to recommend us?"));
        assertTrue(texts.toString(), texts.contains("What could we do better?"));

        View send = screen.findViewById(R.id.product_survey_send);
        // A send with required question 101 unanswered must only show the mandatory-answer toast
        // and keep the screen open.
        send.performClick();
        assertEquals(screen.getString(R.string.product_survey_answer_mandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(1009).performClick();
        Spinner reach = screen.findViewById(103);
        // Position 1 is "Phone" (answer 2002); idling lets the selection apply before the selected
        // view is read.
        reach.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Phone", ((TextView) reach.getSelectedView()).getText().toString());
        send.performClick();
        await(screen::isFinishing);

        List<JsonObject> posted = server.responses("nps1");
        assertEquals(1, posted.size());
        assertEquals("ann@example.com", posted.get(0).get("participantId").getAsString());
        // Entries hold only answered questions, in order: 101 with 1009 and 103 with 2002;
        // unanswered question 102 is left out.
        assertEquals("[{\"questionId\":101,\"answerId\":1009},{\"questionId\":103,\"answerId\":2002}]",
                posted.get(0).getAsJsonObject("Entries").getAsJsonArray("Entry").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getSerializableExtra("POST_SURVEY_RESPONSE") instanceof Response);
        // After the post, the same participant is no longer eligible.
        assertFalse(eligible("ann@example.com"));
    }

    @Test
    public void participantIdWithASpaceIsSentEncodedAndGetsTheSurvey() throws Exception {
        // The space must survive the round trip: the server records "Ann Smith" and eligibility
        // ends for that exact name.
        assertTrue(eligible("Ann Smith"));

        DisplaySurvey screen = open("nps1", "Ann Smith");
        ScrollView canvas = screen.findViewById(R.id.product_survey_scroll_view);
        await(() -> canvas.getChildCount() > 0);
        screen.findViewById(1009).performClick();
        screen.findViewById(R.id.product_survey_send).performClick();
        await(screen::isFinishing);

        assertEquals("Ann Smith", server.responses("nps1").get(0).get("participantId").getAsString());
        assertFalse(eligible("Ann Smith"));
    }

    @Test
    public void questionWithoutAnswersIsSkippedAndTheLaterOnesAreShownAndSent() throws Exception {
        // Question 201 has no Answers list and is expected to be skipped, while the required
        // question 202 after it must still show and be sent.
        server.survey("{\"id\":\"q2\",\"title\":\"Your opinion\",\"Questions\":{\"Question\":["
                + "{\"id\":201,\"questionText\":\"How do you rate us?\",\"questionTypeId\":3,\"displayOrder\":1},"
                + "{\"id\":202,\"questionText\":\"What could we do better?\",\"questionTypeId\":8,\"displayOrder\":2,"
                + "\"required\":true}]}}");

        DisplaySurvey screen = open("q2", "ann@example.com");
        ScrollView canvas = screen.findViewById(R.id.product_survey_scroll_view);
        await(() -> canvas.getChildCount() > 0);
        assertTrue(texts(canvas, new ArrayList<>()).contains("* What could we do better?"));

        ((TextView) screen.findViewById(202)).setText("Faster scans");
        screen.findViewById(R.id.product_survey_send).performClick();
        await(screen::isFinishing);

        // The entry for the free-text question carries multilineText rather than an answerId.
        assertEquals("[{\"questionId\":202,\"multilineText\":\"Faster scans\"}]",
                server.responses("q2").get(0).getAsJsonObject("Entries").getAsJsonArray("Entry").toString());
    }

    @Test
    public void surveySentWhileTheServerIsDownEndsCanceled() throws Exception {
        DisplaySurvey screen = open("nps1", "ann@example.com");
        ScrollView canvas = screen.findViewById(R.id.product_survey_scroll_view);
        await(() -> canvas.getChildCount() > 0);
        // The server stops after the questions load, so only the post fails, and the screen must
        // then finish with RESULT_CANCELED.
        server.stop();
        screen.findViewById(1009).performClick();
        screen.findViewById(R.id.product_survey_send).performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void failedLoadOfTheTaskFragmentReachesItsHostOnTheMainThread() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment immediately, so its work has started before await begins
        // polling.
        host.getFragmentManager().beginTransaction().add(new TaskFragment(), "task").commitNow();
        await(() -> host.cancelledOn != null);

        // onCancelled must run on the main thread even though the load that failed is
        // asynchronous.
        assertEquals(Looper.getMainLooper().getThread(), host.cancelledOn);
    }

    @Test
    public void failedLoadOfTheTaskFragmentClosesItsSpinner() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getFragmentManager().beginTransaction().add(new TaskFragment(), "task").commitNow();
        await(() -> host.cancelledOn != null);
        // Runs main-looper work posted with the cancel, so any dialog dismissal has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private DisplaySurvey open(String surveyId, String participantId) {
        Context context = RuntimeEnvironment.getApplication();
        NpsIntentWrapper wrapper = new NpsIntentWrapper();
        Intent intent = wrapper.getIntent(wrapper.new RequestParams(surveyId, server.baseUrl(), "en", participantId,
                KEY, context.getPackageName(), NpsIntentWrapper.NPSWidgetType.ACTIVITY, "1.0", "7", false, null,
                null, null, null, null, -1, null));
        return Robolectric.buildActivity(DisplaySurvey.class, intent).setup().get();
    }

    private boolean eligible(String participantId) {
        // The eligibility answer comes back as an Intent, which SurveyEligibleIntentWrapper
        // parses.
        Intent result = SurveyEligible.isSurveyEligible(server.baseUrl(), "nps1", "en", participantId, KEY);
        return new SurveyEligibleIntentWrapper().parseIntent(result).isSurveyEligible;
    }

    public static class Host extends Activity implements TaskFragment.TaskCallbacks {
        /**
         * Volatile because onCancelled writes it on its own thread while await reads it while
         * polling.
         */
        volatile Thread cancelledOn;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String surveyDefString) {
        }

        @Override
        public void onCancelled(int code) {
            cancelledOn = Thread.currentThread();
        }
    }

    /**
     * Depth-first collection of the text of every TextView, buttons included as TextView
     * subclasses, in child order; other leaf views add nothing.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
