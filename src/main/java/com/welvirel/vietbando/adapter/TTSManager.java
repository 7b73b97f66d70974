/*
 * Speaks turn-by-turn guidance through Android TextToSpeech. Setup takes two steps. initTTS
 * launches the voice-data check, and the activity must pass its result code to onActivityResult,
 * which creates the engine, preferring the Google engine when installed. onTTSInit then selects
 * Vietnamese or prompts for installation. speak(wpSpeak, nextWp, nav_guide) is meant to be called
 * repeatedly with the current waypoint; the fields below record which waypoint and which distance
 * stages were already announced, so each announcement is made at most once.
 */
package com.welvirel.vietbando.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.activity.MainActivity;
import com.welvirel.vietbando.screen.NavigateManager;
import com.welvirel.vietbando.task.find_route.RouteGuide;

import java.util.Locale;

public class TTSManager {
    /**
     * Set once the under-200 m reminder stage is spent, or immediately when a waypoint is first
     * announced within 300 m.
     */
    private boolean speak200 = false;
    /**
     * Set once the under-40 m announcement has been made for the current waypoint.
     */
    private boolean speak0 = false;
    /**
     * Compared by reference, so only a different WayPoint object counts as new.
     */
    private NavigateManager.WayPoint mSpeakWP;
    private RouteGuide routeGuide;
    private Context mContext;
    private boolean mEnabled;
    private TextToSpeech mTts;
    /**
     * Next distance mark at which a far-away reminder is due; it drops by repeatInterval at each
     * mark passed.
     */
    private double repeatedDistance = 0;
    /**
     * Distance at the last utterance; a reminder is spoken only after more than 100 m of progress
     * since then.
     */
    private double lastSpeakDistance;

    private final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    private int repeatInterval = 500;

    public TTSManager(Context mContext) {
        this.mContext = mContext;
        routeGuide = RouteGuide.getInstance(mContext);

    }

    public void enableSpeak(boolean enabled) {
        mEnabled = enabled;

        if (!enabled) {
            stop();
        }

    }

    public boolean isEnable() {
        return mEnabled;
    }

    public void initTTS() {
        if (mTts == null) {
            try {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                ((MainActivity) mContext).startActivityForResult(checkIntent, 4);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.toast_text_to_speech_check_failed, Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
            }


        }
    }

    public void onActivityResult(int code) {
        // Any other result code, including a failed check, opens the voice-data installer instead
        // of creating an engine.
        if (code == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            if (isPackageInstalled(GOOGLE_TTS_PACKAGE, mContext.getPackageManager())) {
                mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        onTTSInit(status);
                    }
                }, GOOGLE_TTS_PACKAGE);
            } else {
                mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        onTTSInit(status);
                    }
                });
            }

        } else {
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                mContext.startActivity(installIntent);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.toast_text_to_speech_check_failed, Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
            }

        }
    }

    public void onTTSInit(int status) {
        // The init status is not checked. Any result other than LANG_AVAILABLE leads to the
        // install prompt.
        if (mTts.isLanguageAvailable(new Locale("vi")) == TextToSpeech.LANG_AVAILABLE) {
            mTts.setLanguage(new Locale("vi"));
            mTts.setSpeechRate(1.5f);
        } else {
            try {
                Toast.makeText(mContext, "Vui lòng cài ngôn ngữ tiếng Việt", Toast.LENGTH_SHORT).show();
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                mContext.startActivity(installIntent);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.toast_text_to_speech_check_failed, Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
            }

        }
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private double roundDistance(double m) {
        // Examples: 1234 m gives round(12.34)*100 = 1200, 47 m gives round(4.7)*10 = 50, and 8.3 m
        // stays 8.3.
        if (m > 1000)
            return Math.round(m / 100) * 100;

        else if (m > 10)
            return Math.round(m / 10) * 10;
        else
            return m;
    }

    private String getNextWPGuide(NavigateManager.WayPoint wayPoint) {
        // Returns an empty string unless the next waypoint is under 100 m away. Otherwise the
        // result is the "then" phrase, followed by the rounded distance and turn guide, with each
        // "/" replaced by " xuyệt ".
        String nextGuideString = "";
        if (wayPoint != null && wayPoint.len < 100) {

            String guide = "";
            try {
                // A non-numeric direction or an unknown guide type is swallowed, so the guide name
                // is left empty.
                int type = Integer.valueOf(wayPoint.step.dir);
                guide = routeGuide.getGuideName(type, wayPoint.step.name);

            } catch (Exception e) {

            }

            nextGuideString += mContext.getString(R.string.text_to_speak_go_distance, roundDistance(wayPoint.len)) + " ";
            nextGuideString += mContext.getString(R.string.text_guide_route, guide, wayPoint.step.name);


            nextGuideString = mContext.getString(R.string.text_to_speak_then) + " " + nextGuideString.replace("/"," xuyệt ");
        }

        return nextGuideString;
    }


    public void speak(NavigateManager.WayPoint wpSpeak, NavigateManager.WayPoint nextWp, String nav_guide) {
        if (!mEnabled)
            return;

        // A new waypoint is announced at once, with its rounded distance unless it is under 40 m.
        // Example at 3700 m: repeatInterval is 1000 and repeatedDistance is (int)3700/1000*1000 =
        // 3000. Reminders then fall at marks 3000, 2000 and 1000, with the next-waypoint guide
        // added at 1000, then once below 200 m, then once below 40 m.
        if (wpSpeak != mSpeakWP) {
            String nextGuideString = getNextWPGuide(nextWp);

            String spokenGuide = nav_guide.replace("/"," xuyệt ");
            // Because this uses 300 m but the reminder stage starts below 200 m, a waypoint first
            // announced within 300 m never gets the 200 m reminder.
            speak200 = wpSpeak.distances[0] < 300;
            speak0 = wpSpeak.distances[0] < 40;

            if (speak0) {//gan, khong can noi khoang cach
                speak(spokenGuide + " " + nextGuideString);

            } else {
                speak(mContext.getString(R.string.text_to_speak_go_distance, roundDistance(wpSpeak.distances[0])) + " " + spokenGuide + " " + nextGuideString);
            }

            //tinh quang duong lap lai
            repeatInterval = getRepeatDistance(wpSpeak.distances[0]);
            repeatedDistance = 0;
            // At or below the interval, for example 450 m with interval 500, repeatedDistance
            // stays 0 and no far-away reminders occur.
            if (wpSpeak.distances[0] > repeatInterval) {
                repeatedDistance = (int) wpSpeak.distances[0] / repeatInterval * repeatInterval;
            }

            lastSpeakDistance = wpSpeak.distances[0];
            mSpeakWP = wpSpeak;
        } else {
            if (wpSpeak.distances[0] < 40) {
                if (!speak0) {
                    speak(nav_guide.replace("/"," xuyệt ") + " " + getNextWPGuide(nextWp));
                    speak0 = true;
                    lastSpeakDistance = wpSpeak.distances[0];
                }
            } else if (wpSpeak.distances[0] < 200) {
                if (!speak200) {
                    // speak200 is set even when this reminder is skipped for too little progress,
                    // so the stage fires at most once.
                    if (lastSpeakDistance - wpSpeak.distances[0] > 100) {
                        String spokenGuide = nav_guide.replace("/"," xuyệt ");
                        String nextguide = getNextWPGuide(nextWp);
                        speak(mContext.getString(R.string.text_to_speak_go_distance, roundDistance(wpSpeak.distances[0])) + " " + spokenGuide + " " + nextguide);

                        lastSpeakDistance = wpSpeak.distances[0];
                    }


                    speak200 = true;
                }

            } else { //con cach xa
                if (wpSpeak.distances[0] < repeatedDistance) {
                    if (lastSpeakDistance - wpSpeak.distances[0] > 100) {

                        String nextGuideS = "";
                        if (repeatedDistance == repeatInterval) {
                            nextGuideS = getNextWPGuide(nextWp);
                        }

                        // The spoken distance is the mark itself, not the current distance.
                        speak(mContext.getString(R.string.text_to_speak_go_distance, repeatedDistance) + " " + nav_guide.replace("/"," xuyệt ") + " " + nextGuideS);
                        lastSpeakDistance = wpSpeak.distances[0];
                    }
                    // The mark drops by one interval per call even when nothing was spoken, so
                    // several marks skipped between calls are consumed one call at a time.
                    repeatedDistance -= repeatInterval;
                }

            }


        }


    }

    public void stop() {
        if (mTts != null)
            mTts.stop();
    }

    @SuppressWarnings("deprecation")
    public boolean speak(String text) {
        if (mTts != null && mEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            else
                mTts.speak(text, TextToSpeech.QUEUE_ADD, null);

            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (mTts != null) {
            mTts.stop();
            // Shuts the engine down but leaves mTts set.
            mTts.shutdown();
        }
    }

    private int getRepeatDistance(double trackLen) {
        // Reminder spacing comes from the distance at first announcement: over 5000 m gives 2000,
        // over 2000 m gives 1000, and anything else gives 500.
        if (trackLen > 5000)
            return 2000;
        else if (trackLen > 2000)
            return 1000;
        else if (trackLen > 500)
            return 500;

        return 500;
    }
}
