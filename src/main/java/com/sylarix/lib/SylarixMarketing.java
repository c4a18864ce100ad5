/*
 * Static helpers that turn requests from the game engine into Android intents: mail (invites,
 * issue reports, beta and newsletter letters), SMS, social and forum pages, store rating,
 * launching other packages, and one survey HTTP request. onCreate must run first, because every
 * other method reads the stored activity or application context. Mail texts come from
 * EngineWrapper.nativeGetText and are patched with strings from Sylarix.getString before sendEmail
 * posts an ACTION_SEND intent on the UI thread. Issue reports build an HTML body from
 * getReportMessage and getUserInfo and may attach a zip of logs. Most failure paths call
 * Sylarix.disableInput(false).
 */
package com.sylarix.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import com.sylarix.township.lib.EngineWrapper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SylarixMarketing {

    /**
     * Set only by onCreate and used to post work with runOnUiThread and to start activities; it
     * stays null until onCreate runs.
     */
    private static SylarixActivity mActivity = null;
    /**
     * Application context taken from mActivity, used for package-manager lookups and asset reads.
     */
    private static Context mContext = null;
    private static final String TAG = "SylarixMarketing";

    /**
     * Must be called before any other method here, since they all dereference mActivity or
     * mContext.
     */
    static public void onCreate(SylarixActivity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    /**
     * Builds a tell-a-friend mail with no fixed recipient, so the user picks one in the mail app.
     */
    static public void inviteByEMail() {
        String title = EngineWrapper.nativeGetText("TellAFriendSubject");
        String text = EngineWrapper.nativeGetText("TellAFriendBody");
        // replaceAll treats "App Store" as a regex, but it has no special characters, so every
        // literal occurrence gets the store name.
        text = text.replaceAll("App Store", Sylarix.getStoreName());
        // Rewrites only the first anchor whose text has no '!' or '<', with an optional '!' before
        // the closing tag: a link reading "Play now!" becomes "Play now: " followed by a new link
        // whose text and target are both app_http_url.
        text = text.replaceFirst("<a href[^>]*>([^!<]*)!?</a>", "$1: <a href=\"" + Sylarix.getString("app_http_url", "") + "\">" + Sylarix.getString("app_http_url", "") + "</a>");
        sendEmail(title, text, null, null);
    }

    /**
     * Sends the support mail whose HTML body comes from getReportMessage, with a log archive when
     * log flags allow one.
     */
    static public void reportIssue() {
        String title = EngineWrapper.nativeGetText("ReportAnIssueletterSubject");
        String text = getReportMessage();
        File attachment = null;
        // A result of zero means no log categories are enabled, so no attachment is made.
        int logs = LogHelper.getEnabledFlags();
        if (logs != 0) {
            // no log archive is attached while flag 0x4000 is set
            if ((logs & LogHelper.NO_ATTACH_TO_MAIL) != 0)
                attachment = null;
            else {
                // The zip is only built below Android N; on N and later attachment stays null and
                // the mail goes without a file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Sylarix.getApplicationContext(),
                                    EngineWrapper.nativeGetText("SupportMail"), Toast.LENGTH_LONG).show();
                        }
                    });
                    // The toast is posted to the UI thread while the zip is written here on the
                    // calling thread.
                    attachment = LogHelper.createLogsZip(logs, Sylarix.LOGS_PATH + "/logs.zip");
                }
            }
        }
        Uri attach = null;
        if ((attachment != null) && (attachment.canRead()))
            attach = Uri.fromFile(attachment);

        sendEmail(title, text, "support@mail.example", attach);
    }

    /**
     * Returns an HTML fragment of account, device and ad details, one "label: value<br>" entry per
     * item, which sendEmail later renders with Html.fromHtml.
     */
    static public String getUserInfo() {
        String text = "";
        final SharedPreferences preferences = Sylarix.getPreferences();
        String savedCityId = "n/a";
        // With a preferences object the default is an empty string; "n/a" only shows when
        // getPreferences returned null.
        if (preferences != null)
            savedCityId = preferences.getString("AmzSavedCityId", "");
        text += "DB ID: " + savedCityId + "<br>";
        // Both ID lines are skipped when the getter returns an empty string.
        if (!"".equals(SylarixGameCenter.getPlayerId()))
            text += "Google Play ID: G" + SylarixGameCenter.getPlayerId() + "<br>";
        if (!"".equals(SylarixFacebook.getUserId()))
            text += "FB ID: " + SylarixFacebook.getUserId() + "<br>";
        // The native part is appended as-is, so any line breaks it needs must come from the native
        // side.
        text += Sylarix.nativeGetUserInfo();
        text += "User UDI: " + Sylarix.uniqueDeviceIdentifier() + "<br>";
        String lang = "n/a";
        if (preferences != null)
            lang = preferences.getString("language", "");
        text += "Language: " + lang + " (" + Sylarix.getDeviceLanguage() + ")" + "<br>";
        text += "LocaleCountryCode: " + Sylarix.getLocaleCountryCode() + "<br>";
        text += "OS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "/" + Build.DISPLAY + ")" + "<br>";
        text += "Device: " + Build.MODEL + "<br>";

        // The ABI the native code was built for comes first, then the ABIs the device reports,
        // e.g. "ABI: x[arm64-v8a, armeabi-v7a]" on Lollipop and later.
        text += "ABI: " + nativeBuildAbi();
        // Before Lollipop only the two legacy CPU_ABI fields exist; SUPPORTED_ABIS is used from
        // Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            text += "[" + Build.CPU_ABI + "," + Build.CPU_ABI2 + "]";
        } else {
            text += Arrays.toString(Build.SUPPORTED_ABIS);
        }

        text += "<br>";

        text += "Graphics: " + Sylarix.getGpuInfo();
        // If preferences is null the value stays "n/a", which is not empty, so the block below
        // prints "VideoInfo: n/a" with no further extras.
        String video_info = "n/a";
        if (preferences != null)
            video_info = preferences.getString("LastExpectVideoAdNetwork", "");
        // The whole ad block, including the adblock count and country, is written only when a last
        // video network is known.
        if (!video_info.isEmpty()) {
            text += "<br>";
            text += "VideoInfo: " + video_info;
            // A count of zero or less adds nothing; 3 would append ",adblck3".
            int antiAdware = 0;
            if (preferences != null)
                antiAdware = preferences.getInt("HaveAntiAdware", 0);
            if (antiAdware > 0)
                text += ",adblck" + antiAdware;
            // The variable is reused for the country code; resetting it keeps "n/a" or the network
            // name from being printed as the country.
            video_info = "";
            if (preferences != null)
                video_info = preferences.getString("GeoIpCountry", "");
            if (!video_info.isEmpty())
                text += "," + video_info;
            text += "<br>";
        }

        // Memory info uses plain newlines, which would be lost in the HTML body, so they are
        // turned into breaks.
        text += Sylarix.getMemInfo().replace("\n", "<br>");
        return text;
    }

    /**
     * Builds the HTML body of the issue report: a spend-based greeting, game, time and build
     * lines, user info, then tag lines for payer and newbie grouping.
     */
    static public String getReportMessage() {
        String text = "<p>";
        String spendSummTag = "";
        String daysTag = "";
        // Spend and day values are only asked of the native side once game info has loaded;
        // otherwise both tags carry a fixed marker.
        if (Sylarix.nativeGameInfoIsLoaded()) {
            final int spendSumm = Sylarix.nativeGetIapSum();
            if (spendSumm > 0) {
                String bodyText = EngineWrapper.nativeGetText("ReportAnIssueletterBodyP");
                // Marks the dollar signs in the text by spend: 30 gives "+$", 150 gives "!$",
                // while exactly 25 gets no marker because the test is strictly greater.
                if ((spendSumm > 25) && (spendSumm < 100))
                    bodyText = bodyText.replace("$ ", "+$ ").replace(" $", " $+");
                else if (spendSumm >= 100)
                    bodyText = bodyText.replace("$ ", "!$ ").replace(" $", " $!");
                text += bodyText + "<br>";
                // Always true here because the outer test already required spendSumm > 0. The
                // tiers map 24 to Spend5, 25–99 to Spend4, 100–499 to Spend3, 500–999 to Spend2
                // and above to Spend1.
                if (spendSumm > 0) {
                    if (spendSumm <= 24)
                        spendSummTag = "Spend5";
                    else if (spendSumm <= 99)
                        spendSummTag = "Spend4";
                    else if (spendSumm <= 499)
                        spendSummTag = "Spend3";
                    else if (spendSumm <= 999)
                        spendSummTag = "Spend2";
                    else
                        spendSummTag = "Spend1";
                }
            } else {
                text += EngineWrapper.nativeGetText("ReportAnIssueletterBody2") + "<br>";
            }
            // Only players with 0 to 9 days get a newbie tag; a negative value or 10 and up leaves
            // daysTag empty.
            int days = Sylarix.nativeGetDaysEnteredGame();
            if ((days >= 0) && (days < 10)) {
                daysTag = "Newbies_Unknown";
                // Store types other than Google and Amazon keep the "Newbies_Unknown" tag set just
                // above.
                switch (Sylarix.getStoreType()) {
                    case Sylarix.STORE_TYPE_GOOGLE:
                        daysTag = "Newbies_Android";
                        break;
                    case Sylarix.STORE_TYPE_AMAZON:
                        daysTag = "Newbies_Amazon";
                        break;
                }
            }
        } else {
            // Both tags get the same text, so the marker appears twice in the body.
            spendSummTag = daysTag = "Report don't loaded GameInfo";
        }
        text += "Game: Township " + Sylarix.getStoreName() + "<br>";
        // Uses the default locale and time zone; Z adds the numeric offset such as "+0300".
        text += "Time: " + new SimpleDateFormat("d MMM yyyy HH:mm:ss Z").format(new Date()) + "<br>";
        text += "Build time: " + nativeBuildDate() + " " + nativeBuildTime() + "<br/>";
        text += "Version: " + Sylarix.getVersionCode() + "<br>";
        text += getUserInfo();
        if (Sylarix.nativeIsEmulator())
            text += "<br>" + "Emulator_detected";
        text += "<br/>";
        // Empty tags add no line, so a non-payer older than nine days gets neither entry.
        if (!spendSummTag.isEmpty())
            text += spendSummTag + "<br>";
        if (!daysTag.isEmpty())
            text += daysTag + "<br>";
        text += "-----<br>";
        // Only in debug builds, the ver_info asset is appended HTML-escaped inside its own
        // paragraph.
        if (Sylarix.isDebugBuild()) {
            text += "<p>";
            text += " == DEBUG INFO == (is present in test builds only)<br/>";
            text += readAssetsTextFile("ver_info");
            text += "</p>";
            text += "-----<br>";
        }

        return text;
    }

    /**
     * The server name replaces every "{code}" placeholder in the invitation body before the link
     * rewrite.
     */
    static public void showInvitationLetter(String serverName) {
        String myInvite = EngineWrapper.nativeGetText("InvitationEmailTitle");
        String myBody = EngineWrapper.nativeGetText("InvitationEmailText");
        myBody = myBody.replace("{code}", serverName);
        // Same rewrite as in inviteByEMail, but the link text may also end with a full-width '!'
        // or a '.', which are excluded from the captured text.
        myBody = myBody.replaceFirst("<a href[^>]*>([^!！.<]*)[!！.]?</a>", "$1: <a href=\"" + Sylarix.getString("app_http_url", "") + "\">" + Sylarix.getString("app_http_url", "") + "</a>");
        sendEmail(myInvite, myBody, null, null);
    }

    /**
     * Opens the SMS composer with a prefilled body; if no app resolves the intent, nothing starts
     * and no error is shown.
     */
    static public void inviteBySms() {
        // Every occurrence of the fixed sample link in the localized text is replaced with the
        // configured app URL.
        final String smsBody = EngineWrapper.nativeGetText("SMSBody").replaceAll("http://links.example/sample_game_ios", Sylarix.getString("app_http_url", ""));

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.putExtra("sms_body", smsBody);
                    // Resolving first avoids an ActivityNotFoundException; any other exception is
                    // caught and ends in disableInput(false).
                    ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
                    if (info != null) mActivity.startActivity(intent);
                } catch (Exception e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    /**
     * Runs the same resolve check as inviteBySms with a dummy body, so both methods agree on
     * whether SMS is offered; any exception counts as unavailable.
     */
    static public boolean isSmsAvailable() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", "test");
            ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
            return (info != null);
        } catch (Exception e) {
            return false;
        }
    }

    static public void goToFacebookPage() {
        String url = Sylarix.getString("fbFanPage", "http://facebook.com/SampleGamePage");
        openUrl(url);
    }

    /**
     * Prefers the installed app's deep link and falls back to the configured web page.
     */
    static public void goToTwitterPage() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which selects the web URL in the catch.
                    mActivity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent.setData(Uri.parse("twitter://user?screen_name=" + Sylarix.getString("twitter_user_name", "sample_game")));
                } catch (Exception e) {
                    intent.setData(Uri.parse(Sylarix.getString("twitter_page_url", "https://mobile.twitter.com/sample_game")));
                }
                // Even the web URL can fail when no browser handles it, so the start is guarded
                // separately.
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    /**
     * Tries the app deep link first and switches the same intent to the web page URL when nothing
     * resolves it.
     */
    static public void goToInstagramPage() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("instagram://user?username=" + Sylarix.getString("instagram_user_id", "")));
                    // isIntentAvailable only counts activities matching the default category,
                    // which is what startActivity uses for an implicit intent.
                    if (isIntentAvailable(mActivity, intent))
                        mActivity.startActivity(intent);
                    else {
                        intent.setData(Uri.parse(Sylarix.getString("instagram_page_url", "")));
                        mActivity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    static public void goToForumPage() {
        String url = Sylarix.getString("forum_page_url", "");
        openUrl(url);
    }

    static public void showBetaActionLetter() {
        String title = EngineWrapper.nativeGetText("BetaLetterSubject");
        String text = EngineWrapper.nativeGetText("BetaLetterBody");
        sendEmail(title, text, Sylarix.getString("beta_recipient", null), null);
    }

    /**
     * A null url is rejected on the calling thread; any other string is parsed and opened on the
     * UI thread.
     */
    static public void openUrl(final String url) {
        // Logging and disableInput(false) here take the same exit as a failed start, and nothing
        // is posted to the UI thread.
        if (url == null) {
            Log.e(TAG, "Null url in openUrl");
            Sylarix.disableInput(false);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    /**
     * WebFragment.show runs on the UI thread because it works with the activity's views.
     */
    static public void openUrlInWebFragment(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebFragment.show(mActivity, url);
            }
        });
    }

    /**
     * Opens the store listing through market_url if any activity handles it, otherwise through
     * http_url; if neither resolves, the exception path calls disableInput(false).
     */
    static public void rateGame(final String market_url, final String http_url) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(market_url));
                    if (isIntentAvailable(mActivity, intent))
                        mActivity.startActivity(intent);
                    else {
                        intent.setData(Uri.parse(http_url));
                        mActivity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    static public void subscribeForNewsletter() {
        String title = EngineWrapper.nativeGetText("NewsletterSubject").replaceAll("iNews", "News");
        String text = EngineWrapper.nativeGetText("NewsletterBody").replaceAll("iNews", "News");
        sendEmail(title, text, Sylarix.getString("subscribe_for_news_recipient", null), null);
    }

    /**
     * Runs a POST on an AsyncTask background thread and hands the raw response text to native code
     * on the render thread.
     */
    static public void surveyGetRespondentList(final String surveyId, final String api_key, final String token) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String myUrl = "https://api.surveymonkey.net/v2/surveys/get_respondent_list?api_key=" + api_key;
                HttpURLConnection urlConnection = null;
                try {
                    // The JSON body asks for respondents ordered by modification date with
                    // custom_id and status fields; surveyId is inserted as-is between quotes.
                    final String myParams = "{ \"survey_id\": \"" + surveyId + "\", \"order_by\": \"date_modified\", \"fields\": [\"custom_id\", \"status\"] }";
                    URL url = new URL(myUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "bearer " + token);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setUseCaches(false);

                    // The request body is written and closed before getInputStream, which sends
                    // the request and reads the status.
                    OutputStream stream = new BufferedOutputStream(urlConnection.getOutputStream());
                    stream.write(myParams.getBytes());
                    stream.flush();
                    stream.close();

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer buf = new StringBuffer();
                    String line = null;
                    // Lines are joined without separators, so the native side receives the
                    // response as one line.
                    while ((line = in.readLine()) != null) {
                        buf.append(line);
                    }
                    final String myResponse = buf.toString();
                    // The callback is queued on the render thread because native game state is
                    // handled there; on any exception it is never called.
                    Sylarix.runOnRender(new Runnable() {
                        public void run() {
                            nativeOnGetRespondentList(myResponse);
                        }
                    });
                    in.close();
                } catch (Exception e) {
                    // Every failure, including HTTP error codes that make getInputStream throw, is
                    // only logged at debug level.
                    Log.d(TAG, e.toString());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Launches an installed package; if it is missing, opens httpUrl when some activity handles
     * it, and does nothing more if none does.
     */
    static public void tryOpenPackage(final String packageName, final String httpUrl) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // getLaunchIntentForPackage returns null both for a missing package and for
                    // one with no launcher activity.
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null)
                        mActivity.startActivity(launchIntent);
                    else if (httpUrl == null)
                        Sylarix.disableInput(false);
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(httpUrl));
                        if (isIntentAvailable(mActivity, intent))
                            mActivity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Sylarix.disableInput(false);
                }
            }
        });
    }

    /**
     * Returns true when at least one activity matches the intent with the default category.
     */
    static public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Posts an ACTION_SEND intent on the UI thread; address may be null or empty, in which case no
     * recipient is filled in.
     */
    static private void sendEmail(final String title, final String text, final String address, final Uri attach) {

        // The failure title is fetched here on the calling thread, before the Runnable runs.
        final String text_title = EngineWrapper.nativeGetText("CannotSendMailTitle");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The zip type is used only with an attachment; otherwise message/rfc822 narrows
                // the chooser to mail apps.
                if (attach != null)
                    intent.setType("application/zip");
                else
                    intent.setType("message/rfc822");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                // EXTRA_EMAIL needs an array of addresses, so the single address is wrapped in a
                // one-element array.
                if ((address != null) && (!address.isEmpty())) {
                    String[] aTo = new String[1];
                    aTo[0] = address;
                    intent.putExtra(Intent.EXTRA_EMAIL, aTo);
                }
                if (attach != null)
                    intent.putExtra(Intent.EXTRA_STREAM, attach);

                // Any exception, not just a missing activity, shows a short toast with the failure
                // title and calls disableInput(false).
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mActivity, text_title, Toast.LENGTH_SHORT).show();
                    Sylarix.disableInput(false);
                }
            }
        });
    }


    static public native void nativeOnWebFragmentHided(String vk_token);

    static public native void nativeOnGetRespondentList(String result);

    /**
     * Paired with nativeBuildTime to form the "Build time" line of the report.
     */
    static public native String nativeBuildDate();

    static public native String nativeBuildTime();

    static public native String nativeBuildAbi();

    static public String readAssetsTextFile(String assetFile) {
        return readAssetsTextFile(assetFile, true);
    }

    /**
     * Returns the asset's text, HTML-escaped with line breaks when convertHTML is true, or an
     * empty string if the asset cannot be opened.
     */
    static public String readAssetsTextFile(String assetFile, boolean convertHTML) {
        String result = "";
        try {
            // open throws IOException for a missing asset, which skips straight to the outer catch
            // and leaves result empty.
            InputStream is = mContext.getAssets().open(assetFile);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                // Reads one byte at a time; a read error stops the loop and keeps the bytes read
                // so far.
                for (int data = is.read(); data != -1; data = is.read())
                    outStream.write(data);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // toString decodes with the platform default charset.
            result = outStream.toString();
            // Escaping "&" first keeps the later "&lt;" and "&gt;" from being escaped twice;
            // newlines become HTML breaks for the mail body.
            if (convertHTML)
                result = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
        } catch (IOException e) {
            // Only the log entry marks the failure; callers get an empty string, which adds
            // nothing to the report.
            Log.e(TAG, assetFile + " not found!");
        }
        return result;
    }
}
