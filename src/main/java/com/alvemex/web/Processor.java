/*
 * Turns the JSON body of a server reply into a typed response object and posts it as a sticky
 * EventBus event, so subscribers that register later still receive the latest result of each kind.
 * The request path selects the branch, compared ignoring case. Most branches copy error_code when
 * present and read the payload only while errorCode is 0. A JSONException is printed and the
 * partly filled object is still posted, so listeners must cope with unset fields. A path that
 * matches no branch posts nothing.
 */
package com.alvemex.web;

import android.content.Context;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetAdvertiserTerms;
import com.alvemex.events.ResponseGetAdvertisers;
import com.alvemex.events.ResponseGetAdvertisersForMessage;
import com.alvemex.events.ResponseGetConversation;
import com.alvemex.events.ResponseGetConversionDetails;
import com.alvemex.events.ResponseGetConversions;
import com.alvemex.events.ResponseGetCounter;
import com.alvemex.events.ResponseGetHelp;
import com.alvemex.events.ResponseGetMessages;
import com.alvemex.events.ResponseGetSettings;
import com.alvemex.events.ResponseLogin;
import com.alvemex.events.ResponseMessageReply;
import com.alvemex.events.ResponseRecoverPw;
import com.alvemex.events.ResponseSendContact;
import com.alvemex.events.ResponseSendRegId;
import com.alvemex.events.ResponseUserEarnings;
import com.alvemex.events.ResponseUserStats;
import com.alvemex.struct.Advertiser;
import com.alvemex.struct.Conversation;
import com.alvemex.struct.Conversion;
import com.alvemex.struct.Message;
import com.alvemex.struct.StringStringPair;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; all work happens in the static Parse method.
 */
public class Processor {

    /**
     * json is the raw reply body and method the path of the request that produced it; method must
     * be non-null or the first comparison throws NullPointerException. Branches are tested in
     * order and at most one runs, e.g. "Mobile/GetSettings" still matches the settings branch.
     */
    public static void Parse(String json, String method) {
        if (method.equalsIgnoreCase("mobile")) {
            // Login reply: if error_code is absent, errorCode keeps its initial value, and when
            // that is zero both token and uid are required. If either is missing, the
            // JSONException is printed and the event is posted with whatever was filled.
            final ResponseLogin mResponse = new ResponseLogin();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    mResponse.token = mJson.getString("token");
                    mResponse.uid = mJson.getString("uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted even after a parse failure; postSticky keeps only the newest event of each
            // class, so a later login reply replaces this one for late subscribers.
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/getCounter")) {
            // Unlike the other branches, this reply carries a success flag and an optional
            // error_message instead of error_code.
            final ResponseGetCounter mResponse = new ResponseGetCounter();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_message")) {
                    mResponse.error_message = mJson.getString("error_message");
                }
                if (mJson.has("success")) {
                    mResponse.success = mJson.getBoolean("success");
                    if (mResponse.success) {
                        // The three values come from the keys "first", "two" and "last" and are
                        // read only when success is true; a missing key aborts the rest, leaving
                        // the earlier values set.
                        mResponse.first = mJson.getString("first");
                        mResponse.second = mJson.getString("two");
                        mResponse.third = mJson.getString("last");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/password-recovery")) {
            // Only the error code is extracted; the event has no payload, so subscribers judge the
            // outcome by errorCode alone.
            final ResponseRecoverPw mResponse = new ResponseRecoverPw();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/getUserEarnings")) {
            final ResponseUserEarnings mResponse = new ResponseUserEarnings();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // Both amounts are kept as the server's strings, with no numeric parsing or
                    // formatting.
                    mResponse.current = mJson.getString("win");
                    mResponse.pending = mJson.getString("pendingWin");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/getUserStats")) {
            final ResponseUserStats mResponse = new ResponseUserStats();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // All three values are read with getString, which also turns JSON numbers into
                    // text, so numeric values work as well.
                    mResponse.clicks = mJson.getString("nrClicks");
                    mResponse.commisions = mJson.getString("commissions");
                    mResponse.conversion_sum = mJson.getString("conversion_sum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/get-user-conversions-new")) {
            final ResponseGetConversions mResponse = new ResponseGetConversions();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // page and has_next_page are set before the list is read, so the paging state
                    // survives even if a later entry fails to parse.
                    mResponse.page = mJson.getInt("page");
                    mResponse.existsNextPage = mJson.getBoolean("has_next_page");
                    JSONArray mConversions = mJson.getJSONArray("commissions");
                    // Entries are appended in array order; the first entry lacking one of its six
                    // keys throws, which keeps the earlier entries and drops that one and all
                    // after it.
                    for (int i = 0; i < mConversions.length(); i++) {
                        JSONObject entry = mConversions.getJSONObject(i);
                        mResponse.commissions.add(new Conversion(entry.getString("conversion_id"), entry.getString("adv"), entry.getString("com"),
                                entry.getString("date"), entry.getString("hour"), entry.getInt("status_code")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/getHelpMenu")) {
            final ResponseGetHelp mResponse = new ResponseGetHelp();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // Relies on position: element 0 supplies faqText and element 1 termsText. With
                    // a single element, faqText is set and then the lookup of element 1 throws,
                    // leaving termsText unset.
                    JSONArray mTexts = mJson.getJSONArray("menus");
                    mResponse.faqText = mTexts.getJSONObject(0).getString("text");
                    mResponse.termsText = mTexts.getJSONObject(1).getString("text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/sendContact")) {
            // Like the recovery branch, only errorCode is carried back to subscribers.
            final ResponseSendContact mResponse = new ResponseSendContact();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/getSettings")) {
            final ResponseGetSettings mResponse = new ResponseGetSettings();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                // Each of the five flags becomes true only for the value 1, e.g. 0 or 2 both give
                // false. When a key is missing, the response field keeps its initial value and
                // SetSettings is called on the service helper with that key and a default value
                // instead.
                if (mResponse.errorCode == 0) {
                    if (mJson.has("newCommissions")) {
                        mResponse.newCommissions = (mJson.getInt("newCommissions") == 1);
                    } else {
                        AlvemexServiceHelper.getInstance().SetSettings(
                                "newCommissions", "on");
                    }
                    if (mJson.has("confirmCommissions")) {
                        mResponse.commissionApproval = (mJson
                                .getInt("confirmCommissions") == 1);
                    } else {
                        AlvemexServiceHelper.getInstance().SetSettings(
                                "confirmCommissions", "on");
                    }
                    if (mJson.has("paymentRequest")) {
                        mResponse.paymentRequest = (mJson.getInt("paymentRequest") == 1);
                    } else {
                        AlvemexServiceHelper.getInstance().SetSettings(
                                "paymentRequest", "on");
                    }
                    if (mJson.has("paymentDone")) {
                        mResponse.completedPayment = (mJson.getInt("paymentDone") == 1);
                    } else {
                        AlvemexServiceHelper.getInstance().SetSettings(
                                "paymentDone", "on");
                    }

                    if (mJson.has("offers")) {
                        mResponse.offers = (mJson.getInt("offers") == 1);
                    } else {
                        // offers is the only setting whose missing-key default sent to SetSettings
                        // is "off"; the other four send "on".
                        AlvemexServiceHelper.getInstance().SetSettings(
                                "offers", "off");
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/setPushToken")) {
            // Only errorCode is read from the push-token reply.
            final ResponseSendRegId mResponse = new ResponseSendRegId();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/get-conversion-details")) {
            final ResponseGetConversionDetails mResponse = new ResponseGetConversionDetails();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // The application context supplies the localized labels. Each detail becomes a
                    // label/value pair appended in a fixed order: order date, click date, decision
                    // period, tool, click source, products, then action. Absent keys are skipped.
                    Context mContext = AlvemexApplication.getInstance().getApplicationContext();
                    JSONObject convDetailsJson = mJson.getJSONObject("conversion_details");

                    if (convDetailsJson.has("orderDate")) {
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_order_date),
                                convDetailsJson.getString("orderDate")));
                    }

                    if (convDetailsJson.has("clickDate")) {
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_click_date),
                                convDetailsJson.getString("clickDate")));
                    }

                    if (convDetailsJson.has("decisionPeriod")) {
                        // The value is divided by 86400 with integer division, so partial days are
                        // dropped: 172800 gives "2 " plus the days string, and 100000 gives 1.
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_decision_period),
                                ((convDetailsJson.getInt("decisionPeriod") / 86400) + " " + mContext.getString(R.string.days))));
                    }

                    if (convDetailsJson.has("tool")) {
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_adv_tool),
                                convDetailsJson.getString("tool")));
                    }

                    if (convDetailsJson.has("clickSrc")) {
                        String clickSrc = convDetailsJson.getString("clickSrc");
                        // A JSON null read through getString comes back as the text "null", so
                        // that text, in any case, is shown as "n/a".
                        if (clickSrc.equalsIgnoreCase("null")) {
                            clickSrc = "n/a";
                        }
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_click_src),
                                clickSrc));
                    }

                    if (convDetailsJson.has("products")) {
                        JSONArray productsJson = convDetailsJson.getJSONArray("products");
                        for (int i = 0; i < productsJson.length(); i++) {
                            JSONObject prodJson = productsJson.getJSONObject(i);
                            // status stays empty for any status_code other than 1 or 2, so the
                            // status line then ends with just its label.
                            String status = "";
                            String currency;
                            // The currency label comes from comparing the configured base URL,
                            // ignoring case, with one fixed address: a match uses the currency_ro
                            // string, and anything else uses currency_bg. The same test appears
                            // again for the action block and for advertiser orders.
                            if (AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://alvemex.ro/")) {
                                currency = AlvemexApplication.getInstance().getString(R.string.currency_ro);
                            } else {
                                currency = AlvemexApplication.getInstance().getString(R.string.currency_bg);
                            }

                            if (prodJson.getInt("status_code") == 1) { // approved
                                status = AlvemexApplication.getInstance().
                                        getString(R.string.conversions_status_approved);
                            } else if (prodJson.getInt("status_code") == 2) {// pending
                                status = AlvemexApplication.getInstance().
                                        getString(R.string.conversions_status_pending);
                            }
                            // Each product becomes one row whose value holds newline-separated
                            // lines: name, quantity, an optional commission line, value with
                            // currency, and status. The commission line is left out only when its
                            // text is exactly empty, e.g. commission "" yields four lines and "5%"
                            // yields five.
                            mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_product),
                                    mContext.getString(R.string.conversion_det_name) + " " + prodJson.getString("name") + "\n" +
                                            mContext.getString(R.string.conversion_det_quantity) + " " + prodJson.getString("count") +
                                            (prodJson.getString("commission").equalsIgnoreCase("") ? "" : "\n" +
                                                    mContext.getString(R.string.conversion_det_commission) + " " + prodJson.getString("commission")) + "\n" +
                                            mContext.getString(R.string.conversion_det_com_val) + " " + prodJson.getString("val") + " " + currency +
                                            "\n" + mContext.getString(R.string.conversion_det_status) + " " + status));
                        }
                    }

                    if (convDetailsJson.has("action")) {
                        // At most one action row is added, with name, value plus currency, and
                        // date on separate lines; a missing subkey throws and keeps only the rows
                        // already added.
                        JSONObject actJson = convDetailsJson.getJSONObject("action");
                        String currency;
                        if (AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://alvemex.ro/")) {
                            currency = AlvemexApplication.getInstance().getString(R.string.currency_ro);
                        } else {
                            currency = AlvemexApplication.getInstance().getString(R.string.currency_bg);
                        }
                        mResponse.info.add(new StringStringPair(mContext.getString(R.string.conversion_det_action),
                                mContext.getString(R.string.conversion_det_name) + " " + actJson.getString("name") + "\n" +
                                        mContext.getString(R.string.conversion_det_val2) + " " + actJson.getString("val") + " " + currency + "\n" +
                                        mContext.getString(R.string.conversion_det_date) + " " + actJson.getString("date")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/get-catalog-advertisers")) {
            final ResponseGetAdvertisers mResponse = new ResponseGetAdvertisers();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // Uses the same paging layout as the conversions branch: page and
                    // has_next_page first, then one Advertiser per array entry, each needing five
                    // string keys.
                    mResponse.page = mJson.getInt("page");
                    mResponse.existsNextPage = mJson.getBoolean("has_next_page");
                    JSONArray mAdvertisers = mJson.getJSONArray("advertisers");
                    for (int i = 0; i < mAdvertisers.length(); i++) {
                        JSONObject entry = mAdvertisers.getJSONObject(i);
                        mResponse.advertisers.add(new Advertiser(entry.getString("advertiser_id"), entry.getString("name"), entry.getString("category")
                                , entry.getString("period"), entry.getString("logo")));
                        // orders is not a constructor argument, so it is set afterwards on the
                        // entry just appended, which is found again as the last element of the
                        // list.
                        mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders = entry.getString("orders");

                        // The currency word is swapped only for non-empty values without a percent
                        // sign, e.g. "15 Lei" becomes "15 " plus the currency_ro text, while "5%"
                        // is left alone. replace is case-sensitive, so only the exact word "Lei"
                        // is replaced here, and the other branch looks for "LEVA".
                        if (!mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders.contains("%") && !mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders.equalsIgnoreCase("")) {
                            if (AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://alvemex.ro/")) {
                                String currency = AlvemexApplication.getInstance().getString(R.string.currency_ro);
                                // Also prints the unconverted value and the chosen currency to
                                // standard output.
                                System.out.println(mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders + " / " + currency);
                                mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders =
                                        mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders.replace("Lei", currency);
                            } else {
                                String currency = AlvemexApplication.getInstance().getString(R.string.currency_bg);
                                mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders =
                                        mResponse.advertisers.get(mResponse.advertisers.size() - 1).orders.replace("LEVA", currency);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/getAffiliateInboxConversations")) {
            final ResponseGetMessages mResponse = new ResponseGetMessages();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // Same paging fields and same stop-on-first-bad-entry behaviour as the other
                    // list branches.
                    mResponse.page = mJson.getInt("page");
                    mResponse.existsNextPage = mJson.getBoolean("has_next_page");
                    JSONArray mMessages = mJson.getJSONArray("conversations");
                    for (int i = 0; i < mMessages.length(); i++) {
                        JSONObject entry = mMessages.getJSONObject(i);
                        // Each conversation needs eight keys: nrOfMessages is read as an int and
                        // unreadStatus as a boolean, and a value that cannot be converted stops
                        // the loop.
                        mResponse.messages.add(new Conversation(entry.getString("conversationId"), entry.getString("conversationUserId"),
                                entry.getString("fromName"), entry.getInt("nrOfMessages"), entry.getString("subject"),
                                entry.getString("conversationDate"), entry.getString("conversationHour"), entry.getBoolean("unreadStatus")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/getAdvertiserTerms")) {

            final ResponseGetAdvertiserTerms mResponse = new ResponseGetAdvertiserTerms();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // Every element of "text" must be an object whose content string becomes one
                    // paragraph; paragraphs keep their array order.
                    JSONArray paragraphs = mJson.getJSONArray("text");
                    for (int i = 0; i < paragraphs.length(); i++) {
                        mResponse.termsParagraphs.add(paragraphs.getJSONObject(i).getString("content"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/getAffiliateConversation")) {
            final ResponseGetConversation mResponse = new ResponseGetConversation();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // title is set before the messages are read, so it survives a failure inside
                    // the loop; ownerIsAdvertiser marks which side wrote each message.
                    mResponse.title = mJson.getString("title");
                    JSONArray conversation = mJson.getJSONArray("messages");
                    for (int i = 0; i < conversation.length(); i++) {
                        JSONObject msgJson = conversation.getJSONObject(i);
                        mResponse.messages.add(new Message(
                                msgJson.getString("logo"), msgJson.getString("name"), msgJson.getString("messageDate"),
                                msgJson.getString("messageHour"), msgJson.getString("body"), msgJson.getBoolean("ownerIsAdvertiser")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/replyMessageAffiliateToAdvertiser")) {
            // The reply result carries only errorCode.
            final ResponseMessageReply mResponse = new ResponseMessageReply();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);

        } else if (method.equalsIgnoreCase("mobile/getAdvertisersForConversation")) {
            final ResponseGetAdvertisersForMessage mResponse = new ResponseGetAdvertisersForMessage();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
                if (mResponse.errorCode == 0) {
                    // advertisers is a JSON object, not an array: each key becomes the first part
                    // of a pair, and its value, read as text, becomes the second.
                    JSONObject advertisersJson = mJson.getJSONObject("advertisers");
                    Iterator<String> iterator = advertisersJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        mResponse.advertisers.add(new StringStringPair(key, advertisersJson.getString(key)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);


        } else if (method.equalsIgnoreCase("mobile/sendMessageAffiliateToAdvertiser")) {
            // This send path posts the same ResponseMessageReply class as the reply path, so
            // sticky subscribers cannot tell which request produced it, and each one replaces the
            // other as the kept sticky event.
            final ResponseMessageReply mResponse = new ResponseMessageReply();
            try {
                JSONObject mJson = new JSONObject(json);
                if (mJson.has("error_code")) {
                    mResponse.errorCode = mJson.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().postSticky(mResponse);
        }

    }

}
