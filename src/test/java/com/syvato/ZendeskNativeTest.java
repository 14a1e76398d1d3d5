/*
 * Runs ZendeskNative against a help center held in a local JSON file, which setUp passes for both
 * URL keys. Data methods resolve a promise with a bridge array or map; results are read after
 * idling the main looper, either through Result.list or explicitly. Screen methods start
 * activities on the test activity, and the tests read back the intents to check their component
 * and extras. Other tests cover identity and push registration, rejection on a failed lookup, and
 * non-numeric ids that throw before any screen opens.
 */
package com.syvato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.guide.ViewArticleConfiguration;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ZendeskNativeTest {
    /**
     * The activity screens are started from; its shadow hands back each started intent.
     */
    private Activity activity;
    private ZendeskNative zendesk;

    /** What JS receives. */
    private static class Result extends AfterpayCardHelperTest.JsPromise {
        List<Object> list() {
            shadowOf(getMainLooper()).idle();
            return ((ReadableArray) value).toArrayList();
        }
    }

    /**
     * Unlike the ordered helper in JsonUtilsTest, this uses a HashMap; order does not matter here
     * because maps are compared as maps or read by key.
     */
    private static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    private static ReadableArray array(Object... items) {
        return Arguments.fromList(Arrays.asList(items));
    }

    /**
     * The expected shape of each article: id, title and body, all strings.
     */
    private static Map<String, Object> article(String id, String title, String body) {
        return Map.of("id", id, "title", title, "body", body);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        zendesk = new ZendeskNative(context);
        String url = new File("stubs/zendesk/help_center.json").toURI().toString();
        // Both region URLs name the same file, so results do not depend on which one the module
        // uses; the promise passed to initialize is not inspected.
        zendesk.initialize(map("zendeskUrl", url, "zendeskUrlUK", url, "appId", "app", "clientId", "client"), new Result());
    }

    @Test
    public void sectionsAreTheHelpItemsOfViewType2() {
        Result result = new Result();
        zendesk.getAllSections(result);
        // Each section is reduced to its id and name, in file order.
        assertEquals(List.of(Map.of("id", "2001", "name", "Payments"), Map.of("id", "2002", "name", "Returns")),
                result.list());
    }

    @Test
    public void articlesOfASection() {
        Result result = new Result();
        zendesk.getArticlesBySectionId("2002", result);
        assertEquals(List.of(article("3003", "Returning an order",
                "<p>Tell us about the return and we pause your payments.</p>")), result.list());
    }

    @Test
    public void searchFindsTitleOrBodyIgnoringCase() {
        Result result = new Result();
        // The query is uppercase but matches "date" in article 3002, which is the only article
        // returned.
        zendesk.searchArticles("DATE", result);
        assertEquals(List.of(article("3002", "Changing a payment date", "<p>Open the order and pick a new date.</p>")),
                result.list());
    }

    @Test
    public void oneArticleById() {
        Result result = new Result();
        zendesk.getArticleById("3001", result);
        // This test does not use list(), so it idles itself; the result is a single map, not an
        // array.
        shadowOf(getMainLooper()).idle();
        assertEquals(article("3001", "When is my first payment due?", "<p>The first payment is due when you order.</p>"),
                ((ReadableMap) result.value).toHashMap());
    }

    @Test
    public void ticketsWithTimesInWholeSeconds() {
        Result result = new Result();
        zendesk.getAllTickets(result);
        // Numbers reach JS as doubles, so the times and the comment count read as 1714557600.0 and
        // 2.0, while ids stay strings.
        assertEquals(List.of(Map.of("id", "5001", "subject", "Refund not showing", "status", "Open",
                "updateAt", 1714557600.0, "lastComment", "We are looking into it.", "lastCommentTime", 1714557600.0,
                "commentCount", 2.0, "lastCommentByUser", false, "commentingAgents", List.of("Alex Support"))),
                result.list());
    }

    @Test
    public void identityRegistersTheDeviceAndUnregisterForPushDropsIt() {
        // Identity takes the user token and device id plus a locale; the first log line under the
        // ZnDeviceRegistration tag shows the registration outcome.
        zendesk.setupIdentity(map("uuid", "user-token", "deviceId", "device-1"), "en", new Result());
        shadowOf(getMainLooper()).idle();
        assertEquals("Success", ShadowLog.getLogsForTag("ZnDeviceRegistration").get(0).msg);

        // A further unregister through the SDK's push provider must then fail with "No device
        // registered", showing the device was dropped.
        zendesk.unregisterForPush();
        // A one-element array lets the anonymous callback hand the error back.
        final ErrorResponse[] error = new ErrorResponse[1];
        Zendesk.INSTANCE.provider().pushRegistrationProvider().unregisterDevice(new ZendeskCallback<Void>() {
            @Override public void onSuccess(Void unused) { }
            @Override public void onError(ErrorResponse errorResponse) { error[0] = errorResponse; }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals("No device registered", error[0].getResponseBody());
    }

    @Test
    public void helpCenterIntentCarriesSectionsContactUsTagsAndFields() {
        // The arguments are contact-us visibility, section ids, no article id, tags and custom
        // fields keyed by numeric field id.
        zendesk.showHelpCenter(true, array("2001", "2002"), null, array("vip"), map("360", "gold"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Section id strings become a long array.
        assertArrayEquals(new long[] {2001, 2002}, intent.getLongArrayExtra(HelpCenterConfiguration.EXTRA_SECTION_IDS));
        assertTrue(intent.getBooleanExtra(HelpCenterConfiguration.EXTRA_CONTACT_US_VISIBLE, false));
        // The contact-us flag is set for both the help center and the article screens reached from
        // it.
        assertTrue(intent.getBooleanExtra(ViewArticleConfiguration.EXTRA_CONTACT_US_VISIBLE, false));
        // "android" is appended after the caller's tags.
        assertArrayEquals(new String[] {"vip", "android"}, intent.getStringArrayExtra(RequestConfiguration.EXTRA_TAGS));
        // The field key "360" is parsed to the long 360.
        assertEquals(Map.of(360L, "gold"), intent.getSerializableExtra(RequestConfiguration.EXTRA_CUSTOM_FIELDS));
    }

    @Test
    public void articleIdReplacesTheSections() {
        // With an article id, the article screen opens instead and section ids are left out; an
        // empty tag list still gains "android".
        zendesk.showHelpCenter(false, array("2001"), "3002", array(), map("360", "gold"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3002, intent.getLongExtra(ViewArticleConfiguration.EXTRA_ARTICLE_ID, 0));
        assertFalse(intent.hasExtra(HelpCenterConfiguration.EXTRA_SECTION_IDS));
        assertArrayEquals(new String[] {"android"}, intent.getStringArrayExtra(RequestConfiguration.EXTRA_TAGS));
        assertEquals(Map.of(360L, "gold"), intent.getSerializableExtra(RequestConfiguration.EXTRA_CUSTOM_FIELDS));
    }

    @Test
    public void articleNewTicketAndTicketIntents() {
        zendesk.showSingleArticle("3001");
        // Each getNextStartedActivity call removes the oldest started intent, so each intent is
        // taken right after the call that started it.
        Intent article = shadowOf(activity).getNextStartedActivity();
        zendesk.showNewTicket(array("refund"), map());
        Intent newTicket = shadowOf(activity).getNextStartedActivity();
        zendesk.showTicket("5001");
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3001, article.getLongExtra(ViewArticleConfiguration.EXTRA_ARTICLE_ID, 0));
        // The default of true makes this check prove the extra is explicitly false for a single
        // article.
        assertFalse(article.getBooleanExtra(ViewArticleConfiguration.EXTRA_CONTACT_US_VISIBLE, true));
        assertEquals(RequestActivity.class.getName(), newTicket.getComponent().getClassName());
        assertArrayEquals(new String[] {"refund", "android"}, newTicket.getStringArrayExtra(RequestConfiguration.EXTRA_TAGS));
        // A new ticket carries no request id; showTicket passes its id as a string, not a long.
        assertFalse(newTicket.hasExtra(RequestConfiguration.EXTRA_REQUEST_ID));
        assertEquals(RequestActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("5001", ticket.getStringExtra(RequestConfiguration.EXTRA_REQUEST_ID));
    }

    @Test
    public void nonNumericFieldKeyOrArticleIdThrowsBeforeAnyScreenOpens() {
        // Field keys and article ids are parsed before any activity starts, so a non-numeric value
        // throws with nothing opened.
        assertThrows(NumberFormatException.class,
                () -> zendesk.showHelpCenter(true, array(), null, array(), map("priority", "high")));
        assertThrows(NumberFormatException.class, () -> zendesk.showNewTicket(array(), map("priority", "high")));
        assertThrows(NumberFormatException.class, () -> zendesk.showHelpCenter(true, array(), "faq", array(), map()));
        assertThrows(NumberFormatException.class, () -> zendesk.showSingleArticle("faq"));
        // None of the four failing calls started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorRejectsWithReasonAndBody() {
        Result result = new Result();
        zendesk.getArticleById("999", result);
        shadowOf(getMainLooper()).idle();
        // A failed lookup leaves value null and rejects with the error's reason as code and the
        // response body as message.
        assertNull(result.value);
        assertEquals("Not Found", result.code);
        assertEquals("No article 999", result.message);
    }
}
