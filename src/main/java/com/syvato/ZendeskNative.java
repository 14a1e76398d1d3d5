/*
 * Bridges a React Native app to the Zendesk Support SDK so JavaScript can configure the SDK, set
 * the user identity, open the SDK's Help Center, article and request screens, and fetch sections,
 * articles and tickets as plain JS arrays and maps. initialize or initializeJWT must run first,
 * because every other method works through the Zendesk.INSTANCE and Support.INSTANCE singletons
 * they set up. An identity call then sets the user and the Help Center locale. The screen methods
 * start activities on the current activity. The fetch methods settle their promise from the SDK
 * callback: they resolve with converted data, or reject with the error's reason and response body.
 */
package com.syvato;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.JwtIdentity;
import zendesk.core.ProviderStore;
import zendesk.core.Zendesk;
import zendesk.support.Article;
import zendesk.support.CustomField;
import zendesk.support.HelpCenterSearch;
import zendesk.support.HelpItem;
import zendesk.support.HelpRequest;
import zendesk.support.Request;
import zendesk.support.SearchArticle;
import zendesk.support.Support;
import zendesk.support.User;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;

public class ZendeskNative extends ReactContextBaseJavaModule {

    /**
     * Log tag used only by the push registration callbacks in setupIdentity.
     */
    private static final String TAG = "ZnDeviceRegistration";

    public ZendeskNative(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this exact name, so renaming it breaks every JS
        // caller.
        return "ZendeskNative";
    }

    @ReactMethod
    public void initialize(ReadableMap config, Promise promise) {
        final String zendeskUrl = config.getString("zendeskUrl");
        final String zendeskUrlUK = config.getString("zendeskUrlUK");
        final String appId = config.getString("appId");
        final String clientId = config.getString("clientId");

        // The core SDK has to be initialised before Support, because Support.init takes the
        // already configured Zendesk.INSTANCE.
        Zendesk.INSTANCE.init(getReactApplicationContext(),
                zendeskUrl,
                appId,
                clientId);
        Support.INSTANCE.init(Zendesk.INSTANCE);

        // Resolves with no value once both init calls have returned; nothing is checked first, so
        // a bad config surfaces only in later calls.
        promise.resolve(null);
    }

    @ReactMethod
    public void initializeJWT(ReadableMap config, Promise promise) {
        // Same setup as initialize, but it reads the _JWT-suffixed keys, so a single config map
        // can hold both sets of credentials.
        final String zendeskUrl = config.getString("zendeskUrl_JWT");
        final String appId = config.getString("appId_JWT");
        final String clientId = config.getString("clientId_JWT");

        Zendesk.INSTANCE.init(getReactApplicationContext(),
                zendeskUrl,
                appId,
                clientId);
        Support.INSTANCE.init(Zendesk.INSTANCE);

        promise.resolve(null);
    }

    /* Clear device ID associated with the user from Zendesk */
    @ReactMethod
    public void unregisterForPush() {
        // Guarded so that unregistering does nothing when no provider store is available; the
        // callbacks are empty, so JS gets no result either way.
        final ProviderStore providerStore = Zendesk.INSTANCE.provider();
        if (providerStore != null) {
            providerStore.pushRegistrationProvider().unregisterDevice(new ZendeskCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {

                }

                @Override
                public void onError(ErrorResponse errorResponse) {

                }
            });
        }
    }

    @ReactMethod
    public void setupAnonymousIdentity(ReadableMap config, String languageCode, Promise promise) {
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
        // Name and email are attached only when both keys are present; if either is missing the
        // identity carries no identifiers at all.
        if (config.hasKey("customerName") && config.hasKey("customerEmail")) {
            String customerName = config.getString("customerName");
            String customerEmail = config.getString("customerEmail");

            builder = builder.withNameIdentifier(customerName).withEmailIdentifier(customerEmail);
        }

        Identity identity = builder.build();
        Zendesk.INSTANCE.setIdentity(identity);

        // Builds a language-only locale, e.g. "de" gives Locale("de") with no country, which then
        // overrides the Help Center content language.
        final Locale locale = new Locale(languageCode);
        Support.INSTANCE.setHelpCenterLocaleOverride(locale);

        promise.resolve(null);
    }

    @ReactMethod
    public void setupIdentity(ReadableMap config, String languageCode, Promise promise) {
        String uuid = config.getString("uuid");
        // The uuid from the config becomes the JWT user identifier.
        JwtIdentity identity = new JwtIdentity(uuid);

        Zendesk.INSTANCE.setIdentity(identity);

        final Locale locale = new Locale(languageCode);
        Support.INSTANCE.setHelpCenterLocaleOverride(locale);


        /* Register device identifier with Zendesk */
        String deviceId = config.getString("deviceId");
        // provider() is used here without a null check, so this relies on initialize or
        // initializeJWT having run first.
        final ProviderStore providerStore = Zendesk.INSTANCE.provider();
        // Registration runs asynchronously, and its outcome is only written to the debug log.
        providerStore.pushRegistrationProvider().registerWithDeviceIdentifier(deviceId, new ZendeskCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "Success");
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Log.d(TAG, "Failure");
            }
        });

        // Resolves straight away, without waiting for the device registration callback.
        promise.resolve(null);
    }

    @ReactMethod
    public void showHelpCenter(boolean showContactUs, ReadableArray sectionsArray, String articleId, ReadableArray tagsArray, ReadableMap customFields) {
        // Intents are built from the application context but started from the current activity,
        // which therefore must exist when this is called.
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        // One flag controls both the conversations menu button and the contact-us button.
        HelpCenterConfiguration.Builder builder = HelpCenterActivity.builder().withShowConversationsMenuButton(showContactUs).withContactUsButtonVisible(showContactUs);
        // Configuration for article screens opened from inside the Help Center, so they hide or
        // show contact-us in the same way.
        Configuration config = ViewArticleActivity.builder().withContactUsButtonVisible(showContactUs).config();

        // Override tags
        List<String> jsTagsList = new ArrayList<>();
        for (int i = 0; i < tagsArray.size(); i++) {
            jsTagsList.add(tagsArray.getString(i));
        }
        // "android" is always appended to the tags, e.g. ["vip"] becomes ["vip", "android"] on any
        // ticket created from this flow.
        jsTagsList.add("android");
        RequestConfiguration.Builder reqConfig = RequestActivity.builder();
        reqConfig.withTags(jsTagsList.toArray(new String[0]));

        // Add custom fields, keyed by field id
        Iterator<Map.Entry<String, Object>> iterator = customFields.getEntryIterator();
        List<CustomField> customFieldList = new ArrayList<>();
        while (iterator.hasNext()) {
          Map.Entry<String, Object> entry = iterator.next();
          // Each key is parsed as a numeric field id and its value is passed unchanged, e.g.
          // {"360001": "gold"} gives CustomField(360001, "gold"); a non-numeric key throws
          // NumberFormatException.
          CustomField item = new CustomField(Long.parseLong(entry.getKey()), entry.getValue());
          customFieldList.add(item);
        }
        // Custom fields are set only when at least one is given, so an empty map leaves the
        // builder's default.
        if (customFieldList.size() > 0) {
            reqConfig.withCustomFields(customFieldList);
        }

        Intent intent;
        ArrayList<Object> sections = sectionsArray.toArrayList();
        // With section ids, the Help Center lists only articles from those sections; the ids
        // arrive as strings and are converted by toLongArray.
        if (sections.size() > 0) {
            intent = builder.withArticlesForSectionIds(toLongArray(sections)).intent(getReactApplicationContext(), config, reqConfig.config());
        } else {
            intent = builder.intent(getReactApplicationContext(), config, reqConfig.config());
        }

        if (articleId != null) {
            // A non-null articleId replaces the Help Center intent built above, so the article
            // opens directly and only the request configuration is carried over.
            intent = ViewArticleActivity.builder(Long.parseLong(articleId)).withContactUsButtonVisible(showContactUs).intent(getReactApplicationContext(), reqConfig.config());
        }

        // NEW_TASK is added before the activity is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    @ReactMethod
    public void showSingleArticle(String articleId) {
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        // Contact-us is always hidden for a single article.
        Configuration config = ViewArticleActivity.builder().withContactUsButtonVisible(false).config();
        // The article id arrives as a string and must parse as a long.
        Intent intent = ViewArticleActivity.builder(Long.parseLong(articleId)).intent(getReactApplicationContext(), config);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    @ReactMethod
    public void showNewTicket(ReadableArray tagsArray, ReadableMap customFields) {
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        // Tags and custom fields are built the same way as in showHelpCenter, including the
        // appended "android" tag.
        RequestConfiguration.Builder builder = RequestActivity.builder();

        List<String> jsTagsList = new ArrayList<>();
        for (int i = 0; i < tagsArray.size(); i++) {
            jsTagsList.add(tagsArray.getString(i));
        }
        jsTagsList.add("android");
        builder.withTags(jsTagsList.toArray(new String[0]));

        // Add custom fields, keyed by field id
        Iterator<Map.Entry<String, Object>> iterator = customFields.getEntryIterator();
        List<CustomField> customFieldList = new ArrayList<>();
        while (iterator.hasNext()) {
          Map.Entry<String, Object> entry = iterator.next();
          CustomField item = new CustomField(Long.parseLong(entry.getKey()), entry.getValue());
          customFieldList.add(item);
        }
        if (customFieldList.size() > 0) {
            builder.withCustomFields(customFieldList);
        }

        Intent intent = builder.intent(getReactApplicationContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    @ReactMethod
    public void showTicket(String ticketId) {
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        // Opens the existing request whose id string is given, with no tags or custom fields.
        Intent intent = RequestActivity.builder().withRequestId(ticketId).intent(getReactApplicationContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    @ReactMethod
    public void getAllSections(final Promise promise) {
        /* Get Sections */
        Support.INSTANCE.provider().helpCenterProvider()
                .getHelp(new HelpRequest.Builder().build(), new ZendeskCallback<List<HelpItem>>() {
                    @Override
                    public void onSuccess(List<HelpItem> helpItems) {

                        WritableArray sectionArray = new WritableNativeArray();

                        for (HelpItem section : helpItems) {
                            // Only help items whose view type is 2 are returned as sections; all
                            // other items are skipped.
                            if (section.getViewType() != 2) {
                                continue;
                            }
                            WritableMap map = new WritableNativeMap();
                            // Ids are sent to JS as strings, as the article and ticket methods do.
                            map.putString("id", section.getId().toString());
                            map.putString("name", section.getName());

                            sectionArray.pushMap(map);
                        }

                        // Resolves with an empty array when no item matches.
                        promise.resolve(sectionArray);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // The rejection code is the error reason and the message is the raw
                        // response body.
                        promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
                    }
                });
    }

    @ReactMethod
    public void getArticlesBySectionId(String sectionId, final Promise promise) {
        /* Get articles of a section */
        Support.INSTANCE.provider().helpCenterProvider().getArticles(Long.parseLong(sectionId), new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                WritableArray articleArray = new WritableNativeArray();

                // Each article becomes a map of id, title and body, with the body passed through
                // unchanged.
                for (Article article : articles) {
                    WritableMap map = new WritableNativeMap();
                    map.putString("id", article.getId().toString());
                    map.putString("title", article.getTitle());
                    map.putString("body", article.getBody());
                    articleArray.pushMap(map);
                }

                promise.resolve(articleArray);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
            }
        });
    }

    @ReactMethod
    public void searchArticles(String query, final Promise promise) {
        /* Search articles with query */
        final HelpCenterSearch search = new HelpCenterSearch.Builder()
                .withQuery(query)
                .build();

        Support.INSTANCE.provider().helpCenterProvider().searchArticles(search, new ZendeskCallback<List<SearchArticle>>() {
            @Override
            public void onSuccess(List<SearchArticle> articles) {
                WritableArray articleArray = new WritableNativeArray();

                for (SearchArticle article : articles) {
                    WritableMap map = new WritableNativeMap();
                    // Each search result wraps an Article, which is unwrapped to produce the same
                    // id, title and body shape as getArticlesBySectionId.
                    map.putString("id", article.getArticle().getId().toString());
                    map.putString("title", article.getArticle().getTitle());
                    map.putString("body", article.getArticle().getBody());
                    articleArray.pushMap(map);
                }

                promise.resolve(articleArray);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
            }
        });
    }

    @ReactMethod
    public void getArticleById(String articleId, final Promise promise) {
        /* Get article by id */
        Support.INSTANCE.provider().helpCenterProvider().getArticle(Long.parseLong(articleId), new ZendeskCallback<Article>() {
            @Override
            public void onSuccess(Article article) {
                WritableMap map = new WritableNativeMap();
                map.putString("id", article.getId().toString());
                map.putString("title", article.getTitle());
                map.putString("body", article.getBody());
                // A single map is resolved here, not an array.
                promise.resolve(map);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
            }
        });
    }

    @ReactMethod
    public void getAllTickets(final Promise promise) {
        /* Get all tickets from the SDK request provider */
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                WritableArray ticketArray = new WritableNativeArray();

                for (Request request : requests) {
                    WritableMap map = new WritableNativeMap();
                    // Request ids are already strings, so no conversion is needed.
                    map.putString("id", request.getId());
                    map.putString("subject", request.getSubject());
                    map.putString("status", request.getStatus().toString());
                    // getTime() is a long, so dividing by 1000 truncates to whole seconds before
                    // the value is widened to a double, e.g. 1700000000999 ms gives 1700000000.
                    map.putDouble("updateAt", request.getUpdatedAt().getTime() / 1000);
                    map.putString("lastComment", request.getLastComment().getBody());
                    map.putDouble("lastCommentTime", request.getLastComment().getCreatedAt().getTime() / 1000);
                    map.putInt("commentCount", request.getCommentCount());
                    // True when the last comment has the same author as the first comment of the
                    // request.
                    map.putBoolean("lastCommentByUser", request.getLastComment().getAuthorId().equals(request.getFirstComment().getAuthorId()));

                    WritableArray agentsArray = new WritableNativeArray();
                    // Names of the agents the SDK reports as the last to comment, in the order
                    // returned.
                    List<User> commentingAgents = request.getLastCommentingAgents();
                    for (User agent : commentingAgents) {
                        agentsArray.pushString(agent.getName());
                    }
                    map.putArray("commentingAgents", agentsArray);

                    ticketArray.pushMap(map);
                }

                promise.resolve(ticketArray);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                promise.reject(errorResponse.getReason(), errorResponse.getResponseBody());
            }
        });
    }

    /**
     * Converts section ids from JS to longs: each element is cast to String and parsed, e.g.
     * ["12", "34"] gives [12, 34]; a non-string element throws ClassCastException and a
     * non-numeric one throws NumberFormatException.
     */
    private static ArrayList<Long> toLongArray(final ArrayList<?> array) {
        final ArrayList<Long> longArray = new ArrayList<Long>(array.size());
        for (int i = 0; i < array.size(); i++) {
            longArray.add(Long.parseLong((String) array.get(i)));
        }
        return longArray;
    }
}
