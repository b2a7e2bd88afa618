/*
 * Unit tests of `SwipeCardScheduler` on cards parsed from JSON. The first argument of `start`
 * selects the mode, and `getCurrent` reports a kind. Across these tests: 1 for a card being shown,
 * 3 for a test, 2 for a retry after a wrong answer, and 4 with no card once the session is over.
 */
package com.solvonex.translator.cardstudy.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.cardstudy.bean.SwipeCardBean;

import java.util.ArrayList;

import org.junit.Test;

public class SwipeCardSchedulerTest {

    /**
     * Each parsed card gets `update()` before being scheduled, so the scheduler sees cards in that
     * state.
     */
    private static ArrayList<SwipeCardBean> cards(String json) {
        ArrayList<SwipeCardBean> cards = new Gson().fromJson(json, new TypeToken<ArrayList<SwipeCardBean>>() {
        }.getType());
        for (SwipeCardBean card : cards) {
            card.update();
        }
        return cards;
    }

    @Test
    public void visitModeWalksUnseenCardsThenIsDone() {
        // Cards 7 and 9 have progress -1 and card 8 has 100; the walk visits 7 then 9 and skips 8.
        ArrayList<SwipeCardBean> cards = cards("[{\"id\":7,\"progress\":-1},{\"id\":8,\"progress\":100},{\"id\":9,\"progress\":-1}]");
        SwipeCardScheduler scheduler = new SwipeCardScheduler();
        scheduler.start(0, cards);
        assertEquals(1, scheduler.getCurrent().getKind());
        assertEquals(7, scheduler.getCurrent().getCardId());

        scheduler.markCurrentDone();
        assertEquals(9, scheduler.getCurrent().getCardId());
        scheduler.markCurrentDone();
        assertEquals(4, scheduler.getCurrent().getKind());
        assertNull(scheduler.getCurrent().getCard());
        // Once every card is done, the average rate is 100.
        assertEquals(100, scheduler.averageRate());
    }

    @Test
    public void testModeRetriesWrongAnswersUntilMastered() {
        ArrayList<SwipeCardBean> cards = cards("[{\"id\":1,\"progress\":-1}]");
        SwipeCardScheduler scheduler = new SwipeCardScheduler();
        scheduler.start(1, cards);
        assertEquals(1, scheduler.getCurrent().getKind());

        // In mode 1 a seen card comes back as a test (kind 3).
        scheduler.markCurrentDone();           // seen: the card waits for its test
        assertEquals(3, scheduler.getCurrent().getKind());
        scheduler.answerCurrent(false);         // wrong: it comes back as a retry
        assertEquals(2, scheduler.getCurrent().getKind());
        // A wrong answer leaves the card's rate at 0.
        assertEquals(0, cards.get(0).getRate());
        scheduler.answerCurrent(true);          // right: mastered, nothing is left
        assertEquals(4, scheduler.getCurrent().getKind());
        assertEquals(100, scheduler.averageRate());
    }

    @Test
    public void aNewSessionAfterADoneOnePicksFromItsOwnCards() {
        // The same scheduler is reused, so the second `start` must not keep the finished state of
        // the first session.
        SwipeCardScheduler scheduler = new SwipeCardScheduler();
        scheduler.start(1, cards("[{\"id\":1,\"progress\":100}]"));
        assertEquals(4, scheduler.getCurrent().getKind());
        // None of these three cards is at progress 100, so a current card must exist.
        scheduler.start(1, cards("[{\"id\":1,\"progress\":25},{\"id\":2,\"progress\":25},{\"id\":3,\"progress\":0}]"));
        assertNotNull(scheduler.getCurrent().getCard());
    }
}
