/*
 * Supplies a search field with suggestions from the saved search log, a local history database and
 * a remote suggestion service queried in the background. Focusing an empty field shows the log in
 * reverse order. Once addTextChange is called, each edit restarts a timer. When the timer
 * finishes, onFinish filters the log, falls back to the database and, only when both are empty,
 * starts an AutoComplete task. That task fetches with makeHttpRequest, parses with getSearchList
 * and, if the field is still focused, shows the results.
 */
package com.pelvevex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.pelvevex.adapter.CustomAutoCompleteAdapter;
import com.pelvevex.congancand.R;
import com.pelvevex.libs.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class AutocompleteUtils {

    private final AutoCompleteTextView et;
    private AutoComplete mAutoCompleteTask;
    /**
     * Null until addTextChange runs; the text listener and onFinish both check for null before
     * using it.
     */
    private MyCountDownTimer countDownTimer;

    public AutocompleteUtils(AutoCompleteTextView et) {
        this.et = et;

        // Gaining focus reruns showAutoTest, which acts only when the field is empty.
        et.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showAutoTest();
            }
        });
    }

    /**
     * Keeps the first string of each inner array of element 1, so ["ab",[["abc",0],["abd",0]]]
     * gives [abc, abd]. Empty input returns an empty list, and a parse failure returns whatever
     * was collected before it.
     */
    public ArrayList<String> getSearchList(String result) {
        ArrayList<String> auto = new ArrayList<>();
        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result).getJSONArray(1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    auto.add(jsonArray.getJSONArray(i).getString(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return auto;
    }

    // Making a request to url and getting response
    public String makeHttpRequest(String url, String method) {
        // Stays empty if the request or the read throws, so callers get an empty string rather
        // than null.
        String result = "";
        try {
            InputStream is = null;
            // Making HTTP request
            if (method.equals("POST")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            } else if (method.equals("GET")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }
            // Any method other than POST or GET leaves is null, so building the reader throws and
            // the catch returns the empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // Strips the callback wrapper and its own parentheses so getSearchList receives a bare
            // JSON array; parentheses inside suggestions stay.
            result = sb.toString()
                    .replace("window.google.ac.h", "").trim();
            // This check runs after trim because each line was rejoined with a trailing newline,
            // which would otherwise make endsWith fail.
            if (result.startsWith("(") && result.endsWith(")"))
                result = result.substring(1, result.length() - 1);

            is.close();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // return result
        return result;
    }

    /**
     * With text already present this does nothing, leaving lookups to the timer.
     */
    public void showAutoTest() {
        if (et.getText().toString().equals("")) {
            ArrayList<String> strings = Utils.getArrayPref(et.getContext(), "SEARCH_LOG");
            ArrayList<String> auto = new ArrayList<>();
            for (int i = strings.size() - 1; i >= 0; i--) {
                auto.add(strings.get(i));
            }
            if (auto.size() > 0) {
                // The clear entry is added only when at least one search is saved, so an empty log
                // gives an empty list.
                auto.add("CLEAR SEARCH SUGGESTIONS");
            }
            CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(et.getContext(), R.layout.group_simple_text, auto);
            et.setAdapter(adapter);
            et.setThreshold(0);
            // Posting to the current thread's looper runs showDropDown after the current callback
            // returns; any exception from it is only logged.
            new Handler().post(() -> {
                try {
                    et.showDropDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Matches ignore case and come in reverse log order. For keyword AB and log [xab, cd, abc],
     * the result is [abc, xab, CLEAR SEARCH SUGGESTIONS]. With no match it returns the database
     * history for keyword instead, without the clear entry.
     */
    public ArrayList<String> getSavedSearchList(String keyword) {
        ArrayList<String> auto = new ArrayList<>();
        ArrayList<String> strings = Utils.getArrayPref(et.getContext(), "SEARCH_LOG");
        for (int i = strings.size() - 1; i >= 0; i--) {
            if (strings.get(i).toLowerCase().contains(keyword.toLowerCase())) {
                auto.add(strings.get(i));
            }
        }
        if (auto.size() == 0) {
            auto = Globals.getInstance().mDatabase.getHistorySearch(keyword, 25);
        } else {
            auto.add("CLEAR SEARCH SUGGESTIONS");
        }
        return auto;
    }

    public void addTextChange() {
        // A 500 ms countdown with a 1 ms tick; onTick is empty, so only onFinish matters.
        countDownTimer = new MyCountDownTimer(500, 1);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (countDownTimer != null) {
                    // Cancel and then start restarts the countdown, so onFinish fires 500 ms after
                    // the last edit. For example, typing a at 0 ms and b at 300 ms gives one
                    // lookup for ab at 800 ms.
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            String key = et.getText().toString();
            try {
                // Lookups run only while the field is focused and non-empty; otherwise the timer
                // and dropdown are closed and any running task is silenced.
                if (et.isFocused() && !key.equals("")) {
                    if (mAutoCompleteTask != null) {
                        // cancel(false) does not interrupt the request, but a cancelled AsyncTask
                        // skips onPostExecute, so a late older result is not shown.
                        mAutoCompleteTask.cancel(false);
                    }
                    ArrayList<String> auto = getSavedSearchList(key);
                    // Local matches from the log or the database take precedence; the network is
                    // used only when both are empty.
                    if (auto.size() > 0) {
                        CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(et.getContext(), R.layout.group_simple_text, auto);
                        et.setAdapter(adapter);
                        et.setThreshold(0);
                        et.showDropDown();
                    } else {
                        mAutoCompleteTask = new AutoComplete(et.getContext(), key);
                        mAutoCompleteTask.execute();
                    }
                } else {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (et.isPopupShowing()) {
                        et.dismissDropDown();
                    }
                    if (mAutoCompleteTask != null) {
                        // Sets a flag rather than cancelling: the task still finishes, but
                        // onPostExecute skips the dropdown.
                        mAutoCompleteTask.cancelShow();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Fetches in doInBackground and shows the result in onPostExecute; isCancel lets the owner
     * suppress the display without cancelling the task.
     */
    private class AutoComplete extends AsyncTask<Void, Void, ArrayList<String>> {
        private final Context mContext;
        private String key;
        private boolean isCancel;

        public void cancelShow() {
            isCancel = true;
        }

        public AutoComplete(Context mContext, String key) {
            this.mContext = mContext;
            try {
                // The key is URL-encoded, so a b is sent as a+b; if UTF-8 is reported unsupported,
                // the raw text is used.
                this.key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.key = key;
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing the flag here discards a cancelShow made before execute.
            isCancel = false;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // The system property suggest.url replaces the service address (up to "q="), e.g. with a local server.
            String url = System.getProperty("suggest.url", "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&alt=json&q=") + key;
            // A failed request yields an empty string and thus an empty list, which onPostExecute
            // ignores.
            return getSearchList(makeHttpRequest(url, "GET"));
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            if (!isCancel) {
                if (strings.size() > 0) {
                    if (et.isFocused()) {
                        // The field's current text, not the encoded key, goes first in the list;
                        // by this point it may differ from the text that was searched.
                        strings.add(0, et.getText().toString());
                        CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(mContext, R.layout.group_simple_text, strings);
                        et.setAdapter(adapter);
                        et.setThreshold(0);
                        // Only BadTokenException is caught here, whereas the posted call in
                        // showAutoTest catches any exception.
                        new Handler().post(() -> {
                            try {
                                et.showDropDown();
                            } catch (WindowManager.BadTokenException exception) {
                                exception.printStackTrace();
                            }
                        });
                    }
                }
            }
            isCancel = false;
        }
    }
}
