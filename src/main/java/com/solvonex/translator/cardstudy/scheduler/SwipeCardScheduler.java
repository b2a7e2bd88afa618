/*
 * Orders the cards of one swipe-study session and decides what the screen should show next. start
 * loads the cards and a mode and computes the first action. After that the caller reports each
 * card through markCurrentDone or answerCurrent; each call moves the current card's status and
 * asks pickNext for a new current. Mode 0 offers each unseen card once, in list order. Other modes
 * put seen cards through a test and failed ones through a retry, drawing at random from unpassed
 * cards after the first two. The card list is shared with callers through getCards, and the
 * statuses on its beans drive every choice.
 */
package com.solvonex.translator.cardstudy.scheduler;

import com.solvonex.translator.cardstudy.bean.SwipeCardBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SwipeCardScheduler {

    private List<SwipeCardBean> cards = new ArrayList<>();
    private SwipeCardAction current = null;
    private int mode = 0;

    public void start(int mode, ArrayList<SwipeCardBean> cards){
        this.mode = mode;
        this.cards.clear();
        this.cards.addAll(cards);
        // The last session's action is dropped, so the first pick does not skip its card.
        this.current = null;
        // current is cleared before picking because pickNext leaves out the card held by current
        // when it gathers candidates.
        this.current = pickNext();
    }

    /**
     * Sums only positive rates but divides by the full card count, with integer division: rates 4,
     * 0 and 2 give 6 / 3 = 2.
     */
    public int averageRate(){
        int sum = 0;
        for (SwipeCardBean cb: cards){
            if (cb.getRate() > 0)
                sum += cb.getRate();
        }
        return sum / cards.size();
    }

    public SwipeCardAction getCurrent(){
        return current;
    }

    // 前两张card状态都是2
    // 剩下的card状态都是1
    private boolean isBatchComplete(){
        // With fewer than two cards, only the cards present are checked, and an empty list counts
        // as complete.
        for(int i=0; i<2; i++){
            if (i>= cards.size())
                break;
            if (cards.get(i).getStatus() != SwipeCardBean.STATUS_CARD_NEEDS_TEST)
                return false;
        }

        for (int i=2; i<cards.size(); i++){
            if (cards.get(i).getStatus() != SwipeCardBean.STATUS_CARD_NEEDS_VISIT)
                return false;
        }
        return true;
    }

    // 获取下一张card
    private SwipeCardAction pickNext(){
        // 模式0：挑选第一张状态为1的卡片
        if (mode == 0) {
            // Mode 0 ignores current, so a card is offered again until its status leaves
            // NEEDS_VISIT.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getStatus() == SwipeCardBean.STATUS_CARD_NEEDS_VISIT)
                    return stateOf(true, cards.get(i));
            }
            return emptyState();
        }

        // 第一种情况：第一张卡片未看过
        if (cards.size() > 0 && cards.get(0).getStatus() == SwipeCardBean.STATUS_CARD_NEEDS_VISIT){
            return stateOf(true, cards.get(0));
        }

        // 第二种情况：第二张卡片未看过
        if (cards.size() > 1 && cards.get(1).getStatus() == SwipeCardBean.STATUS_CARD_NEEDS_VISIT){
            return stateOf(true, cards.get(1));
        }

        // 第三种情况：有需要复习的卡片
        if (!isBatchComplete()){
            // Gathers candidate indexes: every unpassed card except the current one, scanning in
            // order and stopping after the first unseen card. The pool therefore holds cards
            // already started plus at most one new card. For example, statuses TEST, REVIEW,
            // PASSED, VISIT, VISIT with current at index 0 give candidates 1 and 3.
            List<Integer> unmastercardIx = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                if (current != null && current.getCardId() == cards.get(i).getId())
                    continue;
                if (cards.get(i).getStatus() != SwipeCardBean.STATUS_CARD_PASSED) {
                    unmastercardIx.add(i);
                    if (cards.get(i).getStatus() == SwipeCardBean.STATUS_CARD_NEEDS_VISIT)
                        break;
                }
            }

            // When the current card is the only unpassed card left, it is offered again instead of
            // ending the session. It comes back as a later card if it waits for a test, and as a
            // retry otherwise.
            if (unmastercardIx.size() == 0 && current != null &&
                        current.getCard().getStatus() != SwipeCardBean.STATUS_CARD_PASSED) {
                SwipeCardBean scb = current.getCard();
                if (scb.getStatus() == SwipeCardBean.STATUS_CARD_NEEDS_TEST)
                    return laterState(scb);
                else
                    return stateOf(false, scb);
            }

            if (unmastercardIx.size() == 0)
                return emptyState();

            // 从候选卡片中随机挑选一张
            Random ra = new Random();
            // Picks uniformly among the candidates with a new Random on each call, so the order
            // cannot be replayed.
            int ix = unmastercardIx.get(ra.nextInt(unmastercardIx.size()));
            SwipeCardBean card = cards.get(ix);
            // The status chooses the action: unseen gives a new card, NEEDS_TEST a later card and
            // NEEDS_REVIEW a retry. Any other status ends the session through emptyState.
            switch (card.getStatus()) {
                case SwipeCardBean.STATUS_CARD_NEEDS_VISIT: //unseen
                    return stateOf(true, card);
                case SwipeCardBean.STATUS_CARD_NEEDS_TEST: //repeat
                    return laterState(card);
                case SwipeCardBean.STATUS_CARD_NEEDS_REVIEW: //retry
                    return stateOf(false, card);
            }
            return emptyState();
        }else { // 第四种情况，返回第一张卡片
            // Once the batch is complete, the first card is offered for its test as a later card.
            return laterState(cards.get(0));
        }
    }

    // 标记当前卡片已看过
    public void markCurrentDone(){
        // Needs current to carry a card, which a done action does not. In mode 1 a seen card then
        // waits for a test, while in any other mode seeing it passes it.
        if (mode == 1)
            current.getCard().gotoStatus(SwipeCardBean.STATUS_CARD_NEEDS_TEST);
        else
            current.getCard().gotoStatus(SwipeCardBean.STATUS_CARD_PASSED);
        current = pickNext();
    }

    /**
     * A correct answer passes the card. A wrong one sets it to review, which pickNext later offers
     * as a retry.
     */
    public void answerCurrent(boolean correct){
        if (correct)
            current.getCard().gotoStatus(SwipeCardBean.STATUS_CARD_PASSED);
        else
            current.getCard().gotoStatus(SwipeCardBean.STATUS_CARD_NEEDS_REVIEW);
        current = pickNext();
    }

    private SwipeCardAction emptyState(){
        SwipeCardAction act = new SwipeCardAction();
        act.setDone();
        return act;
    }

    private SwipeCardAction laterState(SwipeCardBean card){
        SwipeCardAction act = new SwipeCardAction();
        act.setLaterCard(card);
        return act;
    }

    private SwipeCardAction stateOf(boolean isNewCard, SwipeCardBean card){
        SwipeCardAction act = new SwipeCardAction();
        if (isNewCard)
            act.setNewCard(card);
        else
            act.setRetryCard(card);
        return act;
    }

    /**
     * A single next step for the screen: a kind code plus the card it concerns.
     */
    public static class SwipeCardAction {
        /**
         * Kind codes: 1 new, 2 retry, 3 later, 4 done; the value stays -1 until a setter runs.
         */
        private int kind = -1;
        /**
         * Stays null for a done action, because emptyState always sets it on a fresh instance.
         */
        private SwipeCardBean card = null;

        SwipeCardAction(){
        }

        public void setNewCard(SwipeCardBean card){
            kind = 1;
            this.card = card;
        }

        public void setRetryCard(SwipeCardBean card){
            kind = 2;
            this.card = card;
        }

        public void setLaterCard(SwipeCardBean card){
            kind = 3;
            this.card = card;
        }

        public void setDone(){
            kind = 4;
        }

        public int getKind(){
            return kind;
        }

        public int getCardId(){
            return card.getId();
        }

        public SwipeCardBean getCard(){
            return card;
        }
    }

    /**
     * Returns the live list itself, so any change a caller makes alters what pickNext sees.
     */
    public List<SwipeCardBean> getCards(){
        return cards;
    }
}
