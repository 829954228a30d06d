/*
 * Holds an ordered list of answers, each a uid and text pair, and converts it to and from a JSON
 * array whose objects use the keys uid and txt. Parsing goes through JsonHelper.parseList with a
 * creator that builds each Answer from its JSON object and supplies an ArrayList, and toJsonArray
 * writes the answers back in list order.
 */
package com.zenvitor.chat.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerList {

    public static final class Answer {
        private final String uid;
        private final String text;

        public Answer(JSONObject jData) {
            // optString yields an empty string for a missing key, so a parsed answer never holds
            // null fields.
            this(jData.optString("uid"), jData.optString("txt"));
        }

        public Answer(String uid, String text) {
            this.uid = uid;
            this.text = text;
        }

        public String getUid() {
            return uid;
        }

        public String getText() {
            return text;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jData = new JSONObject();
            jData.put("uid", this.uid);
            jData.put("txt", this.text);
            return jData;
        }
    }

    private static final JsonEntry.IListCreator<Answer> creator = new JsonEntry.IListCreator<Answer>() {
        @Override
        public Answer createItem(String s, JSONObject jo) {
            // The key argument is ignored; each answer is built from its JSON object alone.
            return newAnswer(s, jo);
        }

        public Answer newAnswer(String s, JSONObject jo) {
            return new Answer(jo);
        }

        @Override
        public List<Answer> createList() {
            return new ArrayList<>();
        }
    };
    private final List<Answer> answers;

    public AnswerList() {
        answers = new ArrayList<>();
    }

    public AnswerList(JSONArray jList) {
        answers = JsonHelper.parseList(jList, creator);
    }

    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    public JSONArray toJsonArray() throws JSONException {
        JSONArray jList = new JSONArray();
        for (Answer answer : answers)
            jList.put(answer.toJson());
        return jList;
    }

    public List<Answer> getAnswers() {
        // Returns the live list, so changes made through it change what toJsonArray writes.
        return answers;
    }

}
