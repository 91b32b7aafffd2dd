/*
 * Compares the help screens with the question data the replacement server serves, read straight
 * from its stub file. The list screen must show every question in order and open HelpDescActivity
 * for a tapped row. The answer screen is reached either from the list or from an intent carrying a
 * number extra. It must show the question and one row per answer. Each check waits for the last
 * row's view holder before reading any rows.
 */
package cn.garlefen.konka.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.HelpActivity;
import cn.garlefen.konka.activity.HelpDescActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void helpListShowsTheServersQuestionsAndAQuestionOpensItsAnswers() throws Exception {
        JsonArray questions = questions();
        HelpActivity help = Idle.open(HelpActivity.class);
        RecyclerView list = (RecyclerView) help.findViewById(R.id.rv_content);
        // The adapter is set only after the reply arrives; a view holder at the last position
        // means the rows up to it can be read.
        StartTest.until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(questions.size() - 1) != null);
        for (int i = 0; i < questions.size(); i++)
            assertEquals(question(questions, i).get("question").getAsString(), row(list, i, R.id.tv_help));

        // Row index 2 is the third question; the intent it starts is handed on to the answer
        // screen unchanged.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = StartTest.nextScreen();
        assertEquals(HelpDescActivity.class.getName(), next.getComponent().getClassName());
        assertAnswers(Robolectric.buildActivity(HelpDescActivity.class, next).setup().get(), question(questions, 2));
    }

    @Test
    public void homesSolutionButtonOpensTheAnswerHelpDescPicks() throws Exception {
        JsonObject first = question(questions(), 0);
        // Guards the assumption below that the question numbered 1 comes first in the file.
        assertEquals(1, first.get("number").getAsInt());
        // as DoorBellHomeActivity's btn_solution opens it: HelpDescActivity then shows question 1
        Intent solution = new Intent(RuntimeEnvironment.getApplication(), HelpDescActivity.class).putExtra("number", 100);
        HelpDescActivity desc = Robolectric.buildActivity(HelpDescActivity.class, solution).setup().get();
        StartTest.until(() -> !Idle.text(desc, R.id.tv_question).isEmpty());
        assertAnswers(desc, first);
    }

    /** The server's questions in English, the host's language here (type 1). */
    private static JsonArray questions() throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/questions.json")), "UTF-8");
        return JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("questions").getAsJsonArray("1");
    }

    private static JsonObject question(JsonArray questions, int i) {
        return questions.get(i).getAsJsonObject();
    }

    private static String row(RecyclerView list, int position, int view) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    private static void assertAnswers(HelpDescActivity desc, JsonObject question) throws Exception {
        assertEquals(question.get("question").getAsString(), Idle.text(desc, R.id.tv_question));
        JsonArray answer = question.getAsJsonArray("answer");
        RecyclerView list = (RecyclerView) desc.findViewById(R.id.rv_content);
        StartTest.until(() -> list.findViewHolderForAdapterPosition(answer.size() - 1) != null);
        // The count check catches extra rows that the loop below would not look at.
        assertEquals(answer.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < answer.size(); i++)
            assertEquals(answer.get(i).getAsString(), row(list, i, android.R.id.text1));
    }
}
