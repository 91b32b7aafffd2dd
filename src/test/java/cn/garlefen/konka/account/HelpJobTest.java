package cn.garlefen.konka.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.HelpActivity;
import cn.garlefen.konka.activity.HelpDescActivity;
import cn.garlefen.konka.bean.HelpBean;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {
    /** The server's questions in English, the language of the host here (type 1). */
    private JsonArray questions;

    @Before
    public void setUp() throws Exception {
        StartApp.server();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/questions.json"), StandardCharsets.UTF_8)) {
            questions = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("questions").getAsJsonArray("1");
        }
    }

    @Test
    public void helpListShowsTheServersQuestionsAndAQuestionOpensItsAnswers() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) help.findViewById(R.id.rv_content);
        Idle.until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(questions.size() - 1) != null);
        for (int i = 0; i < questions.size(); i++) {
            TextView row = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_help);
            assertEquals(question(i).get("question").getAsString(), row.getText().toString());
        }

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = StartTest.nextScreen();
        assertEquals(HelpDescActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(question(2).get("number").getAsInt(), ((HelpBean) next.getParcelableExtra("help")).getNumber());
        assertAnswers(Robolectric.buildActivity(HelpDescActivity.class, next).setup().get(), question(2));
    }

    @Test
    public void homesSolutionButtonOpensTheAnswerHelpDescPicks() throws Exception {
        // as DoorBellHomeActivity's btn_solution opens it; HelpDescActivity picks question 1 for it
        Intent solution = new Intent(RuntimeEnvironment.getApplication(), HelpDescActivity.class).putExtra("number", 100);
        final HelpDescActivity desc = Robolectric.buildActivity(HelpDescActivity.class, solution).setup().get();
        Idle.until(() -> ((TextView) desc.findViewById(R.id.tv_question)).getText().length() > 0);
        assertAnswers(desc, question(0));
        assertEquals(1, question(0).get("number").getAsInt());
    }

    private JsonObject question(int i) {
        return questions.get(i).getAsJsonObject();
    }

    private static void assertAnswers(final HelpDescActivity desc, JsonObject question) throws Exception {
        assertEquals(question.get("question").getAsString(), ((TextView) desc.findViewById(R.id.tv_question)).getText().toString());
        final JsonArray answer = question.getAsJsonArray("answer");
        final RecyclerView list = (RecyclerView) desc.findViewById(R.id.rv_content);
        Idle.until(() -> list.findViewHolderForAdapterPosition(answer.size() - 1) != null);
        assertEquals(answer.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < answer.size(); i++) {
            TextView row = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(android.R.id.text1);
            assertEquals(answer.get(i).getAsString(), row.getText().toString());
        }
    }
}
